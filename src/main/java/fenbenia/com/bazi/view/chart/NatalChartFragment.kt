/*
 * Shows a person's natal chart as four pillar views (hour, day, month, year) with a summary line
 * of name, age, gender and birth date, and lets the user explore how stems and branches interact.
 * onViewCreated builds the pillar holders and click listeners, then calls refreshPillars, which
 * recomputes the chart through ChartManager, fills the note and binds pillar text and longevity
 * through the activity's renderer; updateChart adds the remaining bindings and the summary line. A
 * click opens an InteractionDialog whose callbacks highlight related pillars, either here or in
 * the calendar fragment, and hide the pager's fab and tabs while a symbol is active. Scroll
 * position is kept in the shared ScrollPositions store under TAG, saved in onSaveInstanceState and
 * restored when the view is created.
 */
package fenbenia.com.bazi.view.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.bazi.calc.ChartManager
import app.bazi.util.replaceFragment
import app.bazi.util.ColorUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Chart
import fenbenia.com.bazi.models.Person
import fenbenia.com.bazi.models.Pillar
import fenbenia.com.bazi.view.MainActivity
import fenbenia.com.bazi.view.interaction.InteractionDialog
import fenbenia.com.bazi.view.pillar.ScrollPositions
import fenbenia.com.bazi.view.pillar.PillarViewHolder

class NatalChartFragment : Fragment() {
    /**
     * The four holders stay null until onViewCreated; every method that dereferences them with !!
     * must run after that.
     */
    private var hourView: PillarViewHolder? = null
    private var dayView: PillarViewHolder? = null
    private var monthView: PillarViewHolder? = null
    private var yearView: PillarViewHolder? = null
    private var personNameView: TextView? = null
    private var mainActivity: MainActivity? = null
    private var chartContainer: View? = null
    var scrollView: ScrollView? = null
        private set
    /**
     * Key into the shared ScrollPositions map, so it must not collide with keys used by other
     * fragments.
     */
    private val TAG = "--NatalChartFragment"

    /**
     * Any pillarType other than "stem" (case-insensitive), including "Branch", selects the branch
     * cell; a null pillarType throws. Returns silently when the symbol maps to no pillar or the
     * holder lacks the cell. Related cells get getButtonDrawable, unlike the clicked cell, which
     * the inner highlight paints with getButtonDrawableAlt.
     */
    private fun highlight(pillarType: String?, symbol: String?, highlight: Boolean) {
        lateinit var pillar: View
        val highlightDrawable = ColorUtils.getButtonDrawable(requireContext())
        val unhighlightDrawable = ColorUtils.getSelectorDrawable(requireContext())
        if (pillarType!!.lowercase(Locale.getDefault()) == "stem") {
            val pillarView: PillarViewHolder = findPillarView(symbol) ?: return
            pillar = pillarView.stemRL ?: return
            pillar.setBackground(if (highlight) highlightDrawable else unhighlightDrawable)
        } else {
            val pillarView: PillarViewHolder = findPillarView(symbol) ?: return
            pillar = pillarView.branchRL ?: return
            pillar.setBackground(if (highlight) highlightDrawable else unhighlightDrawable)
        }
    }

