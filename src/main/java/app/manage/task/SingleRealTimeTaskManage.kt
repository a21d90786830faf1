/*
 * Runs a single real-time microphone broadcast task against NbsNetworkManage, as one shared
 * TaskManager instance created through the ResettableLazy companion. The suspend methods act on
 * the current task id and return the server error code. Side results, such as the mic sample or
 * the failure count, are stored through TaskManager setters. Task info is the first real-time task
 * of the current user, and state queries report success at once without a request.
 */
package app.manage.task

import app.device.helper.NbsNetworkManage
import app.device.helper.isSuccessCode
import com.jaltatia.vms.bean.NBSTaskSubType
import com.jaltatia.vms.bean.NBSTaskType
import com.jaltatia.vms.bean.RealTimeMicSampleBean
import com.jaltatia.vms.bean.TaskBean
import com.jaltatia.vms.common.ResettableLazy
import com.jaltatia.vms.util.GsonUtils
import kotlinx.coroutines.CoroutineScope

class SingleRealTimeTaskManage private constructor() : TaskManager() {

    companion object : ResettableLazy<SingleRealTimeTaskManage>() {
        override fun create() = SingleRealTimeTaskManage()
    }

    override suspend fun susPlayRealTimeTaskForMic(): Pair<Boolean, String> =
        NbsNetworkManage.playRealtimeMicSampleTask(getTaskId()).let { r ->
            val code = r.error_code
            // On success the untyped result is converted to RealTimeMicSampleBean by a JSON round
            // trip before it is stored.
            if (code.isSuccessCode()) {
                setRealTimeMicSample(
                    GsonUtils.fromJson(GsonUtils.toJson(r.result), RealTimeMicSampleBean::class.java))
                true to code
            } else {
                false to code
            }
        }

    override suspend fun susUpdateRealtimeTaskType() =
        NbsNetworkManage.updateTaskSubType(getTaskId(), NBSTaskSubType.MIC_PLAY.value).error_code

    override suspend fun susUpdateRealtimeTaskSetting(
        deviceIds: List<String>,
        startType: Int,
        speakerCount: Int
    ) = with(NbsNetworkManage.updateDeviceToTask(getTaskId(), deviceIds)) {
        val code = error_code
        // Success here is checked against "0" directly. The failList size is set as progress, and
        // the progress snapshot is then compared with the number of devices sent, e.g. 2 against 5
        // gives true. Without a failList, the earlier progress is compared.
        if (code == 0.toString()) {
            (result?.get("failList") as? List<*>)?.let {
                setProgress(it.size)
            }
            (getProgressSnapshot() < deviceIds.size) to code
        } else false to code
    }

    /**
     * Reports "0" straight away; the scope is not used.
     */
    override fun queryTaskState(scope: CoroutineScope, callBack: (String) -> Unit) =
        callBack("0")

    override fun getTaskParams(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        // The projectId key carries getCurrentDeviceId().
        map["projectId"] = getCurrentDeviceId()
        map["priority"] = getPriority()
        map["userId"] = getCurrentUserId()
        return map
    }

    override suspend fun getRealtimeTaskTaskInfo(
        isRefresh: Boolean,
        isSilent: Boolean
    ): Pair<TaskBean?, String> {
        val response = NbsNetworkManage.getTaskList(
            getCurrentDeviceId(),
            0,
            1,
            NBSTaskType.REAL_TIME.value,
            getCurrentUserId()
        )
        val code = response.error_code
        // The first task of the returned list is used, or null when the list is empty; a failed
        // code also yields a null task.
        if (code.isSuccessCode()) {
            return GsonUtils.toList(
                response.result["list"],
                Array<TaskBean>::class.java
            ).let {
                if (it.isNotEmpty()) it[0] else null
            } to code
        }
        return null to code
    }

    /**
     * A null isPlaying counts as not running.
     */
    override fun isTaskRunning(task: TaskBean): Boolean = task.isPlaying == true

    override fun cancelTasks() = reset()

    override fun getTaskType(): String {
        return "v1"
    }
}
