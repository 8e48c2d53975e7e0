/*
 * Shows the year pillars in a fixed window around the chart's current year and highlights the
 * selected year. A tap builds a date in the tapped year, which the adapter stores and the activity
 * receives. Until the first tap, the highlight follows the chart's current date. The view opens
 * scrolled to the middle of the window.
 */
package fenbenia.com.bazi.view.picker

import android.content.Context
import android.os.Bundle
import android.view.View
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import java.util.Calendar

class YearPickerFragment : PillarPickerFragment() {
    private var adapter: YearAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ip = InteractionPrefs.getInstance(context)
        ip.toggleYearInteraction()
        context?.let {
            adapter = YearAdapter(it)
            rv?.setAdapter(adapter)
            adapter?.let { yearAdapter ->
                rv?.scrollToPosition(yearAdapter.yearRange / 2 - 1)
            }
        }
    }

    fun refreshAdapter() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Shows yearRange years around the current year, starting yearRange/2 before it. With 2024,
     * positions 0..29 are 2009..2038, and 2024 sits at 15.
     */
    inner class YearAdapter(context: Context) : PillarAdapter(context, emptyList()) {
        /**
         * yearAt, offsetOf and the initial scroll all derive from it.
         */
        val yearRange = 30
        /**
         * Null until the first tap. Afterwards it holds the selected date and takes over the
         * highlight from the chart date.
         */
        private var cal: Calendar? = null
        private fun buildDate(position: Int): Calendar {
            val year = yearAt(position)
            // Calendar.set(year, month, day) leaves the other fields alone, so the hour and minute
            // come from the moment of the tap.
            val cal = Calendar.getInstance()
            val date = currentDate
            cal.set(year, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))

            return cal
        }

        private fun offsetOf(year: Int): Int {
            // Inverse of yearAt. A year outside the window gives an index outside 0..29, so no
            // pillar is highlighted.
            return (year - currentDate.get(Calendar.YEAR)) + yearRange / 2
        }

        private fun yearAt(position: Int): Int {
            return (currentDate.get(Calendar.YEAR) - yearRange / 2) + position
        }

        /**
         * Stores the date and rebinds every item. The offset is ignored because the highlight is
         * recomputed from the stored year.
         */
        override fun setCurrentDate(c: Calendar, offset: Int) {
            cal = c
            notifyDataSetChanged()
        }

        init {
            pillars = ChartManager.getYearPillars(yearRange)
            onItemClickListener = setOnItemClickListener@{ position, _, _ ->
                if (position == null) return@setOnItemClickListener
                adapter?.setCurrentDate(buildDate(position), position)
                // adapter is this same instance once the fragment has stored it, so cal now holds
                // the date just built.
                if (cal != null) {
                    act?.onDateChanged(cal!!)
                }
            }
        }

        override fun updatePillarViewToCurrentTime(holder: PillarViewHolder, position: Int) {
            val selectedCal =
                if (cal != null) cal else baziChart.currentDate
            // For example, a current year of 2024 and a selected year of 2030 give offset 21.
            val targetOffset = offsetOf(selectedCal!!.get(Calendar.YEAR))

            holder.binding.pillarView.background =
                if (position == targetOffset) highlightDrawable else noBackground
        }

        override fun updateMainLabels(holder: PillarViewHolder, position: Int) {
            val year = yearAt(position)
            holder.binding.mainLabel.setText(year.toString())
            holder.binding.secondLabel.setVisibility(View.GONE)
        }
    }
}
