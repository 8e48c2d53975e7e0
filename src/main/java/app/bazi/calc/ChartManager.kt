/*
 * ChartManager is a single shared holder for one person, a natal chart built from that person's
 * birth date, and a current chart built from their current date. It also keeps flags, read from
 * settings, that decide which current pillars join the relation and strength calculations. The
 * expected start is setSettings, which runs updateNatalChart, then setCurrentDate, then
 * applyChartInteractions. setCurrentDate and getTenGodName dereference settings, so they fail
 * until setSettings has run. RelationCalculator's result is not used, so whatever it computes must
 * be kept on the pillar objects that natalChart and currentChart share.
 */
package app.bazi.calc

import android.util.SparseArray
import app.bazi.util.SettingsStore
import java.util.ArrayList
import java.util.Calendar
import fenbenia.com.bazi.models.Branch
import fenbenia.com.bazi.models.Chart
import fenbenia.com.bazi.models.Person
import fenbenia.com.bazi.models.Pillar
import fenbenia.com.bazi.models.Stem

object ChartManager {


    /**
     * Created once, by the first updateNatalChart call; later calls only reassign its stem, so the
     * same instance is kept.
     */
    private var tenGodResolver: TenGodResolver? = null
    /**
     * Null until setSettings runs; every read uses !!, so any earlier use throws.
     */
    private var settings: SettingsStore? = null
    private var person = Person()
    /**
     * The pillar whose stem the ten-god resolver is pointed at on later updateNatalChart calls.
     */
    private var watchingPillar: Pillar? = null
    /**
     * The object itself is never replaced, only its pillars, so a reference from getCurrentChart
     * sees every later setCurrentDate.
     */
    private val currentChart = Chart("Current")
    /**
     * A Calendar field constant used as the step by the move methods, with 111 handled separately
     * there.
     */
    private var calendarField = Calendar.DATE
    /**
     * These flags stay false until setCurrentDate copies them from settings; showInteraction is
     * only stored and reported.
     */
    private var showInteraction = false
    private var showLuckInteraction = false
    private var showYearInteraction = false
    private var showMonthInteraction = false
    private var showDayInteraction = false
    private var showHourInteraction = false

    /**
     * Gives a default person with both dates set to now, so the charts can be built before any
     * real person is set.
     */
    init {
        person.name = "Current"
        person.birthDate = Calendar.getInstance()
        person.genderInt = 0
        person.noHour = false
        person.currentDate = Calendar.getInstance()
    }

    val currentDate: Calendar
        get() = person.currentDate
    private val natalChart = Chart("Natal")

    /**
     * Each candidate is paired only with a freshly built natal chart: a list of natal hour, day,
     * month and year plus that one candidate, so candidates are never related to each other. For
     * example, 12 month pillars give 12 calls of 5 pillars each. The same input list is returned,
     * carrying whatever computeRelations left on its pillars, and the stored natalChart is not
     * touched.
     */
    private fun applyInteractionsToPillars(pillarsList: List<Pillar>): List<Pillar> {
        var pillar: Pillar

        val natalChart = createNatalChart()
        val pillars = ArrayList<Pillar>()
        (0 until pillarsList.size).forEach { i ->
            pillars.add(natalChart.hourPillar)
            pillars.add(natalChart.dayPillar)
            pillars.add(natalChart.monthPillar)
            pillars.add(natalChart.yearPillar)
            pillar = pillarsList[i]
            pillars.add(pillar)
            RelationCalculator.getInstance().computeRelations(pillars)
            // The list is emptied for the next candidate, but the same four natal objects are
            // added again on each pass.
            pillars.clear()

        }
        return pillarsList
    }

    /**
     * The day list depends on the current date; relations are added only when the day flag is set,
     * and the same pattern holds for the other lists below.
     */
    fun getDayPillars(): List<Pillar> {
        val dayPillars = PillarCalculator.getInstance().getDayPillars(this.currentDate)
        if (showDayInteraction) {
            return applyInteractionsToPillars(dayPillars)

        }
        return dayPillars
    }

    fun getLuckPillars(): List<Pillar> {
        // Luck pillars are taken from the birth date and gender, not the current date.
        val luckPillars: List<Pillar> = PillarCalculator.getInstance().getLuckPillars(this.birthDate, this.gender)
        if (showLuckInteraction) {
            return applyInteractionsToPillars(luckPillars)

        }
        return luckPillars
    }

