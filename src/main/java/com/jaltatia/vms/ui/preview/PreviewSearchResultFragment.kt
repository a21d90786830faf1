/*
 * Shows search results for a query in two tabs of a ViewPager: a device list and an organization
 * tree. newInstance stores the query in the arguments. onViewCreated reads it back and calls
 * initView. initView turns the search field into a non-typing tap target that opens
 * PreviewSearchActivity, then calls applySearch. The first applySearch builds both child
 * fragments, the pager and the tabs. Later calls only pass the new text to the existing children.
 * Selections made in the children and taps on cancel are forwarded to the PreviewEventListener
 * given through setClickListener.
 */
package com.jaltatia.vms.ui.preview

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.jaltatia.foundation.input.TPCommonEditTextCombine
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.VMSDevice
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.common.BaseFragment
import com.jaltatia.vms.ui.devicelist.SearchEdit
import java.util.ArrayList

class PreviewSearchResultFragment : BaseSearchTreeFragment(), PreviewSearchDeviceFragment.DeviceSearchListener, PreviewSearchOrganizationTreeFragment.RegionSearchListener, View.OnClickListener {
    companion object {
        val TAG = PreviewSearchResultFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(searchInputText: String?, regionFrom: Int): PreviewSearchResultFragment {
            val fragment = PreviewSearchResultFragment()
            val data = Bundle()
            data.putString("search_input_text", searchInputText)
            data.putInt("extra_region_from", regionFrom)
            fragment.arguments = data
            return fragment
        }
    }

    /**
     * This is assigned in applySearch before setupTabStyles reads indexes 0 and 1.
     */
    private lateinit var tabTitles: Array<String>
    /**
     * Device results come first and the tree second. This order must match tabTitles, because the
     * pager reads this list directly for its pages.
     */
    private val fragments: MutableList<BaseFragment> = ArrayList()
    /**
     * This field and deviceFragment stay null until the first applySearch. Once both are set,
     * later searches reuse them instead of rebuilding the pager.
     */
    private var organizationTreeFragment: PreviewSearchOrganizationTreeFragment? = null
    private var deviceFragment: PreviewSearchDeviceFragment? = null
    private var searchText = ""
    /**
     * While this is null, selections and cancel taps are dropped.
     */
    private var clickListener: PreviewEventListener? = null

