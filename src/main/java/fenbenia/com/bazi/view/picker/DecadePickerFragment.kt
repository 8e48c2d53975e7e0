/*
 * Lists the luck pillars in a horizontal row. A tap turns the pillar's index into a date inside
 * that ten-year period and sends it to the adapter and the activity. The view opens scrolled near
 * the current period.
 */
package fenbenia.com.bazi.view.picker

import android.os.Bundle
import android.view.View
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import java.util.Calendar

class DecadePickerFragment : PillarPickerFragment() {
    var adapter: PillarAdapter? = null
        private set

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ip = InteractionPrefs.getInstance(activity)
        ip.toggleLuckInteraction()

        context?.let {
            adapter = PillarAdapter(it, ChartManager.getLuckPillars())
        }
        adapter?.onItemClickListener = setOnItemClickListener@{ position, _, _ ->
            if (position == null) return@setOnItemClickListener
            val cal = Calendar.getInstance()

            val birth = ChartManager.birthDate
            // The year is the period start plus ten years per position. For example, birth 1990,
            // start age 5 and position 2 give 2015. Month, day and minute copy the birth date.
            cal[Calendar.YEAR] =
                birth[Calendar.YEAR] + ChartManager.getStartAge(birth, ChartManager.gender) + position * 10
            cal[Calendar.MONTH] = birth[Calendar.MONTH]
            cal[Calendar.DAY_OF_MONTH] = birth[Calendar.DAY_OF_MONTH]
            // Calendar is lenient by default, so a birth hour of 23 becomes hour 0 of the next
            // day.
            cal[Calendar.HOUR_OF_DAY] = birth[Calendar.HOUR_OF_DAY] + 1
            cal[Calendar.MINUTE] = birth[Calendar.MINUTE]

            adapter?.setCurrentDate(cal, position)
            act?.onDateChanged(cal)
        }

        rv?.setAdapter(adapter)

        //scroll to its age position
        val current = ChartManager.currentDate.get(Calendar.YEAR)
        val birthYear = ChartManager.birthDate[Calendar.YEAR]
        val startYear = birthYear + ChartManager.getStartAge(ChartManager.birthDate, ChartManager.gender)
        // Integer division makes this the number of whole decades since the start year. For
        // example, 2024 and 1995 give 29000 / 10000 = 2, which scrolls to position 1.
        val tens = ((current - startYear) * 1000) / 10000
        rv?.scrollToPosition(tens - 1)
    }

    fun refreshAdapter() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }
}
