/*
 * Hosts the main screen's five-page ViewPager with a TabLayout and a floating button that opens
 * the profile list. Pages 1 to 3 are the fragment instances that MainActivity built and keeps; the
 * adapter creates the others. mainActivity is taken in onViewCreated before the adapter is
 * attached, and getItem falls back to SingleTextFragment while it is null. The selected page is
 * saved in ScrollPositions and reported to ScreenTracker, and on idle that saved page decides
 * whether the button shows.
 */
package fenbenia.com.bazi.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.bazi.analytics.ScreenTracker
import app.bazi.calc.ChartManager
import app.bazi.util.ColorUtils
import app.bazi.util.InputMethodHelper
import app.bazi.util.popBackStack
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.chart.GuidanceFragment
import fenbenia.com.bazi.view.chart.profile.ProfileListDialog
import fenbenia.com.bazi.view.pillar.ScrollPositions
import fenbenia.com.bazi.view.settings.PreferenceFragment
import fenbenia.com.bazi.view.template.SingleTextFragment

class PagerFragment : Fragment()
{
    private var mainActivity: MainActivity? = null
    var tabLayout: TabLayout? = null
        private set
    private lateinit var pager:ViewPager
    lateinit var fab:FloatingActionButton

    companion object
    {
        fun newInstance(): PagerFragment = PagerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        mainActivity= activity as MainActivity
        fab = view.findViewById(R.id.menuButton)
        fab.setBackgroundColor(ColorUtils.getColorCompat(resources, R.color.colorAccent))
        fab.setOnClickListener{
            // Builds a ProfileListDialog from the activity and ChartManager, then pops the
            // activity's back stack.
            ProfileListDialog(mainActivity!!, ChartManager)
            popBackStack(mainActivity!!.supportFragmentManager)
        }

        pager = view.findViewById(R.id.vp_main)
        pager.adapter = PagerAdapter(childFragmentManager)
        // With 5 pages a page has at most 4 neighbours, so a limit of 6 keeps every page alive
        // once it is made; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still resumes only the visible
        // one.
        pager.offscreenPageLimit = 6
        // Restores the last page from ScrollPositions.currentPage, which is updated on every page
        // selection below.
        pager.setCurrentItem(ScrollPositions.getInstance().currentPage)

        tabLayout = view.findViewById(R.id.tb)
        tabLayout?.setTabTextColors(ColorUtils.getThemeColor(requireContext(), R.attr.colorOnSecondary),
            ColorUtils.getThemeColor(requireContext(), R.attr.colorOnPrimary)
        )
        // setupWithViewPager builds the tabs from the adapter's titles, so it has to come after
        // the adapter is set.
        tabLayout?.setupWithViewPager(pager)
        // Tints the icon of the newly selected tab with colorOnPrimary and the icon of the tab
        // being left with colorOnSecondary. It returns early for tabs without an icon, which here
        // is every tab but 0.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val context = context?: return
                val drawable = tab.icon?: return

                val tintColor = ColorUtils.getThemeColor(context, R.attr.colorOnSecondary)
                drawable.setColorFilter(PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN))
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val context = context?: return
                val drawable = tab.icon?: return
                val tintColor = ColorUtils.getThemeColor(context, R.attr.colorOnPrimary)
                drawable.setColorFilter(PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN))


            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })


        // Tab 0 shows only the settings icon with an empty title, tinted with the same
        // colorOnSecondary as the tab text.
        tabLayout?.getTabAt(0)?.let{ tab->
            tab.setIcon(R.drawable.ic_settings)
            tab.setText("")

            val drawable: Drawable? = tab.icon
            drawable?.let {

                val tintColor = ColorUtils.getThemeColor(requireContext(), R.attr.colorOnSecondary)
                // 创建一个 ColorFilter
                val colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)

                // 应用 ColorFilter
                drawable.setColorFilter(colorFilter)
            }


        }

        // This listener is added after setCurrentItem, so restoring the saved page neither reports
        // it nor saves it again.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            // Scroll state: dragging when a drag starts, idle once the pager has settled
            public override fun onPageScrollStateChanged(state: Int)
            {
                // Hides the keyboard as soon as a swipe begins.
                if(state==ViewPager.SCROLL_STATE_DRAGGING) {
                    InputMethodHelper.hideKeyboard(requireView())
                }

                // onPageSelected has already updated currentPage, so this checks where the swipe
                // ended. On page 0 the button is hidden, and if the current-chart fragment shows
                // its detail, the chart fragment's manager pops its back stack. Any other page
                // shows the button.
                if(state==ViewPager.SCROLL_STATE_IDLE){
                    if(ScrollPositions.getInstance().currentPage==0){
                        fab.hide()
                        mainActivity!!.calendarFragment!!.takeIf{ it.hasDetailShown() }?.also{
                            mainActivity!!.chartFragment!!.fragmentManager?.popBackStack()
                        }
                    } else
                        fab.show()
                }
            }
            public override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Reports the page title, such as "Strength" for position 2, then saves the position
            // for the restore in onViewCreated and the idle check above.
            public override fun onPageSelected(position: Int)
            {
                (pager.adapter as PagerAdapter).getPageTitle(position).toString().let{
                    ScreenTracker.reportScreen(mainActivity, it)
                }
                ScrollPositions.getInstance().currentPage = position
            }
        })
    }

    inner class PagerAdapter(f:FragmentManager):FragmentPagerAdapter(f, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
    {
        private var currentFragment: Fragment? = null

        public override fun getCount(): Int = 5

        /**
         * The titles feed the tabs and the screen reports; getCount is 5, so the "--" branch is
         * never reached through the pager.
         */
        public override fun getPageTitle(position: Int): CharSequence
        {
            return when (position)
            {
                0 -> "Preference"
                1 -> "Chart"
                2 -> "Strength"
                3 -> "Note"
                4 -> "Guide"
                else -> "--"
            }
        }

        /**
         * Keeps a reference to the fragment the pager marks as primary before the base class
         * handles it.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            if (currentFragment != `object`) {
                currentFragment = `object` as Fragment?
            }
            super.setPrimaryItem(container, position, `object`)
        }

        /**
         * FragmentPagerAdapter calls this only for a position whose fragment is not yet in
         * childFragmentManager. Positions 1 to 3 return MainActivity's own instances, so the
         * activity's fields and those pages are the same objects. Preference and Guide get a new
         * fragment each time getItem is called.
         */
        public override fun getItem(position: Int): Fragment{
            return if( mainActivity == null) SingleTextFragment()
            else when (position)
            {
                0 -> PreferenceFragment()
                1 -> mainActivity!!.chartFragment!!
                2 -> mainActivity!!.strengthFragment!!
                3 -> mainActivity!!.noteFragment!!
                4 -> GuidanceFragment()
                else -> SingleTextFragment()
            }
        }

    }

}