    inner class ResultPagerAdapter(fm: FragmentManager, private val titles: Array<String>) : FragmentStatePagerAdapter(fm) {

        /**
         * The count follows the outer fragments list at the moment it is called.
         */
        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        // Makes the pager rebuild its pages whenever the data set changes
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_preview_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            searchText = getString("search_input_text", null)
            getInt("extra_region_from")
        }
        // initView calls requireView, so it can only run once the view exists, as it does here.
        initView()

    }

    fun initView() {
        val clearEditText = requireView().findViewById<SearchEdit>(ViewIds.preview_search_result_edit)
        clearEditText.leftHintIv.visibility = View.VISIBLE
        clearEditText.leftHintIv.setImageResource(R.drawable.search_min)
        // The field is prefilled with the query passed to newInstance.
        clearEditText.setText(searchText)

        // The editor action only hides the soft keyboard and does not start a search.
        clearEditText.setEditorActionListener(object : TPCommonEditTextCombine.EditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?) {
                DisplayUtils.hideSoftInput(activity as Context?)

            }

        })
        val tpCommonEditTextCombine = clearEditText
        // SearchEditListener opens PreviewSearchActivity whenever the field reports a state
        // change.
        tpCommonEditTextCombine.registerState(SearchEditListener(clearEditText, this), 1)

        clearEditText.isFocusable = true
        clearEditText.isFocusableInTouchMode = true

        // The field takes no typing here; a tap on it opens the search screen
        tpCommonEditTextCombine.clearEditText.inputType = InputType.TYPE_NULL
        // Taps on the inner field are routed to onClick, which launches the search screen.
        tpCommonEditTextCombine.clearEditText.setOnClickListener(this)

        // The cancel label also goes through onClick, which tells it apart from the field by
        // comparing views.
        requireView().findViewById<TextView>(ViewIds.preview_search_result_cancel_tv).run {
            setOnClickListener(this@PreviewSearchResultFragment)
        }


        applySearch(searchText)

    }

    fun applySearch(final_text: String) {
        // The titles are rebuilt on every call in device-then-tree order, matching the order of
        // `fragments`.
        tabTitles = arrayOf(
                resources.getString(R.string.preview_search_device_tab_title),
                resources.getString(R.string.preview_search_tree_tab_title))

        // When both children already exist, the new text is passed to them and the pager and tabs
        // are left as they are.
        if (organizationTreeFragment != null && deviceFragment != null) {
            deviceFragment?.observeSearchResults(final_text)
            organizationTreeFragment?.observeSearchResults(final_text)
            return;
        }
        // The pager's current child views are removed before a new adapter is installed.
        requireView().findViewById<ViewPager>(ViewIds.preview_search_result_viewPager).removeAllViewsInLayout()

        organizationTreeFragment = PreviewSearchOrganizationTreeFragment.newInstance(final_text)
        deviceFragment = PreviewSearchDeviceFragment.newInstance(final_text)
        // Both children report selections back to this fragment, which then forwards them to
        // clickListener.
        organizationTreeFragment!!.setListener(this)
        deviceFragment!!.setListener(this)
        fragments.clear()
        fragments.add(deviceFragment!!)
        fragments.add(organizationTreeFragment!!)
        // The child fragment manager makes the result pages belong to this fragment rather than to
        // the activity.
        val fm = childFragmentManager
        val adapter = ResultPagerAdapter(fm, tabTitles)
        // A limit of 2 covers both pages, so neither is destroyed when the other tab is shown.
        requireView().findViewById<ViewPager>(ViewIds.preview_search_result_viewPager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(ViewIds.preview_search_result_viewPager).setAdapter(adapter)
        // setupWithViewPager rebuilds the tabs from the page titles, so custom tab views can only
        // be applied after it, in setupTabStyles.
        requireView()!!.findViewById<TabLayout>(ViewIds.preview_search_result_tabLayout).setupWithViewPager(requireView().findViewById(ViewIds.preview_search_result_viewPager)!!)
        setupTabStyles()
    }


    /**
     * Tab 0 gets a bold black custom view and tab 1 uses the layout's default style. Tab 0 is then
     * selected and TabStyleListener takes over later changes. Each call adds another listener,
     * which happens only when the pager is first built.
     */
    fun setupTabStyles() {
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.preview_search_result_tabLayout)
        if(tabLayout != null){
            tabLayout.getTabAt(0)?.setCustomView(createTabView(tabTitles[0]))

            tabLayout.getTabAt(0)?.customView?.let {
                it.findViewById<TextView>(R.id.tabItemTv).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                it.findViewById<TextView>(R.id.tabItemTv).setTextColor(resources.getColor(R.color.black))
            }
            tabLayout.getTabAt(1)?.setCustomView(createTabView(tabTitles[1]))
        }
        // Tab 0 is selected explicitly so that the device results show first.
        tabLayout.getTabAt(0)?.run {
            select()
        }
        tabLayout.addOnTabSelectedListener(TabStyleListener())
    }

    /**
     * The name is not used, and only the device is forwarded.
     */
    override fun onDeviceSelected(name: String?, device: VMSDevice) {
        clickListener?.onDeviceSelected(device)
    }

    fun setClickListener(clickInterface: PreviewEventListener) {
        this.clickListener = clickInterface;
    }


    /**
     * Region picks from the tree tab are forwarded unchanged.
     */
    override fun onRegionSelected(node: VMSRegion) {
        clickListener?.onRegionSelected(node)
    }

    fun createTabView(mTitle: String): View {
        // With a null root, layout attributes on the layout's root element are ignored, and the
        // TabLayout supplies its own.
        val v = LayoutInflater.from(activity).inflate(R.layout.view_search_tab_item, null)
        val tv = v.findViewById<TextView>(R.id.tabItemTv)
        tv.text = mTitle
        return v
    }

    /**
     * Views are looked up again at click time and compared with the clicked view. Clicks on any
     * other view do nothing.
     */
    override fun onClick(v: View?) {

        when (v) {
            requireView().findViewById<TextView>(ViewIds.preview_search_result_cancel_tv) -> {
                clickListener?.onSelectionCleared()
            }
            requireView().findViewById<SearchEdit>(ViewIds.preview_search_result_edit).clearEditText -> {
                activity?.let {
                    PreviewSearchActivity.launch(it)
                }
            }
        }
    }
}
