/*
 * Shows a chart for one moment as five pillars (hour, day, month, year and luck) and lets the user
 * step through dates or pick one. onViewCreated wires the menu controls and pillar views to this
 * fragment's own click and long-click handlers and builds one PillarViewHolder per pillar. It then
 * asks MainActivity.onDateChanged to handle the person's stored date. refreshChart redraws the
 * title, the five picker fragments and every holder from ChartManager's current chart. Date state
 * is read from and written to ChartManager. Taps swap a picker into container2, and long presses
 * choose ChartManager's calendar field and redraw.
 */
package fenbenia.com.bazi.view.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.bazi.calc.ChartManager
import app.bazi.util.ArrayUtil
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity
import fenbenia.com.bazi.view.picker.DayPickerFragment
import fenbenia.com.bazi.view.picker.DecadePickerFragment
import fenbenia.com.bazi.view.picker.HourPickerFragment
import fenbenia.com.bazi.view.picker.MonthPickerFragment
import fenbenia.com.bazi.view.picker.YearPickerFragment
import fenbenia.com.bazi.view.pillar.PillarViewHolder
import java.util.Calendar

class CurrentChartFragment : Fragment(), View.OnClickListener, View.OnLongClickListener {
    /**
     * Each holder is null until onViewCreated builds it; other classes can read it, but only this
     * fragment assigns it.
     */
    var cdayPillar: PillarViewHolder? = null
        private set
    var chourPillar: PillarViewHolder? = null
        private set
    var cmonthPillar: PillarViewHolder? = null
        private set
    /**
     * Assigned only when card_menu_view is found in the layout.
     */
    lateinit var titleTwoTextView: TextView
    var cyearPillar: PillarViewHolder? = null
        private set
    var clPillar: PillarViewHolder? = null
        private set

    /**
     * Set in onViewCreated by a nullable cast: a null activity leaves it null, while a host of
     * another type makes the cast throw.
     */
    private var mainActivity: MainActivity? = null

