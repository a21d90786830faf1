/*
 * Runs a search screen that returns a chosen device or region to its caller. Typing into the
 * search box shows a results area holding a two-page pager, with device results first and
 * organization-tree results second. The first non-empty query creates both pages, and later
 * queries are forwarded to the existing pages. Clearing the text restores the hint and hides the
 * results. Picking an item in either page calls back into the activity, which sets result code 1
 * with extras and finishes.
 */
package com.jaltatia.vms.ui.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.jaltatia.foundation.input.TPCommonEditText
import com.jaltatia.foundation.input.TPCommonEditTextCombine
import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.VMSDevice
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.BaseFragment
import com.jaltatia.vms.ui.devicelist.SearchEdit

class PreviewSearchActivity : BaseActivity(), ViewPager.OnPageChangeListener,
        PreviewSearchOrganizationTreeFragment.RegionSearchListener,
        PreviewSearchDeviceFragment.DeviceSearchListener {

    /**
     * Assigned in applySearch before setupTabs reads indexes 0 and 1; if setupTabs ran earlier, it
     * would fail on the uninitialized property.
     */
    private lateinit var titles: Array<String>
    /**
     * Both page fragments stay null until the first non-empty query and are created together, so
     * applySearch checks both to decide whether to build or reuse them.
     */
    private var treeFragment: PreviewSearchOrganizationTreeFragment? = null
    private var deviceFragment: PreviewSearchDeviceFragment? = null
    /**
     * Backs the pager adapter; its order, device then tree, must match the titles array.
     */
    private var fragments: MutableList<BaseFragment> = ArrayList()

    /**
     * Must run after setupWithViewPager, which rebuilds the tabs and drops earlier custom views.
     * Tab 0 is styled by hand because it is selected before TabStyleListener is attached, so the
     * listener never sees that first selection.
     */
    fun setupTabs() {
        if (findViewById<TabLayout>(ViewIds.preview_search_tabLayout) != null) {
            val tab = findViewById<TabLayout>(ViewIds.preview_search_tabLayout).getTabAt(0)
            tab?.setCustomView(createTabView(titles[0]))
            tab?.customView?.let {
                it.findViewById<TextView>(R.id.tabItemTv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                it.findViewById<TextView>(R.id.tabItemTv).setTextColor(resources.getColor(R.color.black))
            }
            findViewById<TabLayout>(ViewIds.preview_search_tabLayout).getTabAt(1)?.setCustomView(createTabView(titles[1]))
        }
        findViewById<ViewPager>(ViewIds.preview_search_viewPager).addOnPageChangeListener(this)
        findViewById<TabLayout>(ViewIds.preview_search_tabLayout).getTabAt(0)?.select()
        findViewById<TabLayout>(ViewIds.preview_search_tabLayout).addOnTabSelectedListener(TabStyleListener())
    }

    /**
     * Selected tabs show bold black text and unselected ones normal black_40 text; reselecting
     * changes nothing. Each tab must carry a custom view with a tabItemTv, as built by
     * createTabView.
     */
    class TabStyleListener : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.apply {
                findViewById<TextView>(R.id.tabItemTv).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.tabItemTv).setTextColor(resources.getColor(R.color.black_40))
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView?.apply {
                findViewById<TextView>(R.id.tabItemTv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.tabItemTv).setTextColor(resources.getColor(R.color.black))
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    /**
     * Switches the left icon to its active drawable on every state change, whatever the validation
     * result says.
     */
    class SearchHintListener constructor(private val searchEdit: SearchEdit) : TPCommonEditTextCombine.StateListener {

        override fun onStateChanged(result: TPEditTextValidator.SanityCheckResult?) {
            searchEdit.getLeftHintIv().setImageResource(R.drawable.search_min_act)
        }
    }

    /**
     * onCreate calls this after the layout is set. The box starts with the search_min icon, focus
     * and the hint text, and the results area stays hidden until text arrives.
     */
    fun setupSearchEdit() {
        findViewById<SearchEdit>(ViewIds.preview_search_edit).getClearEditText()
                .setHint(R.string.common_search)
        findViewById<SearchEdit>(ViewIds.preview_search_edit).getLeftHintIv().visibility =
                View.VISIBLE
        findViewById<SearchEdit>(ViewIds.preview_search_edit).getLeftHintIv()
                .setImageResource(R.drawable.search_min)
        findViewById<SearchEdit>(ViewIds.preview_search_edit).getClearEditText()
                .imeOptions = EditorInfo.IME_ACTION_SEARCH
        // The IME search key only hides the keyboard; searching already happens as the text
        // changes.
        findViewById<SearchEdit>(ViewIds.preview_search_edit).setEditorActionListener(object : TPCommonEditTextCombine.EditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?) {
                DisplayUtils.hideSoftInput(this@PreviewSearchActivity)
            }
        })
        findViewById<SearchEdit>(ViewIds.preview_search_edit).registerState(SearchHintListener(findViewById(ViewIds.preview_search_edit)), 1)
        findViewById<SearchEdit>(ViewIds.preview_search_edit).getClearEditText().requestFocus()
        // Runs on each edit: typing "a" hides the divider and hint and calls showResults("a"),
        // while clearing back to empty shows them again and hides the results, leaving the pages
        // holding their last query.
        findViewById<SearchEdit>(ViewIds.preview_search_edit).setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(editable: Editable) {
                if (editable.isEmpty()) {
                    findViewById<View>(ViewIds.preview_search_title_divider).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.preview_search_hint_tv).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.preview_search_resultLayout).visibility = View.GONE

                } else {
                    findViewById<View>(ViewIds.preview_search_title_divider).visibility = View.GONE
                    findViewById<TextView>(ViewIds.preview_search_hint_tv).visibility = View.GONE
                    showResults(editable.toString())
                }
            }
        })
        findViewById<SearchEdit>(ViewIds.preview_search_edit).isFocusable = true
        findViewById<SearchEdit>(ViewIds.preview_search_edit).isFocusableInTouchMode = true
        findViewById<TextView>(ViewIds.preview_search_hint_tv).setText(R.string.preview_search_hint_content)
        // Clicks land in onClick, which finishes the activity when the clicked view is this cancel
        // text.
        findViewById<TextView>(ViewIds.preview_search_cancel_tv).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.preview_search_resultLayout).visibility = View.GONE
    }

    fun initData() {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
    }

    companion object {
        /**
         * The caller receives request code 302; the selection callbacks below answer with result
         * code 1.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, PreviewSearchActivity::class.java)
            activity.startActivityForResult(intent, 302)
        }
    }

    /**
     * Behaviour value 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is
     * resumed. As an inner class it reads pages from the activity's fragments list, while titles
     * keep the array passed at construction.
     */
    inner class SearchPagerAdapter(fm: FragmentManager, mTitles: Array<String>) : FragmentPagerAdapter(fm, 1) {
        private val titles: Array<String> = mTitles
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(i: Int): Fragment {
            return fragments[i]
        }

        override fun getPageTitle(i: Int): CharSequence? {
            return titles[i]
        }
    }

    fun createTabView(mTitle: String): View? {
        val view = LayoutInflater.from(this).inflate(R.layout.view_search_tab_item, null)
        view.findViewById<TextView>(R.id.tabItemTv).text = mTitle
        return view
    }

    private fun showResults(inputStr: String) {
        val resultLayoutVG =
                findViewById<LinearLayout>(ViewIds.preview_search_resultLayout)
        resultLayoutVG.visibility = View.VISIBLE
        applySearch(inputStr)
    }

    /**
     * Titles are rebuilt on every call. With both pages present, the query is forwarded to each;
     * otherwise both pages are created with the query, wired to this activity, and installed in a
     * new adapter.
     */
    fun applySearch(inputStr: String) {
        titles = arrayOf(resources.getString(R.string.preview_search_device_tab_title),
                resources.getString(R.string.preview_search_tree_tab_title))
        if (treeFragment != null && deviceFragment != null) {
            deviceFragment!!.observeSearchResults(inputStr)
            treeFragment?.observeSearchResults(inputStr)
        } else {
            treeFragment = PreviewSearchOrganizationTreeFragment.newInstance(inputStr)
            deviceFragment = PreviewSearchDeviceFragment.newInstance(inputStr)
            treeFragment!!.setListener(this@PreviewSearchActivity)
            deviceFragment!!.setListener(this@PreviewSearchActivity)
            fragments.clear()
            fragments.add(deviceFragment!!)
            fragments.add(treeFragment!!)
            val b = SearchPagerAdapter(supportFragmentManager, titles)
            // Two pages exist, so a limit of 2 keeps both alive while the user switches tabs.
            findViewById<ViewPager>(ViewIds.preview_search_viewPager).offscreenPageLimit = 2
            findViewById<ViewPager>(ViewIds.preview_search_viewPager).adapter = b
            findViewById<TabLayout>(ViewIds.preview_search_tabLayout).setupWithViewPager(findViewById(ViewIds.preview_search_viewPager))
            setupTabs()
        }
    }

    /**
     * Answers with extra_region_from set to 1 and the region itself in the intent, so VMSRegion
     * has to be Parcelable or Serializable for putExtra to accept it.
     */
    override fun onRegionSelected(node: VMSRegion) {
        val intent = Intent().apply {
            putExtra("extra_region_node", node)
            putExtra("extra_region_from", 1)
        }
        setResult(1, intent)
        finish()
    }

    /**
     * Device picks send extra_region_from 0, the device id rather than the whole device, and the
     * current search text.
     */
    override fun onDeviceSelected(searchText: String?, vmsDevice: VMSDevice) {
        val intent = Intent().apply {
            putExtra("search_input_text", searchText)
            putExtra("extra_device_id", vmsDevice.id)
            putExtra("extra_region_from", 0)
        }
        setResult(1, intent)
        finish()
    }

    /**
     * Compares the clicked view by identity with the cancel text; any other view is ignored.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(ViewIds.preview_search_cancel_tv) -> finish()
        }
    }

    /**
     * setContentView must come first, since setupSearchEdit looks up every view by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_search)
        initData()
        setupSearchEdit()
    }
}