    /**
     * Only a case-sensitive "Natal" prefix selects this fragment's holders; anything else goes to
     * the calendar fragment's pillars. Checks run in order and the first match wins, so "DayLuck"
     * gives cdayPillar, not clPillar. "Luck" has no natal counterpart, and an unmatched symbol or
     * a missing calendar fragment yields null. A null symbol throws.
     */
    private fun findPillarView(symbol: String?): PillarViewHolder? {
        var pillarView: PillarViewHolder? = null
        if (symbol!!.startsWith("Natal")) {
            if (symbol.contains("Hour", ignoreCase = true)) pillarView = hourView
            else if (symbol.contains("Day", ignoreCase = true)) pillarView = dayView
            else if (symbol.contains("Month", ignoreCase = true)) pillarView = monthView
            else if (symbol.contains("Year", ignoreCase = true)) pillarView = yearView
        } else {
            if (symbol.contains("Hour", ignoreCase = true)) pillarView =
                mainActivity?.calendarFragment?.chourPillar
            else if (symbol.contains("Day", ignoreCase = true)) pillarView =
                mainActivity?.calendarFragment?.cdayPillar
            else if (symbol.contains("Month", ignoreCase = true)) pillarView =
                mainActivity?.calendarFragment?.cmonthPillar
            else if (symbol.contains("Year", ignoreCase = true)) pillarView =
                mainActivity?.calendarFragment?.cyearPillar
            else if (symbol.contains("Luck", ignoreCase = true)) pillarView =
                mainActivity?.calendarFragment?.clPillar
        }
        return pillarView

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_daily_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null activity leaves mainActivity null; a non-MainActivity host throws
        // ClassCastException.
        mainActivity = activity as MainActivity?

        // Use findViewById() to get the scroll view and the chart container
        scrollView = view.findViewById(R.id.mainScroll)
        chartContainer = view.findViewById<View>(R.id.natal_chart_container)

        // Restore scrollview position
        ScrollPositions.getInstance().restoreScrollView(TAG, scrollView)
        // Each holder is looked up by its pillar id inside natal_chart_container of the inflated
        // view.
        dayView =
            PillarViewHolder(context, view, R.id.natal_chart_container, R.id.ddayPillar, true)
        hourView =
            PillarViewHolder(context, view, R.id.natal_chart_container, R.id.hhourPillar, true)
        monthView =
            PillarViewHolder(context, view, R.id.natal_chart_container, R.id.mmonthPillar, true)
        yearView =
            PillarViewHolder(context, view, R.id.natal_chart_container, R.id.yyearPillar, true)

        // Pillar Symbol - PillarType & DateType
        hourView?.stemRL?.setOnClickListener(
            PillarClickListener(
                hourView!!, "Stem", "hour"
            )
        )
        // The type string is lowercased before comparison in both highlight methods, so "Stem" and
        // "stem" behave the same.
        dayView?.stemRL?.setOnClickListener(
            PillarClickListener(
                dayView!!, "Stem", "day"
            )
        )
        monthView?.stemRL?.setOnClickListener(
            PillarClickListener(
                monthView!!, "Stem", "month"
            )
        )
        yearView?.stemRL?.setOnClickListener(
            PillarClickListener(
                yearView!!, "Stem", "year"
            )
        )
        hourView?.branchRL?.setOnClickListener(
            PillarClickListener(
                hourView!!, "Branch", "hour"
            )
        )
        dayView?.branchRL?.setOnClickListener(
            PillarClickListener(
                dayView!!, "Branch", "day"
            )
        )
        monthView?.branchRL?.setOnClickListener(
            PillarClickListener(
                monthView!!, "Branch", "month"
            )
        )
        yearView?.branchRL?.setOnClickListener(
            PillarClickListener(
                yearView!!, "Branch", "year"
            )
        )
        // refreshPillars never writes this view; only updateChart sets its text.
        personNameView = view.findViewById<TextView>(R.id.personName)

        // Get Chart
        refreshPillars()
        val mainActivity: MainActivity? = this.mainActivity
        if (mainActivity != null && mainActivity.calendarFragment != null) { // Perform operations using calendarFragment
            // Attaches the calendar fragment into container2 when it exists but is not yet added.
            // Without it, non-natal symbols in findPillarView would resolve to pillars that are
            // not shown.
            if (!mainActivity.calendarFragment!!.isAdded) {
                replaceFragment(
                    R.id.container2,
                    fragmentManager,
                    mainActivity.calendarFragment
                )
            }
        }
    }
    
