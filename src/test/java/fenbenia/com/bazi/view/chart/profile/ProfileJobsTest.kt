/*
 * Robolectric tests that drive the saved-profiles dialog: its empty state, sorting, search and
 * column toggle, the add form's date checks, the long-press row menu, and loading a profile into
 * the chart and note screens. People are written straight to storage through
 * AppLauncher.savePerson, or typed into the latest dialog with fillAndSave, then checked in both
 * the RecyclerView rows and DatabaseHelper. Every click is followed by AppLauncher.idle() before
 * anything is asserted. The row helpers force a layout first, because view holders exist only
 * after the RecyclerView has been laid out.
 */
package fenbenia.com.bazi.view.chart.profile

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bazi.calc.ChartManager
import app.bazi.calc.DatabaseHelper
import fenbenia.com.bazi.AppLauncher
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * The trailing 0 is passed for every profile, and rows saved this way show "Male" in the list.
     * Months are zero-based like Calendar.MONTH, so 6 means July.
     */
    private fun save(main: MainActivity, name: String, year: Int, month: Int, day: Int, hour: Int, minute: Int) =
        AppLauncher.savePerson(main, name, year, month, day, hour, minute, 0)

    /**
     * Reads each adapter position's name through row, so every position gets laid out and bound
     * before its text is read.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { row(list, it, R.id.dataName).text.toString() }

    private fun row(list: RecyclerView, position: Int, id: Int): TextView {
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null and the
        // !! throws. The 1000x4000 bounds must be tall enough to bind every row the tests ask for.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** Fills the profile form of the latest dialog and taps Save. */
    private fun fillAndSave(name: String, year: String, month: String, day: String, hour: String, noTime: Boolean = false) {
        // Works on whatever dialog opened last, so it must be called right after the click that
        // shows the form.
        val form = ShadowDialog.getLatestDialog()
        form.findViewById<EditText>(R.id.nameField).setText(name)
        // Each date part is an included row whose inner EditText has the id field. The minute is
        // always "30", which is why a loaded profile later reads 09:30 AM.
        for ((row, value) in listOf(R.id.yearField to year, R.id.monthField to month, R.id.dateField to day, R.id.hourField to hour, R.id.minuteField to "30")) {
            form.findViewById<View>(row).findViewById<EditText>(R.id.field).setText(value)
        }
        form.findViewById<CheckBox>(R.id.noTimeLabel).isChecked = noTime
        form.findViewById<View>(R.id.saveCalcButton).performClick()
        AppLauncher.idle()
    }

    /**
     * Long-presses a row and picks one popup entry by index. In these tests 0 opens the edit form,
     * 1 deletes the row, and 2 closes the list dialog and moves ChartManager's date to the
     * profile's date.
     */
    private fun menu(list: RecyclerView, position: Int, item: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        AppLauncher.idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup's content is either the ListView itself or a container holding one under
        // android.R.id.list.
        val items = popup.contentView as? ListView ?: popup.contentView.findViewById(android.R.id.list)
        items.performItemClick(null, item, 0)
        AppLauncher.idle()
    }

    @Test
    fun listShowsSortedProfilesSearchesAndTogglesColumns() {
        val main = AppLauncher.startMain().get()
        var list = AppLauncher.openProfiles(main)
        // With no saved profiles, the blank layout shows and the help text is hidden.
        val empty = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.layout_blank).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.tv_help).visibility)
        empty.dismiss()

        save(main, "bob", 1985, 6, 20, 14, 5)
        // An hour and minute of -1 mean no birth time, so Alice's row hides its time view.
        save(main, "Alice", 1990, 2, 10, -1, -1)
        save(main, "Amy", 2001, 11, 1, 9, 0)
        list = AppLauncher.openProfiles(main)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_blank).visibility)
        // The rows come back sorted by name: "Alice" comes before "Amy" because 'l' < 'm'.
        assertEquals(listOf("Alice", "Amy", "bob"), names(list))
        // Month 6 is zero-based and shows as Jul. The time 14:05 is zero-padded.
        assertEquals("20 Jul 1985", row(list, 2, R.id.dataBirth).text.toString())
        assertEquals("14:05", row(list, 2, R.id.dataTime).text.toString())
        assertEquals("Male", row(list, 2, R.id.dataGender).text.toString())
        assertEquals(View.GONE, row(list, 0, R.id.dataTime).visibility)

        val search = dialog.findViewById<SearchView>(R.id.sv)
        search.setQuery("a", false)
        // "Alice" and "Amy" contain only a capital A, yet the query "a" keeps them, so the match
        // ignores case. "bob" drops out.
        waitFor { names(list) == listOf("Alice", "Amy") }
        search.setQuery("", false)
        waitFor { names(list).size == 3 }

        // The grid starts with two columns, and the toggle switches it to one.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        dialog.findViewById<View>(R.id.listing_toggle).performClick()
        assertEquals(1, (list.layoutManager as GridLayoutManager).spanCount)
    }

    /** The search filters on a background thread and publishes on the main one. */
    private fun waitFor(condition: () -> Boolean) {
        // Tries up to 100 times, 20 ms apart (about two seconds). The final assert then fails if
        // the condition is still false.
        repeat(100) { AppLauncher.idle(); if (condition()) return; Thread.sleep(20) }
        assertTrue(condition())
    }

    @Test
    fun addSavesAValidProfileAndRejectsBadDates() {
        val main = AppLauncher.startMain().get()
        val list = AppLauncher.openProfiles(main)
        val add = ShadowDialog.getLatestDialog().findViewById<View>(R.id.addNewButton)
        // Each triple is year, day and expected toast. Years 1800 and 2201 fall outside
        // 1902..2200, and an empty year gets the same message. Feb 30 and an empty day give
        // "Invalid date.".
        for ((year, day, message) in listOf(Triple("1800", "1", "Please insert year between 1902 and 2200"),
                Triple("2201", "1", "Please insert year between 1902 and 2200"), Triple("", "1", "Please insert year between 1902 and 2200"),
                Triple("2023", "30", "Invalid date."), Triple("2023", "", "Invalid date."))) {
            add.performClick()
            fillAndSave("Bad", year, "2", day, "10")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            ShadowDialog.getLatestDialog().dismiss()
        }
        // No rejected attempt may leave a row behind.
        assertTrue(DatabaseHelper.getInstance(main).allPersons.isEmpty())

        add.performClick()
        // 2024 is a leap year, so Feb 29 is accepted.
        fillAndSave("Cleo", "2024", "2", "29", "10", noTime = true)
        assertEquals("Data saved.", ShadowToast.getTextOfLatestToast())
        val saved = DatabaseHelper.getInstance(main).allPersons.single()
        // The form's month "2" is stored as "1", since storage is zero-based. With noTime, hour
        // and minute are stored as -1 even though 10 and 30 were typed.
        assertEquals(listOf("Cleo", "2024", "1", "29", "-1", "-1"), listOf(saved.name, saved.year, saved.month, saved.day, saved.hour, saved.minute))
        assertEquals(listOf("Cleo"), names(list))
        assertEquals(View.GONE, row(list, 0, R.id.dataTime).visibility)
    }

    @Test
    fun rowMenuEditsRemovesAndComparesAndATapLoadsTheProfile() {
        val main = AppLauncher.startMain().get()
        save(main, "Ann", 1990, 2, 10, 9, 15)
        save(main, "Ben", 1985, 6, 20, 14, 5)
        val list = AppLauncher.openProfiles(main)
        val id = DatabaseHelper.getInstance(main).allPersons.first().id

        // Ann sorts first, so row 0 is Ann. The form shows her stored month 2 as "3".
        menu(list, 0, 0)
        val form = ShadowDialog.getLatestDialog()
        assertEquals("Ann", form.findViewById<EditText>(R.id.nameField).text.toString())
        assertEquals("3", form.findViewById<View>(R.id.monthField).findViewById<EditText>(R.id.field).text.toString())
        fillAndSave("Anna", "1990", "3", "11", "9")
        val edited = DatabaseHelper.getInstance(main).allPersons.first()
        // Editing keeps the same id instead of adding a new row.
        assertEquals(listOf(id, "Anna", "11"), listOf(edited.id, edited.name, edited.day))
        assertEquals("Anna", row(list, 0, R.id.dataName).text.toString())

        // Row 1 is Ben, and removing him deletes his database row and shrinks the adapter.
        menu(list, 1, 1)
        assertEquals(listOf("Anna"), DatabaseHelper.getInstance(main).allPersons.map { it.name })
        assertEquals(1, list.adapter!!.itemCount)

        val listDialog = ShadowDialog.getLatestDialog()
        menu(list, 0, 2)
        assertFalse(listDialog.isShowing)
        val date = ChartManager.currentDate
        // Calendar month 2 is March, and the day 11 comes from the edit.
        assertEquals(listOf(1990, 2, 11), listOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)))

        DatabaseHelper.getInstance(main).updateNote(edited.apply { note = "Kind." })
        val again = AppLauncher.openProfiles(main)
        again.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppLauncher.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val name = main.chartFragment!!.requireView().findViewById<TextView>(R.id.personName).text.toString()
        // The header upper-cases the name and shows the minute "30" that fillAndSave typed.
        assertTrue(name, name.startsWith("ANNA (Age ") && name.endsWith(" / MALE / 11-Mar-1990 / 09:30 AM"))
        val day = ChartManager.getNatalChart().dayPillar
        assertEquals("乙亥", day.stem.chineseSign + day.branch.chineseSign)
        // Loading a profile brings in its stored note and enables the note field.
        assertEquals("Kind.", main.noteFragment!!.noteEditText!!.text.toString())
        assertTrue(main.noteFragment!!.noteEditText!!.isEnabled)
    }
}
