/*
 * Builds an AlertDialog that lists the interactions of one natal-chart pillar, showing either its
 * stem or its branch. The constructor reports the screen, then picks the hour, day, month or year
 * pillar from ChartManager by the pillar string. It builds the dialog unless the stem position is
 * 99. showInteractionDialog fills the header and calls bindInteractionRow once per interaction
 * kind. Each row fills a scrolling strip of InteractionItemView entries through addEntryView,
 * coloured through ElementHelper and colorizeText. Touch handlers on rows and items hide the
 * dialog while pressed, report the row's map or the item's key to mapListener or symbolListener,
 * and show the dialog again on release.
 */
package fenbenia.com.bazi.view.interaction

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

import app.bazi.analytics.ScreenTracker
import app.bazi.calc.ChartManager
import app.bazi.util.ArrayUtil
import app.bazi.util.ElementHelper
import app.bazi.util.SettingsStore

import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Branch
import fenbenia.com.bazi.models.Pillar
import fenbenia.com.bazi.models.Stem

/**
 * The context must be an Activity, because both init and showInteractionDialog cast it. pillarType
 * is compared with "Stem", "Branch" and "HiddenStem". The pillar parameter must be exactly "hour",
 * "day", "month" or "year".
 */
class InteractionDialog(
    private val context: Context,
    chart: ChartManager,
    private val pillarType: String,
    pillar: String
) {
    /**
     * Called with an item's entry key and true while that item is pressed, then false on release
     * or cancel. It defaults to a shared no-op, so it never needs a null check.
     */
    var symbolListener: (String, Boolean) -> Unit = NoOpStringHandler.instance
    /**
     * Called with a whole row's map, with the same true and false pattern as symbolListener. It
     * also defaults to a shared no-op.
     */
    var mapListener: (Map<*, *>, Boolean) -> Unit = NoOpMapHandler.instance
    /**
     * Stays null until showInteractionDialog runs, so the touch handlers reach it only through ?.
     */
    private var dialog: AlertDialog? = null
    private var pillar: Pillar? = null

    init {
        // The cast throws ClassCastException for any Context that is not an Activity.
        ScreenTracker.reportScreen(
            context as Activity,
            context.getString(R.string.a_interaction_screen)
        )
        // Only these four exact strings set this.pillar. Any other value leaves it null, and the
        // !! on the next check then throws.
        pillar.let {
            if (it == "hour") {
                this.pillar = chart.getNatalChart().hourPillar
            }
            if (it == "day") {
                this.pillar = chart.getNatalChart().dayPillar
            }
            if (it == "month") {
                this.pillar = chart.getNatalChart().monthPillar
            }
            if (it == "year") {
                this.pillar = chart.getNatalChart().yearPillar
            }
        }
        // When the stem position is 99, no view is inflated and dialog stays null.
        if (this.pillar!!.stem.position != 99) {
            showInteractionDialog()
        }
    }

    private fun showInteractionDialog() {
        // Inflating with a null parent means the layout gets no parent LayoutParams until the
        // AlertDialog takes it as its view.
        val layout =
            (this.context as Activity).layoutInflater.inflate(R.layout.load_interaction, null)
        val title = layout.findViewById<TextView>(R.id.title)
        val symbol = layout.findViewById<TextView>(R.id.symbol)
        val empty = layout.findViewById<LinearLayout>(R.id.layout_blank)
        val help = layout.findViewById<TextView>(R.id.tv_help)
        val close = layout.findViewById<ImageView>(R.id.close)
        title.text = this.context.getString(R.string.dialog_interaction_title)
        // A Stem pillar binds only the mergeable row. A HiddenStem pillarType matches neither
        // block here, so the symbol text and colour stay as inflated.
        if (this.pillarType == "Stem") {
            this.pillar?.let { pillar ->
                symbol.text = pillar.stem.chineseSign
                symbol.setTextColor(
                    ElementHelper.getElementColorByIndex(
                        this.context,
                        pillar.stem.element
                    )
                )
                if (!pillar.hasNoStemInteractions()) {
                    bindInteractionRow(layout, R.id.interaction_combi, "Mergeable\n五合", "合")
                    // The help text shows when the stem has interactions, and the blank panel
                    // shows otherwise.
                    help.visibility = View.VISIBLE
                    empty.visibility = View.GONE
                } else {
                    help.visibility = View.GONE
                    empty.visibility = View.VISIBLE
                }
            }
        }
        // The title is set for every type, but only Branch fills the symbol with the branch sign
        // and binds the branch rows.
        if (this.pillarType == "Branch") {
            this.pillar?.let { pillar ->
                val branch = pillar.branch
                symbol.text = branch.getChineseSign()
                symbol.setTextColor(
                    ElementHelper.getElementColorByIndex(
                        this.context,
                        branch.element
                    )
                )
                // The blank panel is VISIBLE only when the branch has no interactions. The help
                // text takes the opposite state, GONE.
                empty.visibility = if (pillar.hasNoBranchInteractions()) View.VISIBLE else View.GONE
                help.visibility = if (pillar.hasNoBranchInteractions()) View.GONE else View.VISIBLE
                if (!pillar.hasNoBranchInteractions()) {
                    // Each key string must match a case in bindInteractionRow's when exactly,
                    // including the leading space in the 三会 and 三合 keys. Otherwise that row keeps
                    // an empty map and a null related set.
                    bindInteractionRow(layout, R.id.interaction_meet, "Directional Combination\n 三会", "会")
                    bindInteractionRow(layout, R.id.interaction_three_combi, "Three Harmony Combination\n 三合", "和")
                    // With pillarType Branch, the Mergeable key still goes through the Branch
                    // path, so this row lists only the branches map, which that case never fills.
                    bindInteractionRow(layout, R.id.interaction_combi, "Mergeable\n五合", "合")
                    bindInteractionRow(layout, R.id.interaction_branch_combi, "Six Harmony Combinations\n六合", "合")
                    bindInteractionRow(layout, R.id.interaction_clash, "Clashable\n六冲", "冲")
                    bindInteractionRow(layout, R.id.interaction_harm, "Harmable\n六害", "害")
                    bindInteractionRow(layout, R.id.interaction_break, "Breakable\n六破", "破")
                    bindInteractionRow(layout, R.id.interaction_self_punish, "Self Punishment\n自刑", "刑")
                    bindInteractionRow(layout, R.id.interaction_two_punish, "Impolite Punishment\n无礼刑", "刑")
                    bindInteractionRow(layout, R.id.interaction_tri_punish_ground, "Oppressive Punishment\n持势刑", "刑")
                    bindInteractionRow(layout, R.id.interaction_tri_punish_horse, "Thankless Punishment\n无恩刑", "刑")
                }
            }
        }
        val builder = AlertDialog.Builder(this.context)
        builder.setView(layout)
        builder.setCancelable(true)
        // The dialog is only created here. Its show() calls are in the touch handlers, which run
        // on release.
        this.dialog = builder.create()
        ArrayUtil.setupDialog(this.dialog)
        // The close button dismisses the dialog, and the close view is looked up in the inflated
        // layout.
        close.setOnClickListener {
            dialog?.dismiss()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindInteractionRow(view: View, id: Int, key: String, label: String) {
        val row = view.findViewById<View>(id)
        val relatedSetView = row.findViewById<TextView>(R.id.interaction_related_set)
        val symbolView = row.findViewById<TextView>(R.id.interaction_symbol)
        // For label "合" this shows "Symbol: 合".
        symbolView.text = String.format("Symbol: %s", label)
        row.findViewById<TextView>(R.id.interaction_label).text = key
        // Holds the entry views. The empty TextView added first sits ahead of every entry in the
        // strip.
        val layout = LinearLayout(this.context)
        layout.addView(TextView(this.context))
        LinearLayout(this.context).addView(TextView(this.context))
        // Stays empty for any key that does not assign it, and also for a gated key while
        // toggleHarmPunish is false.
        var branches: MutableMap<*,*> = HashMap<Any, Any>()
        // Reads a stored flag that defaults to false. When it is false, the Breakable, Harmable
        // and all four punishment keys leave branches empty and relatedSet null.
        val toggleHarmPunish = SettingsStore.getInstance(context).getBoolean("toggle_harm_punish", false)
        var relatedSet: CharSequence? = null
        // This is read through !! before the null check below, so this.pillar is non-null for the
        // rest of the method. Stem and HiddenStem rows list these stems whatever the key; only
        // Branch rows use branches.
        var mergeableStems = this.pillar!!.mergeableStems
        val pillar = this.pillar
        if (pillar != null) {
            when (key) {
                "Mergeable\n五合" -> {
                    mergeableStems = pillar.mergeableStems
                    // colorizeText makes each character bold in its own element colour.
                    relatedSet = colorizeText(pillar.relatedMergeStemSet)
                }
                "Breakable\n六破" -> {
                    if (toggleHarmPunish) {
                        branches = pillar.breakableBranches
                        relatedSet = colorizeText(pillar.relatedBreakSet)
                    }
                }
                "Six Harmony Combinations\n六合" -> {
                    branches = pillar.mergeableBranches
                    relatedSet = colorizeText(pillar.relatedMergeBranchSet)
                }
                "Clashable\n六冲" -> {
                    branches = pillar.clashableBranches
                    relatedSet = colorizeText(pillar.relatedClashSet)
                }
                "Harmable\n六害" -> {
                    if (toggleHarmPunish) {
                        branches = pillar.harmableBranches
                        relatedSet = colorizeText(pillar.relatedHarmSet)
                    }
                }
                "Thankless Punishment\n无恩刑" -> {
                    if (toggleHarmPunish) {
                        branches = pillar.triPunishableHorseBranches
                        // All four punishment keys use the same relatedPunishSet and differ only
                        // in which branch map they list.
                        relatedSet = colorizeText(pillar.relatedPunishSet)
                    }
                }
                "Three Harmony Combination\n 三合" -> {
                    branches = pillar.threeMergeBranches
                    relatedSet = colorizeText(pillar.relatedThreeMergeSet)
                }
                "Oppressive Punishment\n持势刑" -> {
                    if (toggleHarmPunish) {
                        branches = pillar.triPunishableGroundBranches
                        relatedSet = colorizeText(pillar.relatedPunishSet)
                    }
                }
                "Self Punishment\n自刑" -> {
                    if (toggleHarmPunish) {
                        branches = pillar.selfPunishableBranches
                        relatedSet = colorizeText(pillar.relatedPunishSet)
                    }
                }
                "Impolite Punishment\n无礼刑" -> {
                    if (toggleHarmPunish) {
                        branches = pillar.twoPunishableBranches
                        relatedSet = colorizeText(pillar.relatedPunishSet)
                    }
                }
                "Directional Combination\n 三会" -> {
                    branches = pillar.threeMeetBranches
                    relatedSet = colorizeText(pillar.relatedThreeMeetSet)
                }
            }
        }
        // TextUtils.concat keeps the spans, so the colours from colorizeText survive the "Related
        // set: " prefix.
        relatedSetView.text = TextUtils.concat("Related set: ", relatedSet)
        // The Stem and HiddenStem rows always list mergeableStems, whatever key was passed in.
        if(pillarType == "Stem" || pillarType == "HiddenStem") {
            for (entry in mergeableStems) {
                (entry.value as Stem).let {
                    addEntryView(
                        ElementHelper.getElementColorByIndex(context, it.element), mergeableStems, entry, layout, row
                    )
                }
            }
            // ACTION_DOWN and ACTION_MOVE hide the dialog and report true to mapListener.
            // Any other action, such as ACTION_UP or ACTION_CANCEL, shows it again and reports
            // false. Returning true consumes every event, so the row never gets a click.
            row.setOnTouchListener { _, event ->
                if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) {
                    dialog?.show()
                    mapListener(mergeableStems, false)
                } else {
                    dialog?.hide()
                    mapListener(mergeableStems, true)
                }
                true
            }
        }
        // Branch rows list the map chosen in the when, casting each value to Branch the same way.
        if (pillarType == "Branch") {
            for (entry in branches) {
                (entry.value as Branch).let {
                    addEntryView(
                        ElementHelper.getElementColorByIndex(
                            context, it.element
                        ), branches, entry, layout, row
                    )
                }
            }
            // Same touch rule as the stem rows, except the listener receives branches instead.
            row.setOnTouchListener{ _, event ->
                if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) {
                    dialog?.show()
                    mapListener(branches, false)
                } else {
                    dialog?.hide()
                    mapListener(branches, true)
                }
                true
            }
        }
        // Every call appends one more scroll view to interaction_list. Binding the same row id
        // twice would therefore show two strips.
        val horizontalScrollView = HorizontalScrollView(this.context)
        horizontalScrollView.addView(layout)
        val linearLayout = row.findViewById<LinearLayout>(R.id.interaction_list)
        linearLayout.addView(horizontalScrollView)
        linearLayout.invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addEntryView(
        color: Int,
        map: Map<*, *>,
        entry: Map.Entry<*, *>,
        linear: LinearLayout,
        view: View
    ) {
        val key = entry.key as String
        // The key needs at least one space, or raw[1] throws. For example, "Natal X" gives the
        // sign "X" and the bottom text "Natal\nX".
        val raw = key.split(" ")
        val sign: String =  raw[1]
        val interactionItemView = InteractionItemView(this.context)
        // The top label is cleared and set GONE, so each item shows only the main and bottom
        // text.
        interactionItemView.setTopText("", 0, View.GONE)
        // The main label shows the map value's toString in the element colour.
        interactionItemView.setMainText(entry.value.toString(), color)
        when {
            // A "Current" prefix is shown as "Daily". Any other prefix leaves the bottom label
            // empty.
            key.startsWith("Natal") -> {
                interactionItemView.setBottomText("Natal\n".plus(sign), color)
            }
            key.startsWith("Current") -> {
                interactionItemView.setBottomText("Daily\n".plus(sign), color)
            }
        }
        linear.addView(interactionItemView)
        // Returning true consumes the event, so the item's touches never reach the row's handler.
        // Pressing an item reports its key rather than the row map.
        interactionItemView.setOnTouchListener { _, event ->
            if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) {
                dialog?.show()
                symbolListener(key, false)
            } else {
                dialog?.hide()
                symbolListener(key, true)
            }
            true
        }
        // This runs once per entry added, so a row whose map has no entries never reaches this
        // line.
        view.visibility = if (map.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Gives each character its own bold span in its element colour. For "AB" this adds spans [0,1)
     * and [1,2), and an empty string yields no spans. Size -1 keeps the inherited text size.
     */
    private fun colorizeText(str: String): Spannable {
        // One colour is looked up per character, so colors.size equals str.length, and the second
        // loop indexes spans by that position.
        val colors = ArrayList<Int>()
        var i = 0
        while (i < str.length) {
            colors.add(
                Integer.valueOf(
                    ElementHelper.getElementColor(
                        this.context,
                        str.get(i)
                    )
                )
            )
            i++
        }
        val spannableString = SpannableString(str)
        i = 0
        for (color in colors) {
            spannableString.setSpan(
                TextAppearanceSpan(
                    null,
                    Typeface.BOLD,
                    -1,
                    ColorStateList.valueOf(color),
                    null
                ),
                i,
                i + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            i++
        }
        return spannableString
    }

    /**
     * A vertical item 60 dp wide, with a small top label, a large bold main label and a small
     * bottom label.
     */
    inner class InteractionItemView(context: Context) : LinearLayout(context) {

        var bottomLabel: TextView? = null
        var mainLabel: TextView? = null
        var topLabel: TextView? = null
        /**
         * The three labels are assigned here before any setter can run, so the setters' !! never
         * meet null.
         */
        init {
            // Each item is 60 dp wide and WRAP_CONTENT high, with layout direction RTL.
            layoutParams = LayoutParams(ArrayUtil.dpToPx(context, 60), LayoutParams.WRAP_CONTENT).also { it.setLayoutDirection(View.LAYOUT_DIRECTION_RTL) }
            // Vertical, so the labels stack in the order they are added below: top, main,
            // bottom.
            orientation = VERTICAL
            gravity = 4
            mainLabel = TextView(context).also {
                // The main label uses 22 sp against the labels' 12 sp, which makes the sign
                // dominate each item.
                it.textSize = 22.0f
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
                it.setPadding(0, 0, 0, 5)
            }
            topLabel = TextView(context).also {
                it.textSize = 12.0f
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
                it.setPadding(0, 5, 0, 5)
            }
            bottomLabel = TextView(context).also {
                it.textSize = 12.0f
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
                it.setPadding(0, 0, 0, 10)
            }
            // The labels are added as top, main, bottom, so each item reads top to bottom in that
            // order.
            addView(topLabel)
            addView(mainLabel)
            addView(bottomLabel)
        }

        /**
         * Sets only the text and colour, leaving the label visible. addEntryView skips this call
         * for keys without a Natal or Current prefix.
         */
        fun setBottomText(text: String, color: Int) {
            bottomLabel!!.setText(text)
            bottomLabel!!.setTextColor(color)
        }

        /**
         * This is the only setter that also takes a visibility, and addEntryView passes GONE to
         * it.
         */
        fun setTopText(text: String, color: Int, visibility: Int) {
            topLabel!!.setText(text)
            topLabel!!.setTextColor(color)
            topLabel!!.setVisibility(visibility)
        }

        /**
         * Forces bold on every call, so the main text is bold whatever typeface the label had
         * before.
         */
        fun setMainText(text: String, color: Int) {
            mainLabel!!.setText(text)
            mainLabel!!.setTypeface(Typeface.DEFAULT_BOLD)
            mainLabel!!.setTextColor(color)
        }
    }

    /**
     * This is the shared default for mapListener, and it ignores both arguments.
     */
    private class NoOpMapHandler : (Map<*, *>, Boolean) -> Unit {
        companion object {
            val instance = NoOpMapHandler()
        }

        override fun invoke(map: Map<*, *>, isEntering: Boolean) = Unit
    }

    /**
     * This is the shared default for symbolListener, and it ignores both arguments.
     */
    private class NoOpStringHandler : (String, Boolean) -> Unit {
        companion object {
            val instance = NoOpStringHandler()
        }

        override fun invoke(symbol: String, isEntering: Boolean) = Unit
    }

    companion object

}
