/*
 * Fills the text views of a PillarViewHolder for one chart pillar. The pillar is looked up by name
 * through ChartManager, and the views get stem and branch glyphs in element colours, a row label,
 * hidden house stems, a ten-god or master mark, synastry text, life-stage labels, an emptiness
 * mark and interaction summaries. SettingsStore flags decide which optional rows are visible and
 * how interactions are styled. bindPillarText calls bindMasterMark and bindHouseStems itself. The
 * other bind methods are called separately and read ChartManager state at call time.
 * InteractionSpan turns a style and colour state into styled text, either alone or appended to a
 * running sequence.
 */
package fenbenia.com.bazi.view.pillar

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import app.bazi.calc.ChartManager
import app.bazi.calc.LifeStageTable
import app.bazi.util.ArrayUtil
import app.bazi.util.ColorUtils
import app.bazi.util.ElementHelper
import app.bazi.util.SettingsStore
import app.bazi.data.SynastryRepository

import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Pillar

/**
 * The activity is used for settings, resources and layout inflation. Some methods also take a
 * separate context, which is used for theme colours.
 */
class PillarRenderer(private val activity: Activity) {
    /**
     * A null pillar leaves every view untouched. When no synastry matches the key, the label keeps
     * whatever text it already had.
     */
    fun bindSynastry(context: Context, pillar: Pillar?, v: PillarViewHolder) {
        pillar?.let {
            // The key joins the two positions as plain strings. For example, stem 3 and branch 11
            // give "311".
            val key: String = it.stem.position.toString() + it.branch.position.toString()

            SynastryRepository.getSynastries()[key]?.let { synastry ->
                v.synastryLabel.text = synastry.title_cn + "\n" + synastry.title
            }
            // This runs after the lookup, so for a chart without an hour it replaces any found
            // synastry on the natal hour pillar with dashes in the muted colour.
            if (ChartManager.getPerson().noHour && it.palace == "Natal Hour") {
                v.synastryLabel.text = "-\n-"
                v.synastryLabel.setTextColor(ColorUtils.getThemeColor(context, R.attr.colorOnSecondary))
            } else {
                v.synastryLabel.setTextColor(ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
            }
            // The row is hidden unless "toggle_synastry" is set. The default is false.
            val isSynastryExpanded = SettingsStore.getInstance(activity).getBoolean("toggle_synastry", false)
            v.synastryLabel.visibility = if (isSynastryExpanded) View.VISIBLE else View.GONE
        }
    }

    /**
     * Hidden-stem positions 0, 1 and 2 map to the first, second and third rows.
     */
    fun bindHouseStems(context: Context, v: PillarViewHolder, pillar: Pillar) {
        applyHouseStem(
            context,
            v.hiddenStem1,
            v.hiddenStem1TenGod,
            pillar,
            0
        )
        applyHouseStem(
            context,
            v.hiddenStem2,
            v.hiddenStem2TenGod,
            pillar,
            1
        )
        applyHouseStem(
            context,
            v.hiddenStem3,
            v.hiddenStem3TenGod,
            pillar,
            2
        )
    }

    /**
     * This only binds the synastry row. Glyphs and labels come from bindPillarText.
     */
    fun bindPillar(context: Context, field: String, v: PillarViewHolder) {
        val pillar = ChartManager.getPillarByName(field)
        bindSynastry(context, pillar, v)
    }

    fun bindPillarText(
        context: Context,
        field: String,
        v: PillarViewHolder,
        shouldIndicateDateController: Boolean = false
    ) {
        val pillar = ChartManager.getPillarByName(field)
        // If no pillar exists for the field, the method returns before any view is changed.
        val stem = pillar?.stem ?: return
        val stemColor = ElementHelper.getElementColorByIndex(
            context,
            stem.element
        )
        v.stemMain.text = stem.toString()
        v.stemMain.setTextColor(stemColor)
        v.stemNotation.setTextColor(stemColor)
        v.stemNotation.text = stem.sign
        val branch = pillar.branch
        val branchColor = ElementHelper.getElementColorByIndex(
            context,
            branch.element
        )
        v.branchMain.text = branch.toString()
        v.branchMain.setTextColor(branchColor)
        v.branchNotation.setTextColor(branchColor)
        v.branchNotation.text = branch.sign
        // The field is matched against disjoint name lists, so at most one label applies. For
        // example, "currentMonth" gives "MONTH\n月". An unmatched field leaves the label empty.
        var mainLabelText = ""
        if (ArrayUtil.contains(
                field,
                arrayOf("hour", "empty", "currentHour")
            )
        ) mainLabelText = "HOUR\n时"
        if (ArrayUtil.contains(field, arrayOf("day", "currentDay"))) mainLabelText =
            "DAY\n日"
        if (ArrayUtil.contains(
                field,
                arrayOf("month", "currentMonth")
            )
        ) mainLabelText = "MONTH\n月"
        if (ArrayUtil.contains(
                field,
                arrayOf("year", "currentYear")
            )
        ) mainLabelText = "YEAR\n年"
        if (ArrayUtil.contains(field, arrayOf("luck", "currentLuck")))
            mainLabelText = "LUCK\n大运"

        // The asterisk is added only when the caller asks for it and the chart's calendar field
        // equals this pillar's dateControllerMode. That gives, for example, "DAY\n日 *".
        if (shouldIndicateDateController && ChartManager.getCalendarField() == pillar.dateControllerMode) {
            mainLabelText += " *"
        }

        v.mainLabel.text = mainLabelText
        v.mainLabel.setTextColor(ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
        // These run last and fill the ten-god label and the three hidden-stem rows from the same
        // pillar.
        bindMasterMark(context, v, pillar)
        bindHouseStems(context, v, pillar)
    }

    fun applyLongevity(activity: Activity, field: String, v: PillarViewHolder) {
        val pillar = ChartManager.getPillarByName(field)
        val stem = pillar?.stem ?: return
        // The stem's own life stage in its own branch is set before the watching-pillar check, so
        // this label is filled even when no pillar is watched.
        val lifeCycle = LifeStageTable.getInstance(stem).getLifeStage(pillar.branch)
        v.stemLongevityLabel.text = lifeCycle.chineseName
        // With no watching pillar, the method returns here. longevityLabel and both visibilities
        // keep their previous state.
        val watchingPillar: Pillar = ChartManager.getWatchingPillar() ?: return
        val pillarPerspectiveLifeStage = LifeStageTable.getInstance(watchingPillar.stem).getLifeStage(pillar.branch)
        v.longevityLabel.text = StringBuilder()
            .append(pillarPerspectiveLifeStage.chineseName)
            .append("\n")
            .append(pillarPerspectiveLifeStage.name)
            .toString().trimIndent()
        // The stage named "None" is shown in the muted secondary colour.
        val isNoneState = pillarPerspectiveLifeStage.name == "None"
        val color = ColorUtils.getThemeColor(
            activity,
            if (isNoneState) R.attr.colorOnSecondary else R.attr.colorOnPrimary
        )
        v.longevityLabel.setTextColor(color)
        val isExpanded = SettingsStore.getInstance(activity).getBoolean("show_longevity", false)
        v.stemLongevityLabel.visibility = if (isExpanded) View.VISIBLE else View.GONE
        v.longevityLabel.visibility = if (isExpanded) View.VISIBLE else View.GONE
        // The labels are disabled for the "None" stage, or for the "hour" field when the chart has
        // no hour. The label stays INVISIBLE, which keeps its space in the layout instead of
        // collapsing as GONE would. This only applies when the setting has made the rows visible.
        val shouldDisable = isNoneState || (field == "hour" && ChartManager.getPerson().noHour)
        if (v.stemLongevityLabel.visibility == View.VISIBLE && shouldDisable) {
            v.stemLongevityLabel.visibility = View.INVISIBLE
            v.longevityLabel.text = "-\n-"
        }
    }

    /**
     * The label reads "空" or "DE" depending on the setting. It is shown only when the pillar's
     * branch is in ChartManager.watchingEmptiness.
     */
    fun bindDeathEmptiness(pillar: Pillar, v: PillarViewHolder) {
        val useChineseLabel = SettingsStore.getInstance(activity)
            .getBoolean("toggle_death_emptiness_character", false)
        v.deNotation.text = if (useChineseLabel) "空" else "DE"

        if (ChartManager.watchingEmptiness.contains(pillar.branch)) {
            v.deNotation.visibility = View.VISIBLE
        } else {
            v.deNotation.visibility = View.GONE
        }
    }

    /**
     * The previous child views are removed first, so repeated binds replace the interaction text
     * instead of stacking it.
     */
    fun bindInteractions(context: Context, v: PillarViewHolder, pillar: Pillar) {
        pillar.stemListClear()
        pillar.branchListClear()
        v.stemInteraction.removeAllViews()
        v.branchInteraction.removeAllViews()
        val settings = SettingsStore.getInstance(activity)
        val onNatalInteraction: Boolean = settings.getBoolean("on_natal_interaction", false)
        val onCurrentInteraction: Boolean = settings.getBoolean("on_current_interaction", false)
        // The combined mode applies only when both the natal and current settings are on. It takes
        // precedence in the branches below.
        val onNatalCurrentInteraction = onNatalInteraction && onCurrentInteraction
        val fromNatalColor = ColorStateList.valueOf(
            ColorUtils.getThemeColor(
                context,
                R.attr.from_natal_interaction_color
            )
        )
        val fromCurrentColor = ColorStateList.valueOf(
            ColorUtils.getThemeColor(
                context,
                R.attr.from_current_interaction_color
            )
        )
        val fromNatalCurrentColor = ColorStateList.valueOf(
            ColorUtils.getThemeColor(
                context,
                R.attr.from_current_natal_interaction_color
            )
        )
        val summaryStemInteraction = pillar.getSummaryStemInteraction()

        var stemText: CharSequence = ""
        if (summaryStemInteraction.isNotEmpty()) {
            // Only the first summary item's type decides the style of the single 合 glyph.
            val type = summaryStemInteraction[0].type
            val stemSpan = InteractionSpan()
            stemSpan.setSpannable(SpannableString(""))
            stemSpan.setStyle(Typeface.NORMAL)
            // Set type of the interaction
            stemSpan.setType(type)
            // Set initial font color type: 2 natal and current, 1 natal, otherwise current
            stemSpan.setColors(
                if (type == 2)
                    fromNatalCurrentColor
                else if (type == 1)
                    fromNatalColor
                else fromCurrentColor
            )
            stemSpan.attachPillar(pillar)
            // In combined mode the glyph is always shown, in bold for type 2. In natal mode, a
            // type 0 interaction on a palace not starting with "Natal" yields "-". In current
            // mode, only type 1 on a palace not starting with "Current" yields "-". With both
            // settings off, the text stays empty.
            stemText = if (onNatalCurrentInteraction) {
                if (type == 2) {
                    stemSpan.setStyle(Typeface.BOLD)
                }
                stemSpan.wrapSpan("合", true)
            } else if (onNatalInteraction) {
                // On a natal palace a type 2 interaction keeps bold and the combined colour.
                // Elsewhere it is demoted to normal weight in the natal colour.
                if (pillar.palace.startsWith("Natal")) {
                    stemSpan.setStyle(if (type == 2) Typeface.BOLD else stemSpan.getStyle())
                    stemSpan.setColors(if (type == 2) fromNatalCurrentColor else stemSpan.getColors())
                } else {
                    stemSpan.setStyle(if (type == 2) Typeface.NORMAL else stemSpan.getStyle())
                    stemSpan.setColors(if (type == 2) fromNatalColor else stemSpan.getColors())
                }
                stemSpan.wrapSpan("合", type != 0 || pillar.palace.startsWith("Natal"))
            } else if (onCurrentInteraction) {
                if (pillar.palace.startsWith("Natal")) {
                    stemSpan.setStyle(if (type == 2) Typeface.NORMAL else stemSpan.getStyle())
                    stemSpan.setColors(if (type == 2) fromCurrentColor else stemSpan.getColors())
                } else {
                    stemSpan.setStyle(if (type == 2) Typeface.BOLD else stemSpan.getStyle())
                    stemSpan.setColors(if (type == 2) fromNatalCurrentColor else stemSpan.getColors())
                }
                stemSpan.wrapSpan("合", type != 1 || pillar.palace.startsWith("Current"))
            } else {
                ""
            }
        }
        var branchText: CharSequence = ""
        val isShowHarmAndPunish = SettingsStore.getInstance(context)
            .getBoolean("toggle_harm_punish", false)
        val summaryBranchInteraction: List<Pillar.Item> =
            pillar.getSummaryBranchInteraction(
                isShowHarmAndPunish
            )
        // Each span appends its title to the running text branchText, so items appear in list order.
        for (item in summaryBranchInteraction) {
            // Each item starts from a fresh span styled by its own type. setItems passes the whole
            // list so concatSpan can decide on separator spaces.
            val type = item.type
            val span = InteractionSpan()
            span.setSpannable(SpannableString(item.title))
            span.setStyle(Typeface.NORMAL)
            span.setType(type)
            span.setColors(
                if (type == 2) fromNatalCurrentColor
                else if (type == 1) fromNatalColor
                else fromCurrentColor
            )
            span.setItems(summaryBranchInteraction)
            span.attachPillar(pillar)
            // The visibility rules match the stem case. A hidden item returns branchText
            // unchanged, so it simply drops out. For example, in current mode on a natal palace,
            // type 1 items are skipped while types 0 and 2 are appended.
            branchText = when {
                onNatalCurrentInteraction -> {
                    if (type == 2) span.setStyle(
                        Typeface.BOLD
                    )
                    span.concatSpan(branchText, true)
                }

                onNatalInteraction -> {
                    if (pillar.palace.startsWith("Natal")) {
                        span.setStyle(if (type == 2) Typeface.BOLD else span.getStyle())
                        span.setColors(if (type == 2) fromNatalCurrentColor else span.getColors())
                    } else {
                        span.setStyle(if (type == 2) Typeface.NORMAL else span.getStyle())
                        span.setColors(if (type == 2) fromNatalColor else span.getColors())
                    }
                    span.concatSpan(
                        branchText,
                        if (type == 0) pillar.palace.startsWith(
                            "Natal"
                        ) else true
                    )
                }

                onCurrentInteraction -> {
                    if (pillar.palace.startsWith("Natal")) {
                        span.setStyle(if (type == 2) Typeface.NORMAL else span.getStyle())
                        span.setColors(if (type == 2) fromCurrentColor else span.getColors())
                    } else {
                        span.setStyle(if (type == 2) Typeface.BOLD else span.getStyle())
                        span.setColors(if (type == 2) fromNatalCurrentColor else span.getColors())
                    }
                    span.concatSpan(
                        branchText,
                        if (type != 1) true else pillar.palace.startsWith(
                            "Current"
                        )
                    )
                }

                else -> branchText
            }
        }
        v.branchInteraction.setOrientation(LinearLayout.VERTICAL)

        // The dimension in pixels is divided by display density before setTextSize, which reads
        // the value as sp. For example, 24px at density 2.0 gives 12.
        val fontSize = activity.getResources().getDimension(R.dimen.label_font_small_2) / activity.getResources().getDisplayMetrics().density
        // Inflating with a null parent drops the root layout params from the XML. The branch view
        // gets explicit MATCH_PARENT params, but the stem view does not.
        val stemInteractionText = LayoutInflater.from(activity).inflate(R.layout.interaction_view, null) as TextView
        // An empty result is shown as "-". wrapSpan already returns "-" for a hidden stem glyph.
        stemInteractionText.text = if (stemText.toString().isEmpty()) "-" else stemText
        stemInteractionText.setTextColor(ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
        stemInteractionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        stemInteractionText.setTextSize(fontSize)

        val branchInteractionText = LayoutInflater.from(activity).inflate(R.layout.interaction_view, null) as TextView
        branchInteractionText.text = if (branchText.toString().isEmpty()) "-" else branchText
        branchInteractionText.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        branchInteractionText.setTextColor(ColorUtils.getThemeColor(context, R.attr.colorOnPrimary))
        branchInteractionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        branchInteractionText.setGravity(Gravity.CENTER_VERTICAL)
        branchInteractionText.setTextSize(fontSize)

        v.stemInteraction.addView(stemInteractionText)
        v.branchInteraction.addView(branchInteractionText)

        // Both rows follow ChartManager.getShowInteraction rather than a SettingsStore flag.
        val visibility = if (ChartManager.getShowInteraction()) View.VISIBLE else View.GONE
        v.stemInteraction.visibility = visibility
        v.branchInteraction.visibility = visibility
    }

    /**
     * The pillar counts as master when it equals ChartManager's watching pillar. It then shows "M"
     * in the primary colour on an onPrimary background. Any other pillar shows the ten-god name of
     * its stem in its element colour over a transparent background.
     */
    fun bindMasterMark(context: Context, v: PillarViewHolder, pillar: Pillar) {
        val isMaster = ChartManager.getWatchingPillar() == pillar
        val text = if (isMaster) "M" else ChartManager.getTenGodName(pillar.stem)
        v.mainTenGodLabel.text = text

        val textColor = if (isMaster) {
            ColorUtils.getThemeColor(context, R.attr.colorPrimary)
        } else {
            ElementHelper.getElementColorByIndex(context, pillar.stem.element)
        }
        v.mainTenGodLabel.setTextColor(textColor)

        val backgroundColor = if (isMaster) {
            ColorUtils.getThemeColor(context, R.attr.colorOnPrimary)
        } else {
            ColorUtils.getColorCompat(activity.getResources(), R.color.transparent_background)
        }
        v.mainTenGodLabel.setBackgroundColor(backgroundColor)
    }

    /**
     * Holds the Typeface style and ColorStateList that one interaction's text appearance will use.
     * The style starts as 0, and colors, spannable and items start null.
     */
    inner class InteractionSpan {
        private var style = 0
        private var spannable: Spannable? = null
        private var colors: ColorStateList? = null
        private var items: List<Pillar.Item>? = null
        fun getStyle(): Int {
            return style
        }

        fun setStyle(style: Int) {
            this.style = style
        }

        fun getColors(): ColorStateList? {
            return colors
        }

        fun setColors(colors: ColorStateList?) {
            this.colors = colors
        }

        fun setSpannable(spannable: Spannable?) {
            this.spannable = spannable
        }

        fun setItems(items: List<Pillar.Item>?) {
            this.items = items
        }

        fun setType(i: Int) {}
        fun attachPillar(pillar: Pillar?) {}
        /**
         * Only the first character of the stored spannable gets the appearance span, so
         * setSpannable must be given a non-empty title and setItems a list before a wrapped call.
         * A running text of exactly 6 characters gets a newline first. For example, two
         * 2-character titles each followed by a space push the third title onto a new line. When
         * the list has more than one item, a trailing space follows every title, including the
         * last. When not wrapping, the text comes back unchanged.
         */
        fun concatSpan(text: CharSequence, shouldWrap: Boolean): CharSequence {
            spannable!!.setSpan(TextAppearanceSpan(null, style, -1, colors, null), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            var result: CharSequence
            if (shouldWrap) {
                result = if (text.length == 6) TextUtils.concat(text, "\n") else text
                result = TextUtils.concat(result, spannable)
                if (items!!.size > 1) {
                    result = TextUtils.concat(result, " ")
                }
            } else {
                result = TextUtils.concat(text)
            }
            return result
        }

        /**
         * The appearance is applied to the first character of a fresh copy of the given text. When
         * not wrapping, the copy is discarded and "-" is returned.
         */
        fun wrapSpan(text: CharSequence, shouldWrap: Boolean): CharSequence {
            val interactionSpan = SpannableString(text)
            interactionSpan.setSpan(
                TextAppearanceSpan(null, style, -1, colors, null), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return if (shouldWrap) {
                TextUtils.concat(interactionSpan)
            } else {
                "-"
            }
        }
    }

    /**
     * Fills one hidden-stem row. If getHouseStem throws IndexOutOfBoundsException for this
     * position, the row shows dashes in the transparent colour. For example, a branch with only
     * one hidden stem shows dashes in rows 2 and 3.
     */
    private fun applyHouseStem(
        context: Context,
        stemView: TextView,
        tenGodView: TextView,
        pillar: Pillar,
        position: Int
    ) {
        try {
            val houseStem = pillar.branch.getHouseStem(position)
            stemView.text = houseStem.chineseSign
            tenGodView.text = ChartManager.getTenGodName(houseStem)
            val color = ElementHelper.getElementColorByIndex(context, houseStem.element)
            stemView.setTextColor(color)
            tenGodView.setTextColor(color)
        } catch (ignored: IndexOutOfBoundsException) {
            stemView.text = "-"
            tenGodView.text = "-"
            stemView.setTextColor(
                ColorUtils.getColorCompat(
                    activity.getResources(),
                    R.color.transparent_background
                )
            )
            tenGodView.setTextColor(
                ColorUtils.getColorCompat(
                    activity.getResources(),
                    R.color.transparent_background
                )
            )
        }
    }
}
