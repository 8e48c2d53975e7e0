/*
 * Builds the settings screen from R.xml.pref and keeps the interaction switches' enabled and
 * checked states consistent with one another. onCreatePreferences looks up the preferences, wires
 * the about and privacy clicks and applies the enable rules once. onSharedPreferenceChanged,
 * registered only between onResume and onPause, applies the rules again after every change and
 * then refreshes the MainActivity host. The same onResume/onPause pair brackets an
 * InteractionPrefs flag session and logs its bundle. List scroll offsets are saved to the shared
 * ScrollPositions store and restored from it.
 */
package fenbenia.com.bazi.view.settings

import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.bazi.analytics.ScreenTracker
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity
import fenbenia.com.bazi.view.dialog.PrivacyDialog
import fenbenia.com.bazi.view.pillar.ScrollPositions

/**
 * Acts as its own change listener. Because it is registered only between onResume and onPause,
 * edits made while paused cause no refresh until a later change.
 */
class PreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These are kept as fields, unlike the other preferences looked up in onCreatePreferences,
     * because onSharedPreferenceChanged reads and sets their state. Each stays null when pref.xml
     * has no preference with its key, and every use checks for that.
     */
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

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref)
        aboutPreference = findPreference("about")
        // Returning false leaves the click marked unhandled, so the preference's default click
        // handling still runs after the about dialog opens.
        aboutPreference?.setOnPreferenceClickListener(Preference.OnPreferenceClickListener { pr ->
            onAboutPreferenceClick()
            false
        })
        val showLongevity: SwitchPreference? = findPreference("show_longevity")
        val showTengodInChinese: SwitchPreference? = findPreference("show_tengod_in_chinese")
        showInteraction = findPreference("show_interaction")
        onNatalInteraction = findPreference("on_natal_interaction")
        onCurrentInteraction = findPreference("on_current_interaction")
        showCurrent = findPreference("show_current")
        val toggleHarmPunish: SwitchPreference? = findPreference("toggle_harm_punish")
        showLuckInteraction = findPreference("show_luck_interaction")
        showYearInteraction = findPreference("show_year_interaction")
        showMonthInteraction = findPreference("show_month_interaction")
        showDayInteraction = findPreference("show_day_interaction")
        showHourInteraction = findPreference("show_hour_interaction")
        val toggleDeathEmptiness: SwitchPreference? = findPreference("toggle_death_emptiness_character")
        val toggleSynastry: SwitchPreference? = findPreference("toggle_synastry")
        val nightMode: ListPreference? = findPreference("night_mode")
        val privacy: Preference? = findPreference("privacy")
        if (privacy != null) {
            privacy.setOnPreferenceClickListener(Preference.OnPreferenceClickListener { preference ->
                val context = context
                if (context != null) {
                    // The context is cast to Activity, so it must be one here or the cast
                    // throws.
                    ScreenTracker.reportScreen(context as Activity, context.getString(R.string.a_privacy))
                    // The dialog gets a fixed title and a page bundled in the app's assets.
                    PrivacyDialog(context, "Privacy Policy", "file:///android_asset/privacy_policy.html")
                }
                false
            })
        }
        // Initial enable rule: showCurrent, onNatalInteraction and onCurrentInteraction can be
        // used only while showInteraction is checked. If showInteraction is missing, they stay
        // disabled.
        if (showCurrent != null) showCurrent!!.setEnabled(showInteraction != null && showInteraction!!.isChecked)
        if (onNatalInteraction != null) onNatalInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked)
        if (onCurrentInteraction != null) onCurrentInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked)
        // The five pillar boxes need both showInteraction and showCurrent checked. Example: with
        // interaction on and current off, showCurrent is enabled but all five pillar boxes are
        // disabled.
        if (showLuckInteraction != null) showLuckInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showYearInteraction != null) showYearInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showMonthInteraction != null) showMonthInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showDayInteraction != null) showDayInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showHourInteraction != null) showHourInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns off the edge effect shown when the settings list is dragged past either end.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // listView is held as nullable and checked, so nothing is stored when there is no list.
        val mRecyclerView: RecyclerView? = listView
        if (mRecyclerView != null) {
            // Offsets are stored as [horizontal, vertical] under TAG in the ScrollPositions map, so
            // they outlive this fragment instance and are read back by restoreRecyclerView in onViewStateRestored.
            val positions = ScrollPositions.getInstance().positions
            positions.put(TAG, arrayOf(mRecyclerView.computeHorizontalScrollOffset(), mRecyclerView.computeVerticalScrollOffset()))
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Reads the offsets saved under TAG in onSaveInstanceState and applies them to the rebuilt
        // list.
        ScrollPositions.getInstance().restoreRecyclerView(TAG, listView)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        // loadFlags runs before toBundle is read. onResume starts the next session, so each
        // onResume/onPause pair brackets one session.
        InteractionPrefs.getInstance(context).loadFlags()
        // The click log is skipped when the fragment has no context, but loadFlags above still
        // runs.
        context?.let {
            ScreenTracker.logClick(it, "preference_settings", InteractionPrefs.getInstance(context).toBundle())
        }
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        InteractionPrefs.getInstance(context).saveFlags()
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // A change to show_current copies its stored value onto showCurrent and all five pillar
        // boxes. Turning it on checks luck, year, month, day and hour together, and turning it off
        // clears them all. getBoolean falls back to false when the key has no value.
        if (key == "show_current") {
            if (showCurrent != null) showCurrent!!.setChecked(prefs.getBoolean(key, false))
            if (showLuckInteraction != null) showLuckInteraction!!.setChecked(prefs.getBoolean(key, false))
            if (showYearInteraction != null) showYearInteraction!!.setChecked(prefs.getBoolean(key, false))
            if (showMonthInteraction != null) showMonthInteraction!!.setChecked(prefs.getBoolean(key, false))
            if (showDayInteraction != null) showDayInteraction!!.setChecked(prefs.getBoolean(key, false))
            if (showHourInteraction != null) showHourInteraction!!.setChecked(prefs.getBoolean(key, false))
        }
        // The dependency refresh runs for every key, not only show_interaction, so any change
        // re-applies the rule set up in onCreatePreferences.
        if (showCurrent != null) showCurrent!!.setEnabled(showInteraction != null && showInteraction!!.isChecked)
        if (onNatalInteraction != null) onNatalInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked)
        if (onCurrentInteraction != null) onCurrentInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked)
        if (showLuckInteraction != null) showLuckInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showYearInteraction != null) showYearInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showMonthInteraction != null) showMonthInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showDayInteraction != null) showDayInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        if (showHourInteraction != null) showHourInteraction!!.setEnabled(showInteraction != null && showInteraction!!.isChecked && showCurrent != null && showCurrent!!.isChecked)
        // switch off current interaction when none of the pillars is selected
        if (showLuckInteraction != null && !showLuckInteraction!!.isChecked
                && showYearInteraction != null && !showYearInteraction!!.isChecked
                && showMonthInteraction != null && !showMonthInteraction!!.isChecked
                && showDayInteraction != null && !showDayInteraction!!.isChecked
                && showHourInteraction != null && !showHourInteraction!!.isChecked) {
            // The test needs all five pillar boxes present and unchecked; if any is missing,
            // showCurrent is left as it is. When this call changes the stored value while the
            // listener is registered, the method runs again with key show_current. That run sets
            // the five boxes to false, as they already are, so the chain ends there.
            showCurrent?.setChecked(false)
        }
        // isAdded guards the host access, so changes that arrive while the fragment is detached
        // never reach an activity. The cast accepts only MainActivity or null. On every key,
        // night_mode included, the host gets ChartManager.currentDate through onDateChanged and is
        // asked to apply night mode again.
        if (isAdded) {
            val mainActivity = activity as MainActivity?
            mainActivity?.onDateChanged(ChartManager.currentDate)
            mainActivity?.applyNightMode()
        }
    }

    /**
     * Opens the about dialog. The aboutme layout is inflated, and its header title is set to a
     * label followed by the app's versionName from PackageManager. The header's close button
     * dismisses the dialog through DismissClickListener.
     */
    private fun onAboutPreferenceClick() {
        val context = activity
        if (context != null) {
            ScreenTracker.reportScreen(context, context.getString(R.string.a_new_data_screen))
        }
        val factory = LayoutInflater.from(context)
        val mView: View = factory.inflate(R.layout.aboutme, null)
        val header: ConstraintLayout = mView.findViewById(R.id.header)
        val tvTitle: TextView = header.findViewById(R.id.title)
        val closeButton: ImageView = header.findViewById(R.id.close)
        try {
            context?.let {
                //for bazi version
                val manager = context?.packageManager
                // Looks up this app's own package with flags 0. If that throws
                // NameNotFoundException, the catch below prints it and no dialog is created,
                // because the builder comes after this lookup.
                val info = if (manager != null) manager
                        .getPackageInfo(it.packageName, 0) else null
                //set title
                tvTitle.text = "About Bazi Version " + info?.versionName

                //finalize the dialog
                val builder = AlertDialog.Builder(it)
                builder.setCancelable(true)
                builder.setView(mView)
                val dialog: AlertDialog = builder.create()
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
         * Simple class name, used as the key for this fragment's entry in ScrollPositions.
         */
        private val TAG = PreferenceFragment::class.java.simpleName
    }
}
