/*
 * Keeps the broadcast history list and the selectable speaker list for one project and region.
 * Histories are read from storage through getProjectHistories and mirrored in the in-memory
 * histories list; touchHistory reorders that list and writes the new time back. After
 * startListening, device-list callbacks from NetworkSpeakerCache refresh speakers and are
 * published through sendResult, and the listener is removed in onCleared. setProjectAndRegion
 * should run first, because loading and default naming both use projectId.
 */
package app.device.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.device.helper.DeviceListListener
import app.device.helper.NbsNetworkManage
import app.device.helper.getProjectHistories
import app.device.helper.updateHistoryName
import app.device.helper.NetworkSpeakerCache
import app.manage.task.getTaskManager
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.bean.NetworkSpeakerDevice

class SpeakerHistoryViewModel : AppEventViewModel() {

    val speakers = mutableListOf<NetworkSpeakerDevice>()
    /**
     * The object touches repository, speakers and resultLiveData only when a callback arrives, so
     * declaring it before those fields works as long as no callback fires during construction.
     * Callbacks must come on the main thread, because value is assigned directly.
     */
    private val listener = object : DeviceListListener {
        override fun onDeviceListLoaded(errorCode: String, localLoseChangeCode: Int) {
            // A zero code publishes the pair unchanged. Any other code first rebuilds speakers for
            // regionId and then publishes the same pair.
            if (localLoseChangeCode == 0) {
                resultLiveData.value = errorCode to localLoseChangeCode
            } else {
                repository.refreshNBSDeviceList(speakers, regionId)
                resultLiveData.value = errorCode to localLoseChangeCode
            }

        }
    }
    private val resultLiveData = MutableLiveData<Pair<String, Int>>()
    private val repository = NetworkSpeakerCache.getValue()
    var regionId = ""
    var projectId = ""
    val histories = mutableListOf<NBSHistory>()

    val sendResult: LiveData<Pair<String, Int>>
        get() = resultLiveData

    /**
     * 清空并重新加载历史
     */
    fun reloadHistories() {
        histories.clear()
        replaceHistories(loadHistory())
    }

    /**
     * 刷新历史，重新整理设备列表并复位设备的选择状态
     */
    fun refreshHistories() {
        reloadHistories()
        // Unlike the listener, this refresh passes an empty region, and then clears every
        // selection.
        repository.refreshNBSDeviceList(speakers, "")
        speakers.forEach { it.isSelected = false }
    }

    /**
     * 刷新历史，如果条数变了返回 true
     */
    fun updateHistoryIfChanged(): Boolean = loadHistory().run {
        // Only the counts are compared: 3 held and 4 loaded replaces the list and returns true,
        // while the same count with different entries returns false and keeps the old list.
        if (size != histories.size) {
            replaceHistories(this)
            true
        } else false
    }

    fun checkReady(callBack: (ready: Boolean, hint: String?) -> Unit) {
        with(NbsNetworkManage) {
            // Without a session, ensureSession runs first and the status check happens in its
            // callback.
            if (hasSession()) {
                checkStatus(callBack)
            } else {
                ensureSession(viewModelScope) {
                    checkStatus(callBack)
                }
            }
        }
    }

    fun startListening() = repository.addListener(listener)

    override fun onCleared() {
        super.onCleared()
        repository.removeListener(listener)
    }

    fun setProjectAndRegion(projectId: String, regionId: String) {
        this.projectId = projectId
        this.regionId = regionId
    }

    private fun loadHistory(): List<NBSHistory> {
        return getProjectHistories(projectId)
    }

    private fun replaceHistories(newH: List<NBSHistory>) {
        histories.clear()
        histories.addAll(newH)
    }

    /**
     * 将该条历史移到首位并刷新更新时间
     * @return 更新成功返回 true
     */
    fun touchHistory(position: Int): Boolean {
        // For example, [A, B, C] with position 2 becomes [C, A, B]. The in-memory move and new
        // time stay even when the stored update returns a negative result. An out-of-range
        // position changes nothing.
        if (position in histories.indices) {
            val removedItem = histories.removeAt(position)
            val currentTimeMillis = System.currentTimeMillis()
            removedItem.updateTime = currentTimeMillis
            histories.add(0, removedItem)
            return updateHistoryName(
                removedItem.id,
                removedItem.name,
                currentTimeMillis
            ) >= 0
        }
        return false
    }

    private fun checkStatus(callBack: (ready: Boolean, hint: String?) -> Unit) =
        getTaskManager().checkBroadcastTaskEnvironment(viewModelScope, callBack)

    //===================================广播任务========================================================

    fun createHistory(selectedDevices: MutableList<String>): NBSHistory {
        val time = System.currentTimeMillis()
        // One timestamp fills the first argument and the last two.
        return NBSHistory(
            time,
            buildDefaultName(),
            selectedDevices,
            projectId,
            time,
            time
        )
    }

    fun hasHistories() = histories.isNotEmpty()

    /**
     * 默认名称，系统自增名
     */
    private fun buildDefaultName(): String {
        //所有次序编号
        val speakerNo = VMSApplication.instance.applicationContext.getString(R.string.nbs_speak_record_str)
        // Scans stored histories, not the in-memory list, for names that contain the prefix, drops
        // the first prefix-length characters and parses a rest made only of digits. With prefix P,
        // the names "P3" and "P7" give max 7, and the new name is formatted with 8. An empty rest
        // or a number too large for Int is skipped, and with no match the number is 1.
        var max = 0
        loadHistory().forEach { h ->
            h.name.takeIf { it.contains(speakerNo) }?.let {
                it.substring(speakerNo.length).takeIf { n -> n.matches("^[0-9]*$".toRegex()) }?.let { num ->
                    num.toIntOrNull()?.let { value -> max = value.coerceAtLeast(max) }
                }
            }
        }
        return VMSApplication.instance.applicationContext.getString(R.string.nbs_speak_record, max + 1)
    }
}
