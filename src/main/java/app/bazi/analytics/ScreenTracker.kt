/*
 * Reports the current screen and click events to Firebase Analytics, and logs each call. For
 * fragment screens, getScreenNameId turns the fragment's type into a string resource, and the text
 * of that resource becomes the screen name. reportScreen takes a ready-made name instead, and
 * logClick sends a named event.
 */
package app.bazi.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.chart.GuidanceFragment
import fenbenia.com.bazi.view.chart.NatalChartFragment
import fenbenia.com.bazi.view.strength.StrengthFragment
import fenbenia.com.bazi.view.template.NoteFragment

object ScreenTracker {

    /**
     * Returns the string resource for the fragment's type, or -1 when the type matches none of the
     * four branches; the first matching is-branch wins.
     */
    fun getScreenNameId(currentFragment: Fragment): Int {
        val screenId: Int
        when (currentFragment) {
            is NatalChartFragment -> {
                screenId = R.string.a_natal_screen
            }

            is StrengthFragment -> {
                screenId = R.string.a_strength_screen
            }
            is NoteFragment -> {
                screenId = R.string. a_note_screen
            }
            is GuidanceFragment -> {
                screenId = R.string.a_guide_screen
            }
            else -> screenId = -1
        }
        return screenId
    }

    fun reportFragment(activity: Activity, currentFragment: Fragment) {
        // A result of -1 marks an untracked fragment, which is neither logged nor reported.
        if (getScreenNameId(currentFragment) != -1) {
            Log.d("ANALYTIC-byFragment", activity.getString(getScreenNameId(currentFragment)) + "")
            val screenName = activity.getString(getScreenNameId(currentFragment))
            // The fragment's fully qualified class name goes in as the screen class, next to the
            // resolved name.
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(activity, screenName, currentFragment.javaClass.name)
        }
    }

    fun reportScreen(activity: Activity?, pageName: String?) {
        Log.d("ANALYTIC-byScreen", pageName.toString())
        // A null name is still logged, as "null". Only a non-null name with a non-null activity
        // reaches Firebase, and it is sent with no screen class.
        if (pageName != null && activity != null) {
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, pageName, null)
        }
    }

    /**
     * eventName is logged as the event, and a null bundle logs the event without parameters.
     */
    fun logClick(context: Context, eventName: String, bundle: Bundle?) {
        Log.d("ANALYTIC-byClick", eventName)
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
    }


}
