/*
 * Sets up a four-tab main screen: device, broadcast, message and mine. initConfigParam fills
 * parallel arrays of tab ids, tags, fragment class names and icons, and getTabFragmentString
 * returns the same tag strings by index. Only one producer exists per process, shared through
 * BaseMainProducer.INSTANCE.
 */
package com.jaltatia.vms.producer

import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity

class NBSMainProducer private constructor() : BaseMainProducer() {

    companion object {
        /**
         * Double-checked locking: the first null test skips the lock once an instance exists, and
         * the second test inside the lock stops two threads from both creating one. If another
         * producer already filled INSTANCE, that producer is returned, not a new NBSMainProducer.
         */
        fun getInstance(): BaseMainProducer = BaseMainProducer.INSTANCE ?: synchronized(this) {
            BaseMainProducer.INSTANCE ?: NBSMainProducer().also { BaseMainProducer.INSTANCE = it }
        }
    }

    /**
     * Indexes 0 to 3 give the same tags as CONFIG_STAB; any other index gives null.
     */
    override fun getTabFragmentString(index: Int): String? {
        return when (index) {
            0 -> "device"
            1 -> "broadcast"
            2 -> "message"
            3 -> "mine"
            else -> null
        }
    }

    override fun refreshFragmentView(activity: BaseActivity?, tag: String?, index: Int, showRedDot: Boolean) {
    }

    override fun initConfigParam() {
        // All five arrays are indexed alike, so one position describes one tab. For example,
        // position 2 is "message", NBSMessageAlarmFragment and the msg_active/msg_normal icons.
        // Adding a tab means extending every array in the same order.
        CONFIG_TAB = intArrayOf(0, 1, 2, 3)
        CONFIG_STAB = arrayOf("device", "broadcast", "message", "mine")
        // These are fully qualified class names held as strings.
        CONFIG_SFRAGMENT = arrayOf("com.jaltatia.vms.ui.nbs.device.DeviceManageHomeFragment", "com.jaltatia.vms.ui.nbs.speak.BroadcastHomeFragment", "com.jaltatia.vms.ui.nbs.message.NBSMessageAlarmFragment", "com.jaltatia.vms.ui.mine.MineFragment")
        CONFIG_ACTIVE_DRAWABLE = intArrayOf(R.drawable.device_active, R.drawable.broadcast_active, R.drawable.msg_active, R.drawable.mine_active)
        CONFIG_INACTIVE_DRAWABLE = intArrayOf(R.drawable.device_normal, R.drawable.broadcast_normal, R.drawable.msg_normal, R.drawable.mine_normal)
    }

    override fun getLayoutViewPreFix(): String {
        return "nbs_main_activity_tab_"
    }
}
