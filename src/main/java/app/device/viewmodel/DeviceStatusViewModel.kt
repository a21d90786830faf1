/*
 * Loads per-status device counts for pagers and network speakers of the current project, and
 * exposes the user's menu event. Each loader calls NbsNetworkManage with projectId. On an error
 * code of "0" it writes the counts into pagerCounts or speakerCounts, and in every case it then
 * posts the code to the matching LiveData. Observers should therefore read the maps only after
 * that code arrives. projectId must be set first; while it is empty the loaders post "-1" and send
 * no request.
 */
package app.device.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.device.helper.NbsNetworkManage
import app.device.helper.NetworkSpeakerCache
import app.device.helper.PagerDeviceCache
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.bean.NetSpeakerDeviceState
import com.jaltatia.vms.bean.PagerDeviceState
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.util.GsonUtils

class DeviceStatusViewModel : AppEventViewModel() {

    private val menuEventsData = MutableLiveData<VMSAppEvent>()
    private val pagerStatusData = MutableLiveData<String>()
    private val speakerStatusData = MutableLiveData<String>()
    private val settings = PagerDeviceCache.getValue()
    private val speakerRepository = NetworkSpeakerCache.getValue()
    /**
     * Entries are written only on a successful load and are never cleared, so a failed load leaves
     * the previous counts in place.
     */
    val speakerCounts = mutableMapOf<Int, Int>()//key:参见 NetSpeakerDeviceState value:具体状态下的机器数，key==-1 总数，key==-2 其他
    val pagerCounts = mutableMapOf<Int, Int>()//key:参见 PagerDeviceState value:具体状态下的机器数，key==-1 总数
    var projectId = ""

    val menuEvents: LiveData<VMSAppEvent>
        get() = menuEventsData

    val pagerStatus: LiveData<String>
        get() = pagerStatusData

    val speakerStatus: LiveData<String>
        get() = speakerStatusData


    fun loadPagerStatus() {
        if (projectId.isEmpty()) {
            // postValue is used instead of value, so the loaders can be called from any thread.
            pagerStatusData.postValue((-1).toString())
            return
        }
        // Only the OFFLINE count is requested, and it is stored under that state's value.
        val normal = PagerDeviceState.OFFLINE.value
        val params = arrayListOf(normal)
        NbsNetworkManage.queryPagerNumByStatus(
            viewModelScope,
            projectId,
            params
        ) { goRes ->
            val code = goRes!!.error_code
            if (code == 0.toString()) {
                val result = goRes.result
                val numMap =
                    GsonUtils.parseMap(GsonUtils.toJson(result["statusCountMap"]))
                // The total is read as a Double and truncated, so 12.0 gives 12. A missing key or
                // any other type stores 0.
                pagerCounts[-1] = (result["total"] as? Double)?.toInt() ?: 0
                pagerCounts[normal] = parseNum(normal, numMap)
            }
            pagerStatusData.postValue(code)
        }
    }

    fun loadSpeakerStatus() {
        if (projectId.isEmpty()) {
            speakerStatusData.postValue((-1).toString())
            return
        }
        val abnormal = NetSpeakerDeviceState.OFFLINE.value
        val normal = NetSpeakerDeviceState.ONLINE.value
        val params = arrayListOf(abnormal, normal)
        NbsNetworkManage.queryDevNumByStatus(
            viewModelScope,
            projectId,
            params
        ) { goRes ->
            val code = goRes!!.error_code
            if (code == 0.toString()) {
                val result = goRes.result
                val numMap =
                    GsonUtils.parseMap(GsonUtils.toJson(result["statusCountMap"]))
                // Unlike the pager total, the speaker total is expected as a String, and a
                // non-String value stores 0.
                val numAll = (result["total"] as? String)?.toInt() ?: 0
                speakerCounts[-1] = numAll
                val abnormalNum = parseNum(abnormal, numMap)
                speakerCounts[abnormal] = abnormalNum
                // The online count is not stored; it only feeds the -2 remainder, e.g. total 10,
                // offline 3 and online 5 give 2.
                val normalNum = parseNum(normal, numMap)
                // -2：既非离线也非在线的设备数
                speakerCounts[-2] = numAll - abnormalNum - normalNum
            }
            speakerStatusData.postValue(code)
        }
    }


    fun requestUserMenu() {
        observeAppEvent(
            accountContext.reqUserMenuList(projectId),
            object : TPRequestCallback {
                override fun onEvent(appEvent: VMSAppEvent): Boolean {
                    // This is assigned with value rather than postValue, so onEvent has to run on
                    // the main thread.
                    menuEventsData.value = appEvent
                    return true
                }
            })
    }

    fun pushPagerEvent() {
        // Hands the current projectId to the pager cache captured when this view model was built;
        // nothing is posted to the LiveData here.
        settings.deviceListLoadNBSDeviceList(projectId)
    }

    fun pushSpeakerEvent() {
        speakerRepository.deviceListLoadNBSDeviceList(projectId)

    }


    /**
     * A missing key gives 0, and key 0 with {"0":"4"} gives 4. A present value that is not an
     * integer string makes toInt throw.
     */
    private fun parseNum(key: Int, map: Map<String, String>): Int {
        return map[key.toString()]?.toInt() ?: 0
    }
}
