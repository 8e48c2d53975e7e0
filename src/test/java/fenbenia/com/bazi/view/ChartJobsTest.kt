/*
 * End-to-end checks of the chart screens under Robolectric. Each test starts the app, often loads
 * a saved profile, then taps, long-presses and picks dates through the views. It reads back
 * labels, drawables and ChartManager.currentDate. The natal chart lives in chartFragment, the
 * current chart in calendarFragment, and the pickers replace the contents of container2. After
 * every action that posts work, AppLauncher.idle runs the main looper before anything is read.
 */
package fenbenia.com.bazi.view

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import app.bazi.calc.ChartManager
import fenbenia.com.bazi.view.chart.CurrentChartFragment
import fenbenia.com.bazi.view.picker.MonthPickerFragment
import fenbenia.com.bazi.view.picker.YearPickerFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import app.bazi.util.SettingsStore
import fenbenia.com.bazi.AppLauncher
import fenbenia.com.bazi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.Period

@RunWith(RobolectricTestRunner::class)
class ChartJobsTest {
    /**
     * Switches each named boolean setting on in the default preferences; it never switches any
     * off.
     */
    private fun settings(vararg keys: String) {
        val store = SettingsStore.getInstance(RuntimeEnvironment.getApplication())
        keys.forEach { store.putBoolean(it, true) }
    }

    /**
     * Reads one label inside one pillar view: pillarId picks the pillar and id picks the label,
     * because every pillar view uses the same inner ids.
     */
    private fun text(root: View, pillarId: Int, id: Int): String =
        root.findViewById<View>(pillarId).findViewById<TextView>(id).text.toString()

    /**
     * The !! fails the test at once if calendarFragment is missing.
     */
    private fun current(main: MainActivity) = main.calendarFragment!!.requireView()

    private fun title(main: MainActivity) = current(main).findViewById<TextView>(R.id.title2).text.toString()

    /** Taps the current chart's date and picks a day in the calendar dialog (month 0-based). */
    private fun pickDate(main: MainActivity, year: Int, month: Int, day: Int) {
        current(main).findViewById<View>(R.id.title2).performClick()
        val calendar = findCalendar(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Reaches the dialog CalendarView's listener through the framework's private mDelegate and
        // mOnDateChangeListener fields, and calls it with the wanted day just as a tap on that day
        // would.
        val delegate = ReflectionHelpers.getField<Any>(calendar, "mDelegate")
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(delegate, "mOnDateChangeListener")
            .onSelectedDayChange(calendar, year, month, day)
        AppLauncher.idle()
    }

    /**
     * A depth-first walk of the view tree that returns the first CalendarView found, or null.
     */
    private fun findCalendar(view: View): CalendarView? = when (view) {
        is CalendarView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findCalendar(view.getChildAt(it)) }
        else -> null
    }

    private fun touch(view: View, action: Int) {
        val time = SystemClock.uptimeMillis()
        // A single event at (1, 1) with equal down and event times. Sending ACTION_DOWN and then
        // ACTION_UP on the same view makes a press followed by a release.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1f, 1f, 0))
    }

