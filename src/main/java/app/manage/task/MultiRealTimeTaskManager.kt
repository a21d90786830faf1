/*
 * Drives a single realtime broadcast task of the APP_PLAY subtype through NbsNetworkManage, with
 * one shared instance created lazily by the companion. A settings update merges device ids,
 * duration and volume onto the base map from getTaskParams and records the failed device count as
 * progress. The play call then adds its own failure count to that progress and, only on success,
 * stores the returned audio server info for the microphone. Every remote result is reported as an
 * error code string, alongside a success flag where one is returned.
 */
package app.manage.task

import app.device.helper.NbsNetworkManage
import app.device.helper.isSuccessCode
import com.jaltatia.vms.bean.AddDevToTaskResultBean
import com.jaltatia.vms.bean.ConflictTaskBean
import com.jaltatia.vms.bean.NBSTaskPlayResultType
import com.jaltatia.vms.bean.NBSTaskStatus
import com.jaltatia.vms.bean.NBSTaskSubType
import com.jaltatia.vms.bean.PlayRealtimeTaskResult
import com.jaltatia.vms.bean.TaskBean
import com.jaltatia.vms.bean.TaskExecuteFailMsg
import com.jaltatia.vms.common.ResettableLazy
import com.jaltatia.vms.util.GsonUtils
import kotlinx.coroutines.CoroutineScope

class MultiRealTimeTaskManager private constructor() : TaskManager() {
    companion object : ResettableLazy<MultiRealTimeTaskManager>() {
        override fun create() = MultiRealTimeTaskManager()
    }

    /**
     * Builds a fresh base map on each call and overwrites taskId, device list, duration and
     * volume, so defaults hold only for keys not set here. On a success code with an
     * addDevToTaskResult entry, progress is replaced, not increased, by failNum (0 if absent);
     * without that entry progress is left unchanged.
     */
    override suspend fun susUpdateRealtimeTaskSetting(
        deviceIds: List<String>,
        duration: Int,
        volume: Int,
    ): Pair<Boolean, String> {
        val taskParams = getTaskParams()
        taskParams["taskId"] = getTaskId()
        taskParams["deviceIdList"] = deviceIds
        taskParams["taskDuration"] = duration
        taskParams["volume"] = volume
        val addDevToTaskRes = NbsNetworkManage.updateRealtimeTask(taskParams)
        return if (addDevToTaskRes.error_code.isSuccessCode()) {
            // 有结果 失败的个数
            val addDevToTaskResult = addDevToTaskRes.result?.get("addDevToTaskResult")
            if (addDevToTaskResult != null) {
                // The untyped result entry is serialised back to JSON and parsed again to get a
                // typed AddDevToTaskResultBean.
                val resultJson = GsonUtils.toJson(addDevToTaskResult)
                val result = GsonUtils.fromJson(resultJson ?: "{}", AddDevToTaskResultBean::class.java)
                setProgress(result?.failNum ?: 0)
            }
            true to addDevToTaskRes.error_code
        } else {
            false to addDevToTaskRes.error_code
        }
    }

    override suspend fun susUpdateRealtimeTaskType(): String {
        val updateTaskSubType = NbsNetworkManage.updateTaskSubType(
            taskId = getTaskId(), taskSubType = NBSTaskSubType.APP_PLAY.value
        )
        return updateTaskSubType.error_code
    }

