/*
 * Shows how strong each element and each element-polarity stem is in the current period compared
 * with the natal chart, as two single-column lists of paired progress bars. Data flows from
 * ChartManager score arrays into a StrengthAdapter, which turns each array into StrengthItem rows,
 * sorts the natal rows and puts the current rows in the same element order. Each adapter is given
 * a binder lambda from bindViews that fills labels, colours, bars and a change ratio text for one
 * natal/current pair. bindViews runs in onViewCreated and again in every onResume, so both lists
 * are rebuilt from ChartManager each time the fragment resumes.
 */
package fenbenia.com.bazi.view.strength

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bazi.calc.ChartManager
import app.bazi.calc.TenGodResolver
import app.bazi.util.ColorUtils
import app.bazi.util.ElementHelper
import fenbenia.com.bazi.R
import java.text.DecimalFormat
import java.util.Locale

class StrengthFragment : Fragment() {
    /**
     * Assigned in bindViews, so reading either before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rvCurrentElements: RecyclerView
    lateinit var rvCurrentTenGods: RecyclerView
    /**
     * Never assigned in this class; clearViewCache does nothing while it stays null.
     */
    private var viewCache: HashMap<*, *>? = null

    /**
     * Looks up every child view once when the row is created, so binding only sets values.
     */
    class StrengthViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val natalBar: ProgressBar = itemView.findViewById(R.id.pb_natal)
        val currentBar: ProgressBar = itemView.findViewById(R.id.pb_current)
        val labelView: TextView = itemView.findViewById(R.id.label)
        val elementView: TextView = itemView.findViewById(R.id.elementLabel)
        val percentView: TextView = itemView.findViewById(R.id.percent_label)
    }

    /**
     * Rows pair the natal and current item at the same position; the row count comes from the
     * natal data, so both arrays need the same element ids for the rows to line up.
     */
    class StrengthAdapter(
            private val activity: FragmentActivity,
            currentDatas: SparseArray<Float>,
            natalDatas: SparseArray<Float>
    ): RecyclerView.Adapter<StrengthViewHolder>() {
        private var currentItems: MutableList<StrengthItem> = mutableListOf()
        private val natalItems: MutableList<StrengthItem> = mutableListOf()
        /**
         * Starts as NoOpBinder, so rows stay blank until setItemBinder is called.
         */
        private var itemBinder: (StrengthItem, StrengthItem, StrengthViewHolder, Int) -> Unit = NoOpBinder

        // Orders items by the rank their element id has in the given map
        class RankComparator<T>(val map: Map<Int, Int>) : Comparator<T> {
            /**
             * An element id missing from the map gives a null rank, and compareValues puts nulls
             * before any ranked item.
             */
            override fun compare(o1: T, o2: T): Int {
                return compareValues(map[(o1 as StrengthItem).elementId], map[(o2 as StrengthItem).elementId])
            }
        }

        /**
         * Reads keys 0 until size() with SparseArray.get(key), so the index i is used as the
         * element id and the arrays are expected to be keyed 0..n-1.
         */
        init {
            (0 until natalDatas.size()).forEach { i ->
                val value = natalDatas.get(i)
                natalItems.add(StrengthItem(i, value))
            }
            // Sorts by StrengthItem's own natural ordering; the current list is not sorted this
            // way but copies the result below.
            natalItems.sort()

            (0 until currentDatas.size()).forEach { i ->
                val value = currentDatas.get(i)
                currentItems.add(StrengthItem(i, value))
            }

            // Current items follow the order of the sorted natal items
            val elementIdToRankMap: MutableMap<Int, Int> = mutableMapOf()
            // Rank is the natal position: if sorted natal ids are [3, 0, 1], the map is {3:0, 0:1,
            // 1:2}, and the current items end up ordered 3, 0, 1.
            natalItems.forEachIndexed { index, item ->
                elementIdToRankMap[item.elementId] = index
            }
            // sortedWith returns a new list, which is why currentItems is a var rather than sorted
            // in place.
            currentItems = currentItems.sortedWith(RankComparator(elementIdToRankMap)).toMutableList()
        }

        /**
         * Natal size decides the row count; onBindViewHolder then indexes currentItems with the
         * same index.
         */
        override fun getItemCount(): Int = this.natalItems.size

        /**
         * Replaces the binder; later binds use the new lambda, but rows already on screen keep
         * their old content until rebound.
         */
        fun setItemBinder(func: (StrengthItem, StrengthItem, StrengthFragment.StrengthViewHolder, index: Int) -> Unit) {
            this.itemBinder = func
        }

        /**
         * Picks the pair by shared position, which only matches by element because of the rank
         * sort done in init.
         */
        override fun onBindViewHolder(holder: StrengthViewHolder, index: Int) {
            val currentItem = this.currentItems[index]
            val natalItem = this.natalItems[index]
            itemBinder.invoke(currentItem, natalItem, holder, index)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StrengthViewHolder {
            // attachToRoot is false because RecyclerView adds the row itself.
            val layoutView: View = LayoutInflater.from(this.activity).inflate(R.layout.i_percent_bar, parent, false)
            return StrengthViewHolder(layoutView)
        }

        /**
         * Singleton default binder that ignores all arguments.
         */
        private object NoOpBinder: (StrengthItem, StrengthItem, StrengthViewHolder, Int) -> Unit {
            override fun invoke(currentItem: StrengthItem, natalItem: StrengthItem, viewHolder: StrengthViewHolder, index: Int) {}
        }
    }

    private fun setupAdapter(
            view: RecyclerView,
            currentDatas: SparseArray<Float>,
            natalDatas: SparseArray<Float>,
            func: (StrengthItem, StrengthItem, StrengthFragment.StrengthViewHolder, index: Int) -> Unit
    ) {
        // Returns without setting an adapter when the fragment is not attached to an activity.
        val activity = activity ?: return

        val adapter = StrengthAdapter(activity, currentDatas, natalDatas)
        adapter.setItemBinder(func)
        view.adapter = adapter
        // One span in a vertical grid gives a plain single-column list.
        view.layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews(view: View) {
        // Does nothing at all when detached, leaving the lateinit lists unassigned.
        if (activity != null) {
            // Current elements
            this.rvCurrentElements = view.findViewById<CardView>(R.id.l_current_element).findViewById(R.id.list)
            view.findViewById<CardView>(R.id.l_current_element).let { card ->
                card.findViewById<TextView>(R.id.title).let {
                    // Uppercases with the device locale, so the result follows local case rules.
                    it.text = card.context.getString(R.string.strength_current_element).toUpperCase(Locale.getDefault())
                }
                card.findViewById<TextView>(R.id.tv_help).let {
                    it.text = it.context.getString(R.string.strength_help_text)
                    // The same help text is shown on both cards.
                    it.visibility = View.VISIBLE
                }
            }
            // Current scores and natal strengths feed one adapter; the lambda runs for every bound
            // row.
            setupAdapter(this.rvCurrentElements, ChartManager.getStrengthScores(), ChartManager.getNatalStrengths()) { current, natal, holder, _ ->
                val watching = ChartManager.getWatchingPillar()?.stem
                // The non-null assertion throws if ChartManager has no watching pillar when a row
                // binds.
                val tenGodResolver = TenGodResolver(watching!!)
                val tenGodName = tenGodResolver.getTenGodName(current.elementId)
                holder.labelView.text = tenGodName
                context?.let { ctx ->
                    holder.labelView.setTextColor(ColorUtils.getThemeColor(ctx, R.attr.colorOnPrimary))

                    val elColor = ElementHelper.getElementColorByIndex(ctx, current.elementId)
                    val bgColor = ColorUtils.adjustBrightness(elColor).let {
                        ColorUtils.adjustSaturation(it)
                    }
                    holder.elementView.setBackgroundColor(bgColor)
                    holder.elementView.setTextColor(ColorUtils.getThemeColor(ctx, R.attr.colorPrimary))

                    holder.elementView.text = "${ElementHelper.getElementNameEn(current.elementId)} ${ElementHelper.getElementName(current.elementId)}"
                    // Progress takes the truncated integer, so 42.9 shows as 42.
                    holder.currentBar.progress = current.value.toInt()
                    holder.natalBar.progress = natal.value.toInt()
                    ColorUtils.tintProgressBar(holder.currentBar, ColorUtils.getThemeColor(ctx, R.attr.current_strength_bar))
                    ColorUtils.tintProgressBar(holder.natalBar, ColorUtils.getThemeColor(ctx, R.attr.natal_strength_bar))
                }

                // Two decimals with grouping, for example 1234.5 formats as 1,234.50.
                val decimalFormat = DecimalFormat("###,###,##0.00")
                val natalValue = natal.value.toInt()
                // The zero test uses the truncated value, so a natal 0.6 counts as zero; with
                // current 3.2 it shows the new element string, while natal 0.3 and current 0.8
                // both truncate to 0 and show "-".
                if (natalValue == 0) {
                    val currentValue = current.value.toInt()
                    if (currentValue != 0) {
                        holder.percentView.text = getString(R.string.strength_new_element)
                    } else {
                        holder.percentView.text = "-"
                    }
                } else if (current.value > natal.value) {
                    // Natal 12 and current 30 give 30 / 12 = 2.5, shown as "Up by 2.50 times."
                    val multiplier = decimalFormat.format(current.value / natal.value)
                    holder.percentView.text = "Up by $multiplier times."
                } else if (current.value == natal.value) {
                    holder.percentView.text = "No changed."
                } else {
                    // The ratio is inverted so it stays at least 1: natal 20 and current 8 give
                    // "Down by 2.50 times."
                    val multiplier = decimalFormat.format(natal.value / current.value)
                    holder.percentView.text = "Down by $multiplier times."
                }
            }

            // Current TenGods
            this.rvCurrentTenGods = view.findViewById<CardView>(R.id.l_current_tengods).findViewById<RecyclerView>(R.id.list)
            view.findViewById<CardView>(R.id.l_current_tengods).let { card ->
                card.findViewById<TextView>(R.id.title).let {
                    it.text = card.context.getString(R.string.strength_current_ten_god).toUpperCase(Locale.getDefault())
                }
                card.findViewById<TextView>(R.id.tv_help).let {
                    it.text = it.context.getString(R.string.strength_help_text)
                    it.visibility = View.VISIBLE
                }
            }
            // Same layout as the element list, but fed with element-polarity strengths, whose ids
            // are turned into stems.
            setupAdapter(this.rvCurrentTenGods,
                    ChartManager.getElementPolarityStrengths(),
                    ChartManager.getNatalElementPolarityStrengths()) { current, natal, holder, _ ->
                val stem = ElementHelper.createStem(current.elementId)
                val watching = ChartManager.getWatchingPillar()?.stem
                val tenGodResolver = TenGodResolver(watching!!)
                val tenGod = tenGodResolver.getTenGod(stem)
                val watchingForName = ChartManager.getWatchingPillar()?.stem
                val tenGodName = TenGodResolver(watchingForName!!).getTenGodNameOf(stem)
                // Combines the resolver's name for the stem with the ten god's own name and
                // Chinese name.
                holder.labelView.text = "$tenGodName (${tenGod.name} ${tenGod.chineseName})"

                context?.let { ctx ->
                    holder.labelView.setTextColor(ColorUtils.getThemeColor(ctx, R.attr.colorOnPrimary))
                    val elColor = ElementHelper.getElementColorByIndex(ctx, stem.element)
                    val bgColor = ColorUtils.adjustBrightness(elColor).let {
                        ColorUtils.adjustSaturation(it)
                    }

                    holder.elementView.setBackgroundColor(bgColor)
                    holder.elementView.setTextColor(ColorUtils.getThemeColor(ctx, R.attr.colorPrimary))
                    holder.elementView.text = "${ElementHelper.getElementNameEn(stem.element)} ${ElementHelper.getElementName(stem.element)}"
                    holder.currentBar.progress = current.value.toInt()
                    holder.natalBar.progress = natal.value.toInt()
                    ColorUtils.tintProgressBar(holder.currentBar, ColorUtils.getThemeColor(ctx, R.attr.current_strength_bar))
                    ColorUtils.tintProgressBar(holder.natalBar, ColorUtils.getThemeColor(ctx, R.attr.natal_strength_bar))
                }

                // One decimal here, so a 2.5 ratio shows as "Up by 2.5 times." in this list.
                val decimalFormat = DecimalFormat("###,###,##0.0")
                val natalValue = natal.value.toInt()

                // Same zero, up, equal and down cases as the element list.
                if (natalValue == 0) {
                    val currentValue = current.value.toInt()
                    if (currentValue != 0) {
                        holder.percentView.text = getString(R.string.strength_new_element)
                    } else {
                        holder.percentView.text = "-"
                    }
                } else if (current.value > natal.value) {
                    val multiplier = decimalFormat.format(current.value / natal.value)
                    holder.percentView.text = "Up by $multiplier times."
                } else if (current.value == natal.value) {
                    holder.percentView.text = "No changed."
                } else {
                    val multiplier = decimalFormat.format(natal.value / current.value)
                    holder.percentView.text = "Down by $multiplier times."
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on resume replaces both adapters, picking up any change in ChartManager data
        // since the last bind.
        view?.let { this.bindViews(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(fenbenia.com.bazi.R.layout.fragment_strength, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // First bind; onResume then binds again with the same view.
        this.bindViews(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is torn down so the cache does not outlive it.
        clearViewCache()
    }

    /**
     * Public so callers can clear it outside onDestroyView; safe to call when the cache is null.
     */
    fun clearViewCache() {
        this.viewCache?.clear()
    }
}