    fun getHourPillars(): List<Pillar> {
        val hourPillars = PillarCalculator.getInstance().getHourPillars(this.currentDate)
        if (showHourInteraction) {
            return applyInteractionsToPillars(hourPillars)

        }
        return hourPillars
    }

    fun getYearPillars(field: Int): List<Pillar> {
        // field is passed through unchanged; its meaning lies in PillarCalculator.
        val yearPillars = PillarCalculator.getInstance().getYearPillars(this.currentDate, field)
        if (showYearInteraction) {
            return applyInteractionsToPillars(yearPillars)

        }
        return yearPillars

    }


    fun getMonthPillars(): List<Pillar> {
        val monthPillars = PillarCalculator.getInstance().getMonthPillars(this.currentDate)
        if (showMonthInteraction) {
            return applyInteractionsToPillars(monthPillars)

        }
        return monthPillars
    }

    fun getDaysInMonth(month: Int, year: Int): Int {
        return PillarCalculator.getInstance().daysInMonth(month, year)
    }

    fun getStartAge(birthDate: Calendar, gender: Int): Int {
        return PillarCalculator.getInstance().getStartAge(birthDate, gender)
    }


    /**
     * Requires updateNatalChart to have run, since tenGodResolver stays null until then.
     */
    fun getTenGodName(stem: Stem): String {
        var sName: String
        // Defaults to the English abbreviation when the setting is missing, and is named relative
        // to the resolver's current stem.
        if (settings!!.getBoolean("show_tengod_in_chinese", false)) {
            sName = tenGodResolver!!.getTenGod(stem).abbrChineseName
        } else {
            sName = tenGodResolver!!.getTenGod(stem).abbrEnglishName

        }
        return sName
    }


    /**
     * Uses the hour, day, month, year order that applyChartInteractions and the strength methods
     * also follow; a read-only copy is returned.
     */
    private fun getChartPillars(chart: Chart): List<Pillar> {
        val pillars = ArrayList<Pillar>()
        pillars.add(chart.hourPillar)
        pillars.add(chart.dayPillar)
        pillars.add(chart.monthPillar)
        pillars.add(chart.yearPillar)

        return pillars.toList()
    }

    private fun clearNatalInteractions() {
        natalChart.yearPillar.clearAllInteractions()
        natalChart.monthPillar.clearAllInteractions()
        natalChart.dayPillar.clearAllInteractions()
        natalChart.hourPillar.clearAllInteractions()
    }

    /**
     * Builds a new chart on each call, apart from natalChart, so work done on it leaves the stored
     * pillars as they are. When noHour is set, the hour pillar is replaced by a pillar made of
     * XStem and XBranch.
     */
    private fun createNatalChart(): Chart {
        val chart = Chart("Natal")
        chart.yearPillar = PillarCalculator.getInstance().getYearPillar(this.birthDate)
        chart.monthPillar = PillarCalculator.getInstance().getMonthPillar(this.birthDate)
        chart.dayPillar = PillarCalculator.getInstance().getDayPillar(this.birthDate)
        chart.hourPillar = PillarCalculator.getInstance().getHourPillar(this.birthDate)
        if (person.noHour) {
            chart.hourPillar = Pillar(Stem.XStem(), Branch.XBranch())
        }
        return chart
    }

    /**
     * The four natal pillars are always sent, followed by each enabled current pillar in luck,
     * year, month, day, hour order, all in one call. For example, with the luck and year flags on,
     * six pillars are related together.
     */
    private fun applyChartInteractions() {
        val pillars = ArrayList<Pillar>()
        pillars.add(natalChart.hourPillar)
        pillars.add(natalChart.dayPillar)
        pillars.add(natalChart.monthPillar)
        pillars.add(natalChart.yearPillar)
        if (showLuckInteraction) pillars.add(currentChart.luckPillar)
        if (showYearInteraction) pillars.add(currentChart.yearPillar)
        if (showMonthInteraction) pillars.add(currentChart.monthPillar)
        if (showDayInteraction) pillars.add(currentChart.dayPillar)
        if (showHourInteraction) pillars.add(currentChart.hourPillar)
        RelationCalculator.getInstance().computeRelations(pillars)

    }

