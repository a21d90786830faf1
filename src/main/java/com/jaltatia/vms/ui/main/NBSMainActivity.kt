package com.jaltatia.vms.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.device.helper.NbsNetworkManage
import app.device.helper.ProjectSelection
import com.jaltatia.foundation.Logger
import com.jaltatia.foundation.ViewUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.PushMsgBean
import com.jaltatia.vms.producer.NBSMainProducer
import com.jaltatia.vms.ui.nbs.device.DeviceManageHomeFragment
import com.jaltatia.vms.ui.nbs.message.NBSMessageAlarmFragment
import com.jaltatia.vms.util.VmsUtils

/**
 * 主Activity，包括4个页面：设备，广播，消息，我的。
 * 这4个页面是同一个activity的不同的Fragment。
 */
class NBSMainActivity : MainActivityBase() {

    override fun getFragmentContainerId(): Int {
        return R.id.nbs_main_activity_fragment_container
    }

    /**
     * Only the message fragment has this view, so the call does nothing when another tab is
     * showing.
     */
    override fun setNetErrorViewOfMessage(visibility: Int) {
        (getCurrentFragment() as? NBSMessageAlarmFragment)?.setNetErrorViewVisibility(visibility)
        Logger.info(TAG, "NBSMainActivity: setNetErrorViewOfMessage($visibility) called !")
    }

    override fun getUnreadCountView(): TextView {
        return findViewById<TextView>(R.id.nbs_message_fragment_unread_count_tv_id)
    }

    /** The unread messages of the project's speakers and pagers: what the message tab's rows add up to. */
    override fun getUnreadCount(): Long {
        val projectId = ProjectSelection.projectId
        if (projectId.isEmpty()) {
            return 0
        }
        return alertMessageContext.getListOfDeviceMessageInfoForProject(projectId)
            ?.filter { NBSMessageAlarmFragment.isNbsDeviceMessage(it) }?.sumOf { it.unreadMsgCount } ?: 0
    }

    override fun onMessagesLoaded() {
        Logger.debug(TAG, "NBSMainActivity: onMessagePulledFromDatabase() called !")
        updateUnreadCount()
    }

    override fun shouldUseLightStatusBar(): Boolean {
        return false
    }

    override fun initDependencies() {
        super.initDependencies()
        NbsNetworkManage.loadServerUrl()
        NbsNetworkManage.initialize()
    }

    override fun initProducer() {
        producer = NBSMainProducer.getInstance()
    }

    override fun initViews() {
        super.initViews()
        // 设置消息Fragment未读消息条数的View的初始状态
        val textView = findViewById<TextView>(R.id.nbs_message_fragment_unread_count_tv_id)
        // The badge stays hidden until updateUnreadCount sets a count.
        textView.visibility = View.GONE
        // 设置Tab栏的点击监听
        ViewUtils.setOnClickListeners(
            this, findViewById<LinearLayout>(R.id.nbs_main_activity_tab_device_layout),
            findViewById<LinearLayout>(R.id.nbs_main_activity_tab_broadcast_layout),
            findViewById<LinearLayout>(R.id.nbs_main_activity_tab_message_layout),
            findViewById<LinearLayout>(R.id.nbs_main_activity_tab_mine_layout)
        )
    }

    public override fun onMessageOfMessage(pushMsgBean: PushMsgBean?): Boolean {
        // Tab 2 is the message tab. While it is showing, its list is refreshed instead of the
        // badge, and the base handler is skipped.
        if (currentTabIndex == 2) {
            val messageAlarmFragment: NBSMessageAlarmFragment? = getCurrentFragment() as? NBSMessageAlarmFragment
            messageAlarmFragment?.updateMessagesForProject()
            return started && attached
        }
        updateUnreadCount()
        return super.onMessageOfMessage(pushMsgBean)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach DeviceManageHomeFragment only when tab 0 is the current tab.
        if (currentTabIndex == 0) {
            val deviceManageHomeFragment: DeviceManageHomeFragment? = getCurrentFragment() as? DeviceManageHomeFragment
            deviceManageHomeFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The time is in nanoseconds, so 3000000000 is 3 s. A press at t shows the tip; a second
        // press before t+3 s exits. A second press at t+4 s shows the tip again and restarts the
        // window.
        val currentTimeMillis = System.nanoTime()
        if (currentTimeMillis - lastBackPressedTime > 3000000000) {
            lastBackPressedTime = currentTimeMillis
            showTipsToast(resources.getString(R.string.main_exit_app_tip))
        } else {
            VmsUtils.exitApp(this)
        }
    }

    override fun onClick(v: View) {
        // The tab indexes 0 to 3 follow the layout order: device, broadcast, message, mine.
        if (v == findViewById<LinearLayout>(R.id.nbs_main_activity_tab_device_layout)) {
            selectTab(0)
        } else if (v == findViewById<LinearLayout>(R.id.nbs_main_activity_tab_broadcast_layout)) {
            selectTab(1)
        } else if (v == findViewById<LinearLayout>(R.id.nbs_main_activity_tab_message_layout)) {
            selectTab(2)
        } else if (v == findViewById<LinearLayout>(R.id.nbs_main_activity_tab_mine_layout)) {
            selectTab(3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nbs_main)
        initDependencies()
        initViews()
        val intent = intent
        // A saved bundle wins over the intent extra. A bundle without "tab_index" gives 0, even if
        // the intent asks for another tab.
        val tabIndex: Int =
            savedInstanceState?.getInt("tab_index", 0) ?:
            intent.getIntExtra("tab_index", 0)
        selectTab(mapTabIndex(tabIndex))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        val tabIndex: Int = intent?.getIntExtra("tab_index", 0) ?: 0
        selectTab(mapTabIndex(tabIndex))
        handleNewIntent()
    }

    override fun onResume() {
        super.onResume()
        // -1 means no tab has been selected yet, so the first tab is shown.
        if (currentTabIndex == -1) {
            selectTab(0)
        }
    }

    override fun onSetupComplete() {

    }

    /**
     * 传入的Tab位置到Fragment位置的映射
     * @param tabIndex 标签位置
     * @return 1，2，3 保持不变，其他值映射为0。
     */
    protected fun mapTabIndex(tabIndex: Int): Int {
        // Unknown values such as -1 or 7 fall back to 0, so selectTab only ever gets 0 to 3.
        return when (tabIndex) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 0
        }
    }
}
