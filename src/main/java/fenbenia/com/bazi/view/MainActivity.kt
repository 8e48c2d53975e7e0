/*
 * Sets up the app's main screen. It gives ChartManager its settings and loads the nayin.json asset
 * into SynastryRepository. It then builds the chart, current-chart, strength and note fragments
 * once and shows PagerFragment in the container. The fragments stay in public fields, so
 * PagerFragment and its adapter use these same instances. Date changes come in through
 * onDateChanged, which sets the date on ChartManager first and then asks the two chart fragments
 * to refresh.
 */
package fenbenia.com.bazi.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.bazi.analytics.ScreenCallback
import app.bazi.calc.ChartManager
import app.bazi.calc.DatabaseHelper
import app.bazi.calc.InteractionPrefs
import app.bazi.data.SynastryRepository
import app.bazi.util.ColorUtils
import app.bazi.util.SettingsStore
import app.bazi.util.replaceFragment
import app.bazi.util.showDialog
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.chart.CurrentChartFragment
import fenbenia.com.bazi.view.chart.NatalChartFragment
import fenbenia.com.bazi.view.dialog.TutorialDialog
import fenbenia.com.bazi.view.pillar.PillarRenderer
import fenbenia.com.bazi.view.strength.StrengthFragment
import fenbenia.com.bazi.view.template.Note
import fenbenia.com.bazi.view.template.NoteFragment
import java.util.Calendar

class MainActivity : AppCompatActivity()
{
    fun createPillarRenderer(): PillarRenderer = PillarRenderer(this)

    /**
     * ChartManager gets the date before the fragments are called, because updateChart is passed
     * only the activity and not the calendar; a fragment field that is still null is skipped by
     * the null-safe calls.
     */
    fun onDateChanged(calendar: Calendar)
    {
        ChartManager.setCurrentDate(calendar)
        calendarFragment?.refreshChart(this, calendar)
        chartFragment?.updateChart(this)
    }

    var pagerFragment:PagerFragment? = null
    var chartFragment:NatalChartFragment? = null
    var calendarFragment:CurrentChartFragment? = null
    var strengthFragment:StrengthFragment? = null
    var noteFragment:NoteFragment? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The fragments are built anew below and shared through this activity, so none is restored
        // from a saved state, as after the recreation a night-mode change causes.
        super.onCreate(null)
        setContentView(R.layout.activity_main_2)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        ChartManager.setSettings(SettingsStore.getInstance(this))
        InteractionPrefs.getInstance(this).reload()

        val stream = this.assets.open("nayin.json")
        val synData:String = ColorUtils.readStream(stream)
        SynastryRepository.load(synData)

        chartFragment = NatalChartFragment()
        pagerFragment = PagerFragment.newInstance()
        calendarFragment = CurrentChartFragment()

        strengthFragment = StrengthFragment()

        // The second argument is true only when the current person's id is not blank. The lambda
        // stores the edited text as the person's note and writes that person through
        // DatabaseHelper.updateNote.
        noteFragment = NoteFragment.newInstance(Note(ChartManager.getPerson().note, this.getString(R.string.note_hint)),
            (!ChartManager.getPerson().id.isBlank())
        ) { input ->
            ChartManager.getPerson().note = input
            val db = DatabaseHelper.getInstance(this@MainActivity)
            db.updateNote(ChartManager.getPerson())
        }

        replaceFragment(R.id.container, supportFragmentManager, pagerFragment)

        // The flag defaults to true, so on a fresh install the tutorial is shown once and the flag
        // is then stored as false.
        if(SettingsStore.getInstance(this).getBoolean("first_time", true)) {
            this.showDialog(TutorialDialog.newInstance("Quick Guide", "bazi_manual.json"))
            SettingsStore.getInstance(this).putBoolean("first_time", false)
        }

        val callback = ScreenCallback(this)
        this.supportFragmentManager.registerFragmentLifecycleCallbacks(callback, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        val callback = ScreenCallback(this)
        this.supportFragmentManager.unregisterFragmentLifecycleCallbacks(callback)
    }

    fun applyNightMode()
    {
        // Maps the stored string to a night mode: "0" is off, "1" is on, and "-1", also the
        // default when unset, follows the system; a null or any other value returns without
        // changing the mode.
        var result = SettingsStore.getInstance(this).getString("night_mode", "-1")?: return
        val mode = when(result)
        {
            "0"-> AppCompatDelegate.MODE_NIGHT_NO
            "1"-> AppCompatDelegate.MODE_NIGHT_YES
            "-1"-> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else-> return
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

}