    /**
     * Call this only after onViewCreated, since the pillar views are dereferenced with !!. Without
     * a pillar renderer, only the name line is updated.
     */
    fun updateChart(mainActivity: MainActivity) {
        // Reads the chart last computed by ChartManager.updateNatalChart; this method does not
        // recompute it.
        val hourPillar: Pillar = ChartManager.getNatalChart().getHourPillar()
        val dayPillar: Pillar = ChartManager.getNatalChart().getDayPillar()
        val monthPillar: Pillar = ChartManager.getNatalChart().getMonthPillar()
        val yearPillar: Pillar = ChartManager.getNatalChart().getYearPillar()

        val renderer = mainActivity.createPillarRenderer()
        if (renderer != null) {
            // Apply interactions using the renderer's logic
            renderer.bindInteractions(mainActivity, hourView!!, hourPillar)
            renderer.bindInteractions(mainActivity, dayView!!, dayPillar)
            renderer.bindInteractions(mainActivity, monthView!!, monthPillar)
            renderer.bindInteractions(mainActivity, yearView!!, yearPillar)

            // Apply chart longevity
            renderer.applyLongevity(mainActivity, "hour", hourView!!)
            renderer.applyLongevity(mainActivity, "day", dayView!!)
            renderer.applyLongevity(mainActivity, "month", monthView!!)
            renderer.applyLongevity(mainActivity, "year", yearView!!)

            // Apply titles
            renderer.bindPillar(mainActivity, "hour", hourView!!)
            renderer.bindPillar(mainActivity, "day", dayView!!)
            renderer.bindPillar(mainActivity, "month", monthView!!)
            renderer.bindPillar(mainActivity, "year", yearView!!)

            // Master mark
            renderer.bindMasterMark(mainActivity, hourView!!, hourPillar)
            renderer.bindMasterMark(mainActivity, dayView!!, dayPillar)
            renderer.bindMasterMark(mainActivity, monthView!!, monthPillar)
            renderer.bindMasterMark(mainActivity, yearView!!, yearPillar)

            // Like the other bindings, each call pairs a holder with the pillar of the same slot;
            // mixing them would draw one pillar's data on another's cell.
            renderer.bindHouseStems(mainActivity, hourView!!, hourPillar)
            renderer.bindHouseStems(mainActivity, dayView!!, dayPillar)
            renderer.bindHouseStems(mainActivity, monthView!!, monthPillar)
            renderer.bindHouseStems(mainActivity, yearView!!, yearPillar)

            // Apply Death & Emptiness
            renderer.bindDeathEmptiness(hourPillar, hourView!!)
            renderer.bindDeathEmptiness(dayPillar, dayView!!)
            renderer.bindDeathEmptiness(monthPillar, monthView!!)
            renderer.bindDeathEmptiness(yearPillar, yearView!!)
        }
        val person: Person = ChartManager.getPerson()
        // A genderInt of 0 prints MALE; any other value prints FEMALE.
        val gender: String = if (person.genderInt == 0) "Male" else "Female"
        // Without an hour, the time is dropped from the date and the format appends "--:--"
        // instead. For example, name "abc", age 30, male, with an hour, gives "ABC (Age 30) / MALE
        // / 05-Mar-1990 / 02:15 PM".
        val datePattern: String = if (person.noHour) "dd-MMM-yyyy" else "dd-MMM-yyyy / hh:mm a"
        val nameFormat: String =
            if (person.noHour) "%s (Age %s) / %s / %s / --:--" else "%s (Age %s) / %s / %s"
        // Locale.ENGLISH keeps the MMM month abbreviation and AM/PM in English on any device,
        // while the name and gender are uppercased with the default locale.
        val sdf: DateFormat = SimpleDateFormat(datePattern, Locale.ENGLISH)
        val defaultLocale: Locale = Locale.getDefault()
        // Age is passed to a %s slot, so it prints through toString whatever its type; a null name
        // prints as "null".
        val personNameStr: String = java.lang.String.format(
            nameFormat,
            person.name?.uppercase(defaultLocale), person.age,
            gender.uppercase(defaultLocale),
            sdf.format(person.birthDate.getTime())
        )
        personNameView?.text = personNameStr

    }


    /**
     * scrollView!! throws if the state is saved before onViewCreated has set it. The saved pair is
     * what restoreScrollView reads back under TAG.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save scrollview position
        ScrollPositions.getInstance().positions[TAG] =
            arrayOf<Int?>(scrollView!!.scrollX, scrollView!!.scrollY)
    }

    /**
     * Recomputes the natal chart for the current person and rebinds the pillar views.
     */
    fun refreshPillars() {
        // Get Chart
        ChartManager.updateNatalChart(ChartManager.getPerson())

        // Set Note
        val currentActivity: MainActivity? = mainActivity
        // The note is filled only when the activity holds a note fragment with an edit text;
        // otherwise it is left unchanged.
        if (currentActivity != null && currentActivity.noteFragment != null) {
            currentActivity.noteFragment?.noteEditText?.setText(
                ColorUtils.toEditable(
                    ChartManager.getPerson().note
                )
            )
        }
        // Read after updateNatalChart so the long-click listeners below capture the freshly
        // computed pillars.
        val chart: Chart = ChartManager.getNatalChart()

        // Long click on a stem makes its pillar the watched pillar
        hourView?.stemRL?.setOnLongClickListener(
            PillarLongClickListener(
                chart.hourPillar,
                hourView
            )
        )
        // The listeners are rebuilt on every refresh because each captures a Pillar object; stale
        // ones would watch pillars from an older chart.
        dayView?.stemRL?.setOnLongClickListener(
            PillarLongClickListener(
                chart.dayPillar,
                dayView
            )
        )
        monthView?.stemRL?.setOnLongClickListener(
            PillarLongClickListener(
                chart.monthPillar,
                monthView
            )
        )
        yearView?.stemRL?.setOnLongClickListener(
            PillarLongClickListener(
                chart.yearPillar,
                yearView
            )
        )
        (activity as MainActivity?)?.let { mainActivity ->
            val renderer = mainActivity.createPillarRenderer()
            // Only text and longevity are bound here; the other bindings and the summary line come
            // from updateChart. If there is no renderer, nothing is rebound.
            renderer?.let {
                // Apply Pillar Text
                it.bindPillarText(mainActivity, "day", dayView!!)
                it.bindPillarText(mainActivity, "month", monthView!!)
                it.bindPillarText(mainActivity, "year", yearView!!)
                it.bindPillarText(mainActivity, "hour", hourView!!)

                // Apply chart longevity
                it.applyLongevity(mainActivity, "day", dayView!!)
                it.applyLongevity(mainActivity, "month", monthView!!)
                it.applyLongevity(mainActivity, "year", yearView!!)
                it.applyLongevity(mainActivity, "hour", hourView!!)
            }
        }
    }


