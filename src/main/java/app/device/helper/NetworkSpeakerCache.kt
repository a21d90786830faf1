/*
 * Network speaker version of DeviceListCache: it gives the base class the device array class, a
 * placeholder device, the request method name "networkSpeaker", and the state codes belonging to a
 * category number. The category table and the singleton factory sit in the companion, a
 * ResettableLazy whose create builds the privately constructed instance. moveToRegion shifts a
 * device between the per-region lists in devicesByRegion.
 */
package app.device.helper

import com.jaltatia.vms.bean.NetSpeakerDeviceState
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.common.ResettableLazy

/**
 * 网络喇叭设备列表缓存
 * 用于管理网络喇叭设备的缓存和分类统计
 */
class NetworkSpeakerCache private constructor() : DeviceListCache<NetworkSpeakerDevice>() {

    override fun getDeviceArrayClass(): Class<Array<NetworkSpeakerDevice>> {
        return Array<NetworkSpeakerDevice>::class.java
    }

    override fun createPlaceholderDevice(): NetworkSpeakerDevice {
        return NetworkSpeakerDevice()
    }

    override fun getDeviceStatusCodes(deviceType: Int): List<Int> {
        // 类型 0 不对应任何状态码
        if (deviceType == 0) {
            return emptyList()
        }

        // Example: type 2 yields the values of the four task states; 1 and 3 yield one value each;
        // any other key, such as 4, yields an empty list, the same as 0.
        val states = stateGroups[deviceType]
        return states?.map(NetSpeakerDeviceState::value) ?: emptyList()
    }

    override fun getRequestMethod(): String = "networkSpeaker"

    /**
     * 将设备移动到新的区域
     */
    fun moveToRegion(dev: NetworkSpeakerDevice, newRegionId: String) {
        // The device must leave its old list before regionId changes, because the lookup uses the
        // current regionId; if newRegionId has no list, the device ends up in no region list.
        devicesByRegion[dev.regionId]?.remove(dev)
        dev.regionId = newRegionId
        devicesByRegion[newRegionId]?.add(dev)
    }

    /**
     * 全局单例访问点
     */
    companion object : ResettableLazy<NetworkSpeakerCache>() {
        /**
         * linkedMapOf keeps the order 1, 2, 3; the table lives in the companion, so it outlives
         * any reset instance.
         */
        private val stateGroups: Map<Int, List<NetSpeakerDeviceState>> = linkedMapOf(
            1 to listOf(
                NetSpeakerDeviceState.ONLINE
            ),
            2 to listOf(
                NetSpeakerDeviceState.TIMED_TASK,
                NetSpeakerDeviceState.REALTIME_TASK,
                NetSpeakerDeviceState.CALLING_TASK,
                NetSpeakerDeviceState.ALARM_TASK
            ),
            3 to listOf(
                NetSpeakerDeviceState.OFFLINE
            )
        )

        override fun create(): NetworkSpeakerCache {
            return NetworkSpeakerCache()
        }
    }
}
