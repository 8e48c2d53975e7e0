/*
 * Maps stem positions, characters and element indexes to stem objects, theme colors and element
 * names. The index-based functions share one element order: 0 wood, 1 fire, 2 ground, 3 metal, 4
 * water.
 */
package app.bazi.util

import android.content.Context
import android.graphics.Color
import app.bazi.util.ColorUtils.getThemeColor
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Stem

object ElementHelper {
    @JvmStatic
    fun createStem(pos: Int): Stem {
        // Position 0 gives Geng and 9 gives Ji; any position outside 0–9 gives XStem.
        return when (pos) {
            0 -> Stem.Geng()
            1 -> Stem.Xin()
            2 -> Stem.Ren()
            3 -> Stem.Gui()
            4 -> Stem.Jia()
            5 -> Stem.Yi()
            6 -> Stem.Bing()
            7 -> Stem.Ding()
            8 -> Stem.Wu4()
            9 -> Stem.Ji()
            else -> Stem.XStem()
        }
    }

    fun getElementColor(context: Context?, stemName: Char): Int {
        // A char falls into the first string that contains it. Context is unwrapped only on a
        // match, so a null context throws then, while an unmatched char returns light gray even
        // with a null context.
        return when (stemName) {
            in "申酉辛庚金" -> getThemeColor(context!!, R.attr.metal)
            in "壬亥子水癸" -> getThemeColor(context!!, R.attr.water)
            in "丑土己戊戌未辰" -> getThemeColor(context!!, R.attr.ground)
            in "丙丁午巳火" -> getThemeColor(context!!, R.attr.fire)
            in "甲乙寅卯木" -> getThemeColor(context!!, R.attr.wood)
            else -> Color.LTGRAY
        }
    }

    /**
     * An index outside 0–4 returns light gray without touching context.
     */
    fun getElementColorByIndex(context: Context?, index: Int): Int {
        return when (index) {
            0 -> getThemeColor(context!!, R.attr.wood)
            1 -> getThemeColor(context!!, R.attr.fire)
            2 -> getThemeColor(context!!, R.attr.ground)
            3 -> getThemeColor(context!!, R.attr.metal)
            4 -> getThemeColor(context!!, R.attr.water)
            else -> Color.LTGRAY
        }
    }

    fun getElementName(index: Int): String = when (index) {
        0 -> "木"
        1 -> "火"
        2 -> "土"
        3 -> "金"
        4 -> "水"
        else -> ""
    }

    fun getElementNameEn(index: Int): String = when (index) {
        0 -> "Wood"
        1 -> "Fire"
        2 -> "Ground"
        3 -> "Metal"
        4 -> "Water"
        else -> ""
    }
}