    /**
     * Resets the counters on all nine stored pillars, so every strength request starts from reset
     * counters.
     */
    private fun resetStrengthCounters() {
        natalChart.hourPillar.resetStrengthCounter()
        natalChart.dayPillar.resetStrengthCounter()
        natalChart.monthPillar.resetStrengthCounter()
        natalChart.yearPillar.resetStrengthCounter()
        currentChart.luckPillar.resetStrengthCounter()
        currentChart.yearPillar.resetStrengthCounter()
        currentChart.monthPillar.resetStrengthCounter()
        currentChart.dayPillar.resetStrengthCounter()
        currentChart.hourPillar.resetStrengthCounter()
    }

    val birthDate: Calendar
        get() = person.birthDate


    /**
     * The match ignores case, so "CurrentDay" and "currentday" give the same pillar; an unknown
     * name returns null.
     */
    fun getPillarByName(name: String): Pillar? {
        if (name.toLowerCase() == "currentday") return currentChart.dayPillar
        if (name.toLowerCase() == "day") return natalChart.dayPillar
        if (name.toLowerCase() == "hour") return natalChart.hourPillar
        if (name.toLowerCase() == "year") return natalChart.yearPillar
        if (name.toLowerCase() == "month") return natalChart.monthPillar
        if (name.toLowerCase() == "currenthour") return currentChart.hourPillar
        if (name.toLowerCase() == "currentluck") return currentChart.luckPillar
        if (name.toLowerCase() == "currentyear") return currentChart.yearPillar
        return if (name.toLowerCase() == "currentmonth") currentChart.monthPillar else null

    }

    val gender: Int
        get() = person.genderInt

    /**
     * The natal chart is built first, so the resolver exists and its pillars are in place before
     * setCurrentDate relates them to the current chart.
     */
    fun setSettings(settings: SettingsStore) {
        this.settings = settings
        updateNatalChart(person)
        setCurrentDate(person.currentDate)
        //since CurrentChart is changed, need to apply the new interactions
        applyChartInteractions()
    }

    fun setCurrentDate(date: Calendar?) {
        // A null date throws here; the Calendar reference itself is stored, so later moveDate
        // calls change the caller's object.
        person.currentDate = date!!
        // The flags are read again on every call, so a settings change takes effect at the next
        // date change.
        showInteraction = settings!!.getBoolean("show_interaction", false)
        showLuckInteraction = settings!!.getBoolean("show_luck_interaction", false)
        showYearInteraction = settings!!.getBoolean("show_year_interaction", false)
        showMonthInteraction = settings!!.getBoolean("show_month_interaction", false)
        showDayInteraction = settings!!.getBoolean("show_day_interaction", false)
        showHourInteraction = settings!!.getBoolean("show_hour_interaction", false)
        currentChart.yearPillar = PillarCalculator.getInstance().getYearPillar(date)
        currentChart.monthPillar = PillarCalculator.getInstance().getMonthPillar(date)
        currentChart.dayPillar = PillarCalculator.getInstance().getDayPillar(date)
        currentChart.hourPillar = PillarCalculator.getInstance().getHourPillar(date)
        // The luck pillar depends on both the person and the date, unlike the four pillars above.
        currentChart.luckPillar = PillarCalculator.getInstance().getFortunePillar(this.person, date)
        //clear all natal chart interactions
        clearNatalInteractions()
        //since date of currentChart Changed, need to apply the new interactions
        applyChartInteractions()
    }

    fun updateNatalChart(birthPerson: Person) {
        // The existing natalChart object is kept and its four pillars are reassigned.
        natalChart.yearPillar = PillarCalculator.getInstance().getYearPillar(birthPerson.birthDate)
        natalChart.monthPillar = PillarCalculator.getInstance().getMonthPillar(birthPerson.birthDate)
        natalChart.dayPillar = PillarCalculator.getInstance().getDayPillar(birthPerson.birthDate)
        natalChart.hourPillar =
            if (person.noHour) Pillar(Stem.XStem(), Branch.XBranch()) else PillarCalculator.getInstance().getHourPillar(
                birthPerson.birthDate
            )
        // Falls back to the natal day pillar only while nothing is watched, as after setPerson.
        // Later calls for the same person keep the watched pillar. The first call creates the
        // resolver from the day stem. Later calls point it at the watched pillar's stem.
        if (watchingPillar == null) watchingPillar = natalChart.dayPillar
        //once the natal chart is set, then change the tenGodResolver, too
        if (tenGodResolver != null) tenGodResolver!!.stem = watchingPillar!!.stem else tenGodResolver =
            TenGodResolver(natalChart.dayPillar.stem)

    }

    /**
     * Only stores the pillar; the resolver follows it at the next updateNatalChart.
     */
    fun setWatchingPillar(pillar: Pillar?) {
        watchingPillar = pillar
    }

