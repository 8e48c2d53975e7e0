/*
 * Collects the views of one pillar layout so other code can fill them in without searching again.
 * The constructor first finds the pillar root. It then finds the stem, branch and hidden-stem
 * containers inside it, and then each text view and interaction row inside its own container.
 * Selector backgrounds are set on the stem and branch, or on the whole pillar, only if asked for.
 * All lookups happen once, in the constructor.
 */
package fenbenia.com.bazi.view.pillar

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R

/**
 * Has no methods. Every field is set once in the constructor, so a holder keeps pointing at the
 * views of the pillar it was built for.
 */
class PillarViewHolder {
    val pillarView: View
    val stemRL: View
    val branchRL: View
    /**
     * The hidden-stem container and its three slot containers are private and only narrow the
     * lookups below. Slot N holds hiddenStemN and hiddenStemNTenGod.
     */
    private val hiddenStemRL: View
    private val hiddenStemC1: View
    private val hiddenStemC2: View
    private val hiddenStemC3: View
    val mainLabel: TextView
    val secondLabel: TextView
    val stemMain: TextView
    val stemNotation: TextView
    val stemLongevityLabel: TextView
    val stemInteraction: LinearLayout
    val branchMain: TextView
    val branchNotation: TextView
    val deNotation: TextView
    val branchInteraction: LinearLayout
    val hiddenStem1: TextView
    val hiddenStem2: TextView
    val hiddenStem3: TextView
    val mainTenGodLabel: TextView
    val hiddenStem1TenGod: TextView
    val hiddenStem2TenGod: TextView
    val hiddenStem3TenGod: TextView
    val longevityLabel: TextView
    val synastryLabel: TextView
    private val context: Context?

    constructor(context: Context?, view: View, pillarViewId: Int) : this(context, view, -1, pillarViewId, false, false) {}

    /**
     * A parentViewId of -1 means the pillar is searched for directly under view. Any other value
     * first finds that parent and searches only inside it, so the same pillarViewId can be told
     * apart under different parents. Both tint flags take effect only when context is non-null.
     */
    constructor(context: Context?, view: View, parentViewId: Int, pillarViewId: Int, tintStemAndBranch: Boolean = false, tintPillar: Boolean = false) {
        this.context = context
        pillarView = if (parentViewId == -1) {
            view.findViewById(pillarViewId)
        } else {
            view.findViewById<View>(parentViewId).findViewById(pillarViewId)
        }
        stemRL = pillarView.findViewById(R.id.stem)
        // Each tinted view gets the result of its own getSelectorDrawable call, not one shared
        // object.
        if (tintStemAndBranch && context != null) {
            stemRL.background = ColorUtils.getSelectorDrawable(context)
        }
        branchRL = pillarView.findViewById(R.id.branch)
        if (tintStemAndBranch && context != null) {
            branchRL.background = ColorUtils.getSelectorDrawable(context)
        }
        if (tintPillar && context != null) {
            pillarView.background = ColorUtils.getSelectorDrawable(context)
        }
        hiddenStemRL = pillarView.findViewById(R.id.hiddenStem)
        hiddenStemC1 = hiddenStemRL.findViewById(R.id.hiddenStemC1)
        hiddenStemC2 = hiddenStemRL.findViewById(R.id.hiddenStemC2)
        hiddenStemC3 = hiddenStemRL.findViewById(R.id.hiddenStemC3)
        mainLabel = pillarView.findViewById(R.id.mainLabel)
        secondLabel = pillarView.findViewById(R.id.secondLabel)
        // Hidden from the start, so callers that use the second label must make it visible
        // themselves.
        secondLabel.setVisibility(View.GONE)
        // Stem fields are looked up in the stem container and branch fields in the branch
        // container, so each id must sit inside that container. mainTenGodLabel is also read from
        // the stem container, while longevityLabel and synastryLabel come from the pillar root.
        stemMain = stemRL.findViewById(R.id.stemMain)
        stemNotation = stemRL.findViewById(R.id.stemNotation)
        stemLongevityLabel = stemRL.findViewById(R.id.stemLongevityLabel)
        stemInteraction = stemRL.findViewById(R.id.stem_interaction)
        branchMain = branchRL.findViewById(R.id.branchMain)
        branchNotation = branchRL.findViewById(R.id.branchNotation)
        deNotation = branchRL.findViewById(R.id.deNotation)
        branchInteraction = branchRL.findViewById(R.id.branch_interaction)
        hiddenStem1 = hiddenStemC1.findViewById(R.id.hiddenStem1)
        hiddenStem2 = hiddenStemC2.findViewById(R.id.hiddenStem2)
        hiddenStem3 = hiddenStemC3.findViewById(R.id.hiddenStem3)
        mainTenGodLabel = stemRL.findViewById(R.id.mainTenGodLabel)
        hiddenStem1TenGod = hiddenStemC1.findViewById(R.id.hiddenStem1TenGod)
        hiddenStem2TenGod = hiddenStemC2.findViewById(R.id.hiddenStem2TenGod)
        hiddenStem3TenGod = hiddenStemC3.findViewById(R.id.hiddenStem3TenGod)
        longevityLabel = pillarView.findViewById(R.id.longevityLabel)
        synastryLabel = pillarView.findViewById(R.id.synastryLabel)
    }
}
