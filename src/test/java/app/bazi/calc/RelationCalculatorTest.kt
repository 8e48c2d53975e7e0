/*
 * Feeds small lists of pillars to RelationCalculator and checks the relation maps it fills on each
 * pillar. Each map is keyed by the palace name of the partner pillar. Palaces are assigned by
 * position, so the pairs in a test read as hour, day, month, year and then current year.
 * Destructuring the returned list picks out the pillars to assert on.
 */
package app.bazi.calc

import fenbenia.com.bazi.models.Branch
import fenbenia.com.bazi.models.Pillar
import fenbenia.com.bazi.models.Stem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RelationCalculatorTest {
    private val names = listOf("Natal Hour", "Natal Day", "Natal Month", "Natal Year", "Current Year")

    /**
     * Palace names are taken by index, so at most five pairs fit. computeRelations fills the
     * relations into these same pillar objects, and the list is returned for reading.
     */
    private fun related(vararg pillars: Pair<Stem, Branch>): List<Pillar> {
        val list = pillars.mapIndexed { i, (stem, branch) -> Pillar(stem, branch).apply { palace = names[i] } }
        RelationCalculator.getInstance().computeRelations(list)
        return list
    }

    @Test
    fun pairsCombineClashHarmAndBreak() {
        // 甲子 / 己丑 / 庚午 / 乙酉
        val (hour, day, month, year) = related(Stem.Jia() to Branch.Zi(), Stem.Ji() to Branch.Chou(),
            Stem.Geng() to Branch.Wu3(), Stem.Yi() to Branch.You())
        assertEquals(setOf("Natal Day"), hour.mergeableStems.keys)          // 甲己
        assertEquals(setOf("Natal Year"), month.mergeableStems.keys)        // 乙庚
        assertEquals(setOf("Natal Day"), hour.mergeableBranches.keys)       // 子丑 six harmony
        assertEquals(setOf("Natal Month"), hour.clashableBranches.keys)     // 子午
        assertEquals(setOf("Natal Month"), day.harmableBranches.keys)       // 丑午
        assertEquals(setOf("Natal Year"), hour.breakableBranches.keys)      // 子酉
        // 酉 clashes only with 卯, and none of the four pillars holds 卯.
        assertTrue(year.clashableBranches.isEmpty())
    }

    @Test
    fun triosNeedAllThreeBranchesExceptThreeMergePairs() {
        // 亥 子 寅 午: the 亥子丑 meeting lacks 丑, the 寅午戌 merging lacks 戌.
        val (hai, zi, yin, wu) = related(Stem.Ren() to Branch.Hai(), Stem.Jia() to Branch.Zi(),
            Stem.Bing() to Branch.Yin(), Stem.Geng() to Branch.Wu3())
        assertTrue(zi.threeMeetBranches.isEmpty())
        // 寅 and 午 are two of the three branches of the 寅午戌 merge; such a pair still counts, and
        // each side is keyed by the other's palace.
        assertEquals(setOf("Natal Year"), yin.threeMergeBranches.keys)
        assertEquals(setOf("Natal Month"), wu.threeMergeBranches.keys)
        assertTrue(hai.twoPunishableBranches.isEmpty())

        // 亥 子 丑 meet; 寅 巳 申 punish one another; 子 卯 is the impolite punishment; 午 午 punishes itself.
        val (h, z, c) = related(Stem.Ren() to Branch.Hai(), Stem.Jia() to Branch.Zi(), Stem.Yi() to Branch.Chou())
        assertEquals(setOf("Natal Day", "Natal Month"), h.threeMeetBranches.keys)
        // In a complete meeting, each member lists the palaces of the other two.
        assertEquals(setOf("Natal Hour", "Natal Day"), c.threeMeetBranches.keys)
        val (yin2, si, shen) = related(Stem.Jia() to Branch.Yin(), Stem.Ding() to Branch.Si(), Stem.Geng() to Branch.Shen())
        assertEquals(setOf("Natal Day", "Natal Month"), yin2.triPunishableHorseBranches.keys)
        assertEquals(setOf("Natal Hour", "Natal Day"), shen.triPunishableHorseBranches.keys)
        val (zi2, mao, wu2, wu3) = related(Stem.Jia() to Branch.Zi(), Stem.Yi() to Branch.Mao(),
            Stem.Bing() to Branch.Wu3(), Stem.Wu4() to Branch.Wu3())
        // 卯 sits in the day pillar, so the 子 hour pillar records Natal Day.
        assertEquals(setOf("Natal Day"), zi2.twoPunishableBranches.keys)
        // The two 午 pillars, in month and year, each record the other as self-punishment. 巳 and 卯
        // have no twin, so their maps stay empty.
        assertEquals(setOf("Natal Year"), wu2.selfPunishableBranches.keys)
        assertEquals(setOf("Natal Month"), wu3.selfPunishableBranches.keys)
        assertTrue(si.selfPunishableBranches.isEmpty() && mao.selfPunishableBranches.isEmpty())
    }
}
