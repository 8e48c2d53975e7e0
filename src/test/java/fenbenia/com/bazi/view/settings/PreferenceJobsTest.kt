/*
 * Robolectric tests for the settings screen. They check that switches redraw chart pillars, that
 * child boxes follow their parent switches, that night mode is applied and re-read on start, and
 * that preferences survive the day-pillar picker. The click helper toggles a preference and then
 * idles, so the chart is asserted after its redraw. The boxes are read back as TwoStatePreference,
 * and SettingsStore is checked directly where the values matter more than the UI.
 */
package fenbenia.com.bazi.view.settings

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import androidx.viewpager.widget.ViewPager
import app.bazi.util.SettingsStore
import fenbenia.com.bazi.AppLauncher
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceJobsTest {
    private fun preferences(main: MainActivity) = AppLauncher.openPreferences(main)

    private fun PreferenceFragment.click(key: String) {
        findPreference<Preference>(key)!!.performClick()
        AppLauncher.idle()
    }

    /**
     * Throws if the key is missing or is not a two-state preference.
     */
    private fun PreferenceFragment.box(key: String) = findPreference<TwoStatePreference>(key)!!

    @Test
    fun switchesChangeTheChartOnTheNextRedraw() {
        val main = AppLauncher.startMain().get()
        AppLauncher.loadProfile(main, "Ann", 1990, 2, 10, 9, 15, 1)
        val prefs = preferences(main)
        val root = main.chartFragment!!.requireView()
        val year = root.findViewById<View>(R.id.yyearPillar)
        val month = root.findViewById<View>(R.id.mmonthPillar)
        // Reads the first mark in the month pillar's branch-interaction row.
        val marks = { (month.findViewById<LinearLayout>(R.id.branch_interaction).getChildAt(0) as TextView).text.toString() }

        prefs.click("show_longevity")
        assertEquals(View.VISIBLE, year.findViewById<View>(R.id.stemLongevityLabel).visibility)
        prefs.click("show_tengod_in_chinese")
        assertEquals("财", month.findViewById<TextView>(R.id.mainTenGodLabel).text.toString())
        prefs.click("toggle_synastry")
        assertEquals(View.VISIBLE, year.findViewById<View>(R.id.synastryLabel).visibility)
        prefs.click("toggle_death_emptiness_character")
        assertEquals("DE", year.findViewById<TextView>(R.id.deNotation).text.toString())
        // 卯 of the month breaks 午 of the year, a mark shown only with harm and punishment.
        assertFalse(marks().contains("破"))
        // The 破 mark appears only after toggle_harm_punish is clicked.
        prefs.click("toggle_harm_punish")
        assertTrue(marks().contains("破"))
        // After on_natal_interaction is clicked, the month mark shows "-" instead of 破.
        prefs.click("on_natal_interaction")
        assertEquals("-", marks())
        // Turning show_interaction off hides the stem interaction row.
        prefs.click("show_interaction")
        assertEquals(View.GONE, month.findViewById<View>(R.id.stem_interaction).visibility)
    }

    @Test
    fun boxesFollowTheirParentSwitches() {
        val prefs = preferences(AppLauncher.startMain().get())
        val pillars = listOf("show_luck_interaction", "show_year_interaction", "show_month_interaction", "show_day_interaction", "show_hour_interaction")
        assertTrue(prefs.box("show_current").isEnabled && prefs.box("show_luck_interaction").isEnabled)
        // With show_interaction off, its dependent boxes are disabled. Clicking it again
        // re-enables them.
        prefs.click("show_interaction")
        assertFalse(prefs.box("show_current").isEnabled || prefs.box("on_natal_interaction").isEnabled || prefs.box("show_year_interaction").isEnabled)
        prefs.click("show_interaction")
        assertTrue(prefs.box("on_current_interaction").isEnabled)

        // Turning show_current off unchecks and disables all five pillar boxes. Turning it back on
        // checks and enables every one of them.
        prefs.click("show_current")
        assertTrue(pillars.none { prefs.box(it).isChecked || prefs.box(it).isEnabled })
        prefs.click("show_current")
        assertTrue(pillars.all { prefs.box(it).isChecked && prefs.box(it).isEnabled })
        // Unchecking every pillar box one by one turns show_current off.
        pillars.forEach { prefs.click(it) }
        assertFalse(prefs.box("show_current").isChecked)
    }

    @Test
    fun nightModeAppliesAtOnceAndOnTheNextStart() {
        val main = AppLauncher.startMain().get()
        // The stored value "1" means MODE_NIGHT_YES and "0" means MODE_NIGHT_NO.
        preferences(main).findPreference<ListPreference>("night_mode")!!.value = "1"
        AppLauncher.idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The mode is reset before each restart, so the later asserts prove the launch re-reads
        // "night_mode" from SharedPreferences.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppLauncher.startMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("night_mode", "0").commit()
        AppLauncher.startMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun settingsLeftOnThePreferenceTabOutlastAPicker() {
        val main = AppLauncher.startMain().get()
        preferences(main).click("show_month_interaction")
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 1
        AppLauncher.idle()
        val current = main.calendarFragment!!.requireView()
        // Tapping the current day pillar opens the picker chart on the back stack.
        current.findViewById<View>(R.id.cdayPillar).performClick()
        AppLauncher.idle()
        val store = SettingsStore.getInstance(main)
        // The day picker shows the day pillar's interactions alone.
        assertTrue(store.getBoolean("show_day_interaction", false))
        assertFalse(store.getBoolean("show_month_interaction", false))
        // After the picker is popped, the month and luck flags in SettingsStore must be true, not
        // the day-only state the picker wrote.
        main.chartFragment!!.parentFragmentManager.popBackStack()
        AppLauncher.idle()
        assertTrue(store.getBoolean("show_month_interaction", false) && store.getBoolean("show_luck_interaction", false))
    }
}
