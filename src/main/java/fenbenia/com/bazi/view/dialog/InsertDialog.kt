/*
 * Builds a full-screen profile-entry dialog from an inflated layout and exposes its name, gender,
 * date, time and save controls as public fields for callers to read and wire up. Each date or time
 * part is a container with the same inner label and field ids, so every lookup is scoped to its
 * own container. Checking the no-time box disables the hour and minute fields. The init block
 * creates the dialog without calling show, so callers display it through the dialog field.
 * isValidDate checks a year, a zero-based month and a day against ChartManager's month length.
 */
package fenbenia.com.bazi.view.dialog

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
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.bazi.calc.ChartManager
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R

open class InsertDialog(context: Context) {

    val dialog: AlertDialog

    val nameField: EditText

    val noTimeCheckBox: CheckBox

    val genderGroup: RadioGroup
    val maleButton: RadioButton
    val femaleButton: RadioButton

    private val yearLayout: View
    val yearLabel: TextView
    val yearField: EditText

    private val monthLayout: View
    val monthLabel: TextView
    val monthField: EditText

    private val dateLayout: View
    val dateLabel: TextView
    val dateField: EditText

    private val hourLayout: View
    val hourLabel: TextView
    val hourField: EditText

    private val minuteLayout: View
    val minuteLabel: TextView
    val minuteField: EditText

    val saveButton: Button

    init {

        // The context must be an Activity, or the cast throws ClassCastException; the view is
        // inflated with no parent because the dialog supplies the window.
        val view = (context as Activity).layoutInflater.inflate(R.layout.insert_dialog, null)

        nameField = view.findViewById(R.id.nameField)

        noTimeCheckBox = view.findViewById(R.id.noTimeLabel)
        // The lambda reads minuteField and hourField, which are assigned further down in init,
        // only when the box actually changes.
        noTimeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            minuteField.isEnabled = !isChecked
            hourField.isEnabled = !isChecked
        }

        genderGroup = view.findViewById(R.id.genderRadioGroup)
        maleButton = view.findViewById(R.id.maleRadioButton)
        femaleButton = view.findViewById(R.id.femaleRadioButton)

        // yearLayout is a container, not an input; the label and field ids repeat in every
        // container, so looking them up on view would find the wrong one.
        yearLayout = view.findViewById(R.id.yearField)
        yearLabel = yearLayout.findViewById(R.id.label)
        yearField = yearLayout.findViewById(R.id.field)

        monthLayout = view.findViewById(R.id.monthField)
        monthLabel = monthLayout.findViewById(R.id.label)
        monthField = monthLayout.findViewById(R.id.field)

        dateLayout = view.findViewById(R.id.dateField)
        dateLabel = dateLayout.findViewById(R.id.label)
        dateField = dateLayout.findViewById(R.id.field)

        hourLayout = view.findViewById(R.id.hourField)
        hourLabel = hourLayout.findViewById(R.id.label)
        hourField = hourLayout.findViewById(R.id.field)

        minuteLayout = view.findViewById(R.id.minuteField)
        minuteLabel = minuteLayout.findViewById(R.id.label)
        minuteField = minuteLayout.findViewById(R.id.field)

        saveButton = view.findViewById(R.id.saveCalcButton)

        val header: ConstraintLayout = view.findViewById(R.id.header)

        val close = header.findViewById<ImageView>(R.id.close)
        val title = header.findViewById<TextView>(R.id.title)
        // The header title is always the profile update string, whatever the caller intends.
        title.setText(R.string.profile_update)

        val builder = AlertDialog.Builder(context)

        builder.setView(view)
        builder.setCancelable(true)

        dialog = builder.create()
        ColorUtils.setupFullScreenDialog(dialog)

        // The close icon dismisses directly, while setCancelable(true) also lets back or an
        // outside tap cancel the dialog.
        close.setOnClickListener { dialog.dismiss() }
    }


    // month is zero-based (0..11)
    fun isValidDate(year: Int, month: Int, date: Int): Boolean {

        // All three checks must pass. Example: year 2020, month 1, date 30 is valid only if
        // getDaysInMonth(1, 2020) returns 30 or more.
        val yearValid = year > 0
        val monthValid = month in 0..11
        // All three values are computed before the return, so getDaysInMonth is called even when
        // the month is out of range; for example, month 12 still reaches it, and the dialog stays
        // invalid because monthValid is false.
        val dateValid = date > 0 && date <= ChartManager.getDaysInMonth(month, year)

        return yearValid && monthValid && dateValid
    }
}
