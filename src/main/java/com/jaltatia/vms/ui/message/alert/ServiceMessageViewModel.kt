/*
 * Exposes the service messages held by the alert message context, together with an unread flag,
 * and sends requests to fetch cost details, mark messages read and delete them. serviceMessages
 * and hasUnread change only in refreshServiceMessages, which copies the context's current list and
 * recomputes the flag. markUnreadAsRead also sets hasUnread to false when its request succeeds.
 * Each request method returns a VMSResponse that receives the event for that request.
 */
package com.jaltatia.vms.ui.message.alert

import androidx.lifecycle.MutableLiveData
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.bean.ServiceMessage
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class ServiceMessageViewModel : AppEventViewModel() {
    private val serviceMessages = MutableLiveData<ArrayList<ServiceMessage>>()//服务消息
    private val hasUnread = MutableLiveData<Boolean>()//标记是否有未读的服务消息

    fun getServiceMessage(position: Int): ServiceMessage? {
        // The position must be below getServiceMessageCount(), or the list lookup throws.
        return serviceMessages.getValue()?.get(position)
    }


    fun requestCostDetail(costId: String): VMSResponse {
        var response = VMSResponse()
        // A detail the context already holds is not requested again. Instead an empty VMSAppEvent
        // is posted right away, so the caller sees a reply either way.
        if (alertMessageContext.getCostDetail(costId) == null) {
            observeAppEvent(
                appContext.alertMessageContext.reqCostDetail(costId),
                object : TPRequestCallback {
                    override fun onEvent(event: VMSAppEvent): Boolean {
                        response.postValue(event)
                        return true
                    }
                })
        } else {
            response.postValue(VMSAppEvent())
        }
        return response
    }

    fun getHasUnread(): MutableLiveData<Boolean> {
        return hasUnread
    }

    fun getServiceMessageCount() = serviceMessages.getValue()?.size ?: 0

    fun getServiceMessages() = serviceMessages

    fun getUnreadCount(): Int = (serviceMessages.value?.filter { !it.readMark }?.size ?: 0)

    fun requestServiceMessage() {
        // This only sends the request; the exposed list changes only when refreshServiceMessages
        // runs.
        appContext.alertMessageContext.reqServiceMessage()
    }

    /**
     * 获取未读消息ID列表
     */
    private fun getUnreadMsgIds(): ArrayList<Long>? {
        return serviceMessages.value?.filter { !it.readMark }
            ?.map { it.msgId }
            ?.toCollection(ArrayList())
    }

    /**
     * 标记服务消息已读
     */
    fun markUnreadAsRead(): VMSResponse {
        val response = VMSResponse()
        getUnreadMsgIds()?.let {
            // No request is sent when nothing is unread or the list is unset, and the response
            // then gets no value.
            if (it.size > 0) {
                observeAppEvent(
                    appContext.alertMessageContext.reqSetServiceMessageRead(it.toLongArray()),
                    object : TPRequestCallback {
                        override fun onEvent(event: VMSAppEvent): Boolean {
                            response.postValue(event)
                            if (event.isSuccess) {
                                // Only the flag is cleared here. The list keeps its old readMark
                                // values, so getUnreadCount is unchanged until
                                // refreshServiceMessages runs.
                                hasUnread.value = false
                            }
                            return true
                        }

                    })
            }
        }
        return response
    }

    fun refreshServiceMessages() {
        // The list is set first because hasUnreadMessages reads it.
        serviceMessages.value = appContext.alertMessageContext.serviceMessage
        hasUnread.value = hasUnreadMessages()
    }

    fun deleteServiceMessage(msgId:Long) :VMSResponse {
        val response = VMSResponse()
        observeAppEvent(appContext.alertMessageContext.reqDeleteServiceMessage(longArrayOf(msgId)),object :TPRequestCallback{
            override fun onEvent(event: VMSAppEvent): Boolean {
                response.postValue(event)
                // The list is re-read whether or not the delete succeeded.
                refreshServiceMessages()
                return true
            }
        })
        return response
    }

    private fun hasUnreadMessages(): Boolean {
        // With no list loaded, this reports no unread messages.
        return serviceMessages.value?.any { !it.readMark } ?: false
    }
}
