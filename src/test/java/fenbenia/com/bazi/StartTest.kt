/*
 * Launches the app through AppLauncher and checks that the chart page is showing. It also checks
 * that each natal pillar view prints the stem and branch of ChartManager's natal chart.
 */
package fenbenia.com.bazi

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.bazi.calc.ChartManager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashStartsMainWithTheChartOfNow() {
        val main = AppLauncher.startMain().get()
        // The splash screen is finishing once MainActivity has been started.
        assertTrue(AppLauncher.splash!!.isFinishing)
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        val tabs = main.findViewById<TabLayout>(R.id.tb)
        // Page 1 of the pager is the one whose tab is titled Chart.
        assertEquals(1, pager.currentItem)
        assertEquals("Chart", tabs.getTabAt(pager.currentItem)!!.text)

        val chart = ChartManager.getNatalChart()
        val ids = mapOf(R.id.hhourPillar to chart.hourPillar, R.id.ddayPillar to chart.dayPillar,
            R.id.mmonthPillar to chart.monthPillar, R.id.yyearPillar to chart.yearPillar)
        val now = ChartManager.getCurrentChart()
        // With the placeholder person set by the launcher, the natal and current day pillars
        // agree.
        assertEquals(now.dayPillar.toString(), chart.dayPillar.toString())
        for ((id, pillar) in ids) {
            val view = main.findViewById<android.view.View>(id)
            assertEquals(pillar.stem.chineseSign, view.findViewById<TextView>(R.id.stemMain).text.toString())
            assertEquals(pillar.branch.chineseSign, view.findViewById<TextView>(R.id.branchMain).text.toString())
        }
    }
}
