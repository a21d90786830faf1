/*
 * Abstract base that makes sure a real-time broadcast task exists on the server and then runs it.
 * It holds the task id, priority, progress and mic sample that subclasses read and update.
 * checkBroadcastTaskEnvironment reuses a known or server-reported task id. Only when the server
 * reports none does it create a task through susCreateRealTimeTask, and a create result of
 * "-83301" makes it adopt the running task's id instead. startBroadcastProcess then updates the
 * sub-type, then the devices and settings, then starts play. Subclasses supply the task
 * parameters, the server lookups and the update calls, and every result is a string code where "0"
 * means success.
 */
package app.manage.task

import app.device.helper.NbsNetworkManage
import app.device.helper.isSuccessCode
import app.device.helper.ProjectSelection
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSTaskPriority
import com.jaltatia.vms.bean.RealTimeMicSampleBean
import com.jaltatia.vms.bean.TaskBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class TaskManager {

    /**
     * This is the default priority until TypePriorityCallback overwrites it with the server's
     * real-time priority during task creation.
     */
    private var priority: Int = NBSTaskPriority.REAL_TIME.value

    fun setPriority(value: Int) {
        priority = value
    }

    private var realTimeMicSample: RealTimeMicSampleBean? = null

    /**
     * Reset to 0 at the start of every broadcast, and only subclasses can change it afterwards.
     */
    private var progress: Int = 0

    fun getProgress(): Int = progress
    protected fun setProgress(value: Int) {
        progress = value
    }
    protected fun getProgressSnapshot(): Int {
        return progress
    }

    /**
     * An empty id means no task is known; any non-empty id makes checkBroadcastTaskEnvironment
     * report ready without asking the server.
     */
    private var taskId: String = ""

    fun getTaskId(): String = taskId

    fun setTaskId(taskId: String) {
        this.taskId = taskId
    }

    fun getRealTimeMicSample(): RealTimeMicSampleBean? = realTimeMicSample

    fun setRealTimeMicSample(realTimeMicSample: RealTimeMicSampleBean?) {
        this.realTimeMicSample = realTimeMicSample
    }

    /**
     * Returns -1 when there is no current account or the account has no user id.
     */
    protected fun getCurrentUserId(): Int {
        return VMSApplication.instance.appContext.accountContext.currentAccountInfo?.userId?.toInt() ?: -1
    }

    /**
     * The selected project id is used as the device id in the priority query.
     */
    protected fun getCurrentDeviceId(): String = ProjectSelection.projectId

    fun getPriority(): Int = priority

    abstract fun getTaskType(): String

    abstract fun getTaskParams(): Map<String, Any>

    abstract fun queryTaskState(
        coroutineScope: CoroutineScope,
        callback: (String) -> Unit
    )

    abstract fun isTaskRunning(task: TaskBean): Boolean

    /**
     * A "0" result reports success, and any code other than "0" or "-83301" is passed on with
     * false. On "-83301" it looks up only running tasks (includeAllTask false, onlyRunning true),
     * adopts that task's id and runs the sub-type update, whose code becomes the callback result.
     */
    private fun startRealTimeTask(
        coroutineScope: CoroutineScope,
        callback: (Boolean, String) -> Unit
    ) {
        coroutineScope.launch {
            val result = susCreateRealTimeTask()
            if (result == "0") {
                callback(true, result)
            } else if (result == "-83301") {
                // get last task id from server
                val task = getRealtimeTaskTaskInfo(false, true)
                if (task.second.isSuccessCode()) {
                    val taskId = extractTaskId(task.first)
                    // A successful lookup that yields no id still fails, and the lookup's own code
                    // is reported.
                    if (taskId.isNullOrEmpty()) {
                        callback(false, task.second)
                    } else {
                        setTaskId(taskId)
                        val onlineCode = susUpdateRealtimeTaskType()
                        callback(onlineCode.isSuccessCode(), onlineCode)
                    }
                } else {
                    callback(false, task.second)
                }
            } else {
                callback(false, result)
            }
        }
    }

    /**
     * Runs the support check in the given scope and forwards its pair unchanged.
     */
    fun reqCheckTaskIsSupportExecute(
        scope: CoroutineScope,
        callBack: (Boolean, String?) -> Unit
    ) {
        scope.launch {
            val task = susCheckTaskIsSupportSpeak()
            callBack(task.first, task.second)
        }
    }
    /**
     * For example, with taskId "" and a lookup returning a task with id "t1", it stores "t1" and
     * reports (true, lookup code). With no task found, it creates one instead.
     */
    fun checkBroadcastTaskEnvironment(
        scope: CoroutineScope,
        callBack: (Boolean, String) -> Unit,
    ) {
        // A cached id short-circuits with code "0" and no network call, so the id is not rechecked
        // against the server here.
        if (taskId.isNotEmpty()) {
            callBack(true, "0")
            return
        }
        scope.launch {
            val task = getRealtimeTaskTaskInfo()
            if (task.second.isSuccessCode()) {
                val taskId = extractTaskId(task.first)
                if (taskId.isNullOrEmpty()) {
                    // Here this is the launched coroutine's scope, so the creation coroutine runs
                    // as its child.
                    startRealTimeTask(this, callBack)
                }else {
                    setTaskId(taskId)
                    callBack(true, task.second)
                }
            } else {
                callBack(false, task.second)
            }
        }
    }

    fun startBroadcastProcess(
        scope: CoroutineScope,
        deviceIdList: List<String>,
        speed: Int,
        volume: Int,
        callBack: (Boolean, String) -> Unit,
    ) {
        // Reset before launching, so getProgress reads 0 even before the coroutine starts.
        setProgress(0)
        scope.launch {
            // The steps run in order: task sub-type update, devices and settings update, start.
            // The first failure stops the chain and passes its code on.
            val online = susUpdateRealtimeTaskType()
            if (!online.isSuccessCode()) {
                callBack(false, online)
                return@launch
            }
            val created = susUpdateRealtimeTaskSetting(deviceIdList, speed, volume)
            if (!created.first) {
                callBack(false, created.second)
                return@launch
            }
            // The play result is reported as it is, success or failure.
            val done = susPlayRealTimeTaskForMic()
            callBack(done.first, done.second)
        }
    }

    abstract suspend fun susUpdateRealtimeTaskSetting(
        deviceIds: List<String>,
        speed: Int,
        volume: Int
    ): Pair<Boolean, String>

    abstract suspend fun susPlayRealTimeTaskForMic(): Pair<Boolean, String>

    /**
     * Returns (false, lookup code) when no task info comes back, and (false, "-83304") when
     * isTaskRunning reports the found task as running. Otherwise it returns (true, ""), so a
     * missing task counts as unsupported.
     */
    suspend fun susCheckTaskIsSupportSpeak(): Pair<Boolean, String> {
        val task = getRealtimeTaskTaskInfo()
        val bean = task.first
        if (bean == null) {
            return Pair(false, task.second)
        }
        return if (isTaskRunning(bean)) {
            Pair(false, "-83304")
        } else {
            Pair(true, "")
        }
    }

    /**
     * Suspends until TypePriorityCallback resumes with a code: the priority query's code if that
     * failed, otherwise the creation call's code. The inner coroutineScope supplies the scope
     * handed to both network calls.
     */
    suspend fun susCreateRealTimeTask(): String = coroutineScope {
        suspendCancellableCoroutine<String> { continuation ->
            NbsNetworkManage.queryTaskPriority(
                this,
                getCurrentDeviceId(),
                TypePriorityCallback(continuation, this@TaskManager, this)
            )
        }
    }

    abstract suspend fun getRealtimeTaskTaskInfo(includeAllTask: Boolean = true, onlyRunning: Boolean = false): Pair<TaskBean?, String>

    /**
     * Prefers taskId and falls back to id, giving null when the task is null or both fields are
     * null.
     */
    private fun extractTaskId(task: TaskBean?): String? = task?.taskId ?: task?.id

    abstract fun cancelTasks()

    abstract suspend fun susUpdateRealtimeTaskType(): String
}