    /**
     * Only the dataList entry whose taskId matches this task counts; if there is none, the call
     * fails with the response's error code.
     */
    override suspend fun susPlayRealTimeTaskForMic(): Pair<Boolean, String> {
        val broadcastTasks = NbsNetworkManage.playRealtimeTasks(taskIdList = listOf(getTaskId()))
        return if (broadcastTasks.error_code.isSuccessCode()) {
            val resultJson = broadcastTasks.result
            val result = GsonUtils.toList(
                resultJson["dataList"], Array<PlayRealtimeTaskResult>::class.java
            ).find { it.taskId == this.getTaskId() }
            if (result != null) {
                var success = true
                when (result.playResultType) {
                    NBSTaskPlayResultType.ALL_SUCCESS.value -> {
                        // 全部成功
                    }
                    NBSTaskPlayResultType.PART_SUCCESS.value -> {
                        // Adds the failed devices from every conflict entry, e.g. lists of sizes 2
                        // and 3 raise progress by 5.
                        setProgress(getProgress() + countFailedDevices(result.conflictTaskList))
                    }
                    NBSTaskPlayResultType.NO_SUCCESS.value -> {
                        // Prefers the reported deviceNum; only when it is null does it fall back
                        // to counting conflict failures.
                        setProgress(getProgress() + (result.deviceNum ?: countFailedDevices(result.conflictTaskList)))
                        success = false
                    }
                    else -> success = false
                }

                if (success) {
                    result.audioServerInfo?.let { setRealTimeMicSample(it) }
                }
                // Once a matching entry is found, its own errorCode is returned instead of the
                // outer response code.
                success to result.errorCode.toString()
            } else {
                false to broadcastTasks.error_code
            }
        } else {
            false to broadcastTasks.error_code
        }
    }

    /**
     * Sends a stop request for this task and reports through callBack the error code of the first
     * failedList entry, or the response's own code when the list is missing, empty or the request
     * failed.
     */
    override fun queryTaskState(scope: CoroutineScope, callBack: (errorCode: String) -> Unit) {
        NbsNetworkManage.stopRealtimeTasks(scope, taskIdList = listOf(getTaskId())) {
            if (it!!.error_code.isSuccessCode()) {
                val failedList = it.result["failedList"]
                if (failedList != null) {
                    val taskFailMsgs = GsonUtils.toList(
                        failedList, Array<TaskExecuteFailMsg>::class.java
                    )
                    if (taskFailMsgs.isNotEmpty()) {
                        callBack.invoke(taskFailMsgs[0].error_code.toString())
                    } else {
                        callBack.invoke(it.error_code)
                    }
                } else {
                    callBack.invoke(it.error_code)
                }
            } else {
                callBack.invoke(it.error_code)
            }
        }
    }

    /**
     * Returns the first dataList entry or null when the list is empty, paired with the response
     * code; the name and subtype entries are added only when their flags are set.
     */
    override suspend fun getRealtimeTaskTaskInfo(
        isRefreshTaskType: Boolean, isRefreshTaskName: Boolean
    ): Pair<TaskBean?, String> {
        val deviceId = getCurrentDeviceId()
        val sort2 = HashMap<String, Any>()
        if (isRefreshTaskName) {
            sort2["taskName"] = "APP\u558a\u8bdd"
        }
        val filter2 = HashMap<String, Any>()
        if (isRefreshTaskType) {
            filter2["taskSubType"] = NBSTaskSubType.APP_PLAY.value
        }
        val realtimeTaskRes = NbsNetworkManage.getRealtimeTaskByCurrentUser(
            deviceId,
            0,
            1,
            filter2,
            sort2
        )
        if (realtimeTaskRes.error_code.isSuccessCode()) {
            val resultJson = realtimeTaskRes.result
            val tasks = GsonUtils.toList(resultJson["dataList"], Array<TaskBean>::class.java)
            return tasks.getOrNull(0) to realtimeTaskRes.error_code
        } else {
            return null to realtimeTaskRes.error_code
        }
    }

    /**
     * Builds a new mutable map on each call so callers can overwrite entries without affecting
     * later calls.
     */
    override fun getTaskParams(): MutableMap<String, Any> {
        return mutableMapOf(
            "projectId" to getCurrentDeviceId(),
            "priority" to getPriority(),
            "taskName" to "APP\u558a\u8bdd",
            "taskSubType" to NBSTaskSubType.APP_PLAY.value,
            "deviceIdList" to mutableListOf<String>(),
            "taskDuration" to -1,
            "volume" to 50,
        )
    }

    private fun countFailedDevices(conflictTaskList: List<ConflictTaskBean>): Int {
        return conflictTaskList.sumOf { it.failedDeviceList.size }
    }

    /**
     * Identifies this manager's task type to callers with the fixed string "v2".
     */
    override fun getTaskType(): String = "v2"

    override fun isTaskRunning(task: TaskBean) =
        NBSTaskStatus.RUNNING.value == task.taskStatus

    /**
     * Cancelling only calls reset(); no network request is made.
     */
    override fun cancelTasks() {
        reset()
    }
}
