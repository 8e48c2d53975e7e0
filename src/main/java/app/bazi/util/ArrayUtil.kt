/*
 * Small stateless helpers used across the screens: lookups, dp-to-pixel conversion, the chart
 * title's date text, a calendar dialog, and fragment and dialog transactions. The fragment helpers
 * come in two forms. The object method records a back-stack entry that popBackStack can undo
 * later, and the top-level function replaces the fragment without one. showDialogFragment forwards
 * to the FragmentActivity.showDialog extension defined below it.
 */
package app.bazi.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.widget.CalendarView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ArrayUtil {
    @JvmStatic
    fun contains(value: Int, array: IntArray): Boolean = array.contains(value)

    fun contains(value: String, array: Array<String>): Boolean = array.contains(value)

    /**
     * 0 when the text is no number.
     */
    fun parseInt(text: String): Int = text.toIntOrNull() ?: 0

    /**
     * Density scaling, then truncated by toInt: 16 dp at density 2.0 gives 32 px, and 1 dp at
     * density 1.5 gives 1.5, so 1.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /**
     * The current chart's title: date and time, e.g. "05 Mar 2024 14:30".
     */
    fun formatDate(date: Date): String = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(date)

    /**
     * A dialog with a CalendarView at date; the picked day closes it and goes to the listener.
     */
    fun showDatePicker(activity: Activity, date: Date, listener: CalendarView.OnDateChangeListener) {
        val calendarView = CalendarView(activity)
        // CalendarView.date is in epoch milliseconds, the same unit as Date.time.
        calendarView.date = date.time
        val dialog = AlertDialog.Builder(activity).setView(calendarView).create()
        // The listener is set after the dialog is created so that it can close the dialog. The
        // dialog is dismissed before the picked day is passed on.
        calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            dialog.dismiss()
            listener.onSelectedDayChange(view, year, month, dayOfMonth)
        }
        dialog.show()
    }

    fun setupDialog(dialog: Dialog?) {
        dialog?.show()
    }

    /**
     * Replaces the container's fragment and adds the change to the back stack, so popBackStack
     * brings the previous fragment back. A null manager does nothing.
     */
    fun replaceFragment(id: Int, fragmentManager: FragmentManager?, fragment: Fragment, animations: IntArray) {
        fragmentManager?.beginTransaction()?.replace(id, fragment)?.addToBackStack(null)?.commit()
    }

    fun showDialogFragment(activity: FragmentActivity, dialogFragment: DialogFragment) = activity.showDialog(dialogFragment)
}

/**
 * Replaces the container's fragment without a back-stack entry.
 */
fun replaceFragment(id: Int, fragmentManager: FragmentManager?, fragment: Fragment?) {
    // A null fragment or a null manager leaves the container unchanged. commit schedules the
    // change on the main thread; it does not run it at once.
    if (fragment != null) fragmentManager?.beginTransaction()?.replace(id, fragment)?.commit()
}

/**
 * Shows the dialog on the activity's supportFragmentManager with no tag.
 */
fun FragmentActivity.showDialog(dialogFragment: DialogFragment) = dialogFragment.show(supportFragmentManager, null)

/**
 * The pop is asynchronous, like commit, and nothing is returned to the caller.
 */
fun popBackStack(fragmentManager: FragmentManager) = fragmentManager.popBackStack()
