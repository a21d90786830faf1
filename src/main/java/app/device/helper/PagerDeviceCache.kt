/*
 * Pager version of DeviceListCache: it supplies the array class, a placeholder PagerDevice and the
 * request method name "pager". It maps a category number to pager state codes, and its companion
 * ResettableLazy creates the privately constructed singleton.
 */
package app.device.helper

import com.jaltatia.vms.bean.PagerDevice
import com.jaltatia.vms.bean.PagerDeviceState
import com.jaltatia.vms.common.ResettableLazy

/**
 * 寻呼设备列表缓存
 * 用于管理寻呼设备的缓存和分类统计
 */
class PagerDeviceCache private constructor() : DeviceListCache<PagerDevice>() {

    override fun getDeviceArrayClass(): Class<Array<PagerDevice>> {
        return Array<PagerDevice>::class.java
    }

    override fun createPlaceholderDevice(): PagerDevice {
        return PagerDevice()
    }

    override fun getDeviceStatusCodes(deviceType: Int): List<Int> {
        // 类型 0 不对应任何状态码
        if (deviceType == 0) {
            return emptyList()
        }

        val states = stateGroups[deviceType]
        // Example: type 2 gives the values of PAGING and INTERCOM; type 0 or any key not in the
        // table gives an empty list.
        return states?.map(PagerDeviceState::value) ?: emptyList()
    }

    override fun getRequestMethod(): String = "pager"

    /**
     * 全局单例访问点
     */
    companion object : ResettableLazy<PagerDeviceCache>() {
        /**
         * Categories 1, 2 and 3 group the online, busy (paging or intercom) and offline states, in
         * that order.
         */
        private val stateGroups: Map<Int, List<PagerDeviceState>> = linkedMapOf(
            1 to listOf(
                PagerDeviceState.ONLINE
            ),
            2 to listOf(
                PagerDeviceState.PAGING, PagerDeviceState.INTERCOM
            ),
            3 to listOf(
                PagerDeviceState.OFFLINE
            )
        )

        override fun create(): PagerDeviceCache {
            return PagerDeviceCache()
        }
    }
}
