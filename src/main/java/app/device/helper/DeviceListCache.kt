/*
 * Caches a paged device list, keyed both by region id and by device id, and reports each load to
 * registered listeners. A load resets the state and notifies listeners, then loadDeviceList starts
 * fetchPage, which requests pages of 100 one after another into a single accumulated list.
 * storeDevices then rebuilds the region and id maps from that list and remembers the last region
 * and list in cachedRegionPair, which getNBSDeviceList checks first. Subclasses supply the
 * placeholder device, the request method, the array class used for parsing and the status-code
 * mapping. An empty region id is treated as "0", the root region.
 */
package app.device.helper

import com.jaltatia.foundation.Logger
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.util.GsonUtils
import kotlinx.coroutines.GlobalScope

abstract class DeviceListCache<T : NBSDevice> {

    /**
     * Key "0" holds the root list; other keys hold per-region lists whose device objects are also
     * kept in the root list and in devicesById.
     */
    protected val devicesByRegion: MutableMap<String, MutableList<T>> = LinkedHashMap()
    private val devicesById = LinkedHashMap<String, T>()

    /**
     * Last stored region id with its accumulated list; getNBSDeviceList returns it unchanged when
     * the normalized region id equals its first value.
     */
    private var cachedRegionPair: Pair<String, List<T>>? = null

    /**
     * Set to 0 when a load starts, 1 after a load finishes (a partial one included) and -1 when
     * the first page fails; isLoaded checks for 1.
     */
    private var loadState: Int = 0

    private var selectedDeviceId: String = ""

    private var selectedDevice: T? = null

    private val listeners = HashSet<DeviceListListener>()

    /**
     * Only the empty string is mapped, so "" and "0" share the root key and every other id passes
     * through unchanged.
     */
    private fun trashRegionIdToDefault(regionId: String): String {
        return if (regionId == "") "0" else regionId
    }

    protected fun getRootDevices(): MutableList<T>? = devicesByRegion["0"]

    /**
     * The lookup result is kept, so an unknown id caches the placeholder and returns it on later
     * calls until selectDevice runs again.
     */
    fun getSelectedDevice(): T? {
       return selectedDevice ?: getDeviceById(selectedDeviceId).also {
            selectedDevice = it
        }
    }


    fun isLoaded(): Boolean {
        return loadState == 1
    }

    protected abstract fun createPlaceholderDevice(): T

    protected abstract fun getRequestMethod(): String

    protected abstract fun getDeviceArrayClass(): Class<Array<T>>

    fun setLoadState(state: Int) {
        loadState = state
    }

    fun selectDevice(deviceId: String) {
        selectedDeviceId = deviceId
        selectedDevice = getDeviceById(deviceId)
    }

    fun removeListener(listener: DeviceListListener) {
        listeners.remove(listener)
    }

    /**
     * Listeners first receive ("0", 0), then the error code and final state from the paged load.
     */
    fun deviceListLoadNBSDeviceList(projectId: String, regionId: String = "0") {
        loadState = 0
        notifyListeners("0", loadState)
        loadDeviceList(projectId, regionId) { errCode, state ->
            setLoadState(state)
            notifyListeners(errCode, state)
        }
    }

    fun appendDevices(source: MutableList<T>, newData: List<T>) {
        source.addAll(newData)
    }

    fun addListener(listener: DeviceListListener) {
        listeners.add(listener)
    }


    fun clear() {
        devicesByRegion.clear()
        devicesById.clear()
        cachedRegionPair = null
    }

    /**
     * For a non-root region, removes the entries of the regions visited by forEachRegionUntilTrue;
     * the callback always returns false. Region "0" clears every map instead.
     */
    private fun removeRegion(regionId: String) {
        if (regionId != "0") {
            val findRegion = findRegionById(regionId)
            if (findRegion != null) {
                forEachRegionUntilTrue(findRegion) { region ->
                    devicesByRegion.remove(trashRegionIdToDefault(region.id))
                    false
                }
            }
            return
        }
        clear()
    }

    /**
     * 载入设备列表
     * @param projectId 列表产生请求时的projectId
     * @param regionId 列表产生请求时的regionId
     */
    fun loadDeviceList(
        projectId: String,
        regionId: String,
        callBack: (errorCode: String, state: Int) -> Unit
    ) {
        val normalizedRegionId = trashRegionIdToDefault(regionId)
        // After normalization the region id is never empty, so only an empty projectId returns
        // here, and the callback is not called.
        if (projectId.isEmpty() || normalizedRegionId.isEmpty()) {
            return
        }
        fetchPage(projectId, normalizedRegionId, ArrayList(), 0, callBack)
    }

    private fun fetchPage(
        projectId: String,
        regionId: String,
        accumulated: MutableList<T>,
        pageStart: Int,
        callBack: (errorCode: String, state: Int) -> Unit
    ) {
        // The next page starts at the count accumulated so far. For example, 230 devices are
        // requested at starts 0, 100 and 200.
        val isFirstPage = pageStart == 0
        val manage = NbsNetworkManage
        val type = getRequestMethod()
        manage.queryDeviceList(
            GlobalScope,
            type,
            projectId,
            regionId,
            pageStart,
            100
        ) { response ->
            val errorCode = response!!.error_code
            val state: Int
            // A first-page error leaves the cache untouched and reports -1. A later error stores
            // what earlier pages returned and reports 1.
            if (errorCode != "0") {
                if (isFirstPage) {
                    state = -1
                } else {
                    state = 1
                    storeDevices(regionId, accumulated)
                }
                callBack(errorCode, state)
                return@queryDeviceList
            }
            val listJson = GsonUtils.toJson(response.result["list"])
            val devs =
                GsonUtils.parseList(listJson ?: "", getDeviceArrayClass())
            // Old region entries are dropped only after the first page succeeds, so a failed
            // reload keeps the previous data.
            if (isFirstPage) {
                removeRegion(regionId)
            }
            appendDevices(accumulated, devs)
            // a full page means more devices may follow
            if (devs.size >= 100) {
                fetchPage(projectId, regionId, accumulated, accumulated.size, callBack)
            }
            else {
                storeDevices(regionId, accumulated)
                callBack(errorCode, 1)
            }
        }
    }

