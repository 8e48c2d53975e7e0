package i.a.a.data

import android.util.Log
import f.a.c.e_2
import fenbenia.com.bazi.models.Datas
import fenbenia.com.bazi.models.Synastry
import java.lang.reflect.Type
import java.util.TreeMap

object SynastryRepository {
    /**
     * TreeMap keeps entries sorted by id, so getSynastries iterates in id order.
     */
    private val synastries: MutableMap<String, Synastry> = TreeMap()

    fun getSynastries(): Map<String, Synastry> = synastries


    /**
     * Loads accumulate and nothing is cleared. A repeated id replaces the earlier entry, and a
     * null list adds nothing.
     */
    fun load(json: String) {
        val obj = e_2().a(json, Datas::class.java as Type) as Datas
        obj.synastries?.forEach {
            synastries[it.id] = it
        }
        Log.d("[[ Data**", obj.synastries?.size.toString())
        Log.d("[[ Data", synastries.size.toString())
    }
}
