/*
 * Shows the speaker broadcast history for the selected project. Users can start a new broadcast,
 * reopen a past one, open batch edit, or delete and rename entries from a long-press popup.
 * onViewCreated binds SpeakerHistoryViewModel, copies the project id from ProjectSelection, loads
 * the histories, then wires a RecyclerView adapter straight to viewModel.histories, so every
 * change to that list must be followed by an adapter notify. Starting or reopening a broadcast
 * passes a realtimeTask authority check, then an asynchronous readiness check behind a loading
 * indicator. Resume and activity results reload or redraw when the project or stored histories
 * change.
 */
package com.jaltatia.vms.ui.nbs.speak

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import app.device.helper.openHistoryBatchEdit
import app.device.helper.openSpeakConfig
import app.device.helper.ProjectSelection
import app.device.helper.simpleTag
import app.device.helper.validateNameLength as checkThreePlaceholderRuleEditName
import app.device.helper.deleteHistories
import app.device.helper.isZeroValue
import app.device.helper.showEditNameDialog
import app.device.helper.updateHistoryName
import app.device.viewmodel.SpeakerHistoryViewModel
import com.jaltatia.foundation.Logger
import com.jaltatia.foundation.button.TPLongButton
import com.jaltatia.foundation.dialog.SafeStateDialogFragment
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.app.AppSettings
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.common.AnchoredPopupWindow
import com.jaltatia.vms.ui.devicelist.SelectProjectActivity
import com.jaltatia.vms.ui.main.MainActivityFragment
import com.jaltatia.vms.ui.speak.NBSSpeakActivity
import com.jaltatia.vms.util.network.getErrorMessage

/**
 * @ClassName: BroadcastHomeFragment
 * 喇叭下发功能-设备列表页主页，展示历史列表并跳转配置页进行任务配置及下发
 */
