/*
 * Checks the tables built per stem: the twelve life stages across the branches, the ten gods
 * across the stems, and StrengthCalculator's element strengths for one pillar and for a pillar in
 * third place. The stems and branches lists follow cycle order, 甲 to 癸 and 子 to 亥, so every joined
 * result reads in that order.
 */
package app.bazi.calc

import fenbenia.com.bazi.models.Branch
import fenbenia.com.bazi.models.Pillar
import fenbenia.com.bazi.models.Stem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StrengthAndStagesTest {
    private val stems = listOf(Stem.Jia(), Stem.Yi(), Stem.Bing(), Stem.Ding(), Stem.Wu4(), Stem.Ji(), Stem.Geng(), Stem.Xin(), Stem.Ren(), Stem.Gui())
    private val branches = listOf(Branch.Zi(), Branch.Chou(), Branch.Yin(), Branch.Mao(), Branch.Chen(), Branch.Si(),
        Branch.Wu3(), Branch.Wei(), Branch.Shen(), Branch.You(), Branch.Xu(), Branch.Hai())

    @Test
    fun lifeStagesRunForwardForYangStemsAndBackwardForYin() {
        // Reading from 子, 甲's list ends with 长生 at 亥 and runs forward. 乙's 长生 falls at 午 in the
        // middle of the list, and its stages run backward from there.
        val stages = { stem: Stem -> branches.map { LifeStageTable.getInstance(stem).getLifeStage(it).chineseName } }
        // 甲 is born in 亥, 乙 in 午; from 子 onwards.
        assertEquals(listOf("沐浴", "冠带", "临官", "帝旺", "衰", "病", "死", "墓", "绝", "胎", "养", "长生"), stages(Stem.Jia()))
        assertEquals(listOf("病", "衰", "帝旺", "临官", "冠带", "沐浴", "长生", "养", "胎", "绝", "墓", "死"), stages(Stem.Yi()))
        assertEquals("长生", LifeStageTable.getInstance(Stem.Geng()).getLifeStage(Branch.Si()).chineseName)
        // A placeholder stem yields a stage whose name is "None".
        assertEquals("None", LifeStageTable.getInstance(Stem.XStem()).getLifeStage(Branch.Zi()).name)
    }

    @Test
    fun tenGodsFollowElementAndPolarity() {
        val abbr = { master: Stem -> stems.joinToString(" ") { TenGodResolver(master).getTenGod(it).abbrEnglishName } }
        assertEquals("F RW EG HO IW DW 7k DO IR DR", abbr(Stem.Jia()))
        // For a yin master, each same-element pair swaps places: 甲's "F RW" becomes "RW F" for 乙,
        // and so on across all ten.
        assertEquals("RW F HO EG DW IW DO 7k DR IR", abbr(Stem.Yi()))
        val resolver = TenGodResolver(Stem.Jia())
        assertEquals("Pioneer", resolver.getTenGodNameOf(Stem.Wu4()))
        assertEquals("Director", resolver.getTenGodNameOf(Stem.Ji()))
        // The Stem form returns a single English word, while the index form returns an English
        // name followed by Chinese text.
        assertEquals("Thinker 智慧型", resolver.getTenGodName(4))
        assertEquals("Supporter 忠诚型", TenGodResolver(Stem.Ren()).getTenGodName(2))
    }

    @Test
    fun strengthCountsStemHiddenStemsAndSupportOfOnePillar() {
        // 庚申: 庚 on 申 is 临官 (6): stem 6 * 5/6 = 5, hidden 庚 5, 壬 长生 3 * 3/6 = 1.5, 戊 病 4 * 1/6;
        // 庚 and its hidden 庚 support each other twice over (2 * 5 each): metal 5 + 5 + 10 + 10 = 30.
        val one = StrengthCalculator.getInstance().getElementStrengths(listOf(Pillar(Stem.Geng(), Branch.Shen())))
        // Every expected value is divided by the same 1.4. Index 0 gets nothing from 庚申.
        assertEquals(30f / 1.4f, one.get(3), 1e-3f)
        assertEquals(1.5f / 1.4f, one.get(4), 1e-3f)
        assertEquals(4f / 6f / 1.4f, one.get(2), 1e-3f)
        assertEquals(0f, one.get(0), 0f)
        // The third pillar counts five times; placeholder pillars add nothing.
        val none = { Pillar(Stem.XStem(), Branch.XBranch()) }
        val third = StrengthCalculator.getInstance().getElementStrengths(listOf(none(), none(), Pillar(Stem.Geng(), Branch.Shen())))
        // Five times the single-pillar figures: 30 × 5 = 150 and 1.5 × 5 = 7.5.
        assertEquals(150f / 1.4f, third.get(3), 1e-3f)
        assertEquals(7.5f / 1.4f, third.get(4), 1e-3f)
    }
}
