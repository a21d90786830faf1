/*
 * Serves as the callback that susCreateRealTimeTask hands to the priority query, carrying its
 * continuation, manager and scope. On error_code "0" it parses the type-priority list, stores the
 * real-time priority in the manager, then requests task creation and stores the returned task id.
 * Each shown path resumes the continuation once, with either the failing priority code or the
 * creation call's code.
 */
package app.manage.task

import app.device.helper.NbsNetworkManage
import com.jaltatia.vms.bean.NBSTaskPriority
import com.jaltatia.vms.bean.NBSTaskType
import com.jaltatia.vms.bean.TaskTypePriority
import com.jaltatia.vms.bean.response.ResponseForMap
import com.jaltatia.vms.util.GsonUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume

internal class TypePriorityCallback(
    private val continuation: CancellableContinuation<String>,
    @JvmField
    val taskManager: TaskManager,
    @JvmField
    val scope: CoroutineScope
) : (ResponseForMap?) -> Unit {

    override fun invoke(responseForPriority: ResponseForMap?) {
        handleTypePriorityResponse(responseForPriority!!)
    }

    /**
     * 处理任务类型优先级响应
     * 根据 error_code 决策：
     * - "0": 解析优先级，创建任务
     * - 其他: 返回原始错误码
     */
    private fun handleTypePriorityResponse(
        responseForPriority: ResponseForMap
    ) {
        // 根据 error_code 决策
        when (responseForPriority.error_code) {
            "0" -> {
                // 成功: 解析优先级，创建任务
                val data = responseForPriority.result
                // The untyped map value is serialized back to JSON so it can be parsed into
                // TaskTypePriority objects.
                val typePriorities = GsonUtils.parseList(
                    GsonUtils.toJson(data["typePriorityList"]) ?: "",
                    Array<TaskTypePriority>::class.java
                )

                // For example, an entry with the real-time type and priority 3 yields 3. When no
                // entry matches, the default REAL_TIME priority is used.
                val realTimePriority = typePriorities.find { it.type == NBSTaskType.REAL_TIME.value }?.priority
                    ?: NBSTaskPriority.REAL_TIME.value
                taskManager.setPriority(realTimePriority)

                NbsNetworkManage.createRealtimeTask(
                    scope,
                    taskManager.getTaskParams(),
                    taskManager.getTaskType()
                ) { responseForCreate ->
                    if (responseForCreate!!.error_code == "0") {
                        val data = responseForCreate.result
                        if (data != null) {
                            // A missing or non-string taskId stores "", leaving no usable id,
                            // while a null result keeps the previous id.
                            taskManager.setTaskId(data["taskId"] as? String ?: "")
                        }
                    }
                    // Resumes with the creation code whether it succeeded or not, so
                    // susCreateRealTimeTask returns exactly that code.
                    continuation.resume(responseForCreate.error_code)
                }
            }
            else -> {
                // 失败: 直接返回错误码
                continuation.resume(
                    responseForPriority.error_code
                )
            }
        }
    }
}
