package com.jaltatia.vms.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jaltatia.vms.R
import com.jaltatia.vms.ui.main.MainActivity
import com.jaltatia.vms.ui.main.MainActivityFragment
import com.jaltatia.vms.ui.message.alert.ServiceMessageViewModel

class MessageFragment : MainActivityFragment(), ViewPager.OnPageChangeListener {

    private lateinit var mTabTitles: Array<String>
    internal lateinit var mMessageFragments: Array<Fragment>
    private lateinit var mMessageTabLayout: TabLayout
    private lateinit var mMessageAlarmFragment: MessageAlarmFragment
    private var mMessageServiceFragment: MessageServiceFragment? = null
    private lateinit var mMessageViewPager: ViewPager
    private var mMessageViewModel: ServiceMessageViewModel? = null

    private var mSelectIndex = -1

    override fun onLoginStatusChanged() {
    }

    private fun initObserver() {
        mMessageViewModel?.getHasUnread()?.observe(viewLifecycleOwner, Observer {
            updateServiceMessageTab(it)
            if (activity is MainActivity) {
                (activity as MainActivity).updateMessageBadge()
            }
        })
    }

    private fun updateSelectedTabIndex(selectedTabIndex: Int) {
        if (mSelectIndex != selectedTabIndex) {
            val tab1 = mMessageTabLayout.getTabAt(mSelectIndex)
            val unselectedTv = tab1?.customView?.findViewById<TextView>(R.id.tab_title_tv)
            if (unselectedTv != null) {
                val mt1 = unselectedTv.paint
                mt1.isFakeBoldText = false
                unselectedTv.setTextColor(unselectedTv.resources.getColor(R.color.black_60))
                unselectedTv.postInvalidate()
            }

            mSelectIndex = selectedTabIndex
            val tab2 = mMessageTabLayout.getTabAt(mSelectIndex)
            val selectedTv = tab2?.customView?.findViewById<TextView>(R.id.tab_title_tv)
            if (selectedTv != null) {
                val mt2 = selectedTv.paint
                mt2.isFakeBoldText = true
                selectedTv.setTextColor(selectedTv.resources.getColor(R.color.black_80))
                selectedTv.postInvalidate()
            }
        }
    }

    private fun updateServiceMessageTab(hasUnread: Boolean) {
        val tab = mMessageTabLayout.getTabAt(SERVICE_MESSAGE_INDEX)
        val redDotIv = tab?.customView?.findViewById<View>(R.id.tab_red_dot)
        redDotIv?.visibility = if (hasUnread) View.VISIBLE else View.GONE
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        updateSelectedTabIndex(position)
    }

    fun initData() {
        mMessageAlarmFragment = MessageAlarmFragment.newInstance()
        if (mVMSAppContext.isPublicCloudLogin) {
            mMessageServiceFragment = MessageServiceFragment.newInstance()
            mMessageFragments = arrayOf(mMessageAlarmFragment, mMessageServiceFragment!!)
            mTabTitles = arrayOf(getString(R.string.message_alarm), getString(R.string.message_service))
        }else {
            mMessageFragments = arrayOf(mMessageAlarmFragment)
        }
        val owner = activity
        mMessageViewModel = if (owner != null) {
            ViewModelProvider(owner).get(ServiceMessageViewModel::class.java)
        } else {
            null
        }
    }

    fun initView(parentView: View) {
        adjustRootViewPosition(parentView)
        mMessageViewPager = parentView.findViewById(R.id.message_fragment_view_pager)
        mMessageViewPager.adapter = MessageFragmentPagerAdapter(childFragmentManager, this)
        mMessageViewPager.addOnPageChangeListener(this)
        mMessageViewPager.currentItem = 0
        if (!mVMSAppContext.isPublicCloudLogin) {
            val layout = parentView.findViewById<ConstraintLayout>(R.id.message_title_layout)
            layout.visibility = View.GONE
        } else {
            mMessageTabLayout = parentView.findViewById(R.id.message_tab_layout)
            mMessageTabLayout.setupWithViewPager(mMessageViewPager)
            var tabIndex = 0
            for (fragment in mMessageFragments) {
                val tab = mMessageTabLayout.getTabAt(tabIndex++)
                tab?.setCustomView(R.layout.view_message_tab)
                val titleTv = mMessageTabLayout.getTabAt(tabIndex - 1)?.customView?.findViewById<TextView>(R.id.tab_title_tv)
                titleTv?.text = mTabTitles[tabIndex - 1]
            }

            updateSelectedTabIndex(mMessageViewPager.currentItem)
        }
    }

    companion object {

        private const val ALARM_MESSAGE_INDEX = 0
        private const val SERVICE_MESSAGE_INDEX = 1

        @JvmStatic
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    fun onBackPressed(): Boolean {
        return if (mSelectIndex == ALARM_MESSAGE_INDEX) {
            mMessageAlarmFragment.onBackPressed()
        } else {
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_messgae, container, false)
        initData()
        initView(rootView)
        initObserver()
        return rootView
    }

    fun setNetErrorViewVisibility(visibility: Int) {
        mMessageAlarmFragment.setNetErrorViewVisibility(visibility)
    }

    fun updateMessageList() {
        mMessageAlarmFragment.updateMessageList()
        mMessageServiceFragment?.updateMessageList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
