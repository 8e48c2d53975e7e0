/*
 * Robolectric tests for the About and privacy dialogs, the quick guide, and analytics reporting.
 * The guide is found as a TutorialDialog fragment in the activity's fragment manager. Analytics
 * are read back from ShadowLog under one tag per kind of event.
 */
package fenbenia.com.bazi.view.dialog

import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.viewpager.widget.ViewPager
import fenbenia.com.bazi.AppLauncher
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GuideAndInfoJobsTest {
    /**
     * Returns null when there is no TutorialDialog fragment, and also when there is more than one.
     */
    private fun tutorial(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<TutorialDialog>().singleOrNull()

    @Test
    fun aboutAndPrivacyOpenAndClose() {
        val prefs = AppLauncher.openPreferences(AppLauncher.startMain().get())
        prefs.findPreference<Preference>("about")!!.performClick()
        val about = ShadowDialog.getLatestDialog()
        assertEquals("About Bazi Version 1.0", about.findViewById<TextView>(R.id.title).text.toString())
        about.findViewById<View>(R.id.close).performClick()
        assertFalse(about.isShowing)

        prefs.findPreference<Preference>("privacy")!!.performClick()
        val privacy = ShadowDialog.getLatestDialog()
        // The privacy dialog is stretched to full width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, privacy.window!!.attributes.width)
        val web = privacy.findViewById<WebView>(2131296727)
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).lastLoadedUrl)
        privacy.findViewById<View>(R.id.close).performClick()
        assertFalse(privacy.isShowing)
    }

    @Test
    fun quickGuideShowsTheManualPagesAndOpensByItselfOnTheFirstStartOnly() {
        // Both launches pass firstStart = true, yet only the first shows the guide, so having
        // shown it must be remembered across launches.
        var main = AppLauncher.startMain(firstStart = true).get()
        assertNotNull(tutorial(main))
        main = AppLauncher.startMain(firstStart = true).get()
        assertNull(tutorial(main))

        // Tab 4 holds the quick guide button.
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 4
        AppLauncher.idle()
        main.findViewById<View>(R.id.btn_quick_guide).performClick()
        AppLauncher.idle()
        val guide = tutorial(main)!!
        assertTrue(guide.dialog!!.isShowing)
        val pager = guide.requireView().findViewById<ViewPager>(R.id.tutorial_pager)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 1
        AppLauncher.idle()
        // Takes the resumed child fragment to be the page on screen.
        val page = guide.childFragmentManager.fragments.first { it.isResumed }.requireView()
        assertTrue(page.findViewById<TextView>(R.id.tv_texts).text.startsWith("Profiles:"))
        assertNotNull(page.findViewById<ImageView>(R.id.iv_tutorial).drawable)
        guide.requireView().findViewById<View>(R.id.close).performClick()
        AppLauncher.idle()
        // Closing removes the TutorialDialog fragment, not just its window.
        assertNull(tutorial(main))
    }

    @Test
    fun screensTabsDialogsAndSettingsAreReported() {
        val main = AppLauncher.startMain().get()
        // Maps a log tag to the messages logged under it.
        val reported = { tag: String -> ShadowLog.getLogsForTag(tag).map { it.msg } }
        // The first screen reports "Natal Chart" without any navigation.
        assertTrue(reported("ANALYTIC-byFragment").contains("Natal Chart"))
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 2
        AppLauncher.idle()
        assertTrue(reported("ANALYTIC-byScreen").contains("Strength"))
        assertTrue(reported("ANALYTIC-byFragment").contains("Strength"))
        AppLauncher.openProfiles(main)
        assertTrue(reported("ANALYTIC-byScreen").contains("Load Profile"))
        AppLauncher.openPreferences(main)
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 1
        AppLauncher.idle()
        // After the preferences are opened, moving to tab 1 is reported as a preference_settings
        // click.
        assertTrue(reported("ANALYTIC-byClick").contains("preference_settings"))
    }
}
