package fenbenia.com.bazi.view.settings

import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.b
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.preference.g_2
import androidx.recyclerview.widget.RecyclerView
import i.a.a.analytics.ScreenTracker
import app.bazi.calc.ChartManager
import app.bazi.core.calc.InteractionManager
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity
import fenbenia.com.bazi.view.dialog.PrivacyDialog
import fenbenia.com.bazi.view.pillar.PagerSingleton

/**
 * Settings screen that keeps dependent options in step with their parent switches and pushes every
 * change into MainActivity.
 */
class PreferenceFragment : g_2(), SharedPreferences.OnSharedPreferenceChangeListener {
    private var showInteraction: SwitchPreference? = null
    private var showCurrent: SwitchPreference? = null
    private var showLuckInteraction: CheckBoxPreference? = null
    private var showYearInteraction: CheckBoxPreference? = null
    private var showMonthInteraction: CheckBoxPreference? = null
    private var showDayInteraction: CheckBoxPreference? = null
    private var showHourInteraction: CheckBoxPreference? = null
    private var onNatalInteraction: CheckBoxPreference? = null
    private var onCurrentInteraction: CheckBoxPreference? = null
    private var aboutPreference: Preference? = null

    override fun a(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the preferences from an XML resource
        e(R.xml.pref)
        aboutPreference = a("about")
        aboutPreference?.a(Preference.e_2 { pr ->
            onAboutPreferenceClick()
            false
        })
        val showLongevity: SwitchPreference? = a("show_longevity")
        val showTengodInChinese: SwitchPreference? = a("show_tengod_in_chinese")
        showInteraction = a("show_interaction")
        onNatalInteraction = a("on_natal_interaction")
        onCurrentInteraction = a("on_current_interaction")
        showCurrent = a("show_current")
        val toggleHarmPunish: SwitchPreference? = a("toggle_harm_punish")
        showLuckInteraction = a("show_luck_interaction")
        showYearInteraction = a("show_year_interaction")
        showMonthInteraction = a("show_month_interaction")
        showDayInteraction = a("show_day_interaction")
        showHourInteraction = a("show_hour_interaction")
        val toggleDeathEmptiness: SwitchPreference? = a("toggle_death_emptiness_character")
        val toggleSynastry: SwitchPreference? = a("toggle_synastry")
        val nightMode: ListPreference? = a("night_mode")
        val privacy: Preference? = a("privacy")
        if (privacy != null) {
            privacy.a(Preference.e_2 { preference ->
                val context = m()
                if (context != null) {
                    // The value from m() is cast to Activity, so it must be one here or the cast
                    // throws.
                    ScreenTracker.reportScreen(context as Activity, context.getString(R.string.a_privacy))
                    PrivacyDialog(context, "Privacy Policy", "file:///android_asset/privacy_policy.html")
                }
                false
            })
        }
        // Dependency rule: showCurrent and the natal/current boxes follow showInteraction alone,
        // while the five pillar boxes need both showInteraction and showCurrent. A preference that
        // is absent counts as off.
        if (showCurrent != null) showCurrent!!.d(showInteraction != null && showInteraction!!.M())
        if (onNatalInteraction != null) onNatalInteraction!!.d(showInteraction != null && showInteraction!!.M())
        if (onCurrentInteraction != null) onCurrentInteraction!!.d(showInteraction != null && showInteraction!!.M())
        if (showLuckInteraction != null) showLuckInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showYearInteraction != null) showYearInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showMonthInteraction != null) showMonthInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showDayInteraction != null) showDayInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showHourInteraction != null) showHourInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
    }

    override fun a(view: android.view.View, savedInstanceState: Bundle?) {
        super.a(view, savedInstanceState)
        p0().setOverScrollMode(View.OVER_SCROLL_NEVER)
    }

    override fun e(outState: Bundle?) {
        super.e(outState)
        val mRecyclerView: RecyclerView? = p0()
        if (mRecyclerView != null) {
            // Offsets are stored as [horizontal, vertical] under TAG in the PagerSingleton map, so
            // they outlive this fragment instance and are read back by restoreRecyclerView in f().
            val positions = PagerSingleton.getInstance().scrollPositions
            positions.put(TAG, arrayOf(mRecyclerView.computeHorizontalScrollOffset(), mRecyclerView.computeVerticalScrollOffset()))
        }
    }

    override fun f(savedInstanceState: Bundle?) {
        super.f(savedInstanceState)
        PagerSingleton.getInstance().restoreRecyclerView(TAG, p0())
    }

    override fun T() {
        super.T()
    }

    override fun V() {
        super.V()
        // endSession runs before analyticBundle is read. W() starts the next session, so each
        // W()/V() pair brackets one session.
        InteractionManager.getInstance(m()).endSession()
        m()?.let {
            ScreenTracker.logEvent(it, "preference_settings", InteractionManager.getInstance(m()).analyticBundle)
        }
    }

    override fun W() {
        super.W()
        // The listener is attached before the session starts, so changes made during the session
        // reach onSharedPreferenceChanged.
        q0().h().registerOnSharedPreferenceChangeListener(this)
        InteractionManager.getInstance(m()).startSession()
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // A show_current change copies its new value (false if absent) into showCurrent and all
        // five pillar boxes, so the pillars follow it as a group.
        if (key == "show_current") {
            if (showCurrent != null) showCurrent!!.e(prefs.getBoolean(key, false))
            if (showLuckInteraction != null) showLuckInteraction!!.e(prefs.getBoolean(key, false))
            if (showYearInteraction != null) showYearInteraction!!.e(prefs.getBoolean(key, false))
            if (showMonthInteraction != null) showMonthInteraction!!.e(prefs.getBoolean(key, false))
            if (showDayInteraction != null) showDayInteraction!!.e(prefs.getBoolean(key, false))
            if (showHourInteraction != null) showHourInteraction!!.e(prefs.getBoolean(key, false))
        }
        // The dependency refresh runs for every key, not only show_interaction, so any change
        // re-applies the rule set up in a().
        if (showCurrent != null) showCurrent!!.d(showInteraction != null && showInteraction!!.M())
        if (onNatalInteraction != null) onNatalInteraction!!.d(showInteraction != null && showInteraction!!.M())
        if (onCurrentInteraction != null) onCurrentInteraction!!.d(showInteraction != null && showInteraction!!.M())
        if (showLuckInteraction != null) showLuckInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showYearInteraction != null) showYearInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showMonthInteraction != null) showMonthInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showDayInteraction != null) showDayInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        if (showHourInteraction != null) showHourInteraction!!.d(showInteraction != null && showInteraction!!.M() && showCurrent != null && showCurrent!!.M())
        // switch off current interaction when none of the pillars is selected
        if (showLuckInteraction != null && !showLuckInteraction!!.M()
                && showYearInteraction != null && !showYearInteraction!!.M()
                && showMonthInteraction != null && !showMonthInteraction!!.M()
                && showDayInteraction != null && !showDayInteraction!!.M()
                && showHourInteraction != null && !showHourInteraction!!.M()) {
            // This runs only when all five pillar boxes exist and are off. If any of them is null,
            // showCurrent is left alone.
            showCurrent?.e(false)
        }
        // The host is cast to MainActivity, so a different host type throws while null is skipped.
        // The chart and night mode are refreshed on every change.
        if (H()) {
            val mainActivity = f() as MainActivity?
            mainActivity?.onDateChanged(ChartManager.currentHorizontalInfo)
            val activity = f() as MainActivity?
            activity?.applyNightMode()
        }
    }

    private fun onAboutPreferenceClick() {
        val context = f()
        if (context != null) {
            ScreenTracker.reportScreen(context, context.getString(R.string.a_new_data_screen))
        }
        val factory = LayoutInflater.from(m())
        val mView: View = factory.inflate(R.layout.aboutme, null)
        val header: ConstraintLayout = mView.findViewById(R.id.header)
        val tvTitle: TextView = header.findViewById(R.id.title)
        val closeButton: ImageView = header.findViewById(R.id.close)
        // If the package lookup throws NameNotFoundException, the exception is only printed and no
        // dialog is built or shown.
        try {
            m()?.let {
                //for bazi version
                val manager = m()?.packageManager
                val info = if (manager != null) manager
                        .getPackageInfo(it.packageName, 0) else null
                //set title
                tvTitle.text = "About Bazi Version " + info?.versionName

                //finalize the dialog
                val builder = b.a(it)
                builder.a(true)
                builder.b(mView)
                val dialog: b = builder.a()
                dialog.show()
                //dismiss function
                closeButton.setOnClickListener(DismissClickListener(dialog))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * TAG keys the saved scroll offsets, so renaming the class drops offsets that were already
         * stored.
         */
        private val TAG = PreferenceFragment::class.java.simpleName
    }
}
