/*
 * A Robolectric harness shared by the app tests. startMain resets shared state, runs the splash
 * screen and builds MainActivity from the intent that screen sends. The other helpers act on that
 * activity as a user would, and the UI helpers run the main looper after each action so that
 * queued work finishes before a test reads any views. Profiles are written straight into
 * DatabaseHelper and are then picked from the dialog that the menu button opens.
 */
package fenbenia.com.bazi

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bazi.calc.ChartManager
import app.bazi.calc.DatabaseHelper
import app.bazi.calc.InteractionPrefs
import app.bazi.util.SettingsStore
import fenbenia.com.bazi.models.Person
import fenbenia.com.bazi.view.MainActivity
import fenbenia.com.bazi.view.SplashActivity
import fenbenia.com.bazi.view.settings.PreferenceFragment
import fenbenia.com.bazi.view.pillar.ScrollPositions
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Starts the app as Android does: SplashActivity, its 2-second delay, then the MainActivity intent
 * it sends. The app's singletons outlive a Robolectric test, so they are reset first. Unless
 * firstStart, the guide that opens on a first start is marked as seen.
 */
object AppLauncher {
    /**
     * Kept so that a test can check afterwards that the splash screen finished.
     */
    var splash: SplashActivity? = null

    fun startMain(firstStart: Boolean = false): ActivityController<MainActivity> {
        // Setting these static fields to null makes each class build a new instance for this
        // test's application on its next getInstance call.
        for ((type, field) in listOf(InteractionPrefs::class.java to "instance", DatabaseHelper::class.java to "current", ScrollPositions::class.java to "instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // AppCompat keeps the delegates of earlier tests' activities, which a night-mode change would recreate.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        // A named person, no watched pillar and a step by Calendar.DATE, so every test starts from
        // the same chart state.
        ChartManager.setPerson(Person().apply { name = "Current" })
        ChartManager.setWatchingPillar(null)
        ChartManager.setCalendarField(Calendar.DATE)
        if (!firstStart) SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("first_time", false)

        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing the paused main looper by two seconds runs the splash screen's delayed start.
        // The intent is then read from the shadow, which recorded it without launching anything.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val intent = shadowOf(splash).nextStartedActivity
        // setup takes the activity through create, start, post-create, resume and visible; idle
        // then runs the work those steps posted.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return main
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Saves a profile (month 0-based, hour -1 for an unknown time) and loads it from the profile
     * list as a user does: the round button, then a tap on its row.
     */
    fun loadProfile(main: MainActivity, name: String, year: Int, month: Int, day: Int, hour: Int, minute: Int, gender: Int) {
        savePerson(main, name, year, month, day, hour, minute, gender)
        val list = openProfiles(main)
        // Position 0 is the first row by name, which is the new profile when it is the only one or
        // sorts first.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
    }

    fun savePerson(main: MainActivity, name: String, year: Int, month: Int, day: Int, hour: Int, minute: Int, gender: Int) {
        // Every field is stored as a string, and the month stays 0-based.
        DatabaseHelper.getInstance(main).insertPerson(Person().apply {
            this.name = name; this.year = "$year"; this.month = "$month"; this.day = "$day"
            this.hour = "$hour"; this.minute = "$minute"; this.gender = "$gender"
        })
    }

    fun openPreferences(main: MainActivity): PreferenceFragment {
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 0
        idle()
        // single() fails unless exactly one PreferenceFragment is attached under the pager
        // fragment.
        return main.pagerFragment!!.childFragmentManager.fragments.filterIsInstance<PreferenceFragment>().single()
    }

    fun openProfiles(main: MainActivity): RecyclerView {
        main.findViewById<View>(R.id.menuButton).performClick()
        idle()
        // The profile list is read from the most recently shown dialog, which the menu button
        // click has just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.bazidata)
    }
}