    private fun notifyListeners(
        res: String,
        state: Int
    ) {
        Logger.d(simpleTag, "loadDeviceList: " + res + ", " + state)
        for (listener in listeners) {
            listener.onDeviceListLoaded(res, state)
        }
    }

    /**
     * Each id is removed from its region list, the root list, the cached pair's list when it is a
     * MutableList, and the id map.
     */
    fun removeDevices(devIds: List<String>) {
        for (devID in devIds) {
            val device = getDeviceById(devID)
            devicesByRegion[device.regionId]?.remove(device)
            getRootDevices()?.remove(device)
            (cachedRegionPair?.second as? MutableList<T>)?.remove(device)
            devicesById.remove(devID)
        }
    }

    fun refreshNBSDeviceList(
        list: MutableList<T>,
        regionId: String = "",
        filterStatus: Int = 0
    ) {
        // The list is filtered first and then sorted by name, and the caller's list is refilled in
        // place so its reference stays valid.
        val sorted = filterByStatus(getNBSDeviceList(regionId), filterStatus)
            .sortedWith(DeviceNameComparator)
        list.clear()
        list.addAll(sorted)
    }

    /**
     * Checks the cached pair, then the root list for "0", and otherwise builds a list from the
     * region's visited subregions. It returns an empty list when there is no root list.
     */
    fun getNBSDeviceList(regionId: String = ""): List<T> {
        val pair = cachedRegionPair
        if (pair != null && pair.first == trashRegionIdToDefault(regionId)) {
            return pair.second
        }

        val rootDevices = getRootDevices()
        rootDevices?.let {
            if (trashRegionIdToDefault(regionId) == "0") {
                return rootDevices
            }
            val region = findRegionById(regionId)
            val result = ArrayList<T>()
            if (region != null) {
                forEachRegionUntilTrue(region) { r ->
                    val rid = r.id
                    val list = devicesByRegion[trashRegionIdToDefault(rid)]
                    if (list == null) {
                        val filtered = rootDevices.filter { it.regionId == rid }
                        result.addAll(filtered)
                        // A missing region list is built from root devices with a matching
                        // regionId and stored for later calls.
                        if (devicesByRegion[rid] == null) {
                            devicesByRegion[rid] = (filtered as? MutableList<T>) ?: ArrayList()
                        }
                    } else {
                        result.addAll(list)
                    }
                    false
                }
            }
            return result
        }
        return ArrayList()
    }

    /**
     * Unknown ids yield a new placeholder from the subclass rather than null.
     */
    fun getDeviceById(devId: String): T {
        return devicesById[devId] ?: createPlaceholderDevice()
    }

    fun renameDevice(deviceId: String, deviceName: String) {
        // The device is renamed on the object itself, which storeDevices also placed in the region
        // lists, so those lists see the new name.
        devicesById[deviceId]?.let { device ->
            device.deviceName = deviceName
            devicesById[deviceId] = device
        }
    }

    fun filterByStatus(
        list: List<T>,
        statusFilter: Int
    ): List<T> {
        // Filter 0 means no filtering, and a filter that maps to no status codes also returns the
        // list unchanged.
        if (statusFilter == 0) {
            return list
        }
        val allowed = getDeviceStatusCodes(statusFilter)
        if (allowed.isNotEmpty()) {
            return list.filter { it.deviceStatus in allowed }
        }
        return list
    }

    private object DeviceNameComparator : Comparator<NBSDevice> {
        /**
         * This uses plain String.compareTo, so the order is case-sensitive: "Zeta" sorts before
         * "alpha".
         */
        override fun compare(device: NBSDevice, other: NBSDevice) = device.deviceName.compareTo(other.deviceName)
    }

    private fun storeDevices(regionId: String, source: MutableList<T>) {
        cachedRegionPair = Pair(
            regionId,
            source
        )

        // A root load replaces the whole region map with source. A region load groups source by
        // regionId, drops each device's earlier copy by id, then stores the groups and appends
        // them to the root list.
        if (trashRegionIdToDefault(regionId) == "0") {
            devicesByRegion.clear()
            devicesByRegion["0"] = source
        } else {
            val groupedByRegion = LinkedHashMap<String, MutableList<T>>()
            for (device in source) {
                groupedByRegion.getOrPut(device.regionId, ::ArrayList).add(device)
                removeDevice(device)
            }
            val rootDevices = getRootDevices() ?: ArrayList()
            for ((key, value) in groupedByRegion) {
                devicesByRegion[key] = value
                rootDevices.addAll(value)
            }
        }

        // Keys are the devId as a string, so a later device with the same id replaces an earlier
        // one.
        for (device in source) {
            val idKey = device.devId.toString()
            devicesById[idKey] = device
        }
    }

    private fun removeDevice(device: T) {
        val idKey = device.devId.toString()
        val existing = getDeviceById(idKey)
        // A devId of 0 counts as no cached device, so nothing is removed in that case.
        if (existing.devId != 0L) {
            devicesByRegion[existing.regionId]?.remove(existing)
            getRootDevices()?.remove(existing)
            devicesById.remove(idKey)
        }
    }

    protected abstract fun getDeviceStatusCodes(statusFilter: Int): List<Int>
}