    @Test
    fun natalChartShowsTheLoadedPerson() {
        val main = AppLauncher.startMain().get()
        // These settings are switched on before the profile loads; the later assertions read the
        // Chinese ten-god, life-stage and NaYin labels.
        settings("show_tengod_in_chinese", "show_longevity", "toggle_synastry")
        // 10 March 1990 09:15, female: 庚午 year, 己卯 month, 甲戌 day, 己巳 hour.
        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        val root = main.chartFragment!!.requireView()
        val expected = mapOf(R.id.hhourPillar to "己巳", R.id.ddayPillar to "甲戌", R.id.mmonthPillar to "己卯", R.id.yyearPillar to "庚午")
        for ((id, pillar) in expected) {
            assertEquals(pillar, text(root, id, R.id.stemMain) + text(root, id, R.id.branchMain))
        }
        // Ten gods of the day master 甲: 己 direct wealth 财, 庚 seven killings 杀; the day pillar is "M".
        assertEquals("财", text(root, R.id.mmonthPillar, R.id.mainTenGodLabel))
        assertEquals("杀", text(root, R.id.yyearPillar, R.id.mainTenGodLabel))
        // The day pillar holds the day master itself, marked M, rather than a ten god.
        assertEquals("M", text(root, R.id.ddayPillar, R.id.mainTenGodLabel))
        // 庚 on 午 is 沐浴; 庚午 is NaYin 路旁土.
        assertEquals("沐浴", text(root, R.id.yyearPillar, R.id.stemLongevityLabel))
        assertEquals("路旁土\nRoadside Earth", text(root, R.id.yyearPillar, R.id.synastryLabel))
        // Age counts whole years from the birthday to today, so the expected header changes on
        // every birthday.
        val age = Period.between(LocalDate.of(1990, 3, 10), LocalDate.now()).years
        // The name is upper-cased, gender 1 shows as FEMALE, month 2 shows as Mar because months
        // count from 0, and the time is in 12-hour form.
        assertEquals("ANN (Age $age) / FEMALE / 10-Mar-1990 / 09:15 AM", root.findViewById<TextView>(R.id.personName).text.toString())
    }

    @Test
    fun tapOnANatalStemShowsItsInteractionsAndHoldingARowHighlightsThePillars() {
        val main = AppLauncher.startMain().get()
        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        val root = main.chartFragment!!.requireView()
        root.findViewById<View>(R.id.ddayPillar).findViewById<View>(R.id.stem).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // 甲 combines with the 己 of the hour and month pillars.
        val row = dialog.findViewById<View>(R.id.interaction_combi)
        assertEquals(View.VISIBLE, row.visibility)
        // The list nests a group whose first child holds the entries. The code skips entry 0, and
        // each later entry's third child is its palace label.
        val entries = (row.findViewById<LinearLayout>(R.id.interaction_list).getChildAt(0) as android.view.ViewGroup).getChildAt(0) as LinearLayout
        val labels = (1 until entries.childCount).map { ((entries.getChildAt(it) as LinearLayout).getChildAt(2) as TextView).text.toString() }
        assertTrue(labels.containsAll(listOf("Natal\nHour", "Natal\nMonth")))

        // Holding the row hides the dialog, gives the partner hour stem a GradientDrawable
        // highlight and hides the floating button. Releasing it restores all three, including the
        // stem's StateListDrawable.
        touch(row, MotionEvent.ACTION_DOWN)
        assertFalse(dialog.isShowing)
        assertTrue(root.findViewById<View>(R.id.hhourPillar).findViewById<View>(R.id.stem).background is GradientDrawable)
        assertEquals(View.GONE, main.pagerFragment!!.fab.visibility)
        touch(row, MotionEvent.ACTION_UP)
        assertTrue(dialog.isShowing)
        assertTrue(root.findViewById<View>(R.id.hhourPillar).findViewById<View>(R.id.stem).background is StateListDrawable)
        assertEquals(View.VISIBLE, main.pagerFragment!!.fab.visibility)
    }

