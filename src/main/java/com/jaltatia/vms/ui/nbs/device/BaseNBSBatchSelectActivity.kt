/*
 * Base screen for picking several devices at once and running a batch operation on them.
 * Subclasses supply the device layout, the view model and the bottom bar. onCreate reads the
 * project and region from the intent, starts the device load and inflates the subclass layout into
 * the shared container. It then subscribes to load and operation results and wires the select-all
 * and cancel buttons. Selection lives in two places: the list card's recorded items drive the
 * title count, while the view model's selected devices are cleared on cancel and decide whether
 * the screen closes after a successful operation.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import app.device.common.ViewIds
import app.device.helper.DeviceBatchHelper
import app.device.helper.clearSelection
import app.device.viewmodel.BaseBatchViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.util.network.getErrorMessage

/**
 * Nbs 批量选择设备 Base Activity
 *
 */
abstract class BaseNBSBatchSelectActivity<T : NBSDevice, VM : BaseBatchViewModel<T>> : BaseActivity(),
    NBSDeviceListCard.DeviceListener<T> {

    /**
     * Root of the layout from getLayoutId(). It is set in initTitleView and is null before that.
     */
    var deviceContentView: View? = null
    /**
     * Not assigned in this class. Every use goes through ?., so select-all, refresh and the
     * selected-items list do nothing, or return an empty list, until it is set.
     */
    var listCard: NBSDeviceListCard<T>? = null
    /**
     * Created lazily by getViewModel(), so read it only through that method.
     */
    private var viewModel: VM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: initData creates the view model that observeData subscribes to, and
        // initTitleView adds the device layout before later steps look up views. LiveData still
        // hands a new observer the latest load result, even if it was posted before observeData
        // ran.
        setContentView(R.layout.activity_nbs_multiple_select)
        initData()
        initTitleView()
        observeData()
        getOrCreateLoadingDialog()
    }

    /**
     * Wires the two title buttons. Select-all toggles every row; cancel clears the view model's
     * selection and closes the screen.
     */
    open fun getOrCreateLoadingDialog() {
        findViewById<TextView>(ViewIds.tv_net_batch_operate_all_select).setOnClickListener {
            // The label doubles as state: if it currently reads select-all, the tap selects every
            // row, otherwise it deselects them.
            val isAllSelect = findViewById<TextView>(ViewIds.tv_net_batch_operate_all_select).text == getString(R.string.common_select_all)
            listCard?.setAllSelected(isAllSelect)
            updateSelectAllState(isAllSelect)
        }
        findViewById<TextView>(ViewIds.tv_device_list_title_cancel_batch_cancel).setOnClickListener {
            clearSelection(getViewModel().selectedDevices())
            finish()
        }
    }

    /**
     * Returns the card's live list, so clearing it, as the success path does, clears the card's
     * record. Without a card a fresh empty list is returned, and changes to it are lost.
     */
    protected fun getSelectedItems(): MutableList<T> = listCard?.recordSelectedItems ?: ArrayList()

    open fun initData() {
        val intent = intent
        val projectId: String? = intent.getStringExtra("extra_project_id")
        val regionId: String = intent.getStringExtra("extra_region_id") ?: ""

        // The intent must carry extra_project_id, or the !! throws. A missing region becomes an
        // empty string.
        getViewModel().init("", projectId!!, regionId)

        // The reset below runs right after this call, so any device the view model already reports
        // as selected starts unselected.
        getViewModel().loadDevices()

        //清除选中状态
        getViewModel().selectedDevices().forEach {
            it.isSelected = false
        }
    }

    /**
     * Creates the view model through the subclass hook on the first call and caches it, so every
     * later call returns the same instance.
     */
    protected fun getViewModel(): VM {
        var model = viewModel
        if (model == null) {
            model = createViewModel()
            viewModel = model
        }
        return model
    }

    @CallSuper
    open fun initTitleView() {
        inflateContentView()//加载设备列表
        findViewById<TextView>(ViewIds.device_list_title_tv).text = getString(R.string.common_selected, 0)
    }

    @CallSuper
    open fun observeData() {
        // The card starts in its loading state while the view model asks the server for the
        // devices; each load result redraws the rows and ends (or fails) that state.
        getViewModel().getLoadResult().observe(this, Observer {
            refreshList()
            listCard?.updateLoadState(it.second)
        })
        getViewModel().operation().resultCode().observe(this, Observer { baseResult ->
            dismissLoading3()

            val errorList = getViewModel().operation().failDevices()
            // The result code arrives as a string. Anything other than "0" is itself the error
            // code to show.
            val errorCode = if (baseResult != 0.toString()) baseResult
            else {
                when {
                    // Full success means code "0" and no failed devices.
                    errorList.isEmpty() -> {
                        // Builds the updated devices from the operation and the current selection,
                        // so it must run before the selection is cleared below.
                        val operatedDevices = DeviceBatchHelper.createOperateResult(getViewModel().operation(), getSelectedItems())

                        getViewModel().updateDevices(operatedDevices)
                        // Type 2 with zero failures resolves to the unbind success text.
                        showTipsToast(getOperateResultText(2, errorList.size))
                        refreshList()
                        getSelectedItems().clear()
                        updateSelectedCount(0)
                        // Closes only when the view model has no selected devices left; otherwise
                        // the screen stays open.
                        if (getViewModel().selectedDevices().isEmpty()) {
                            finish()
                        }
                        return@Observer
                    }
                    else -> {
                        // When devices failed, only the first one's error code is shown.
                        errorList[0].error_code
                    }
                }
            }
            showTipsToast(getErrorMessage(this, errorCode))
        })
    }

    protected fun refreshList() {
        listCard?.updateDeviceAdapter()
    }

    /**
     * 根据操作、失败设备数量，拼接Toast文案/POP提示文案
     * 失败数量为0时，为操作成功文案
     * @param operateType
     * @param operatedNum
     */
    protected fun getOperateResultText(operateType: Int, operatedNum: Int): String {
        // True when nothing failed. The parameter counts failures, not selections.
        val selectedNum = operatedNum == 0
        var textRes = R.string.device_batch_config_success
        // Worked examples: type 1 with 3 failures picks the volume text and wraps it as
        // device_batch_config_fail(3, text). Types 0, 1 and 3 with 0 failures keep
        // device_batch_config_success. Type 2 with 0 failures gives the unbind text. An unknown
        // type with failures wraps the default success text in the fail format.
        when (operateType) {
            3 -> {
                if (!selectedNum) {
                    textRes = R.string.device_operate_audition
                }
            }
            1 -> {
                if (!selectedNum) {
                    textRes = R.string.device_batch_volume_config_success
                }
            }
            0 -> {
                if (!selectedNum) {
                    textRes = R.string.device_batch_audio_switch_config
                }
            }
            2 -> {
                textRes = if (selectedNum) R.string.cloud_store_record_device_unbind else R.string.device_operate_delete
            }
        }
        var resultText = getString(textRes)
        if (!selectedNum) {
            resultText = getString(R.string.device_batch_config_fail, operatedNum, resultText)
        }
        return resultText
    }

    protected fun updateSelectAllState(isSelected: Boolean) {
        // Selecting shows the deselect label and the view model's selected count; deselecting
        // shows the select label and zero. The bottom bar follows in both cases.
        if (isSelected) {
            findViewById<TextView>(ViewIds.tv_net_batch_operate_all_select).text = getString(R.string.common_deselect_all)
            findViewById<TextView>(ViewIds.device_list_title_tv).text = getString(R.string.common_selected, getViewModel().selectedDevices().size)
        } else {
            findViewById<TextView>(ViewIds.tv_net_batch_operate_all_select).text = getString(R.string.common_select_all)
            findViewById<TextView>(ViewIds.device_list_title_tv).text = getString(R.string.common_selected, 0)
        }
        updateBottomBar(isSelected)
    }

    protected abstract fun updateBottomBar(hasSelected: Boolean)
    protected abstract fun getLayoutId(): Int
    protected abstract fun createViewModel(): VM

    private fun inflateContentView() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so no layout params come from the XML. MATCH_PARENT is set by
        // hand before the view is added to the container.
        deviceContentView = layoutInflater.inflate(getLayoutId(), null)
        deviceContentView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<LinearLayout>(ViewIds.nbs_device_list_batch_edit_content).addView(deviceContentView)
    }

    protected fun updateSelectedCount(count: Int) {
        val selectedTitle = findViewById<TextView>(ViewIds.device_list_title_tv)
        selectedTitle.text = getString(R.string.common_selected, count)
        //底部bottom栏数量联动
        updateBottomBar(count != 0)
    }

    override fun onDeviceSelectChanged(position: Int, deviceBean: T, selectNum: Boolean) {
        // selectNum picks the label, and true shows deselect-all. The count comes from the card's
        // recorded items, not from the view model.
        findViewById<TextView>(ViewIds.tv_net_batch_operate_all_select).text = getString(
            if (selectNum) R.string.common_deselect_all else R.string.common_select_all)
        updateSelectedCount(getSelectedItems().size)
    }

    /**
     * These listener callbacks are no-ops here; subclasses may override them.
     */
    override fun onDeviceOperated(position: Int, deviceBean: T) { }

    override fun onLoadFinished() { }

    override fun onSelectAllChanged() { }

    override fun onRegionSelected(regionId: String, regionName: String) { }

    override fun onDeviceClicked(position: Int, deviceBean: T) { }
}
