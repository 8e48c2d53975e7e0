/*
 * Builds a full-screen dialog for entering a new person's birth data and saving it. The
 * constructor reports the screen, inflates the layout, labels the five date and time sub-fields,
 * and wires the listeners. On save, the typed text is read and blank hour or minute is filled from
 * the clock. A checked no-time box turns both into "-1", and the year range and then the date are
 * checked. A Person is built, inserted, and the adapter's list is reloaded before saveCallback
 * runs. Each failure path produces a message that is shown as a toast instead.
 */
package fenbenia.com.bazi.view.chart.profile

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.bazi.analytics.ScreenTracker
import app.bazi.calc.ChartManager
import app.bazi.calc.DatabaseHelper
import app.bazi.util.ArrayUtil
import app.bazi.util.ColorUtils
import java.util.Calendar
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Person

/**
 * The context must be an Activity, because init casts it. The adapter is not stored as a property;
 * only the save listener captures it.
 */
class InsertDataDialog(private val context: Context, private val dataSource: ChartManager, adapter: PersonListAdapter) {

    /**
     * The save handler dereferences this with !!. A null store fails inside the insert's try block
     * and is reported as "Saved failed.".
     */
    private val personStore = DatabaseHelper.getInstance(context)
    /**
     * Runs only after a successful insert, once the adapter's list has been replaced and the
     * dialog dismissed.
     */
    var saveCallback: (() -> Unit)? = null

    init {
        // Throws ClassCastException if the context passed in is not an Activity.
        ScreenTracker.reportScreen(context as Activity, context.getString(R.string.a_new_data_screen))
        val builder = AlertDialog.Builder(context)
        val layout = context.layoutInflater.inflate(R.layout.insert_dialog, null)

        val header = layout.findViewById<ConstraintLayout>(R.id.header)
        val title = header.findViewById<TextView>(R.id.title)
        val close = header.findViewById<ImageView>(R.id.close)
        val nameField = layout.findViewById<EditText>(R.id.nameField)

        // The five fields share the child ids label and field, so each lookup must be scoped to
        // its own sub-view rather than to layout.
        val yearField = layout.findViewById<View>(R.id.yearField)
        val monthField = layout.findViewById<View>(R.id.monthField)
        val dateField = layout.findViewById<View>(R.id.dateField)
        val hourField = layout.findViewById<View>(R.id.hourField)
        val minuteField = layout.findViewById<View>(R.id.minuteField)

        val yearLabel = yearField.findViewById<TextView>(R.id.label)
        val monthLabel = monthField.findViewById<TextView>(R.id.label)
        val dateLabel = dateField.findViewById<TextView>(R.id.label)
        val hourLabel = hourField.findViewById<TextView>(R.id.label)
        val minuteLabel = minuteField.findViewById<TextView>(R.id.label)

        val yearText = yearField.findViewById<EditText>(R.id.field)
        val monthText = monthField.findViewById<EditText>(R.id.field)
        val dateText = dateField.findViewById<EditText>(R.id.field)
        val hourText = hourField.findViewById<EditText>(R.id.field)
        val minuteText = minuteField.findViewById<EditText>(R.id.field)

        val noTimeCheckBox = layout.findViewById<CheckBox>(R.id.noTimeLabel)

        title.setText(R.string.profile_new)
        yearLabel.setText(R.string.new_data_label_year)
        yearText.setHint(R.string.new_data_label_year)
        monthLabel.setText(R.string.new_data_label_month)
        monthText.setHint(R.string.new_data_label_month)
        dateLabel.setText(R.string.new_data_label_day)
        dateText.setHint(R.string.new_data_label_day)
        hourLabel.setText(R.string.new_data_label_hour)
        hourText.setHint(R.string.new_data_label_hour)
        minuteLabel.setText(R.string.new_data_label_minute)
        minuteText.setHint(R.string.new_data_label_minute)

        val saveCalcButton = layout.findViewById<Button>(R.id.saveCalcButton)
        val closeBox = layout.findViewById<Button>(R.id.closeBox)

        val genderGroup = layout.findViewById<RadioGroup>(R.id.genderRadioGroup)
        val maleButton = layout.findViewById<RadioButton>(R.id.maleRadioButton)

        builder.setView(layout)
        builder.setCancelable(true)
        val dialog = builder.create()
        ColorUtils.setupFullScreenDialog(dialog)

        // Unchecking re-enables both fields and keeps whatever text they held; while the box is
        // checked, that text is ignored on save.
        noTimeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            minuteText.isEnabled = !isChecked
            hourText.isEnabled = !isChecked
        }
        saveCalcButton.setOnClickListener {
            val name = nameField.text.toString()
            val year = yearText.text.toString()
            val month = monthText.text.toString()
            val date = dateText.text.toString()
            var hour = hourText.text.toString()
            var minute = minuteText.text.toString()
            // Male gives "0". Any other state, including no button checked (checkedRadioButtonId
            // is then -1), gives "1".
            val gender = if (genderGroup.checkedRadioButtonId == maleButton.id) {
                "0"
            } else {
                "1"
            }


            // A blank hour or minute takes the clock value at the moment of saving. For example,
            // saving at 14:05 with both blank stores "14" and "5", with no zero padding.
            if (hour == "") {
                hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY].toString()
            }
            if (minute == "") {
                minute = Calendar.getInstance()[Calendar.MINUTE].toString()
            }
            // "-1" marks an unknown birth time
            if (noTimeCheckBox.isChecked) {
                // This runs after the clock defaults, so a checked box overrides typed and
                // defaulted values alike.
                hour = "-1"
                minute = "-1"
            }

