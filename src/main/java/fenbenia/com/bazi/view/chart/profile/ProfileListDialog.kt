/*
 * Shows a full-screen, searchable grid of saved persons. Its layout toggles between two columns
 * and one. It can also open InsertDataDialog to add an entry. The adapter holds the list; this
 * class reacts to its callbacks to swap the empty placeholder and help text, and to close itself
 * on item click or selection. Search text is passed to the adapter's filter on every change.
 */
package fenbenia.com.bazi.view.chart.profile

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bazi.analytics.ScreenTracker
import app.bazi.calc.ChartManager
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity

class ProfileListDialog(private val activity: MainActivity, private val chartManager: ChartManager) : SearchView.OnQueryTextListener {

    private val adapter: PersonListAdapter
    private val recyclerView: RecyclerView
    private val blankLayout: LinearLayout
    private val helpText: TextView
    /**
     * Toggles between 2 and 1. It drives both the grid's column count and the choice of toggle
     * icon.
     */
    private var spanCount = 2

    init {
        ScreenTracker.reportScreen(activity, activity.getString(R.string.a_load_data_screen))
        val layout = activity.layoutInflater.inflate(R.layout.load_data, null)
        blankLayout = layout.findViewById(R.id.layout_blank)
        helpText = layout.findViewById(R.id.tv_help)
        recyclerView = layout.findViewById(R.id.bazidata)
        adapter = PersonListAdapter(activity)
        recyclerView.layoutManager = GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        val addNew = layout.findViewById<ImageView>(R.id.addNewButton)
        addNew.setOnClickListener {
            // Each click creates a new insert dialog that shares this adapter, so a save replaces
            // its list. The callback then refreshes the empty state and reloads the adapter.
            val insertDataDialog = InsertDataDialog(activity, chartManager, adapter)
            insertDataDialog.saveCallback = {
                updateEmptyState()
                adapter.reload()
            }
        }

        val builder = AlertDialog.Builder(adapter.activity)
        builder.setView(layout)
        builder.setCancelable(true)
        val dialog = builder.create()
        ColorUtils.setupFullScreenDialog(dialog)

        // Both an item click and a person selection close the listing.
        adapter.onItemClick = { dialog.dismiss() }
        adapter.setOnDataChanged { updateEmptyState() }
        adapter.setOnPersonSelected { dialog.dismiss() }

        val title: TextView = layout.findViewById(R.id.title)
        title.setText(R.string.profile_listing_title)
        val header: ConstraintLayout = layout.findViewById(R.id.header)
        val close = header.findViewById<ImageView>(R.id.close)
        close.setOnClickListener { dialog.dismiss() }
        val listingToggle = header.findViewById<ImageView>(R.id.listing_toggle)
        listingToggle.visibility = View.VISIBLE
        listingToggle.setOnClickListener {
            // The icon is chosen from the old span count before it flips: going from 1 column to 2
            // shows ic_list, and going from 2 to 1 shows ic_list_spanned.
            listingToggle.setImageDrawable(ColorUtils.getDrawableCompat(
                    adapter.activity.resources, if (spanCount == 1) R.drawable.ic_list
            else R.drawable.ic_list_spanned))
            spanCount = if (spanCount == 1) 2 else 1
            // The column count is changed by installing a new GridLayoutManager, not by editing
            // the existing one.
            recyclerView.layoutManager = GridLayoutManager(adapter.activity, spanCount, RecyclerView.VERTICAL, false)
        }

        val searchView: SearchView = layout.findViewById(R.id.sv)
        searchView.setOnQueryTextListener(this)

        // Sets the initial placeholder state from the list the adapter holds at construction.
        updateEmptyState()
    }

    /**
     * Exactly one of the blank placeholder and the help text is visible: the placeholder when the
     * list is empty, the help text otherwise.
     */
    private fun updateEmptyState() {
        if (adapter.persons.isEmpty()) {
            blankLayout.visibility = View.VISIBLE
            helpText.visibility = View.GONE
        } else {
            blankLayout.visibility = View.GONE
            helpText.visibility = View.VISIBLE
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit handling to SearchView; filtering has already happened as
        // the text changed.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // If the adapter has no filter, nothing happens. A null query is passed through unchanged.
        adapter.filter?.filter(newText)
        return true
    }
}