    @Test
    fun longPressOnANatalStemWatchesThatPillar() {
        val main = AppLauncher.startMain().get()
        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        val root = main.chartFragment!!.requireView()
        assertEquals(View.GONE, root.findViewById<View>(R.id.ddayPillar).findViewById<View>(R.id.deNotation).visibility)
        // Watching the year pillar moves the M to it. The 甲戌 day pillar's 戌 then lies in the empty
        // pair, so its mark shows 空.
        root.findViewById<View>(R.id.yyearPillar).findViewById<View>(R.id.stem).performLongClick()
        // Seen from 庚: 甲 is indirect wealth, 己 direct resource; 庚午 leaves 戌 and 亥 empty.
        assertEquals("M", text(root, R.id.yyearPillar, R.id.mainTenGodLabel))
        assertEquals("IW", text(root, R.id.ddayPillar, R.id.mainTenGodLabel))
        assertEquals("DR", text(root, R.id.hhourPillar, R.id.mainTenGodLabel))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ddayPillar).findViewById<View>(R.id.deNotation).visibility)
        assertEquals("空", text(root, R.id.ddayPillar, R.id.deNotation))
    }

    @Test
    fun currentChartMovesByThePickedStepAndToThePickedDay() {
        val main = AppLauncher.startMain().get()
        pickDate(main, 2024, 5, 15)
        // Month 5 is June. The title follows formatDate's "dd MMM yyyy HH:mm" pattern, so only the
        // date part is compared.
        assertTrue(title(main).startsWith("15 Jun 2024"))
        // 2024-06-15: 甲辰 year, 庚午 month, 庚戌 day.
        assertEquals("甲辰", text(current(main), R.id.cyearPillar, R.id.stemMain) + text(current(main), R.id.cyearPillar, R.id.branchMain))
        assertEquals("庚午", text(current(main), R.id.cmonthPillar, R.id.stemMain) + text(current(main), R.id.cmonthPillar, R.id.branchMain))
        assertEquals("庚戌", text(current(main), R.id.cdayPillar, R.id.stemMain) + text(current(main), R.id.cdayPillar, R.id.branchMain))
        // Long-pressing the year pillar marks it with an asterisk and makes it the step, so the
        // next button moves a whole year, from 甲辰 to 乙巳.
        current(main).findViewById<View>(R.id.cyearPillar).performLongClick()
        assertEquals("YEAR\n年 *", text(current(main), R.id.cyearPillar, R.id.mainLabel))
        current(main).findViewById<View>(R.id.nextDayButton).performClick()
        assertEquals("乙巳", text(current(main), R.id.cyearPillar, R.id.stemMain) + text(current(main), R.id.cyearPillar, R.id.branchMain))
        // Once the luck pillar has been long-pressed, one step back spans ten years: 2025 becomes
        // 2015.
        current(main).findViewById<View>(R.id.cLuckPillar).performLongClick()
        current(main).findViewById<View>(R.id.prevDayButton).performClick()
        assertTrue(title(main).startsWith("15 Jun 2015"))
        current(main).findViewById<View>(R.id.nowButton).performClick()
        // The first 11 characters, "dd MMM yyyy", must match today's date.
        assertEquals(java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(java.util.Date()), title(main).substring(0, 11))
    }

    @Test
    fun aPickerReplacesTheCurrentChartAndMovesTheDate() {
        val main = AppLauncher.startMain().get()
        pickDate(main, 2024, 5, 15)
        // This view is taken from the first current chart. Clicking it later, while the month
        // picker is showing, still brings CurrentChartFragment back.
        val currentClose = current(main).findViewById<View>(R.id.closeBox)
        current(main).findViewById<View>(R.id.cyearPillar).performClick()
        AppLauncher.idle()
        val picker = main.chartFragment!!.parentFragmentManager.findFragmentById(R.id.container2) as YearPickerFragment
        assertTrue(picker.isDetailShown())
        val list = picker.requireView().findViewById<RecyclerView>(R.id.list)
        // 30 years around 2024, which sits at row 15 and is highlighted.
        assertEquals(30, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(15)!!.itemView.background is GradientDrawable)
        assertNull(list.findViewHolderForAdapterPosition(14)!!.itemView.background)
        list.findViewHolderForAdapterPosition(16)!!.itemView.performClick()
        // A tap on a row moves ChartManager.currentDate at once, before the picker is closed.
        assertEquals(2025, ChartManager.currentDate.get(java.util.Calendar.YEAR))
        picker.requireView().findViewById<View>(R.id.closeBox).performClick()
        AppLauncher.idle()
        assertEquals("乙巳", text(current(main), R.id.cyearPillar, R.id.stemMain) + text(current(main), R.id.cyearPillar, R.id.branchMain))

        current(main).findViewById<View>(R.id.cmonthPillar).performClick()
        AppLauncher.idle()
        assertTrue(main.chartFragment!!.parentFragmentManager.findFragmentById(R.id.container2) is MonthPickerFragment)
        currentClose.performClick()
        AppLauncher.idle()
        assertTrue(main.chartFragment!!.parentFragmentManager.findFragmentById(R.id.container2) is CurrentChartFragment)
    }

    @Test
    fun eachPickerMovesTheDateToTheTappedRow() {
        val main = AppLauncher.startMain().get()
        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        pickDate(main, 2024, 5, 15)
        // Reads the year, the 0-based month, the day and the hour from ChartManager.currentDate.
        val date = { listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY).map { ChartManager.currentDate.get(it) } }
        fun pick(pillar: Int, row: Int) {
            current(main).findViewById<View>(pillar).performClick()
            AppLauncher.idle()
            val picker = main.chartFragment!!.parentFragmentManager.findFragmentById(R.id.container2)!!.requireView()
            val list = picker.findViewById<RecyclerView>(R.id.list)
            // RecyclerView binds only the rows it has laid out. The row is scrolled into view and
            // the looper is run so that findViewHolderForAdapterPosition can return it.
            list.scrollToPosition(row)
            AppLauncher.idle()
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            picker.findViewById<View>(R.id.closeBox).performClick()
            AppLauncher.idle()
        }
        // September starts on 白露 (7th): the day after it. Then day 20, the 12:00 hour row, and
        // the third luck decade: 1990 + start age 1 + 20, on the birthday an hour after the birth hour.
        pick(R.id.cmonthPillar, 8)
        assertEquals(listOf(2024, 8, 8), date().take(3))
        // Day rows count from 0, so row 19 is day 20.
        pick(R.id.cdayPillar, 19)
        assertEquals(listOf(2024, 8, 20), date().take(3))
        pick(R.id.chourPillar, 6)
        assertEquals(12, date()[3])
        pick(R.id.cLuckPillar, 2)
        // The luck row sets month 2 (March) and day 10, replacing the September date picked
        // earlier.
        assertEquals(listOf(2011, 2, 10, 10), date())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun strengthTabComparesNatalWithCurrent() {
        val main = AppLauncher.startMain().get()
        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        SettingsStore.getInstance(main).putBoolean("show_luck_interaction", false)
        // 2032 is 壬子: water, which the natal chart lacks, is the only element that changes.
        pickDate(main, 2032, 5, 15)
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        pager.currentItem = 2
        AppLauncher.idle()
        // Water was absent from the natal chart, so its row reads "New element."; the expected
        // texts must match character for character.
        assertEquals("New element.", strength(main, "Water 水"))
        assertEquals("No changed.", strength(main, "Wood 木"))
        assertEquals(10, strengthList(main, R.id.l_current_tengods).childCount)
        pager.currentItem = 1
        // The same year step as before: long-press the year pillar, then press next, moving from
        // 2032 to 2033.
        current(main).findViewById<View>(R.id.cyearPillar).performLongClick()
        current(main).findViewById<View>(R.id.nextDayButton).performClick()
        // 2033 is 癸丑, whose hidden 己 adds earth.
        pager.currentItem = 2
        AppLauncher.idle()
        // The exact factor is not fixed; the pattern accepts any number with two decimals.
        assertTrue(strength(main, "Ground 土").matches(Regex("Up by \\d+\\.\\d\\d times\\.")))
    }

    private fun strengthList(main: MainActivity, card: Int): RecyclerView =
        main.strengthFragment!!.requireView().findViewById<View>(card).findViewById(R.id.list)

    /**
     * Builds and binds a holder for every position straight through the adapter, as view type 0,
     * so rows off the screen are read as well. first() fails the test if no row carries that
     * element label.
     */
    private fun strength(main: MainActivity, element: String): String {
        val list = strengthList(main, R.id.l_current_element)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
            .first { it.findViewById<TextView>(R.id.elementLabel).text.toString() == element }
        return row.findViewById<TextView>(R.id.percent_label).text.toString()
    }
}