            val dayIndex = ArrayUtil.parseInt(date)
            // The month is typed as 1–12 and stored and validated as a zero-based index, so "3"
            // becomes 2. The day keeps its 1-based typed value.
            val monthIndex = ArrayUtil.parseInt(month) - 1

            // error stays null only on a successful save. The bounds are inclusive, so 1902 and
            // 2200 pass while 1901 and 2201 fail.
            val error = if(1902 <= ArrayUtil.parseInt(year) && 2200 >= ArrayUtil.parseInt(year)) {
                if (!isValidDate(ArrayUtil.parseInt(year), monthIndex, dayIndex)) "Invalid date."
                else {
                    val person = Person()
                    person.name = name
                    // Year and day are stored as the raw typed strings, while month is stored as
                    // the computed index string.
                    person.year = year
                    person.month = monthIndex.toString()
                    person.day = date
                    person.hour = hour
                    person.minute = minute
                    person.gender = gender
                    // Any exception from the insert is printed and treated as a failed save, so
                    // the dialog stays open.
                    val saved = try {
                        personStore!!.insertPerson(person)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    if (saved) {
                        Toast.makeText(context, "Data saved.", Toast.LENGTH_SHORT).show()
                        // Replaces the adapter's list with a fresh read of all stored persons
                        // instead of appending the new one.
                        adapter.persons = personStore!!.allPersons.toMutableList()
                        dialog.dismiss()
                        saveCallback?.invoke()
                        null
                    } else "Saved failed."
                }
            } else "Please insert year between 1902 and 2200"

            // Only failures toast here; the success toast was already shown inside the save
            // branch.
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            }
        }

        // Dismisses without saving. Because the dialog is cancelable, back or an outside tap also
        // dismisses it.
        close.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Expects a zero-based month in 0..11. Day 0 or a negative day is always rejected, and the
     * upper limit comes from getDaysInMonth for the same month and year.
     */
    private fun isValidDate(year: Int, month: Int, date: Int): Boolean {
        val isValidYear = year > 0
        val isValidMonth = !(month < 0 || 11 < month)
        // The day must lie between 1 and the value getDaysInMonth returns for this month and year.
        val isValidDate = date > 0 && date <= dataSource.getDaysInMonth(month, year)
        return isValidYear && isValidMonth && isValidDate
    }
}