    override fun onCreateView(inf: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inf.inflate(R.layout.current_chart, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.mainActivity = (activity as MainActivity?)

        val cardMenuView = view.findViewById<ConstraintLayout>(R.id.card_menu_view)

        if (cardMenuView != null) {
            val todayButton = cardMenuView.findViewById<TextView>(R.id.nowButton)
            val prevDayButton = cardMenuView.findViewById<TextView>(R.id.prevDayButton)
            val nextDayButton = cardMenuView.findViewById<TextView>(R.id.nextDayButton)

            todayButton.setOnClickListener(this)
            prevDayButton.setOnClickListener(this)
            nextDayButton.setOnClickListener(this)

            titleTwoTextView = cardMenuView.findViewById<TextView>(R.id.title2)

            // Tapping the title opens a date picker that starts at ChartManager.currentDate.
            titleTwoTextView.setOnClickListener {
                val act = mainActivity!!

                ArrayUtil.showDatePicker(act, ChartManager.currentDate.time,
                    CalendarView.OnDateChangeListener { view, year, month, dayOfMonth ->
                        val c =  ChartManager.getPerson().currentDate

                        // Mutates the person's Calendar in place and leaves the time of day as it
                        // was. CalendarView months are zero-based, so picking 3 March 2024 sets
                        // (2024, 2, 3).
                        c.set(year, month, dayOfMonth)

                        val act = mainActivity

                        if (act != null) {
                            act.onDateChanged(c)
                        }
                    })
            }

            val exitImageView = cardMenuView.findViewById<ImageView>(R.id.closeBox)

            // The close icon pops the chart fragment's back stack; if the activity, chart fragment
            // or manager is null, the tap does nothing.
            exitImageView.setOnClickListener {
                val act = mainActivity

                if (act !== null) {
                    val chartFrag = act.chartFragment

                    if (chartFrag != null) {
                        val f = chartFrag.fragmentManager

                        if (f != null) {
                            f.popBackStack()
                        }
                    }
                }
            }
        }

        // Each holder gets the shared root id and its own pillar id; the keys passed later in
        // refreshChart must match these holders.
        cdayPillar = PillarViewHolder(context, view, R.id.current_chart_root, R.id.cdayPillar, false, true)
        chourPillar = PillarViewHolder(context, view, R.id.current_chart_root, R.id.chourPillar, false, true)
        cmonthPillar = PillarViewHolder(context, view, R.id.current_chart_root, R.id.cmonthPillar, false, true)
        cyearPillar = PillarViewHolder(context, view, R.id.current_chart_root, R.id.cyearPillar, false, true)
        clPillar = PillarViewHolder(context, view, R.id.current_chart_root, R.id.cLuckPillar, false, true)

        // The same ids are looked up as whole layouts, so the entire pillar is the touch target,
        // and onClick and onLongClick tell the pillars apart by these ids.
        val yearPillar = view.findViewById<LinearLayout>(R.id.cyearPillar)
        val monthPillar = view.findViewById<LinearLayout>(R.id.cmonthPillar)
        val dayPillar = view.findViewById<LinearLayout>(R.id.cdayPillar)
        val hourPillar = view.findViewById<LinearLayout>(R.id.chourPillar)
        val luckPillar = view.findViewById<LinearLayout>(R.id.cLuckPillar)

        luckPillar.setOnClickListener(this)
        yearPillar.setOnClickListener(this)
        monthPillar.setOnClickListener(this)
        dayPillar.setOnClickListener(this)
        hourPillar.setOnClickListener(this)

        luckPillar.setOnLongClickListener(this)
        yearPillar.setOnLongClickListener(this)
        monthPillar.setOnLongClickListener(this)
        dayPillar.setOnLongClickListener(this)
        hourPillar.setOnLongClickListener(this)

        // The first draw goes through MainActivity with the stored date rather than the current
        // time.
        val ma = mainActivity

        if (ma !== null) {
            ma.onDateChanged(ChartManager.getPerson().currentDate)
        }
    }

    /**
     * Needs onViewCreated to have run first, because titleTwoTextView is lateinit and the pillar
     * holders are dereferenced with !!. A null cal leaves the title as it is but still refreshes
     * the pickers. If createPillarRenderer returns null, the pickers refresh but the pillar views
     * are not rebound.
     */
    fun refreshChart(ma: MainActivity, cal: Calendar?) {
        if (cal != null) {
            titleTwoTextView.text = ArrayUtil.formatDate(cal.time)
        }

        // The pickers refresh before the renderer is asked for and whether or not it exists. The
        // decade, year and month pickers use refreshAdapter, while the day and hour pickers use
        // notifyAdapterChanged.
        luckFragment.refreshAdapter()
        yearFragment.refreshAdapter()
        monthFragment.refreshAdapter()
        dayFragment.notifyAdapterChanged()
        hourFragment.notifyAdapterChanged()

        val renderer = ma.createPillarRenderer()

        if (renderer != null) {
            // Each key string is paired with the holder for the same pillar, for example
            // "currentDay" with cdayPillar; swapping a key would draw one pillar's data into
            // another's view.
            renderer.bindPillarText(ma, "currentDay", cdayPillar!!, true)
            renderer.bindPillarText(ma, "currentHour", chourPillar!!, true)
            renderer.bindPillarText(ma, "currentMonth", cmonthPillar!!, true)
            renderer.bindPillarText(ma, "currentYear", cyearPillar!!, true)
            renderer.bindPillarText(ma, "currentLuck", clPillar!!, true)

            renderer.applyLongevity(ma, "currentDay", cdayPillar!!)
            renderer.applyLongevity(ma, "currentHour", chourPillar!!)
            renderer.applyLongevity(ma, "currentMonth", cmonthPillar!!)
            renderer.applyLongevity(ma, "currentYear", cyearPillar!!)
            renderer.applyLongevity(ma, "currentLuck", clPillar!!)

            renderer.bindPillar(ma, "currentDay", cdayPillar!!)
            renderer.bindPillar(ma, "currentHour", chourPillar!!)
            renderer.bindPillar(ma, "currentMonth", cmonthPillar!!)
            renderer.bindPillar(ma, "currentYear", cyearPillar!!)
            renderer.bindPillar(ma, "currentLuck", clPillar!!)

            // All five pillars are taken from ChartManager's current chart, so they match the date
            // that was last set there.
            val currentHourPillar = ChartManager.getCurrentChart().hourPillar
            val currentDayPillar = ChartManager.getCurrentChart().dayPillar
            val currentMonthPillar = ChartManager.getCurrentChart().monthPillar
            val currentYearPillar = ChartManager.getCurrentChart().yearPillar
            val currentLuckPillar = ChartManager.getCurrentChart().luckPillar

            // bindInteractions takes the holder first and the pillar second, while
            // bindDeathEmptiness below takes them the other way round.
            renderer.bindInteractions(ma, chourPillar!!, currentHourPillar)
            renderer.bindInteractions(ma, cdayPillar!!, currentDayPillar)
            renderer.bindInteractions(ma, cmonthPillar!!, currentMonthPillar)
            renderer.bindInteractions(ma, cyearPillar!!, currentYearPillar)
            renderer.bindInteractions(ma, clPillar!!, currentLuckPillar)

            renderer.bindDeathEmptiness(currentHourPillar, chourPillar!!)
            renderer.bindDeathEmptiness(currentDayPillar, cdayPillar!!)
            renderer.bindDeathEmptiness(currentMonthPillar, cmonthPillar!!)
            renderer.bindDeathEmptiness(currentYearPillar, cyearPillar!!)
            renderer.bindDeathEmptiness(currentLuckPillar, clPillar!!)
        }
    }

    /**
     * Each picker is created once along with this fragment and reused on every tap, so
     * replaceFragment shows the same instance each time and hasDetailShown can read its state.
     */
    private val luckFragment = DecadePickerFragment()
    private val yearFragment = YearPickerFragment()
    private val monthFragment = MonthPickerFragment()
    private val dayFragment = DayPickerFragment()
    private val hourFragment = HourPickerFragment()

    /**
     * Each id gets its own independent check, and because a view has one id at most one branch
     * runs. Picker swaps need chartFragment, but the date buttons work without it.
     */
    override fun onClick(v: View) {
        val ma = mainActivity

        if (ma != null) {
            val chartFragment = ma.chartFragment

            if (chartFragment != null) {
                if (v.id == R.id.cLuckPillar) {
                    ArrayUtil.replaceFragment(R.id.container2, chartFragment.fragmentManager, luckFragment, intArrayOf())
                }

                if (v.id == R.id.cyearPillar) {
                    ArrayUtil.replaceFragment(R.id.container2, chartFragment.fragmentManager, yearFragment, intArrayOf())
                }

                if (v.id == R.id.cmonthPillar) {
                    ArrayUtil.replaceFragment(R.id.container2, chartFragment.fragmentManager, monthFragment, intArrayOf())
                }

                if (v.id == R.id.cdayPillar) {
                    ArrayUtil.replaceFragment(R.id.container2, chartFragment.fragmentManager, dayFragment, intArrayOf())
                }

                if (v.id == R.id.chourPillar) {
                    ArrayUtil.replaceFragment(R.id.container2, chartFragment.fragmentManager, hourFragment, intArrayOf())
                }
            }

            if (v.id == R.id.nowButton) {
                // The now button uses the device's current date and time in the default time zone.
                val c = Calendar.getInstance()

                ma.onDateChanged(c)
            }

            if (v.id == R.id.nextDayButton) {
                // ChartManager moves its own date and returns the Calendar, which is then passed
                // on to MainActivity.
                val c = ChartManager.moveDateForward()

                ma.onDateChanged(c)
            }

            if (v.id == R.id.prevDayButton) {
                val c = ChartManager.moveDateBackward()

                ma.onDateChanged(c)
            }
        }
    }

    /**
     * A long press chooses which calendar field ChartManager works on, and the luck pillar passes
     * 111. Returning true consumes the press, so no click follows it.
     */
    override fun onLongClick(v: View?): Boolean {
        val ma = mainActivity

        if (ma != null) {
            val cf = ma.chartFragment

            if (cf != null) {
                if (v != null && v.id == R.id.cLuckPillar) {
                    ChartManager.setCalendarField(111)
                }

                if (v != null && v.id == R.id.cyearPillar) {
                    ChartManager.setCalendarField(Calendar.YEAR)
                }

                if (v != null && v.id == R.id.cmonthPillar) {
                    ChartManager.setCalendarField(Calendar.MONTH)
                }

                if (v != null && v.id == R.id.cdayPillar) {
                    ChartManager.setCalendarField(Calendar.DAY_OF_MONTH)
                }

                if (v != null && v.id == R.id.chourPillar) {
                    // Calendar.HOUR is the 12-hour field (0 to 11), which is separate from
                    // HOUR_OF_DAY.
                    ChartManager.setCalendarField(Calendar.HOUR)
                }

                // The chart is redrawn even when the view matched none of the pillar ids, and the
                // title is taken from ChartManager.currentDate.
                refreshChart(ma, ChartManager.currentDate)
            }
        }

        return true
    }

    /**
     * Returns true if any of the five pickers reports an open detail, and stops checking at the
     * first one that does.
     */
    fun hasDetailShown(): Boolean {
        return luckFragment.isDetailShown() || yearFragment.isDetailShown() || monthFragment.isDetailShown() || dayFragment.isDetailShown() || hourFragment.isDetailShown()
    }
}
