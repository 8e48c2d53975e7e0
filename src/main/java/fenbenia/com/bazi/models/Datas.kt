/*
 * Wraps a nullable array of Synastry records, exposed read-only through getSynastries.
 */
package fenbenia.com.bazi.models

class Datas {

    private var synastries: Array<Synastry>? = null
        private set

    fun getSynastries(): Array<Synastry>? {
        return synastries
    }

}
