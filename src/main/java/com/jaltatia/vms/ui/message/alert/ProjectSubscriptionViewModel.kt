/*
 * Loads the alert subscription settings for one project, lets the screen toggle them, and submits
 * the chosen types in one batch. setProjectId comes first. loadSubscriptionInfo then fetches the
 * settings and keeps only the types whose isContainsInMap flag is set, storing them in
 * subscriptionInfo. Toggling flips isSubscribe and isChanged on the entries in place.
 * submitSubscriptionBatch reads the subscribed entries back out and sends them. Results arrive as
 * integers on projectLoadResult and batchSubmitResult, and the select-all state arrives on
 * allSubscribed.
 */
package com.jaltatia.vms.ui.message.alert

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.bean.ProjectSubscriptionInfo
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback

class ProjectSubscriptionViewModel : AppEventViewModel(),SubscriptionContract {
    private var subscriptionInfo: ProjectSubscriptionInfo? = null
    /**
     * Stays an empty string until setProjectId is called, and is sent as-is in both requests.
     */
    private var projectId: String = ""

    /**
     * Holds param0 of the event on success and param1 on failure.
     */
    private val projectLoadResult = MutableLiveData<Int>()
    private val batchSubmitResult = MutableLiveData<Int>()
    private val allSubscribed = MutableLiveData<Boolean>()

    fun getSubscriptionInfo() = subscriptionInfo

    fun getProjectLoadResultLive(): LiveData<Int> = projectLoadResult

    fun getBatchSubmitResultLive(): LiveData<Int> = batchSubmitResult

    fun getAllSubscribed(): LiveData<Boolean> = allSubscribed
    fun setProjectId(projectId:String){
        this.projectId = projectId
    }

    /**
     * 批量提交订阅消息
     */
    fun submitSubscriptionBatch() {
        // Each list gets the typeSign of every subscribed entry in its group; if nothing is
        // loaded, all three arrays sent are empty.
        val ipcTypes = arrayListOf<String>()
        val nvrTypes = arrayListOf<String>()
        val networkTypes = arrayListOf<String>()

        subscriptionInfo?.let { info ->
            info.ipcSubscribeTypes.filter { it.isSubscribe }
                .forEach { ipcTypes.add(it.typeSign) }
            info.nvrSubscribeTypes.filter { it.isSubscribe }
                .forEach { nvrTypes.add(it.typeSign) }
            info.networkSubscribeTypes.filter { it.isSubscribe }
                .forEach { networkTypes.add(it.typeSign) }
        }

        observeAppEvent(
            alertMessageContext.reqToSubsAlertMsgInBatch(
                projectId,
                ipcTypes.toStringArray(),
                nvrTypes.toStringArray(),
                networkTypes.toStringArray()
            ),
            object : TPRequestCallback {
                // The outcome is reported the same way as in loadSubscriptionInfo: param0 on
                // success, param1 otherwise.
                override fun onEvent(appEvent: VMSAppEvent): Boolean {
                    if (appEvent.isSuccess) {
                        batchSubmitResult.value = appEvent.param0
                    } else {
                        batchSubmitResult.value = appEvent.param1
                    }
                    return true
                }
            }
        )
    }

    /**
     * 全选或取消全选所有类型
     */
    fun selectAllSubscriptions(selectAll: Boolean) {
        subscriptionInfo?.let { info ->
            info.ipcSubscribeTypes.forEach {
                // Only entries whose state actually flips are touched. isChanged is toggled rather
                // than set, so an entry flipped twice reads as unchanged again. For example, if an
                // entry starts subscribed, selecting none and then all leaves isChanged false.
                if (it.isSubscribe != selectAll) {
                    it.setIsSubscribe(selectAll)
                    it.isChanged = !it.isChanged
                }
            }
            info.nvrSubscribeTypes.forEach {
                if (it.isSubscribe != selectAll) {
                    it.setIsSubscribe(selectAll)
                    it.isChanged = !it.isChanged
                }
            }
            info.networkSubscribeTypes.forEach {
                if (it.isSubscribe != selectAll) {
                    it.setIsSubscribe(selectAll)
                    it.isChanged = !it.isChanged
                }
            }
        }
        // This is emitted even when subscriptionInfo is null and no entry changed.
        allSubscribed.value = selectAll
    }

    /**
     * 加载项目订阅信息
     */
    fun loadSubscriptionInfo() {
        observeAppEvent(
            alertMessageContext.reqToGetProjectSubscriptionInfo(projectId),
            object : TPRequestCallback {
                override fun onEvent(appEvent: VMSAppEvent): Boolean {
                    if (appEvent.isSuccess) {
                        // subscriptionInfo is replaced only on success, so a failed reload keeps
                        // the earlier data.
                        subscriptionInfo = alertMessageContext.getProjectSubscriptionInfo()?.apply {
                            // Types with isContainsInMap false are dropped from all three groups
                            // before anything reads them.
                            ipcSubscribeTypes.removeAll { !it.isContainsInMap }
                            networkSubscribeTypes.removeAll { !it.isContainsInMap }
                            nvrSubscribeTypes.removeAll { !it.isContainsInMap }
                        }
                        projectLoadResult.value = appEvent.param0
                    } else {
                        projectLoadResult.value = appEvent.param1
                    }
                    return true
                }
            }
        )
    }

    /**
     * This is true if any entry in any group has isChanged set. Before a successful load it is
     * false.
     */
    fun hasChangedSubscription(): Boolean {
        subscriptionInfo?.let { info ->
            return info.nvrSubscribeTypes.any { it.isChanged } ||
                    info.ipcSubscribeTypes.any { it.isChanged } ||
                    info.networkSubscribeTypes.any { it.isChanged }
        }
        return false
    }

    /**
     * This is true only when no entry in any of the three groups is subscribed. When nothing is
     * loaded yet it returns false, not true.
     */
    fun isNoneSubscribed(): Boolean {
        subscriptionInfo?.let { info ->
            return info.ipcSubscribeTypes.none { it.isSubscribe } &&
                    info.nvrSubscribeTypes.none { it.isSubscribe } &&
                    info.networkSubscribeTypes.none { it.isSubscribe }
        }
        return false
    }



}
