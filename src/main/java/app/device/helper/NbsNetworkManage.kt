/*
 * Builds request URLs and bodies for the NBS, device-manager and remote-config endpoints, then
 * sends them through the shared network helpers. Every URL is formatted from string resources
 * around serverUrl, so loadServerUrl must run before any request or the host part of the URL is
 * empty. Callback methods pass the raw reply to dispatchResponse, which casts it to the listener's
 * type. Suspend methods cast the reply and replace null with a "-201000" ResponseForMap, and the
 * synchronous methods return "-201000" for any result that is not a ResponseForMap. Session state
 * is one nullable sessionId: ensureSession fills it from the NBS version reply and clearSessionId
 * resets it.
 */
package app.device.helper

import android.content.Context
import com.jaltatia.foundation.Logger
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.FailOperateDevice
import com.jaltatia.vms.bean.response.ResponseForMap
import com.jaltatia.vms.bean.response.ResponseForObj
import com.jaltatia.vms.util.GsonUtils
import com.jaltatia.vms.util.network.sendPost
import com.jaltatia.vms.util.network.sendPostWithCallback
import com.jaltatia.vms.util.network.susSendPostWithResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

/**
 * NBS API network helper.
 * Provides request functions for audio control, volume config, task and device management.
 */
object NbsNetworkManage {

    /**
     * Host part of every URL built below. It is private and only loadServerUrl writes it, so it
     * keeps whatever value the last load read.
     */
    private var serverUrl: String = ""

    /**
     * Looked up from the application instance on each access and used both to read string
     * resources and to format URLs.
     */
    val appContext: Context
        get() = VMSApplication.instance.applicationContext

    /**
     * Call this before the first request, and again whenever the server config changes, because
     * the builders read serverUrl when each URL is built.
     */
    fun loadServerUrl() {
        serverUrl = VMSApplication.instance.appContext.appGetServerConfig().httpsUrl
    }

    /**
     * The formatted NBS prefix with the method appended directly, with no separator added. For
     * example, version "v1" fills the prefix's version slot and the method string follows it
     * unchanged.
     */
    private fun buildNbsUrl(method: String, version: String): String {
        val sub = appContext.getString(R.string.BASE_SUB_FUNCTION_NBS)
        return buildTumsUrl(sub, version) + method
    }

    /**
     * Same pattern as buildNbsUrl, but uses the remote-config sub-function, which only the two
     * rename calls use.
     */
    private fun buildRemoteConfigUrl(method: String, version: String): String {
        val sub = appContext.getString(R.string.BASE_SUB_FUNCTION_REMOTE_CONFIG)
        return buildTumsUrl(sub, version) + method
    }

    /**
     * Device-manager variant, used by the move, device-list and MAC lookup calls.
     */
    private fun buildDeviceManagerUrl(method: String, version: String): String {
        val sub = appContext.getString(R.string.BASE_SUB_FUNCTION_DEVICE_MANAGER)
        return buildTumsUrl(sub, version) + method
    }

    /**
     * The template receives serverUrl, subFunction and version as its three format arguments, in
     * that order.
     */
    private fun buildTumsUrl(subFunction: String, version: String): String {
        return appContext.getString(R.string.BASE_URL_TUMS_DOMIN, serverUrl, subFunction, version)
    }

    /**
     * Null input gives an empty list. Otherwise the loosely typed list is serialized back to JSON
     * and parsed as an array of FailOperateDevice, so each element must have a shape Gson can map
     * onto that class.
     */
    fun parseFailedDevices(devicesJson: List<*>?, errorCode: String): List<FailOperateDevice> {
        val devices = ArrayList<FailOperateDevice>()
        if (devicesJson == null) return devices
        return GsonUtils.parseList(
                GsonUtils.toJson(devicesJson), Array<FailOperateDevice>::class.java)
    }

    /**
     * Uses the BASE_URL_NBS_DOMIN template with only the server and sub-function, so paths built
     * here have no version segment, unlike those from buildTumsUrl.
     */
    private fun buildNbsPath(subFunc: String): String {
        return appContext.getString(R.string.BASE_URL_NBS_DOMIN, serverUrl, subFunc)
    }

