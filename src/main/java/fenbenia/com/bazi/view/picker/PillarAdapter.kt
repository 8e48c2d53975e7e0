/*
 * Binds each Pillar in a list to a row inflated from currentdaypillar. onBindViewHolder sets the
 * row's highlight, then its main labels, then the stem, branch, hidden stems, interactions and
 * emptiness marker, and finally the longevity labels and the MainActivity synastry renderer. The
 * base class treats position p as the ten-year period starting at the start age plus 10p;
 * subclasses override updateMainLabels and updatePillarViewToCurrentTime for other time units.
 * Current date, birth date and gender come from ChartManager, and setCurrentDate swaps the current
 * date and rebinds. Several SettingsStore flags are read on every bind, and taps go to
 * onItemClickListener.
 */
package fenbenia.com.bazi.view.picker

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bazi.calc.ChartManager
import app.bazi.calc.LifeStageTable
import app.bazi.util.ArrayUtil
import app.bazi.util.SettingsStore
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Pillar
import fenbenia.com.bazi.view.MainActivity
import fenbenia.com.bazi.view.pillar.PillarViewHolder as PillarViews
import java.util.Calendar

open class PillarAdapter(private val context: Context, data: List<Pillar>) : RecyclerView.Adapter<PillarAdapter.PillarViewHolder>() {
    /**
     * Read by getItemCount and on every bind. Assigning a new list through the default setter does
     * not notify the view by itself.
     */
    var pillars: List<Pillar>
    private var birthDate: Calendar
    var currentDate: Calendar
        private set
    /**
     * Background for the one row that matches currentDate; every other row gets noBackground.
     */
    val highlightDrawable: Drawable?
    open fun setCurrentDate(d: Calendar, pos: Int) {
        currentDate = d
        notifyDataSetChanged()
    }

    private fun updatePillar(holder: PillarViewHolder, position: Int) {
        val pillar = pillars[position]
        // Applies five dp of padding around the stem and branch blocks, no vertical padding on the
        // pillar itself and an 80 dp minimum width, again on every bind.
        val pad = ArrayUtil.dpToPx(context, 5)
        val vPad = ArrayUtil.dpToPx(context, 0)
        val minWidth = ArrayUtil.dpToPx(context, 80)
        holder.binding.stemRL.setPadding(pad, pad, pad, pad)
        holder.binding.branchRL.setPadding(pad, pad, pad, pad)
        holder.binding.pillarView.setPadding(pad, vPad, pad, vPad)
        holder.binding.pillarView.setMinimumWidth(minWidth)

        bindInteractionLabels(holder.binding.stemInteraction, holder.binding.branchInteraction, pillar)

        // Updates the ten gods label vertical view
        setElementLabel(holder.binding.mainTenGodLabel, ChartManager.getTenGodName(pillar.stem), pillar.stem.element)
        // Updates the stem label view
        val stemSign = pillar.stem.chineseSign
        setElementLabel(holder.binding.stemMain, stemSign, pillar.stem.element)
        // Updates the mandarin label view
        val stemChin = pillar.stem.sign
        setElementLabel(holder.binding.stemNotation, stemChin, pillar.stem.element)
        // Updates the branch label view
        val branchSign = pillar.branch.getChineseSign()
        setElementLabel(holder.binding.branchMain, branchSign, pillar.branch.element)
        // Updates the branch chinese name label view
        val branchMandarin = pillar.branch.getSign()
        setElementLabel(holder.binding.branchNotation, branchMandarin, pillar.branch.element)
        // Updates the first house stem label
        updateHouseLabel(holder.binding.hiddenStem1, holder.binding.hiddenStem1TenGod, pillar, 0)
        // Updates the second house stem label
        updateHouseLabel(holder.binding.hiddenStem2, holder.binding.hiddenStem2TenGod, pillar, 1)
        // Updates the third house stem label
        updateHouseLabel(holder.binding.hiddenStem3, holder.binding.hiddenStem3TenGod, pillar, 2)
        val sharedPrefs: SettingsStore = SettingsStore.getInstance(context)
        val isChecked = sharedPrefs.getBoolean("toggle_death_emptiness_character", false)
        // The same marker reads either 空 or DE, chosen by the toggle_death_emptiness_character
        // setting, which defaults to DE.
        holder.binding.deNotation.setText(if (isChecked) "空" else "DE")
        // Checks if the branch is in ChartManager.watchingEmptiness list
        val isEmptiness = ChartManager.watchingEmptiness.contains(pillar.branch)
        // Set to GONE for any branch outside the list, so a recycled row never keeps the marker
        // from an earlier pillar.
        holder.binding.deNotation.setVisibility(if (isEmptiness) View.VISIBLE else View.GONE)
    }

