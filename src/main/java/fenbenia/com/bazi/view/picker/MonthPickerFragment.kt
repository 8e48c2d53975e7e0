/*
 * Lists the twelve month pillars of the current year in a horizontal row and highlights the month
 * of the chart's current date. A tap moves that shared date in place to just after the clicked
 * month's solar-term start, then passes it to the adapter and the activity. The inner adapter adds
 * click handling, month labels and the highlight on top of PillarAdapter.
 */
package fenbenia.com.bazi.view.picker

import android.content.Context
import android.os.Bundle
import android.view.View
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R
import java.util.Calendar

class MonthPickerFragment : PillarPickerFragment() {
    private var adapter: MonthAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ip = InteractionPrefs.getInstance(context)
        ip.toggleMonthInteraction()
        context?.let {
            adapter = MonthAdapter(it)
            rv?.setAdapter(adapter)
            // Calendar.MONTH is zero-based, so this is the index just before the current month's
            // pillar.
            rv?.scrollToPosition(ChartManager.currentDate.get(Calendar.MONTH) - 1)
        }
    }

    fun refreshAdapter() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }
    inner class MonthAdapter(context: Context) : PillarAdapter(context, ChartManager.getMonthPillars()) {
        init {
            onItemClickListener = setOnItemClickListener@{ position, _, _ ->
                val currentYear = baziChart.currentDate.get(Calendar.YEAR)
                if (position == null) return@setOnItemClickListener
                // Select the day after the start date of the clicked month
                baziChart.currentDate[currentYear, position.toInt()] = baziChart.getSolarTermDate(
                    currentYear,
                    position
                )[Calendar.DAY_OF_MONTH] + 1
                // baziChart.currentDate is changed in place, and that same instance goes to the
                // adapter and the activity.
                adapter?.setCurrentDate(baziChart.currentDate, position)
                act?.onDateChanged(baziChart.currentDate)
            }
        }

        /**
         * Maps a zero-based month index to a short English name. Any index outside 0..11 gives an
         * empty string, never null.
         */
        private fun monthLabel(month: Int): String? {
            return when (month) {
                0 -> "Jan"
                1 -> "Feb"
                2 -> "Mar"
                3 -> "Apr"
                4 -> "May"
                5 -> "June"
                6 -> "July"
                7 -> "Aug"
                8 -> "Sep"
                9 -> "Oct"
                10 -> "Nov"
                11 -> "Dec"
                else -> ""
            }
        }

        override fun updatePillarViewToCurrentTime(holder: PillarViewHolder, position: Int) {
            // refer to the calendar instance set for this RecyclerView
            val currentMonth = currentDate.get(Calendar.MONTH) // 0–11
            // Only the pillar whose index equals the month gets the highlight; every other pillar
            // has its background cleared.
            holder.binding.pillarView.background =
                if (position == currentMonth) highlightDrawable else null
        }

        override fun updateMainLabels(holder: PillarViewHolder, position: Int) {
            holder.binding.mainLabel.setText(monthLabel(position))
            // The !! throws if the adapter binds while the fragment has no context.
            holder.binding.mainLabel.setTextColor(
                ColorUtils.getThemeColor(
                    this@MonthPickerFragment.context!!,
                    R.attr.colorOnPrimary
                )
            )

            holder.binding.secondLabel.setVisibility(View.GONE) // для месяцев не нужно
        }
    }
}