    /**
     * Device-manager path without a version. Only queryDevNumByStatus builds its URL this way.
     */
    private fun buildDeviceManagerPath(method: String): String {
        val sub = appContext.getString(R.string.BASE_SUB_FUNCTION_DEVICE_MANAGER)
        return buildNbsPath(sub) + method
    }

    /** Ensure NBS session exists via internal ResponseForObj-based call. */
    fun ensureSession(scope: CoroutineScope, supplementFunc: () -> Unit) {
        // Three outcomes. Code "0" stores the result only if it is a String, and any other result
        // type stores null. Code "-82414" stores an empty string, which hasSession still counts as
        // a session. Every other code clears sessionId to null.
        getNbsVersion(scope) { response ->
            sessionId = if ("0" == response.error_code) {
                response.result as? String
            } else if ("-82414" == response.error_code) {
                ""
            } else {
                null
            }
            // Runs after the assignment, so it sees the new sessionId. It is skipped if this
            // lambda throws, because dispatchResponse catches the exception and only logs it.
            supplementFunc()
        }
    }

    /** Track if session exists. */
    var sessionId: String? = null
    /**
     * Also true for the empty string stored on "-82414". It is false only while sessionId is null.
     */
    fun hasSession(): Boolean = sessionId != null
    fun initialize() {
        // Runs on GlobalScope, so the request is not tied to any caller's lifecycle, and the
        // follow-up does nothing. Callers that must react to the result should call ensureSession
        // themselves.
        ensureSession(GlobalScope) { }
    }
    /**
     * hasSession returns false until the next ensureSession reply sets a value again.
     */
    fun clearSessionId() { sessionId = null }

    // ---- Audio audition ----

