/*
 * Holds the device alert messages for one project, tracks which rows are checked, and sends delete
 * or mark-read requests for the checked devices. loadMessages must run first, because it fills
 * messageList and builds selectionStates with the same length. Every other method reads those two
 * by position. Checkbox changes go through setSelected or selectAll, which push the new count to
 * selectedCount. setSelected also pushes the touched row to changedIndex. The two batch actions
 * collect the device IDs of checked rows and return a VMSResponse that receives the request's
 * event.
 */
package com.jaltatia.vms.ui.message.alert

import androidx.lifecycle.MutableLiveData
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.bean.BaseDeviceMessageInfoBean
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class DeviceMessageListViewModel : AppEventViewModel() {
    /**
     * Read-only view of the loaded list; null until loadMessages runs.
     */
    private var messageList: ArrayList<out BaseDeviceMessageInfoBean>? = null
    private val selectedCount = MutableLiveData<Int>()
    /**
     * Parallel to messageList: entry i tells whether message i is checked.
     */
    private var selectionStates: MutableList<Boolean>? = null
    private val changedIndex = MutableLiveData<Int>()
    /**
     * Set before loadMessages and the batch requests, since each of them passes this value on.
     */
    private var projectId: String? = null
    fun setProjectId(projectID: String?) {
        this.projectId = projectID
    }

    /**
     * 加载消息数据
     */
    fun loadMessages() {
        // Public cloud logins read the PB variant of the device message list; other logins read
        // the plain one.
        val list = if (appContext.isPublicCloudLogin) {
            appContext.alertMessageContext.getListOfDeviceMessagePBInfoForProject(projectId)
        } else {
            appContext.alertMessageContext.getListOfDeviceMessageInfoForProject(projectId)
        }
        messageList = list

        // 2. Initialize selection states
        selectionStates = messageList?.let { msgList ->
            MutableList(msgList.size) { false }
        }

        // 3. Update count
        updateSelectedCount()
    }

    /**
     * 获取消息数量
     */
    fun getMessageCount(): Int = messageList?.size ?: 0

    /**
     * 获取指定位置的消息
     */
    fun getMessage(position: Int): BaseDeviceMessageInfoBean? {
        // The position must be below getMessageCount(), or the list lookup throws.
        return messageList?.get(position)
    }

    /**
     * 设置选中状态
     */
    fun setSelected(position: Int, isSelected: Boolean) {
        selectionStates?.set(position, isSelected)
        // The state is written before the index is emitted, so an observer reading
        // isSelected(position) sees the new value.
        changedIndex.value = position
        updateSelectedCount()
    }

    /**
     * 查询某项是否选中
     */
    fun isSelected(position: Int): Boolean {
        return selectionStates?.get(position) ?: false
    }

    /**
     * 全选/取消全选
     */
    fun selectAll(isSelect: Boolean) {
        selectionStates?.let { states ->
            for (i in states.indices) {
                states[i] = isSelect
            }
        }
        // This sets the count directly instead of recounting, and changedIndex is not touched;
        // with 5 messages and isSelect true, it emits 5.
        selectedCount.value = if (isSelect) getMessageCount() else 0
    }

    /**
     * 获取已选择数量
     */
    fun countSelected(): Int {
        return selectionStates?.count { it } ?: 0
    }

    /**
     * 是否全部选中
     */
    fun isAllSelected(): Boolean {
        val selected = countSelected()
        // The zero check makes an empty list read as not all selected; with 3 messages, 3 checked
        // gives true and 2 gives false.
        return selected != 0 && selected == messageList?.size
    }

    fun getChangedIndexLiveData(): MutableLiveData<Int> = changedIndex

    fun getSelectedCountLiveData(): MutableLiveData<Int> = selectedCount

    private fun updateSelectedCount() {
        selectedCount.value = countSelected()
    }

    fun deleteSelectedMessages(): VMSResponse {
        val response = VMSResponse()
        // When nothing is loaded no request is sent and the response never gets a value; with no
        // rows checked an empty ID list is still sent.
        getSelectedDeviceIds()?.let { selectedIds ->
            observeAppEvent(
                appContext.alertMessageContext.requireDeleteMessagesForDevices(projectId, selectedIds),
                object : TPRequestCallback {
                    override fun onEvent(event: VMSAppEvent): Boolean {
                        response.postValue(event)
                        return true
                    }
                }
            )
        }
        return response
    }

    fun markSelectedAsRead(): VMSResponse {
        val response = VMSResponse()
        getSelectedDeviceIds()?.let { selectedIds ->
            observeAppEvent(
                appContext.alertMessageContext.reqSetMessageReadForDevices(projectId, selectedIds),
                object : TPRequestCallback {
                    override fun onEvent(event: VMSAppEvent): Boolean {
                        response.postValue(event)
                        return true
                    }
                }
            )
        }
        return response
    }

    private fun getSelectedDeviceIds(): ArrayList<String>? {
        // Index i of messageList is matched to index i of selectionStates; loadMessages sizes both
        // the same way, so the lookup stays in range.
        return messageList?.filterIndexed { index, _ -> selectionStates?.get(index) == true }
            ?.map { it.deviceID }
            ?.toCollection(ArrayList())
    }
}