    /**
     * Fills one hidden-stem slot, index 0 to 2, with the stem's sign and ten-god name, both
     * coloured by that stem's element.
     */
    private fun updateHouseLabel(textViewHiddenStem: TextView, textViewHiddenStemTenGod: TextView, pillar: Pillar, houseIndex: Int) {
        try {
            textViewHiddenStem.setText(pillar.branch.getHouseStem(houseIndex).chineseSign)
            textViewHiddenStem.setTextColor(app.bazi.util.ElementHelper.getElementColorByIndex(context, pillar.branch.getHouseStem(houseIndex).element))
            textViewHiddenStemTenGod.setText(ChartManager.getTenGodName(pillar.branch.getHouseStem(houseIndex)))
            textViewHiddenStemTenGod.setTextColor(app.bazi.util.ElementHelper.getElementColorByIndex(context, pillar.branch.getHouseStem(houseIndex).element))
        } catch (e: Exception) {
            // Any exception from the lookup leaves a single space in both views, so a recycled row
            // never shows the previous pillar's text.
            textViewHiddenStem.setText(" ")
            textViewHiddenStemTenGod.setText(" ")
        }
    }

    private fun setElementLabel(textView: TextView, text: String, elementIndex: Int) {
        textView.setText(text)
        textView.setTextColor(app.bazi.util.ElementHelper.getElementColorByIndex(context, elementIndex))
    }

