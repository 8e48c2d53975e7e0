/*
 * Shows the hour pillars from ChartManager as rows, where position p covers the two hours around
 * hour 2p. Each row is labelled with that span and highlighted when it holds the current hour.
 * When the view is created, the fragment calls toggleHourInteraction, builds HourAdapter and
 * scrolls close to the current row. Tapping a row sets the chart's hour to 2p, rebinds through
 * setCurrentDate and reports the date through act.
 */
package fenbenia.com.bazi.view.picker

import android.content.Context
import android.os.Bundle
import android.view.View
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import fenbenia.com.bazi.R
import java.util.Calendar

class HourPickerFragment : PillarPickerFragment() {
    private var adapter: HourAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val interactionPrefs: InteractionPrefs = InteractionPrefs.getInstance(context)
        interactionPrefs.toggleHourInteraction()
        val ctx = context
        if (ctx != null) {
            adapter = HourAdapter(ctx)
            rv?.adapter = adapter
            // Lands one row before the current one: at hour 14 it scrolls to 6, while the
            // highlighted row is (14 + 1) / 2 = 7.
            rv?.scrollToPosition(ChartManager.currentDate
                    .get(Calendar.HOUR_OF_DAY) / 2 - 1)
        }
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    inner class HourAdapter(context: Context) : PillarAdapter(context, ChartManager.getHourPillars()) {

        override fun updatePillarViewToCurrentTime(viewHolder: PillarViewHolder, position: Int) {
            val currentHour = currentDate.get(Calendar.HOUR_OF_DAY)
            // Row p covers hours 2p - 1 up to but not including 2p + 1. Example: row 3 matches 5
            // and 6. Row 0 matches hours 23 and 0.
            val isCurrentRow = (currentHour + 1) / 2 % 12 == position
            val drawable = if (isCurrentRow) highlightDrawable else noBackground
            viewHolder.binding.pillarView.background = drawable
        }

        override fun updateMainLabels(holder: PillarViewHolder, position: Int) {
            val startHour = (position * 2 - 1).toString()
            val endHour = (position * 2 + 1).toString()
            // Row 5 reads Hour: 9 to 11. Row 0 would start at -1, so it reads Hour: 23 to 1
            // instead.
            holder.binding.mainLabel.text = String.format("Hour: %s to %s",
                    if (startHour == "-1") 23.toString() else startHour, endHour)
            holder.binding.mainLabel.setTextColor(app.bazi.util.ColorUtils.getThemeColor(context!!, R.attr.colorOnPrimary))
            holder.binding.secondLabel.visibility = View.GONE
        }

        init {
            onItemClickListener = { position, _, _ ->
                if(position != null)
                {
                    // Row p sets hour 2p, the even hour inside its span. Row 3 sets hour 6, and
                    // the highlight rule gives (6 + 1) / 2 = 3 again, so the tapped row is the one
                    // highlighted.
                    baziChart.currentDate.set(Calendar.HOUR_OF_DAY, position * 2)
                    setCurrentDate(baziChart.currentDate, position)
                    act?.onDateChanged(baziChart.currentDate)
                }
            }
        }
    }
}
