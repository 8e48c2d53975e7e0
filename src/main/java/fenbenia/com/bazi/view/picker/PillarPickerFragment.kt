/*
 * Base fragment for the pillar pickers. It inflates the shared layout, links to the hosting
 * MainActivity, pushes the current chart date to it, and sets up the header card and a single-row
 * horizontal RecyclerView. Subclasses call super.onViewCreated first, so rv and act are set before
 * they attach their adapters. Each subclass turns on an interaction flag that onDestroyView saves.
 */
package fenbenia.com.bazi.view.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bazi.calc.ChartManager
import app.bazi.calc.InteractionPrefs
import app.bazi.util.ArrayUtil
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity

open class PillarPickerFragment : Fragment() {
    /**
     * Null until onViewCreated finds the list view; subclasses read it, but only this class
     * assigns it.
     */
    var rv: RecyclerView? = null
        private set
    var act: MainActivity? = null
        private set

    override fun onDestroyView() {
        super.onDestroyView()
        val ip = InteractionPrefs.getInstance(activity)
        ip.saveFlags()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tf_pillar_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null activity of another type throws ClassCastException here. A null activity
        // leaves act null and skips the date push.
        act = activity as MainActivity?
        act?.onDateChanged(ChartManager.currentDate)

        val card = view.findViewById<ConstraintLayout>(R.id.card_menu_view)
        if (card != null) {
            val nav = card.findViewById<LinearLayout>(R.id.card_navi_options)
            nav.setVisibility(View.GONE)

            val title = card.findViewById<TextView>(R.id.title2)
            title.setText(ArrayUtil.formatDate(ChartManager.currentDate.time))

            val btn = card.findViewById<ImageView>(R.id.closeBox)
            btn.setVisibility(View.VISIBLE)
            // Closing pops the manager that holds the chart fragment and the pickers.
            btn.setOnClickListener { act?.chartFragment?.fragmentManager?.popBackStack() }
        }

        rv = view.findViewById(R.id.list)
        // One span with horizontal orientation lays every pillar out in a single scrolling row.
        rv?.setLayoutManager(GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false))
    }

    /**
     * True while this picker is shown.
     */
    fun isDetailShown(): Boolean = isVisible
}
