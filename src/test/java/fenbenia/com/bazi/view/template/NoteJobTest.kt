/*
 * Robolectric test of the note field: it is disabled until a profile is loaded, two clicks switch
 * between edit and view mode, typed text is saved to the profile's database row at once, and a
 * fresh start that loads the same profile shows the note again.
 */
package fenbenia.com.bazi.view.template

import app.bazi.calc.DatabaseHelper
import androidx.viewpager.widget.ViewPager
import fenbenia.com.bazi.AppLauncher
import fenbenia.com.bazi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoteJobTest {
    @Test
    fun noteIsEditableForALoadedProfileAndSavedInItsRow() {
        var main = AppLauncher.startMain().get()
        // Tab 3 holds the note screen.
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 3
        AppLauncher.idle()
        var note = main.noteFragment!!.noteEditText!!
        assertFalse(note.isEnabled)
        assertEquals("Note feature available once you start adding new profiles.", note.hint.toString())

        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        assertTrue(note.isEnabled)
        // It takes two clicks to switch modes, and the toast confirms each switch.
        note.performClick()
        note.performClick()
        assertEquals("Switched to edit mode.", ShadowToast.getTextOfLatestToast())
        assertTrue(note.isFocusableInTouchMode)
        // The text reaches the database without any save step.
        note.setText("Calm in spring.")
        assertEquals("Calm in spring.", DatabaseHelper.getInstance(main).allPersons.single().note)
        note.performClick()
        note.performClick()
        assertEquals("Switched to view mode.", ShadowToast.getTextOfLatestToast())
        assertFalse(note.isFocusableInTouchMode)

        main = AppLauncher.startMain().get()
        // Row 0 is the only profile, and tapping it reloads the note.
        AppLauncher.openProfiles(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppLauncher.idle()
        note = main.noteFragment!!.noteEditText!!
        assertEquals("Calm in spring.", note.text.toString())
    }
}