class BroadcastHomeFragment :
    MainActivityFragment(),
    BroadcastHistoryAdapter.ItemActionListener {
    /**
     * Holds the popup from the latest long press so its menu handlers can dismiss it; each long
     * press replaces it.
     */
    private var menuPopupWindow: AnchoredPopupWindow? = null

    /**
     * Null until initView runs. The adapter is built on the same histories list the view model
     * owns, so edits made through viewModel.histories appear only after a notify call.
     */
    private var nbsHistoryAdapter: BroadcastHistoryAdapter? = null

    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    private lateinit var viewModel: SpeakerHistoryViewModel

    companion object {
        @JvmStatic
        fun newInstance(): BroadcastHomeFragment {
            val fragment = BroadcastHomeFragment()
            // An empty arguments bundle is attached.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private fun checkSpeakAuth(): Boolean {
        // Passes only when isZeroValue accepts the code that checkAuthority returns for
        // "realtimeTask"; both the start button and item clicks stop here on failure.
        return isZeroValue(viewModel.checkAuthority("realtimeTask"))
    }

    fun hideGuide(view: View) {
        view.visibility = View.GONE
        // Stores false under the key that updateNBSHistoryView reads with default true, so the
        // guide stays hidden from then on.
        AppSettings.putBoolean(context, "nbs_speak_history_use_guide", false)
    }

    private fun onDeleteEvent(item: NBSHistory) {
        val dlg =
            TipsDialog.newInstance(
                getString(R.string.confirm_delete_record),
                null,
                true,
                false,
            ).setButtonText(1, getString(R.string.common_cancel))
                .setButton(
                    2,
                    getString(R.string.common_delete),
                    R.color.red,
                ).setSelectListener { id, dialog ->
                    dialog.dismiss()
                    // 2: delete button
                    if (id == 2) {
                        // The record is deleted from storage, removed from the shared list, and
                        // only then is the adapter rebound, so no stale row is drawn.
                        deleteHistories(listOf(item.id))
                        viewModel.histories.remove(item)
                        updateAdapterAllContent()
                        // When the last record goes, the page switches to the empty tip, changes
                        // the button text and hides the edit icon and guide.
                        if (!viewModel.hasHistories()) {
                            updateNBSHistoryView()
                        }
                    }
                }
        dlg.show(childFragmentManager, TipsDialog.TAG)
    }

    private fun onRenameEvent(item: NBSHistory) {
        // Renaming works only when the host is a BaseActivity; otherwise the menu choice does
        // nothing.
        if (activity is BaseActivity) {
            (activity as BaseActivity).showEditNameDialog(
                deviceName = item.name,
                maxLen = 32,
                checkEditNameFunc = ::checkThreePlaceholderRuleEditName,
            ){
                success, name ->
                // The dialog reports every attempt; a name it refused stays unsaved.
                if (!success) {
                    return@showEditNameDialog
                }
                // A return of 0 counts as saved, and only then are the in-memory item and its row
                // updated. Any other value keeps the old name and shows a toast.
                if (updateHistoryName(item.id, name, item.updateTime) == 0) {
                    item.name = name!!
                    // The item is looked up by equality in the current list; if it is gone (index
                    // -1), no row is refreshed.
                    val index = viewModel.histories.indexOf(item)
                    if (index != -1) {
                        nbsHistoryAdapter?.notifyItemChanged(index)
                    }
                } else {
                    showToast(getString(R.string.common_save_failed))
                }
            }
        }
    }

    private fun refreshBroadcastHomePage() {
        // Visibility and texts are settled before the rows are rebound.
        updateNBSHistoryView()
        updateAdapterAllContent()
    }

    private fun updateAdapterAllContent() {
        // Rebinds every row, because a removal can shift any position.
        nbsHistoryAdapter?.notifyDataSetChanged()
    }

    private fun updateNBSHistoryView() {
        // One emptiness check drives the list versus empty-tip swap, the button label, the edit
        // icon and the guide.
        val hasHistories = viewModel.hasHistories()
        this.requireView().findViewById<RecyclerView>(ViewIds.rv_speak_history_content).visibility =
            if (hasHistories) View.VISIBLE else View.GONE
        this.requireView().findViewById<LinearLayout>(ViewIds.layout_no_speak_record_tip).visibility =
            if (!hasHistories) View.VISIBLE else View.GONE

        this.requireView().findViewById<TPLongButton>(ViewIds.btn_select_speak_device).setText(
            getString(
                if (hasHistories) {
                    R.string.start_new_speak
                } else {
                    R.string.select_speak_device
                },
            ))
        this.requireView().findViewById<AppCompatImageView>(ViewIds.message_device_list_edit_iv).visibility =
            if (hasHistories) View.VISIBLE else View.GONE

        //展示指导
        val guideView = this.requireView().findViewById<ConstraintLayout>(ViewIds.layout_nbs_history_use_guide)
        // Shown only while the stored flag is still true and there is at least one history; with
        // an empty list the guide stays hidden whatever the flag says.
        val show = AppSettings.getBoolean(guideView.context, "nbs_speak_history_use_guide", true) && hasHistories

        guideView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            // The listener is set again on each redraw; a click only hides and persists the guide.
            guideView.setOnClickListener(
                GuideClickListener(guideView, this, hasHistories),
            )
        }
    }

    fun initData() {
        viewModel.refreshHistories()
    }

    fun initView() {
        // updateNBSHistoryView runs before the adapter exists; it reads only the view model and
        // views, so the order is safe for the first render.
        adjustRootViewPosition(this.requireView().findViewById<ConstraintLayout>(ViewIds.layout_nbs_broadcast_home))
        updateNBSHistoryView()

        nbsHistoryAdapter = BroadcastHistoryAdapter(viewModel.histories, this, false)
        this.requireView().findViewById<RecyclerView>(ViewIds.rv_speak_history_content).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = nbsHistoryAdapter
        }

        this.requireView().findViewById<TPLongButton>(ViewIds.btn_select_speak_device).setOnClickListener {
            // 基本操作安全检查
            if (viewModel.projectId.isEmpty()) {
                showToast(getString(R.string.please_select_project_null))
                SelectProjectActivity.start4(this, "")
                return@setOnClickListener
            }
            if (!checkSpeakAuth()) {
                showToast(getString(R.string.lack_permission))
                return@setOnClickListener
            }

            // ready 检查
            showLoading("")
            // The loading indicator is dismissed first in both outcomes. When ready, configId -1L
            // opens the config page with no existing config; otherwise the error code becomes a
            // toast.
            viewModel.checkReady { ready, errorCode ->
                dismissLoading()
                if (ready) {
                    openSpeakConfig(
                        fragment = this,
                        projectId = viewModel.projectId,
                        configId = -1L
                    )
                    Logger.info(simpleTag, "check speak success！")
                } else {
                    showToast(getErrorMessage(context, errorCode))
                }
            }
        }
        this.requireView().findViewById<AppCompatImageView>(ViewIds.message_device_list_edit_iv).setOnClickListener {
            // Opens batch edit for the current project; its changes are picked up on resume by
            // updateHistoryIfChanged.
            openHistoryBatchEdit(
                fragment = this,
                projectId = viewModel.projectId
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The project id must be set here, before initData and initView read the view model.
        viewModel = viewModelProvider[SpeakerHistoryViewModel::class.java]
        // projectId is set before the views read the view model
        viewModel.projectId = ProjectSelection.projectId

        initData()
        initView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_broadcast_home, container, false)
        return view
    }

    override fun onMyResume() {
        super.onMyResume()
        // Example: the last project seen was "A" and the user picked "B" elsewhere, so the call
        // returns (true, "B"). The id is updated and histories reloaded. Without a project change,
        // the page redraws only when the view model reports its histories changed.
        val (changed, newPid) = ProjectSelection.checkProjectChanged(viewModel.projectId)
        if (changed) {
            viewModel.projectId = newPid
            // 项目切换要重新拉历史
            initData()
            refreshBroadcastHomePage()
        } else if (viewModel.updateHistoryIfChanged()) {
            refreshBroadcastHomePage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code paired with result code 1 reloads the page; every other result is
        // ignored here.
        if (requestCode == 4005 &&
            resultCode == 1
        ) {
            initData()
            refreshBroadcastHomePage()
        }
    }

    override fun onLoginStatusChanged() {
    }

    /**
     * Unlike the start button, this path does not check for an empty project id before the
     * authority check.
     */
    override fun onItemClicked(
        position: Int,
        item: NBSHistory,
    ) {
        // check permission or ready
        if (!checkSpeakAuth()) {
            showToast(getString(R.string.lack_permission))
            return
        }

        showLoading("")
        viewModel.checkReady { ready, errorCode ->
            dismissLoading()
            if (ready) {
                // The touched history is updated through the view model, then rows 0 to itemCount
                // are rebound rather than only the clicked position.
                viewModel.touchHistory(position)
                nbsHistoryAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
                activity?.let {
                    // The activity opens only while the fragment is still attached; a null
                    // activity skips navigation silently.
                    NBSSpeakActivity.start(it, item)
                }
                Logger.info(simpleTag, "check speak success！")
            } else {
                showToast(getErrorMessage(context, errorCode))
            }
        }
    }

    override fun onItemLongClicked(
        view: View,
        position: Int,
        item: NBSHistory,
        x: Float,
        y: Float,
    ) {
        // Inflated with no parent, since the popup window hosts the layout.
        val layout =
            LayoutInflater
                .from(activity)
                .inflate(R.layout.broadcast_list_item_operation_menu, null)
        // Anchored to the pressed row at the touch coordinates, truncated to whole pixels.
        menuPopupWindow =
            AnchoredPopupWindow(
                activity,
                layout,
                view,
                x.toInt(),
                y.toInt(),
            )

        layout
            .findViewById<LinearLayout>(ViewIds.broadcast_menu_delete_item_layout)
            .setOnClickListener {
                // The popup closes before the confirm or rename dialog opens, so the two are never
                // stacked.
                menuPopupWindow?.dismiss()
                onDeleteEvent(item)
            }
        layout
            .findViewById<LinearLayout>(ViewIds.broadcast_menu_rename_item_layout)
            .setOnClickListener {
                menuPopupWindow?.dismiss()
                onRenameEvent(item)
            }
    }

    /**
     * Keeps references to the guide layout and the fragment; a click forwards to hideGuide, which
     * hides the guide and saves the flag.
     */
    class GuideClickListener(
        val layout: ConstraintLayout,
        val fragment: BroadcastHomeFragment,
        based: Boolean,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.hideGuide(layout)
        }
    }
}
