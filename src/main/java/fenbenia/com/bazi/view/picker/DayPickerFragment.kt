/*
 * Shows the day pillars from ChartManager as rows, where position p stands for day p + 1 of the
 * current month. Each row is labelled with its weekday and day number, and the row for the current
 * day is highlighted. When the view is created, the fragment calls toggleDayInteraction, builds
 * DayAdapter and scrolls close to today. Tapping a row writes that day into the chart's current
 * date, moves the highlight through setCurrentDate and reports the date through act.
 */
package fenbenia.com.bazi.view.picker

import android.content.Context
import android.os.Bundle
import android.view.View
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import fenbenia.com.bazi.R
import java.util.Calendar

class DayPickerFragment : PillarPickerFragment() {
    /**
     * Null until onViewCreated builds it, and still null if the fragment had no context then; in
     * that case notifyAdapterChanged does nothing.
     */
    private var adapter: DayAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val interactionPrefs: InteractionPrefs = InteractionPrefs.getInstance(context)
        interactionPrefs.toggleDayInteraction()
        val ctx = context
        if (ctx != null) {
            adapter = DayAdapter(ctx)
            rv?.setAdapter(adapter)
            // Scrolls to one row before today's row: on day 15 the target is position 13, while
            // today's row is 14.
            rv?.scrollToPosition(ChartManager.currentDate.get(Calendar.DAY_OF_MONTH) - 2)
        }
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    inner class DayAdapter(context: Context) : PillarAdapter(context, ChartManager.getDayPillars()) {

        /**
         * Calendar.DAY_OF_WEEK runs from SUNDAY to SATURDAY. Any other value gives an empty
         * string.
         */
        private fun getDayOfWeek(dayNumber: Int): String {
            var dayName = ""
            when (dayNumber) {
                Calendar.SUNDAY -> dayName = "SUN"
                Calendar.MONDAY -> dayName = "MON"
                Calendar.TUESDAY -> dayName = "TUE"
                Calendar.WEDNESDAY -> dayName = "WED"
                Calendar.THURSDAY -> dayName = "THUR"
                Calendar.FRIDAY -> dayName = "FRI"
                Calendar.SATURDAY -> dayName = "SAT"
                else -> {}
            }
            return dayName
        }

        override fun updatePillarViewToCurrentTime(viewHolder: PillarViewHolder, position: Int) {
            val currentDay = currentDate.get(Calendar.DAY_OF_MONTH)
            // Position p is day p + 1, so on day 15 only position 14 gets the highlight.
            val drawable = if (position == currentDay - 1) highlightDrawable else noBackground
            viewHolder.binding.pillarView.setBackground(drawable)
        }

        override fun updateMainLabels(holder: PillarViewHolder, position: Int) {
            val dayRef = Calendar.getInstance()
            // Builds a date in the current year and month with day position + 1 only to read its
            // weekday, so row 0 shows the weekday of the first of the month.
            dayRef.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), position + 1)
            holder.binding.mainLabel.setText(getDayOfWeek(dayRef.get(Calendar.DAY_OF_WEEK)))
            // Here context is the fragment's, so the non-null assertion throws if a row is bound
            // while the fragment is detached.
            holder.binding.mainLabel.setTextColor(app.bazi.util.ColorUtils.getThemeColor(context!!, R.attr.colorOnPrimary))
            holder.binding.secondLabel.visibility = View.VISIBLE
            holder.binding.secondLabel.setText((position + 1).toString())
        }

        init {
            onItemClickListener = { position, view, list ->
                val tmpCal = baziChart.currentDate
                if(position != null)
                {
                    // Row p sets day p + 1 on the calendar taken from baziChart.currentDate.
                    // setCurrentDate then rebinds every row so the highlight follows, and act,
                    // when not null, receives the updated calendar.
                    tmpCal.set(Calendar.DAY_OF_MONTH, position + 1)
                    setCurrentDate(tmpCal, position)
                    act?.onDateChanged(tmpCal)
                }
            }
        }
    }
}