    /**
     * Makes the long-pressed pillar the watched pillar, recomputes the chart and tells the
     * activity about ChartManager.currentDate. Returning true consumes the long press, so no
     * normal click, and no interaction dialog, follows it.
     */
    inner class PillarLongClickListener(
        private val pillar: Pillar,
        pillarView: PillarViewHolder?
    ) : View.OnLongClickListener {
        override fun onLongClick(selectedView: View): Boolean {
            ChartManager.setWatchingPillar(pillar)
            refreshPillars()

            val host: MainActivity? = mainActivity
            if (host != null) {
                host.onDateChanged(ChartManager.currentDate)
                // The back stack is popped only when a calendar fragment exists, is not visible
                // and this fragment is still attached.
                if ((host.calendarFragment != null) && !host.calendarFragment!!
                        .isVisible && activity != null
                ) {
                    host.supportFragmentManager.popBackStack()
                }
            }
            return true
        }
    }


    /**
     * Opens an InteractionDialog for one cell, identified by its type key ("Stem" or "Branch") and
     * slot, and reacts to the dialog's symbol and map callbacks by highlighting cells and hiding
     * or restoring the fab and tabs.
     */
    inner class PillarClickListener(
        private val pillarView: PillarViewHolder, private val key: String,
        private val slot: String
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val context = context

            if (context != null) {
                val dialog = InteractionDialog(context, ChartManager, key, slot)

                // An isEntering of true highlights the related cell and the clicked cell and hides
                // the fab and tabs; false restores the drawables and shows both again.
                dialog.symbolListener = { symbol: String?, isEntering: Boolean ->

                    scrollToCenter()
                    this@NatalChartFragment.highlight(key, symbol, isEntering)

                    highlight(isEntering)

                    mainActivity?.pagerFragment?.fab?.visibility =
                        if (isEntering) View.GONE else View.VISIBLE
                    mainActivity?.pagerFragment?.tabLayout?.visibility =
                        if (isEntering) View.GONE else View.VISIBLE
                }

                // Every map key must be a String or the cast throws; values are ignored. Each
                // related symbol is highlighted using the clicked cell's type key. An empty map
                // highlights only the clicked cell.
                dialog.mapListener = { map, isEntering ->
                    scrollToCenter()

                    // Use the map for natal chart
                    for (entry in map.entries) {
                        val symbol = entry.key as String
                        this@NatalChartFragment.highlight(key, symbol, isEntering)
                    }
                    highlight(isEntering)
                    mainActivity?.pagerFragment?.fab?.visibility =
                        if (isEntering) View.GONE else View.VISIBLE
                    mainActivity?.pagerFragment?.tabLayout?.visibility =
                        if (isEntering) View.GONE else View.VISIBLE
                }
            }
        }

        /**
         * Scrolls to a quarter of the container's height, for example 1200 px tall gives y = 300.
         * Posting defers the scroll until the view's queued work has run. A null chartContainer
         * throws.
         */
        private fun scrollToCenter() {
            val height: Int = chartContainer!!.getBottom() - chartContainer!!.getTop()
            val quarterHeight = height / 4

            scrollView?.post(Runnable { scrollView?.smoothScrollTo(0, quarterHeight) })
        }

        /**
         * Only "stem" or "branch", case-insensitive, changes a background; any other key does
         * nothing. Unlike the outer highlight, a missing cell throws instead of returning.
         */
        private fun highlight(isEntering: Boolean) {
            lateinit var v: View
            val highlightDrawable = ColorUtils.getButtonDrawableAlt(requireContext())
            val unhighlightDrawable = ColorUtils.getSelectorDrawable(context!!)

            if (key.lowercase(Locale.getDefault()) == "stem") {
                v = pillarView.stemRL!!
                v.setBackground(if (isEntering) highlightDrawable else unhighlightDrawable)
            } else if (key.lowercase(Locale.getDefault()) == "branch") {
                v = pillarView.branchRL!!
                v.setBackground(if (isEntering) highlightDrawable else unhighlightDrawable)
            }
        }
    }
}
