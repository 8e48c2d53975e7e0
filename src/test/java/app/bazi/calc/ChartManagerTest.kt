/*
 * Drives the ChartManager object directly. One test steps the current date by a chosen calendar
 * field and checks the year bounds. The other checks that the watched pillar follows a newly
 * loaded person's chart.
 */
package app.bazi.calc

import fenbenia.com.bazi.models.Person
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class ChartManagerTest {
    /**
     * Month 5 is June, so each step starts from 15 June of the given year; only the resulting year
     * is returned.
     */
    private fun stepFrom(year: Int, forward: Boolean): Int {
        ChartManager.setPerson(Person().apply { currentDate.set(year, 5, 15) })
        ChartManager.setCalendarField(111)
        val date = if (forward) ChartManager.moveDateForward() else ChartManager.moveDateBackward()
        return date.get(Calendar.YEAR)
    }

    @Test
    fun luckStepMovesTenYearsWithin1903To2200() {
        // Results asserted for field 111: 1913 steps back to 1903, but 1912 stays put, and in the
        // same way 2190 reaches 2200 while 2191 stays.
        assertEquals(1903, stepFrom(1913, false))
        assertEquals(1912, stepFrom(1912, false))
        assertEquals(2200, stepFrom(2190, true))
        assertEquals(2191, stepFrom(2191, true))
        // No new person is set before this step, so the month step starts from the state the
        // previous call left, giving July.
        ChartManager.setCalendarField(Calendar.MONTH)
        assertEquals(Calendar.JULY, ChartManager.moveDateForward().get(Calendar.MONTH))
    }

    @Test
    fun anotherPersonIsSeenFromTheirOwnDayPillar() {
        // Ann's year pillar 庚午 is watched; Ben, born on a 辛亥 day, is loaded next.
        val ann = Person().apply { birthDate.set(1990, 2, 10, 9, 15) }
        ChartManager.setPerson(ann)
        ChartManager.updateNatalChart(ann)
        ChartManager.setWatchingPillar(ChartManager.getNatalChart().yearPillar)
        val ben = Person().apply { birthDate.set(2024, 5, 16, 12, 0) }
        ChartManager.setPerson(ben)
        ChartManager.updateNatalChart(ben)
        // 15 June 2024 is 庚戌 in ChartJobsTest, so the next day is 辛亥. The watch has moved from the
        // first person's year pillar to the new person's day pillar.
        val watched = ChartManager.getWatchingPillar()!!
        assertEquals("辛亥", watched.stem.chineseSign + watched.branch.chineseSign)
    }
}