    fun getWatchingPillar(): Pillar? {
        return watchingPillar
    }


    fun getSolarTermDate(year: Int, month: Int): Calendar {
        return PillarCalculator.getInstance().getSolarTermDate(year, month)
    }


    /**
     * Builds the same pillar set as applyChartInteractions, so the scores reflect relations from
     * the last date change.
     */
    fun getStrengthScores(): SparseArray<Float> {
        resetStrengthCounters()
        val listPillars = getChartPillars(natalChart).toMutableList()
        if (showLuckInteraction) listPillars.add(currentChart.luckPillar)
        if (showYearInteraction) listPillars.add(currentChart.yearPillar)
        if (showMonthInteraction) listPillars.add(currentChart.monthPillar)
        if (showDayInteraction) listPillars.add(currentChart.dayPillar)
        if (showHourInteraction) listPillars.add(currentChart.hourPillar)

        return StrengthCalculator.getInstance().getElementStrengths(listPillars)

    }

    /**
     * Same pillar selection as getStrengthScores, but asks for position strengths instead of
     * element strengths.
     */
    fun getElementPolarityStrengths(): SparseArray<Float> {
        resetStrengthCounters()
        val listPillars = getChartPillars(natalChart).toMutableList()
        if (showLuckInteraction) listPillars.add(currentChart.luckPillar)
        if (showYearInteraction) listPillars.add(currentChart.yearPillar)
        if (showMonthInteraction) listPillars.add(currentChart.monthPillar)
        if (showDayInteraction) listPillars.add(currentChart.dayPillar)
        if (showHourInteraction) listPillars.add(currentChart.hourPillar)
        return StrengthCalculator.getInstance().getPositionStrengths(listPillars)
    }

    /**
     * Uses a freshly built natal chart with no current pillars, but still resets the counters on
     * the stored pillars.
     */
    fun getNatalStrengths(): SparseArray<Float> {
        resetStrengthCounters()
        val pillars = getChartPillars(createNatalChart())
        return StrengthCalculator.getInstance().getElementStrengths(pillars)
    }

    fun getNatalElementPolarityStrengths(): SparseArray<Float> {
        resetStrengthCounters()
        val pillars = getChartPillars(createNatalChart())
        return StrengthCalculator.getInstance().getPositionStrengths(pillars)
    }

    /**
     * Returns the live object, not a copy.
     */
    fun getCurrentChart(): Chart {
        return currentChart

    }

    fun getNatalChart(): Chart {
        return natalChart
    }

    fun setCalendarField(value: Int) {
        calendarField = value
    }

    fun getCalendarField(): Int {
        return calendarField
    }

    /**
     * Replacing the person does not rebuild either chart. updateNatalChart and setCurrentDate must
     * follow. The watched pillar belongs to the old chart, so it is dropped.
     */
    fun setPerson(person: Person) {
        this.person = person
        watchingPillar = null
    }

    fun getPerson(): Person {
        return person
    }

    fun getShowInteraction(): Boolean {
        return showInteraction
    }

    // 111 steps the current date by ten years, bounded to years after 1902
    fun moveDateBackward(): Calendar {
        // Changes person.currentDate in place; currentChart is not rebuilt until setCurrentDate
        // runs. For example, 1915 moves to 1905, but 1910 stays, since 1900 is not above 1902.
        val field = calendarField
        if (field == 111) {
            if (person.currentDate.get(Calendar.YEAR) - 10 > 1902) {
                person.currentDate.add(Calendar.YEAR, -10)
            }
        } else {
            person.currentDate.add(field, -1)
        }
        return person.currentDate
    }

    // 111 steps the current date by ten years, bounded to years up to 2200
    fun moveDateForward(): Calendar {
        val field = calendarField
        // 2190 moves to 2200, since the bound is inclusive, while 2195 stays because 2205 is over
        // it.
        if (field == 111) {
            if (person.currentDate.get(Calendar.YEAR) + 10 <= 2200) {
                person.currentDate.add(Calendar.YEAR, 10)
            }
        } else {
            person.currentDate.add(field, 1)
        }
        return person.currentDate
    }

    /**
     * watchingPillar is null until updateNatalChart or setWatchingPillar has run, and again after
     * setPerson.
     */
    val watchingEmptiness: List<Branch>
        get() = PillarCalculator.getInstance().getEmptinessBranches(watchingPillar)
}
