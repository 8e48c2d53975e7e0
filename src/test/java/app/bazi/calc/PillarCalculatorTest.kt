/*
 * Checks PillarCalculator's year, month, day, hour, luck, fortune and emptiness results against
 * hand-worked pillars. Every date is built by the date helper with a 0-based month and the hour
 * set to noon unless one is given, so most checks stay clear of hour and day boundaries. Each
 * pillar is compared as two Chinese characters, stem then branch.
 */
package app.bazi.calc

import fenbenia.com.bazi.models.Pillar
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/**
 * Expected pillars worked out by hand: year stem and branch from the year (changing on 3
 * February), months by the five-tiger rule from the solar terms, days from the sixty-day cycle
 * (1 January 2000 is 戊午), hours by the five-rat rule.
 */
class PillarCalculatorTest {
    private val calculator = PillarCalculator.getInstance()

    /**
     * Calendar months count from 0, so date(2024, 1, 2) is 2 February 2024.
     */
    private fun date(year: Int, month: Int, day: Int, hour: Int = 12, minute: Int = 0): Calendar =
        Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) }

    private fun Pillar.text() = stem.chineseSign + branch.chineseSign

    @Test
    fun yearChangesOnThirdFebruary() {
        assertEquals("癸卯", calculator.getYearPillar(date(2024, 1, 2)).text())
        assertEquals("甲辰", calculator.getYearPillar(date(2024, 1, 4)).text())
        // 1984 opens the sixty-year cycle as 甲子. 2024 is 40 years later: 40 mod 10 = 0 gives the
        // stem 甲, and 40 mod 12 = 4 gives the branch 辰, which is the 甲辰 asserted above.
        assertEquals("甲子", calculator.getYearPillar(date(1984, 5, 1)).text())
        assertEquals("癸卯", calculator.getYearPillar(date(2024, 0, 20)).text())
        // 3 February belongs to the new year from 00:00, whatever the clock says.
        assertEquals("甲辰", calculator.getYearPillar(date(2024, 1, 3, 0, 0)).text())
    }

    @Test
    fun monthChangesOnItsSolarTerm() {
        // 甲 year: the 寅 month is 丙寅. 惊蛰 falls on 5 March, 小寒 on 5 January, 大雪 on 6 December.
        assertEquals("丙寅", calculator.getMonthPillar(date(2024, 2, 4)).text())
        assertEquals("丁卯", calculator.getMonthPillar(date(2024, 2, 5, 0, 0)).text())
        assertEquals("丁卯", calculator.getMonthPillar(date(2024, 2, 6)).text())
        // Under the five-tiger order the months run on from 丙寅 through 丁卯 and 戊辰 to 乙亥 for the
        // tenth month, and 丙子 follows once 大雪 begins.
        assertEquals("乙亥", calculator.getMonthPillar(date(2024, 11, 5)).text())
        assertEquals("丙子", calculator.getMonthPillar(date(2024, 11, 8)).text())
        // Early January still belongs to the 癸卯 year: 甲子 before 小寒, 乙丑 after it.
        assertEquals("甲子", calculator.getMonthPillar(date(2024, 0, 4)).text())
        // A 癸 year's 寅 month is 甲寅, so its 子 and 丑 months are 甲子 and 乙丑. The 2024 months that
        // follow, starting at 丙寅, continue the cycle without a break.
        assertEquals("乙丑", calculator.getMonthPillar(date(2024, 0, 6)).text())
        // February before 立春 is still 丑.
        assertEquals("乙丑", calculator.getMonthPillar(date(2024, 1, 2)).text())
    }

    @Test
    fun dayPillarsFollowTheSixtyDayCycleAcrossLeapYears() {
        assertEquals("己卯", calculator.getDayPillar(date(1901, 0, 1)).text())
        assertEquals("丁巳", calculator.getDayPillar(date(1999, 11, 31)).text())
        assertEquals("戊午", calculator.getDayPillar(date(2000, 0, 1)).text())
        // 2024 is a leap year, so 28 February (壬戌) is two days before 1 March: 癸亥 falls on the
        // 29th, then 甲子.
        assertEquals("壬戌", calculator.getDayPillar(date(2024, 1, 28)).text())
        assertEquals("甲子", calculator.getDayPillar(date(2024, 2, 1)).text())
        // There are 366 days from 1 March 2023 to 1 March 2024, and 366 mod 60 = 6. 戊午 is index 54
        // of the cycle, so 54 + 6 wraps to 0, which is 甲子.
        assertEquals("戊午", calculator.getDayPillar(date(2023, 2, 1)).text())
        assertEquals("丁未", calculator.getDayPillar(date(2100, 11, 31)).text())
        // 2024 is divisible by 4, while 2100 is divisible by 100 but not by 400, so only 2024's
        // February has 29 days.
        assertEquals(29, calculator.getDayPillars(date(2024, 1, 10)).size)
        assertEquals(28, calculator.getDayPillars(date(2100, 1, 10)).size)
    }

    @Test
    fun hourPillarsFollowTheDayStem() {
        // 1 March 2024 is a 甲 day: 甲子 at midnight, 辛未 at 13:00; 23:00 starts the next 子 hour, 丙子.
        assertEquals("甲子", calculator.getHourPillar(date(2024, 2, 1, 0, 30)).text())
        assertEquals("乙丑", calculator.getHourPillar(date(2024, 2, 1, 1, 0)).text())
        // 未 is hour index 7, counting 子 as 0, and seven steps on from 甲子 gives 辛未.
        assertEquals("辛未", calculator.getHourPillar(date(2024, 2, 1, 13, 0)).text())
        // The 子 hour starting at 23:00 takes its stem from the following day, a 乙 day, whose 子
        // hour is 丙子.
        assertEquals("丙子", calculator.getHourPillar(date(2024, 2, 1, 23, 30)).text())
        // A 戊 day (1 March 2023) starts with 壬子.
        assertEquals("壬子", calculator.getHourPillar(date(2023, 2, 1, 0, 0)).text())
        assertEquals(12, calculator.getHourPillars(date(2023, 2, 1)).size)
    }

    @Test
    fun luckPillarsRunFromTheMonthPillarWithTheStartAgeFromTheNearestTerm() {
        // 10 March 1990 09:15: 庚 (yang) year, 己卯 month; 惊蛰 5 March, 清明 4 April.
        val birth = date(1990, 2, 10, 9, 15)
        // A man goes forward: 庚辰 ...; 24 days to 清明 over 3 gives 8.
        val forward = calculator.getLuckPillars(birth, 0).map { it.text() }
        // Gender 0 counts forward from the month pillar 己卯 and gender 1 counts backward; both give
        // ten pillars.
        assertEquals(listOf("庚辰", "辛巳", "壬午", "癸未", "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑"), forward)
        assertEquals(8, calculator.getStartAge(birth, 0))
        // A woman goes backward: 戊寅 ...; 5 days since 惊蛰 over 3 gives 1; none at its start.
        val backward = calculator.getLuckPillars(birth, 1).map { it.text() }
        assertEquals(listOf("戊寅", "丁丑", "丙子", "乙亥", "甲戌", "癸酉", "壬申", "辛未", "庚午", "己巳"), backward)
        // The start age rounds down: 5 days divided by 3 is 1.67, and it is asserted as 1.
        assertEquals(1, calculator.getStartAge(birth, 1))
        assertEquals(0, calculator.getStartAge(date(1990, 2, 5, 0, 0), 1))
    }

    @Test
    fun fortunePillarIsTheLuckPillarOfTheDecadeOrNone() {
        val person = fenbenia.com.bazi.models.Person().apply { birthDate = date(1990, 2, 10, 9, 15); genderInt = 1 }
        // Luck starts at 1 (March 1991): 2000 is the 1st decade, 2015 the 3rd.
        assertEquals("无无", calculator.getFortunePillar(person, date(1990, 5, 1)).text())
        assertEquals("戊寅", calculator.getFortunePillar(person, date(2000, 5, 1)).text())
        // The decades begin in March 1991, 2001 and 2011, so mid-2015 falls in the third one, 丙子.
        assertEquals("丙子", calculator.getFortunePillar(person, date(2015, 5, 1)).text())
    }

    @Test
    fun emptyBranchesAreTheTwoTheDecadeMisses() {
        // 甲子 decade leaves 戌亥 empty; 甲戌 leaves 申酉; 庚午 (in 甲子's decade) 戌亥.
        val empty = { p: Pillar -> calculator.getEmptinessBranches(p).joinToString("") { it.chineseSign } }
        // The 甲子 decade runs from 甲子 to 癸酉, which covers the branches 子 through 酉 and leaves out 戌
        // and 亥. The 甲戌 decade covers 戌 through 未 and leaves out 申 and 酉.
        assertEquals("戌亥", empty(calculator.getDayPillar(date(2024, 2, 1))))
        assertEquals("申酉", empty(calculator.getDayPillar(date(1990, 2, 10))))
        assertEquals("戌亥", empty(calculator.getYearPillar(date(1990, 5, 1))))
    }
}
