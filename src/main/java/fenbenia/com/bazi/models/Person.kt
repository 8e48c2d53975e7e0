/*
 * Holds birth details as strings plus birthDate and currentDate calendars, both defaulting to
 * construction time, so age starts at 0.
 */
package fenbenia.com.bazi.models

import java.util.Calendar

import kotlin.jvm.JvmField

class Person : Comparable<Person> {

    var id = ""
    var name = ""
    var gender = ""
    var year = ""
    var month = ""
    var day  = ""
    var hour = ""
    var minute = ""
    @JvmField
    var genderInt = 0
    var note = ""
    var noHour = false

    @JvmField
    var birthDate: Calendar = Calendar.getInstance()

    // Whole years between birthDate and currentDate (365.25-day years)
    val age: Int
        get() {
            // For example, a gap of 6.3115E11 ms gives 20.0 years, and toInt truncates toward
            // zero.
            val years = (currentDate.timeInMillis - birthDate.timeInMillis) / 3.15576E10
            return years.toInt()
        }

    @JvmField
    var currentDate: Calendar = Calendar.getInstance()

    /**
     * Orders by name only, case-sensitively.
     */
    override fun compareTo(other: Person): Int {
        return name.compareTo(other.name)
    }

}
