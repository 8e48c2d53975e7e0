/*
 * A DialogFragment that shows a paged tutorial in a full-screen white window with a fade
 * animation. newInstance stores the title and the JSON asset name in fields. onSaveInstanceState
 * writes them out, and onCreateDialog reads them back before the view exists. onViewCreated parses
 * the asset into Content, copies its guides, and hands each guide to a TutorialFragment through a
 * ViewPager that has a page indicator. With no asset name or no guides, the pager has zero pages.
 */
package fenbenia.com.bazi.view.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator
import com.google.gson.Gson
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Content
import fenbenia.com.bazi.models.TutorialItem

class TutorialDialog : DialogFragment() {

    private var pagerIndicator: IndefinitePagerIndicator? = null

    private var rootView: View? = null

    private var jsonFile: String? = null

    /**
     * Cleared by clearCache when the view is destroyed; while it is null the safe call does
     * nothing.
     */
    private var cache: HashMap<*, *>? = null

    /**
     * Starts empty, so getCount returns 0 until onViewCreated loads guides from the asset.
     */
    private var guides: MutableList<TutorialItem> = emptyList<TutorialItem>().toMutableList()

    /**
     * Used when newInstance was not called and no saved state carries a title.
     */
    private var title: String = "Tutorial"

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Returns the view from super if there is one, otherwise inflates load_tutorial; rootView
     * stores the result from super, which can be null even when an inflated view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = super.onCreateView(inflater, container, savedInstanceState)

        rootView = view

        return view ?:
        inflater.inflate(R.layout.load_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity

        if (activity != null) {
            val jsonFile = this.jsonFile

            if (jsonFile != null) {
                // AssetManager.open throws IOException if the named asset is missing, and nothing
                // here catches it.
                val stream = activity.assets.open(jsonFile)
                val json = ColorUtils.readStream(stream)

                val content = Gson().fromJson(json, Content::class.java)

                // If getGuides returns null, the previous list is kept.
                val guides = content.getGuides()

                if (guides != null) {
                    this@TutorialDialog.guides = guides.toMutableList()
                }
            }

            val viewPager: ViewPager = view.findViewById(R.id.tutorial_pager)
            pagerIndicator = view.findViewById(R.id.pg_indicator)

            pagerIndicator?.attachToViewPager(viewPager)

            // childFragmentManager is used because the pages are nested inside this fragment; the
            // resume-only-current behaviour means only the visible page reaches the resumed state.
            viewPager.adapter = TutorialPagerAdapter(childFragmentManager)

            val header: View = view.findViewById(R.id.topBar)
            val titleView: TextView = header.findViewById(R.id.title)

            titleView.text = title

            header.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreateDialog restores both. It runs before onViewCreated reads jsonFile.
        outState.putString("jsonFile", jsonFile)
        outState.putString("title", title)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An empty placeholder content view that fills the window.
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if (savedInstanceState != null) {
            jsonFile = savedInstanceState.getString("jsonFile")
            // The default argument keeps the current title when the bundle has no title key.
            title = savedInstanceState.getString("title", title)
        }

        val activity = activity

        if (activity != null) {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layout)

            val window = dialog.window

            if (window != null) {

                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setBackgroundDrawable(ColorDrawable(Color.WHITE))

                val windowAttributes = window.attributes

                if (windowAttributes != null) {
                    // Sets the fade animation on the window's current attributes; the block below
                    // copies them, so the animation carries over.
                    windowAttributes.windowAnimations = R.style.FadingAnimation
                }

                // Copies the attributes into a fresh object, forces full width and height, and
                // assigns it back, because assigning window.attributes is what makes the window
                // apply the change.
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(window.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = layoutParams

                return dialog
            }
        }

        // Reached when there is no activity or the dialog has no window, so the default Dialog
        // from super is used instead.
        return super.onCreateDialog(savedInstanceState)
    }

    fun clearCache() {
        cache?.clear()
    }

    inner class TutorialPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Reads guides at call time, so it reflects whatever onViewCreated loaded before the
         * adapter was set.
         */
        override fun getCount(): Int = guides.size

        override fun getItem(position: Int): Fragment {

            val item = guides[position]

            // FragmentPagerAdapter calls this only when it holds no fragment for the position, and
            // each page is built from its guide by TutorialFragment.newInstance.
            return TutorialFragment.newInstance(item)
        }
    }

    companion object Factory {

        /**
         * The values go into plain fields rather than into arguments, so after recreation they
         * survive only through onSaveInstanceState.
         */
        fun newInstance(title: String, jsonFile: String): TutorialDialog {

            val fragment = TutorialDialog()
            fragment.jsonFile = jsonFile
            fragment.title = title
            return fragment
        }
    }
}
