/*
 * Uses the single-session manager when NbsNetworkManage has no session id, otherwise the
 * multi-session one.
 */
package app.manage.task

import app.device.helper.NbsNetworkManage

fun getTaskManager(): TaskManager =
    if (NbsNetworkManage.sessionId.isNullOrEmpty()) {
        SingleRealTimeTaskManage.getValue()
    } else {
        MultiRealTimeTaskManager.getValue()
    }
