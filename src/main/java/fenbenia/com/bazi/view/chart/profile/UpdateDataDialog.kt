/*
 * Edits a stored person using the form views inherited from InsertDialog. populateFields copies
 * the Person into the form, turning the zero-based month back into 1–12 and clearing and disabling
 * the time fields when the time is unknown. On save, the text is parsed, a blank time is defaulted
 * to the clock, and the date is checked. A new Person carrying the old id is written with
 * updatePerson, and the adapter is reloaded from the store. After that the helper is closed, the
 * dialog dismissed, saveCallback run and a toast shown.
 */
package fenbenia.com.bazi.view.chart.profile

import android.app.Activity
import android.content.Context
import android.widget.Toast
import app.bazi.analytics.ScreenTracker
import app.bazi.calc.DatabaseHelper
import java.util.Calendar
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Person
import fenbenia.com.bazi.view.dialog.InsertDialog

class UpdateDataDialog(private val context: Context, private val personStore: DatabaseHelper, private val person: Person, private val adapter: PersonListAdapter) : InsertDialog(context) {

    /**
     * Invoked only after a valid date has been saved, after the adapter reload and dismiss.
     */
    var saveCallback: (() -> Unit)? = null

    init {
        ScreenTracker.reportScreen(context as Activity, context.getString(R.string.a_update_data_screen))
        populateFields()
        saveButton.setOnClickListener {
            val genderIndex = if (genderGroup.checkedRadioButtonId == maleButton.id) 0 else 1
            // Non-numeric or blank input parses as 0, and a blank month becomes index -1. These
            // parsed numbers are used only for validation.
            val year = yearField.text.toString().toIntOrNull() ?: 0
            val monthIndex = (monthField.text.toString().toIntOrNull() ?: 0) - 1
            val date = dateField.text.toString().toIntOrNull() ?: 0
            // A blank hour or minute takes the clock value at save time. A checked no-time box
            // later replaces both with "-1".
            val hour = if (hourField.text.toString() == "") {
                Calendar.getInstance()[Calendar.HOUR_OF_DAY].toString()
            } else {
                hourField.text.toString()
            }
            val minute = if (minuteField.text.toString() == "") {
                Calendar.getInstance()[Calendar.MINUTE].toString()
            } else {
                minuteField.text.toString()
            }

            if (isValidDate(year, monthIndex, date)) {
                val newPerson = Person()
                // Carries over the id of the person being edited; every other field comes from the
                // form.
                newPerson.id = person.id
                newPerson.name = nameField.text.toString()
                // Year and day are saved as the raw field text, not the parsed values, while month
                // is saved as the zero-based index string.
                newPerson.year = yearField.text.toString()
                newPerson.month = monthIndex.toString()
                newPerson.day = dateField.text.toString()
                newPerson.hour = if (noTimeCheckBox.isChecked) "-1" else hour
                newPerson.minute = if (noTimeCheckBox.isChecked) "-1" else minute
                newPerson.gender = genderIndex.toString()
                personStore.updatePerson(newPerson)

                // The list is re-read from the store before close() is called on it.
                adapter.persons = personStore.allPersons.toMutableList()
                personStore.close()
                dialog.dismiss()
                saveCallback?.invoke()
                Toast.makeText(context, "Data updated.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Invalid date.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The time counts as unknown if either part is "-1"; saving always writes both parts together.
     */
    private val isTimeUnknown: Boolean
        get() = "-1" == person.hour || "-1" == person.minute

    private fun populateFields() {
        nameField.setText(person.name)
        // Stored gender "0" selects male; any other value selects female.
        maleButton.isChecked = person.gender == 0.toString()
        femaleButton.isChecked = person.gender != 0.toString()
        yearLabel.setText(R.string.new_data_label_year)
        yearField.setText(person.year)
        monthLabel.setText(R.string.new_data_label_month)
        // The stored month is a zero-based index, so "2" is shown as "3". toInt throws if the
        // stored month is not an integer.
        monthField.setText((person.month.toInt() + 1).toString())
        dateLabel.setText(R.string.new_data_label_day)
        dateField.setText(person.day)
        hourLabel.setText(R.string.new_data_label_hour)
        // An unknown time shows as empty and disabled fields rather than "-1".
        hourField.setText(if (!isTimeUnknown) person.hour else "")
        hourField.isEnabled = !isTimeUnknown
        minuteLabel.setText(R.string.new_data_label_minute)
        minuteField.setText(if (!isTimeUnknown) person.minute else "")
        minuteField.isEnabled = !isTimeUnknown
        noTimeCheckBox.isChecked = isTimeUnknown
        // The listener is attached after isChecked is set, so setting the initial state does not
        // fire it.
        noTimeCheckBox.setOnCheckedChangeListener { _, isChecked -> run {
            minuteField.isEnabled = !isChecked
            hourField.isEnabled = !isChecked
        } }
    }
}
