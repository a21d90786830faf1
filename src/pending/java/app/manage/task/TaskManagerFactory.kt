package app.manage.task

import app.device.helper.NbsNetworkManage

/**
 * No session id selects the single-task manager, otherwise the multi-task one.
 */
fun getTaskManager(): TaskManager =
    if (NbsNetworkManage.getSessionId().isNullOrEmpty()) {
        SingleRealTimeTaskManage.getInstance()
    } else {
        MultiRealTimeTaskManager.getInstance()
    }
