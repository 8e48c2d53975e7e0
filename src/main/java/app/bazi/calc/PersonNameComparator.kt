/*
 * Orders Person objects by name using the supplied string comparator.
 */
package app.bazi.calc

import fenbenia.com.bazi.models.Person

class PersonNameComparator<T>(private val c: Comparator<String>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return c.compare((o1 as Person).name, (o2 as Person).name)
    }
}