    /**
     * 开始试听.
     *
     * @param scope 存活期绑定的协程作用域
     * @param devIdList 设备 ID 列表
     */
    fun startAudition(
            scope: CoroutineScope,
            devIdList: List<Long>,
            onResponse: (ResponseForObj) -> Unit) {
        // This body uses the key "deviceIdList", while the other device-list bodies in this object
        // use "devIdList".
        val body = HashMap<String, Any>().apply {
            put("deviceIdList", devIdList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_AUDITION_START)
        // dispatchResponse casts the reply to ResponseForObj. If that fails, the error is logged
        // and onResponse does not complete.
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    // ---- Volume config ----

    /**
     * 设置设备音量.
     *
     * @param scope 存活期绑定的协程作用域
     * @param volume 音量值
     * @param devIdList 设备 ID 列表
     */
    fun setVolumeConfig(
            scope: CoroutineScope,
            volume: Int,
            devIdList: List<Long>,
            onResponse: (ResponseForObj) -> Unit) {
        // Volume is sent as given. No range is checked here.
        val body = HashMap<String, Any>().apply {
            put("volume", volume)
            put("devIdList", devIdList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_VOLUME_CONFIG)
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    // ---- Audio switch config ----

    /**
     * 设置设备音频开关.
     * projectId 为 0 且设备列表非空时才带上设备列表.
     *
     * @param scope 存活期绑定的协程作用域
     * @param audioSwitch 音频开关
     * @param projectId 项目 ID
     * @param devIdList 设备 ID 列表
     */
    fun setAudioSwitch(
            scope: CoroutineScope,
            audioSwitch: Int,
            projectId: Int,
            devIdList: List<Long>,
            onResponse: (ResponseForObj) -> Unit) {
        val body = HashMap<String, Any>().apply {
            put("deviceAudioSwitch", audioSwitch)
            put("projectId", projectId)
            // Example: projectId 0 with [7, 9] sends the list. projectId 3 with [7, 9], or
            // projectId 0 with an empty list, sends only deviceAudioSwitch and projectId.
            if (devIdList.isNotEmpty() && projectId == 0) {
                put("devIdList", devIdList)
            }
        }
        val method = appContext.getString(R.string.BASE_METHOND_AUDIO_SWITCH_CONFIG)
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    // ---- Device management (device-manager) ----

    /**
     * 移动设备列表到项目.
     *
     * @param scope 存活期绑定的协程作用域
     * @param projectId 项目 ID
     * @param devIdList 设备 ID 列表
     */
    fun moveDeviceListToProject(
            scope: CoroutineScope,
            projectId: Int,
            devIdList: List<Long>,
            onResponse: (ResponseForObj) -> Unit) {
        val body = HashMap<String, Any>().apply {
            put("projectId", projectId)
            put("devIdList", devIdList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_MOVE_DEVICE_LIST_TO_PROJECT)
        // Goes to the device-manager service under v1. moveDeviceToProject calls the same endpoint
        // for a single device, with projectId as a String.
        sendPostWithCallback(scope, body, buildDeviceManagerUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    /**
     * 移动设备列表到区域.
     *
     * @param scope 存活期绑定的协程作用域
     * @param devIdList 设备 ID 列表
     * @param regionId 区域 ID
     */
    fun moveDeviceListToRegion(
            scope: CoroutineScope,
            devIdList: List<String>,
            regionId: String,
            onResponse: (ResponseForObj) -> Unit) {
        val body = HashMap<String, Any>().apply {
            // regionId is sent as the String given. queryDeviceList, by contrast, converts it to
            // an Int.
            put("regionId", regionId)
            put("devIdList", devIdList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_MOVE_DEVICE_LIST_TO_REGION)
        sendPostWithCallback(scope, body, buildDeviceManagerUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    /**
     * 查询设备列表（device-manager 服务, 按条件过滤返回设备信息）.
     *
     * @param scope 存活期绑定的协程作用域
     * @param deviceType 设备类别
     * @param projectID 项目 ID，为空时不发起请求
     * @param regionId 区域 ID
     * @param start 查询起始位置
     * @param limit 查询数量
     * @param filterAnd 必须符合的参数过滤列表
     * @param filterOr 至少符合的其中一个参数列表
     */
    fun queryDeviceList(
            scope: CoroutineScope,
            deviceType: String,
            projectID: String,
            regionId: String = "",
            start: Int,
            limit: Int,
            filterAnd: HashMap<String, Any> = HashMap(),
            filterOr: HashMap<String, Any> = HashMap(),
            onResponse: (ResponseForMap?) -> Unit) {
        // An empty projectID returns before any request and never calls onResponse, so a caller
        // waiting on the callback gets nothing.
        if ("" == projectID || projectID.isEmpty()) {
            return
        }
        val body = HashMap<String, Any>().apply {
            this["start"] = start
            this["limit"] = limit
            this["filterOr"] = filterOr
            // Writes projectId and deviceCatagory into the caller's filterAnd map in place,
            // replacing any existing entries. A map reused across calls keeps these keys,
            // including any regionId added below.
            filterAnd["projectId"] = projectID
            filterAnd["deviceCatagory"] = deviceType
            // regionId is added only when it is non-empty and parses to a positive Int. For
            // example, "12" adds 12, while "0", "-3" or "" add nothing. A non-numeric value such
            // as "a1" makes parseInt throw NumberFormatException before any request is sent.
            if (regionId.length > 0 && Integer.parseInt(regionId) > 0) {
                filterAnd["regionId"] = Integer.parseInt(regionId)
            }
            this["filterAnd"] = filterAnd
            // The sort entry is always an empty array, so no sort keys are sent.
            put("sort", arrayOf<Any>())
        }
        val method = appContext.getString(
            R.string.BASE_METHOND_GET_DEVICE_LIST
        )
        // A ResponseForMap? listener, so a null reply reaches onResponse as null.
        sendPostWithCallback(scope, body, buildDeviceManagerUrl(method, "v1"), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /**
     * 查询任务优先级.
     *
     * @param scope 存活期绑定的协程作用域
     * @param projectID projectId
     */
    fun queryTaskPriority(
            scope: CoroutineScope,
            projectID: String,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            // projectId is sent as the String given, not converted to a number.
            this["projectId"] = projectID
        }
        val url = buildNbsUrl(
                appContext.getString(
                        R.string.BASE_METHOND_GET_TASK_PRIORITY),
                "v1")
        sendPostWithCallback(scope, body, url, 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 移动设备到指定项目（单设备，同步返回 errorCode）. */
    fun moveDeviceToProject(deviceId: String, projectId: String): String {
        val body = HashMap<String, Any>().apply {
            put("projectId", projectId)
            // The single id is wrapped in an array so the body has the same devIdList shape as the
            // list-based move.
            put("devIdList", arrayOf(deviceId))
        }
        val method = VMSApplication.instance.getApplicationContext().getString(
            R.string.BASE_METHOND_MOVE_DEVICE_LIST_TO_PROJECT)
        // The reply comes back as this call's return value, with no callback or coroutine involved
        // in this method.
        val result = sendPost(body, buildDeviceManagerUrl(method, "v1"), 1)
        // Any result that is not a ResponseForMap, null included, is returned as "-201000".
        return if (result is ResponseForMap) result.error_code else "-201000"
    }

    /**
     * 按状态查询 pager 数量.
     *
     * @param scope 存活期绑定的协程作用域
     * @param projectId 项目 ID
     * @param pagerStatusList pager 状态列表
     */
    fun queryPagerNumByStatus(
            scope: CoroutineScope,
            projectId: String,
            pagerStatusList: List<Int>,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            this["projectId"] = projectId
            // The status codes are passed through unchanged. An empty list is still sent.
            this["pagerStatusList"] = pagerStatusList
        }
        val method = appContext.getString(R.string.BASE_METHOND_GET_PAGER_NUM_BY_STATUS)
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 查询设备数量按状态. */
    fun queryDevNumByStatus(
            scope: CoroutineScope,
            projectId: String,
            speakerStatusList: List<Int>,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            put("projectId", projectId)
            put("speakerStatusList", speakerStatusList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_GET_DEV_NUM_BY_STATUS)
        // Unlike the other queries, this URL comes from buildDeviceManagerPath, so it uses the NBS
        // domain template and has no version segment.
        sendPostWithCallback(scope, body, buildDeviceManagerPath(method), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 停止实时任务列表. */
    fun stopRealtimeTasks(
            scope: CoroutineScope,
            taskIdList: List<String>,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            this["taskIdList"] = taskIdList
        }
        val method = appContext.getString(R.string.BASE_METHOND_STOP_REALTIME_TASKS)
        // Sent as a single request for the whole list. Per-task results, if any, arrive inside the
        // ResponseForMap.
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 修改设备名称（remote-config 服务）. */
    fun modifyDeviceName(
            scope: CoroutineScope,
            devId: Long,
            deviceName: String,
            onResponse: (ResponseForObj) -> Unit) {
        val body = HashMap<String, Any>().apply {
            // devId is sent as a Long here, while modifyDeviceNameSync sends a String under the
            // same key.
            put("devId", devId)
            put("deviceName", deviceName)
        }
        val method = appContext.getString(R.string.BASE_METHOND_MODIFY_DEVICE_NAME)
        sendPostWithCallback(scope, body, buildRemoteConfigUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    /** 通过 MAC 地址查询设备信息（device-manager 服务）. */
    fun getDeviceInfoByMac(
            scope: CoroutineScope,
            mac: String,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            // The MAC string is sent exactly as given. Its case and separators are not normalized
            // here.
            this["macAddress"] = mac
        }
        val method = VMSApplication.instance.applicationContext.getString(
            R.string.BASE_METHOND_GET_DEVICE_INFO_BY_MAC)
        sendPostWithCallback(scope, body, buildDeviceManagerUrl(method, "v1"), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 移动设备到指定项目 + 区域（两步操作，同步返回 errorCode）. */
    fun moveDeviceToProjectAndRegion(deviceId: String, projectId: String, regionId: String): String {
        // 1. 移动到项目
        val body1 = HashMap<String, Any>().apply {
            put("projectId", projectId)
            put("devIdList", arrayOf(deviceId))
        }
        val method1 = VMSApplication.instance.applicationContext.getString(
            R.string.BASE_METHOND_MOVE_DEVICE_LIST_TO_PROJECT)
        val result1 = sendPost(body1, buildDeviceManagerUrl(method1, "v1"), 1)
        // Only a ResponseForMap with code "0" goes on to the region step. Any other result, null
        // included, stops here.
        if (result1 !is ResponseForMap) {
            return "-201000"
        }
        if (result1.error_code != "0") {
            return result1.error_code
        }

        // 2. 移动到区域
        if (regionId != "0") {
            // The region step runs only when regionId is not exactly "0". For example, "0" returns
            // "0" right after a successful project move, while "5" or even "" still sends the
            // region request.
            val body2 = HashMap<String, Any>().apply {
                put("regionId", regionId)
                put("devIdList", arrayOf(deviceId))
            }
            val method2 = VMSApplication.instance.applicationContext.getString(
                R.string.BASE_METHOND_MOVE_DEVICE_LIST_TO_REGION)
            // A failure here returns the region reply's code, or "-201000" for a
            // non-ResponseForMap. Nothing in this method undoes the project move that already
            // succeeded.
            val result2 = sendPost(body2, buildDeviceManagerUrl(method2, "v1"), 1)
            if (result2 !is ResponseForMap) {
                return "-201000"
            }
            if (result2.error_code != "0") {
                return result2.error_code
            }
        }
        // Reached only when the project move returned "0" and the region step was either skipped
        // or also returned "0".
        return "0"
    }

    /** 修改设备名称（同步返回 errorCode）. */
    fun modifyDeviceNameSync(deviceId: String, deviceName: String): String {
        val body = HashMap<String, Any>().apply {
            // Sends the String deviceId under devId, unlike the Long used by modifyDeviceName.
            put("devId", deviceId)
            put("deviceName", deviceName)
        }
        val method = VMSApplication.instance.applicationContext.getString(
            R.string.BASE_METHOND_MODIFY_DEVICE_NAME)
        val result = sendPost(body, buildRemoteConfigUrl(method, "v1"), 1)
        // As in moveDeviceToProject, a result that is not a ResponseForMap is returned as "-201000".
        return if (result is ResponseForMap) result.error_code else "-201000"
    }

    // ---- NBS version ----

    fun getNbsVersion(
            scope: CoroutineScope,
            onResponse: (ResponseForObj) -> Unit) {
        val method = appContext.getString(R.string.BASE_METHOND_GET_NBS_VERSION)
        // The body is the literal JSON text "{}" instead of a map, so no parameters are sent.
        sendPostWithCallback(scope, "{}", buildNbsUrl(method, "v1"), 3) {
            dispatchResponse<ResponseForObj>(it, onResponse)
        }
    }

    // ---- Task APIs ----

    /** 获取任务列表. */
    suspend fun getTaskList(
            projectId: String,
            start: Int,
            limit: Int,
            taskType: Int,
            createUserId: Int,
            filterAnd: HashMap<String, Any> = HashMap(),
            filterOr: HashMap<String, Any> = HashMap()): ResponseForMap {
        val body = HashMap<String, Any>().apply {
            put("start", start)
            put("limit", limit)
            // Writes projectId, taskType and createUserId into the caller's filterAnd in place,
            // replacing existing values for those keys.
            filterAnd["projectId"] = projectId
            filterAnd["taskType"] = taskType
            filterAnd["createUserId"] = createUserId
            put("filterAnd", filterAnd)
            put("filterOr", filterOr)
        }
        val method = appContext.getString(R.string.BASE_METHOND_GET_TASK)
        // The `as ResponseForMap?` cast runs before the elvis. A null reply becomes
        // ResponseForMap("-201000", "", null), while a non-null reply of another type throws
        // ClassCastException to the caller.
        return susSendPostWithResponse(body, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    /**
     * 创建实时任务.
     * version 为 "v1" 时使用 BASE_METHOND_CREATE_REAL_TIME_TASK，否则使用 BASE_METHOND_CREATE_REALTIME_TASK。
     */
    fun createRealtimeTask(
            scope: CoroutineScope,
            params: Map<String, Any>,
            version: String,
            onResponse: (ResponseForMap?) -> Unit) {
        // version picks the method resource and also fills the URL's version slot. For example,
        // "v1" gives CREATE_REAL_TIME_TASK under v1, and "v2" gives CREATE_REALTIME_TASK under v2.
        val method = appContext.getString(
                if ("v1" == version) {
                    R.string.BASE_METHOND_CREATE_REAL_TIME_TASK
                } else {
                    R.string.BASE_METHOND_CREATE_REALTIME_TASK
                })
        // params is sent as the body unchanged, so the caller builds the whole payload.
        sendPostWithCallback(scope, params, buildNbsUrl(method, version), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 更新设备到任务. */
    suspend fun updateDeviceToTask(taskId: String, deviceIdList: List<String>): ResponseForMap {
        val body = HashMap<String, Any>().apply {
            put("taskId", taskId)
            put("deviceIdList", deviceIdList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_UPDATE_DEVICE_TO_TASK)
        // Same fallback as getTaskList: null becomes the "-201000" response, and a reply of
        // another type throws.
        return susSendPostWithResponse(body, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    /** 更新任务子类型. */
    suspend fun updateTaskSubType(taskId: String, taskSubType: Int): ResponseForMap {
        val body = HashMap<String, Any>().apply {
            put("taskId", taskId)
            put("taskSubType", taskSubType)
        }
        val method = appContext.getString(R.string.BASE_METHOND_UPDATE_TASK_SUB_TYPE)
        // Same null fallback and cast behaviour as the other suspend calls.
        return susSendPostWithResponse(body, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    /**
     * 播放实时麦克风采样任务.
     */
    suspend fun playRealtimeMicSampleTask(taskId: String): ResponseForMap {
        val body = HashMap<String, Any>().apply {
            put("taskId", taskId)
        }
        val method = appContext.getString(R.string.BASE_METHOND_PLAY_REAL_TIME_MIC_SAMPLE_TASK)
        // Only taskId is sent. The result follows the same "-201000" fallback for a null reply.
        return susSendPostWithResponse(body, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    /** 获取任务状态. */
    fun getTaskStatus(
            scope: CoroutineScope,
            taskId: Long,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            // taskId is a Long here, while the suspend task calls take it as a String.
            put("taskId", taskId)
        }
        val method = appContext.getString(R.string.BASE_METHOND_GET_TASK_STATUS)
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /** 更新任务音量. */
    fun updateTaskVolume(
            scope: CoroutineScope,
            taskId: Long,
            volume: Int,
            onResponse: (ResponseForMap?) -> Unit) {
        val body = HashMap<String, Any>().apply {
            put("taskId", taskId)
            // Volume is sent as given. No range is checked here.
            put("volume", volume)
        }
        val method = appContext.getString(R.string.BASE_METHOND_UPDATE_VOLUME)
        sendPostWithCallback(scope, body, buildNbsUrl(method, "v1"), 1) {
            dispatchResponse<ResponseForMap?>(it, onResponse)
        }
    }

    /**
     * 更新实时任务（suspend）.
     */
    suspend fun updateRealtimeTask(params: Map<String, Any>): ResponseForMap {
        val method = appContext.getString(R.string.BASE_METHOND_UPDATE_REALTIME_TASK)
        // params is sent unchanged, with the same "-201000" fallback for a null reply.
        return susSendPostWithResponse(params, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    /**
     * 查询当前用户的实时任务（suspend）.
     */
    suspend fun getRealtimeTaskByCurrentUser(
            projectId: String,
            start: Int,
            limit: Int,
            filterAnd: HashMap<String, Any>,
            filterOr: HashMap<String, Any>): ResponseForMap {
        val body = HashMap<String, Any>().apply {
            put("start", start)
            put("limit", limit)
            // Writes projectId into the caller's filterAnd in place. Both filter maps are required
            // here, unlike getTaskList, which defaults them to new maps.
            filterAnd["projectId"] = projectId
            put("filterAnd", filterAnd)
            put("filterOr", filterOr)
        }
        val method = appContext.getString(R.string.BASE_METHOND_GET_REALTIME_TASK_BY_CURRENT_USER)
        return susSendPostWithResponse(body, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    /**
     * 播放实时任务列表（suspend）.
     */
    suspend fun playRealtimeTasks(taskIdList: List<String>): ResponseForMap {
        val body = HashMap<String, Any>().apply {
            put("taskIdList", taskIdList)
        }
        val method = appContext.getString(R.string.BASE_METHOND_PLAY_REALTIME_TASKS)
        // The same null fallback applies, so callers must check error_code rather than null.
        return susSendPostWithResponse(body, buildNbsUrl(method, "v1"), 1)
                as ResponseForMap? ?: ResponseForMap("-201000", "", null)
    }

    // ---- Internal dispatch ----

    @Suppress("UNCHECKED_CAST")
    private fun <T> dispatchResponse(obj: Any?, listener: (T) -> Unit) {
        // Because T is erased, this cast checks nothing at runtime, so a reply of the wrong type
        // fails only when the listener receives or uses it. That exception, or any other thrown by
        // the listener's own code, is caught and logged, so the caller sees no error and the rest
        // of the listener does not run.
        try {
            listener(obj as T)
        } catch (e: Exception) {
            Logger.e(simpleTag, e.message)
        }
    }
}
