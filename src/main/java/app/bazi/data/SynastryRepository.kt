/*
 * Parses synastry records from JSON into one in-memory map, keyed by id and kept sorted by key.
 */
package app.bazi.data

import android.util.Log
import com.google.gson.Gson
import fenbenia.com.bazi.models.Datas
import fenbenia.com.bazi.models.Synastry
import java.util.TreeMap

object SynastryRepository {
    /**
     * load never clears this map, so repeated loads merge, and a duplicate id keeps the later
     * record.
     */
    private val synastries: MutableMap<String, Synastry> = TreeMap()

    /**
     * Hands out the live map, so later loads show through it.
     */
    fun getSynastries(): Map<String, Synastry> = synastries


    fun load(json: String) {
        val obj = Gson().fromJson(json, Datas::class.java)
        obj.getSynastries()?.forEach {
            // An entry with a null id throws here.
            synastries[it.id!!] = it
        }
        Log.d("[[ Data**", obj.getSynastries()?.size.toString())
        Log.d("[[ Data", synastries.size.toString())
    }
}
