/*
 * A fragment-lifecycle listener tied to one activity: whenever a fragment under the manager it is
 * registered with resumes, it passes that activity and the fragment to ScreenTracker.
 */
package app.bazi.analytics

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Reports each resumed fragment through ScreenTracker.
 */
class ScreenCallback(private val activity: Activity) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        ScreenTracker.reportFragment(activity, f)
    }
}