    private fun bindInteractionLabels(stemInteractionLabel: LinearLayout, branchInteractionLabel: LinearLayout, pillar: Pillar) {
        // clear the stored lists in the pillar
        pillar.stemListClear()
        pillar.branchListClear()
        // Rows are recycled and every bind adds one new TextView to each container, so the old
        // children must be removed first or they would pile up.
        stemInteractionLabel.removeAllViews()
        branchInteractionLabel.removeAllViews()
        branchInteractionLabel.setOrientation(LinearLayout.VERTICAL)
        val textViewStemInteraction: TextView = TextView(context)
        val textViewBranchInteraction: TextView = TextView(context)
        val stemInteractions: List<Pillar.Item> = pillar.getSummaryStemInteraction()
        val normalColor: ColorStateList = ColorStateList.valueOf(app.bazi.util.ColorUtils.getThemeColor(context, R.attr.from_natal_interaction_color))
        val specialColor: ColorStateList = ColorStateList.valueOf(app.bazi.util.ColorUtils.getThemeColor(context, R.attr.from_current_interaction_color))
        val othersColor: ColorStateList = ColorStateList.valueOf(app.bazi.util.ColorUtils.getThemeColor(context, R.attr.from_current_natal_interaction_color))
        var spannable: Spannable
        var concatenatedStem: CharSequence
        var concatenatedBranch: CharSequence
        spannable = SpannableString("合")
        var actualColor: ColorStateList
        // The stem row shows a single 合 whose colour and weight depend only on the first
        // interaction's type. Type 2 is bold in the current-natal colour, 1 uses the natal colour
        // and anything else uses the current colour. With no interactions the row shows a dash.
        if (stemInteractions.size > 0) {
            val hasStemNatal: Boolean = stemInteractions.get(0).type == 2
            if (stemInteractions.get(0).type == 2) {
                actualColor = othersColor
            } else if (stemInteractions.get(0).type == 1) {
                actualColor = normalColor
            } else {
                actualColor = specialColor
            }
            spannable.setSpan(TextAppearanceSpan(null, if (hasStemNatal) Typeface.BOLD else Typeface.NORMAL, -1, actualColor, null), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            concatenatedStem = TextUtils.concat(spannable)
            textViewStemInteraction.setText(concatenatedStem)
        } else {
            textViewStemInteraction.setText("-")
        }
        val prefs: SettingsStore = SettingsStore.getInstance(context)
        val isHarmChecked = prefs.getBoolean("toggle_harm_punish", false)
        // The toggle_harm_punish setting, default false, is passed to getSummaryBranchInteraction.
        val branchInteractions: List<Pillar.Item> = pillar.getSummaryBranchInteraction(isHarmChecked)
        concatenatedBranch = ""
        for (interaction in branchInteractions) {
            val textToUse: String = interaction.title
            spannable = SpannableString(textToUse)
            val hasBranchNatal: Boolean = interaction.type == 2
            if (interaction.type == 2) {
                actualColor = othersColor
            } else if (interaction.type == 1) {
                actualColor = normalColor
            } else {
                actualColor = specialColor
            }
            // The span covers only the first character of each title, so only that character takes
            // the type's colour and weight.
            spannable.setSpan(TextAppearanceSpan(null, if (hasBranchNatal) Typeface.BOLD else Typeface.NORMAL, -1, actualColor, null), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            concatenatedBranch = TextUtils.concat(concatenatedBranch, spannable)
            if (branchInteractions.size > 1) concatenatedBranch = TextUtils.concat(concatenatedBranch, " ")
            // A break is added only when the text is exactly six characters long and there are
            // more than three items. With four one-character titles the text is six characters
            // after the third title and its space, so the fourth starts a second line. With
            // two-character titles the break comes after the second.
            if (concatenatedBranch.length == 6 && branchInteractions.size > 3) // start a new line once the text reaches six characters
                concatenatedBranch = TextUtils.concat(concatenatedBranch, "\n")
        }
        textViewBranchInteraction.setText(if (branchInteractions.size > 0) concatenatedBranch else "-")
        textViewStemInteraction.setTextColor(Color.BLACK)
        textViewStemInteraction.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        textViewBranchInteraction.setLayoutParams(layoutParams)
        textViewBranchInteraction.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        textViewBranchInteraction.setGravity(Gravity.CENTER_VERTICAL)
        val resources: Resources = context.getResources()
        // getDimension returns pixels while setTextSize takes scaled pixels, so dividing by
        // density restores the dp number. For example, a 12 dp dimension at density 2 is 24 px and
        // becomes setTextSize(12).
        val textSize: Float = resources.getDimension(R.dimen.label_font_small_2)
        val metrics: DisplayMetrics = resources.getDisplayMetrics()
        val scaledTextSize: Float = textSize / metrics.density
        textViewStemInteraction.setTextSize(scaledTextSize)
        textViewStemInteraction.setTextColor(app.bazi.util.ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
        textViewBranchInteraction.setTextColor(app.bazi.util.ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
        textViewBranchInteraction.setTextSize(scaledTextSize)
        stemInteractionLabel.addView(textViewStemInteraction)
        branchInteractionLabel.addView(textViewBranchInteraction)
        val prefsModern: SettingsStore = SettingsStore.getInstance(context)
        val showInteraction = prefsModern.getBoolean("show_interaction", true)
        // Both containers follow the show_interaction setting, which defaults to shown. They are
        // still filled when hidden.
        val visibility = if ((showInteraction)) View.VISIBLE else View.GONE
        stemInteractionLabel.visibility = visibility
        branchInteractionLabel.visibility = visibility
    }

    override fun getItemCount(): Int {
        return pillars.size
    }

    override fun onBindViewHolder(holder: PillarViewHolder, pos: Int) {
        updatePillarViewToCurrentTime(holder, pos)
        updateMainLabels(holder, pos)
        updatePillar(holder, pos)
        val pillar = pillars[pos]
        val pillarLongevity = ChartManager.getWatchingPillar()
        if (pillarLongevity != null) {
            // The first label shows the life stage of this row's branch under the watching
            // pillar's stem, as the Chinese name over the name. The second uses this row's own
            // stem on the same branch. Neither label is touched when ChartManager has no watching
            // pillar.
            var lifeStage = LifeStageTable.getInstance(pillarLongevity.stem).getLifeStage(pillar.branch)
            holder.binding.longevityLabel.setText("${lifeStage.chineseName}\n${lifeStage.name}".trimIndent())
            lifeStage = LifeStageTable.getInstance(pillar.stem).getLifeStage(pillar.branch)
            holder.binding.stemLongevityLabel.setText(lifeStage.chineseName)
            val prefs: SettingsStore = SettingsStore.getInstance(context)
            val showLongevity = prefs.getBoolean("show_longevity", false)
            val longevityLabelShouldBeVisible = showLongevity
            // Both labels follow show_longevity, which defaults to hidden.
            val visibility = if ((longevityLabelShouldBeVisible)) View.VISIBLE else View.GONE
            holder.binding.stemLongevityLabel.setVisibility(visibility)
            holder.binding.longevityLabel.setVisibility(visibility)
        }
        // context must be a MainActivity, or the cast throws ClassCastException. A null renderer
        // skips the synastry binding.
        val renderer = (context as MainActivity).createPillarRenderer()
        renderer?.bindSynastry(context, pillar, holder.binding)
    }

    open fun updateMainLabels(holder: PillarViewHolder, position: Int) {
        // Example: if getStartAge returns 3, positions 0, 1, 2 read Age 3, 13, 23. The year
        // label is the birth year plus the same age.
        val age = baziChart.getStartAge(birthDate, gender) + position * 10
        holder.binding.mainLabel.setText("Age $age")
        holder.binding.secondLabel.setText("Y" + (position * 10 + birthDate.get(Calendar.YEAR) + baziChart.getStartAge(birthDate, gender)))
        holder.binding.mainLabel.setTextColor(app.bazi.util.ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
        holder.binding.secondLabel.visibility = View.VISIBLE
    }

    open fun updatePillarViewToCurrentTime(holder: PillarViewHolder, pos: Int) {
        // the pillar of the current ten-year period is highlighted; before the first, none is
        val currentPeriod = (currentDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR) - baziChart.getStartAge(birthDate, gender)).floorDiv(10)
        val drawable = if (pos == currentPeriod) highlightDrawable else noBackground
        holder.binding.pillarView.setBackground(drawable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PillarViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.currentdaypillar, parent, false)
        return PillarViewHolder(view)
    }

    inner class PillarViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!), View.OnClickListener, View.OnLongClickListener {
        val binding: PillarViews

        init {
            // Each holder wraps its row view once, and the same binding is reused whenever the row
            // is rebound to another position.
            binding = PillarViews(context, itemView!!, R.id.pillar)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            // Passes the row's current adapter position, the clicked view and the whole pillar
            // list to whichever listener a subclass installed. With no listener, a tap does
            // nothing.
            if (onItemClickListener != null) onItemClickListener!!.invoke(adapterPosition, view, pillars)
        }

        override fun onLongClick(v: View): Boolean {
            // A long press runs the same selection as a tap, then pops the back stack of the chart
            // fragment's fragment manager; chartFragment must not be null. Returning true consumes
            // the event.
            onClick(v)
            val chartFragment = (context as MainActivity).chartFragment
            chartFragment!!.fragmentManager?.popBackStack()
            return true
        }
    }

    val baziChart: ChartManager
    private val gender: Int
    /**
     * Set by subclasses in their init blocks, and called from PillarViewHolder.onClick.
     */
    var onItemClickListener: ((Int?, View?, List<Pillar>?) -> Unit)? =
        null
    /**
     * Typed Nothing?, so it can only hold null; passing it to setBackground clears the row
     * background.
     */
    val noBackground: Nothing? = null

    /**
     * Current date, birth date and gender are read from ChartManager once. currentDate
     * changes afterwards only through setCurrentDate.
     */
    init {
        pillars = data
        baziChart = ChartManager
        highlightDrawable = app.bazi.util.ColorUtils.getButtonDrawable(context)
        currentDate = baziChart.currentDate
        birthDate = baziChart.birthDate
        gender = baziChart.gender
    }
}
