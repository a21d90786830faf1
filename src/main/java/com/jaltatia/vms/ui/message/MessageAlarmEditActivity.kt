package com.jaltatia.vms.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.foundation.ViewUtils
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.message.alert.DeviceMessageListViewModel

/**
 * 编辑一个项目中的设备消息。
 */
class MessageAlarmEditActivity : BaseActivity() {

    private lateinit var mMessageEditViewModel: DeviceMessageListViewModel
    private lateinit var mAdapter: MessageOverviewAdapter

    private lateinit var mDeleteTv: TextView
    private lateinit var mMarkTv: TextView

    private fun initViewModel() {
        val vm = createViewModelProvider().get(DeviceMessageListViewModel::class.java)
        val projectId = intent.getStringExtra("extra_project_id")
        // projectId is null when the extra is missing; it is passed on unchanged.
        vm.setProjectId(projectId)
        vm.loadMessages()
        mMessageEditViewModel = vm
        // The adapter is created here because initViews attaches it to the RecyclerView.
        mAdapter = MessageOverviewAdapter(this, mMessageEditViewModel)
    }

    private fun observeViewModel() {
        mMessageEditViewModel.getSelectedCountLiveData().observe(this, Observer<Int> { count ->
            val text: String = getString(R.string.message_fragment_select_device, count)
            titleBar.setTitleText(text)
            // A full selection, or a count dropping to 0, redraws every row. Single-row changes
            // arrive through changedIndexLiveData.
            if (mMessageEditViewModel.isAllSelected()) {
                mAdapter.refresh()
                titleBar.setLeftText(getString(R.string.common_deselect_all), this)
            } else {
                if (count == 0) {
                    mAdapter.refresh()
                }
                titleBar.setLeftText(getString(R.string.common_select_all), this)
            }
            // Delete and mark-as-read are enabled only while at least one message is selected.
            if (count > 0) {
                mDeleteTv.isEnabled = true
                mMarkTv.isEnabled = true
            } else {
                mDeleteTv.isEnabled = false
                mMarkTv.isEnabled = false
            }
        })
        mMessageEditViewModel.getChangedIndexLiveData().observe(this, Observer<Int> { index ->
            mAdapter.notifyItemChanged(index)
        })
    }

    private fun initViews() {
        val titleBar = titleBar
        // The back icon is hidden because the left slot holds the select-all text.
        titleBar.leftIv.setVisibility(View.GONE)
        titleBar.setLeftText(getString(R.string.common_select_all), this)
        titleBar.setRightText(getString(R.string.common_cancel), this)
        titleBar.setTitleText(getString(R.string.message_fragment_select_device, 0))
        val recyclerView = findViewById<RecyclerView>(R.id.message_edit_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mDeleteTv = findViewById<TextView>(R.id.message_list_delete_message_tv)
        mMarkTv = findViewById<TextView>(R.id.message_list_mark_as_read_tv)
        ViewUtils.setOnClickListeners(
            this, mDeleteTv,
            mMarkTv
        )
    }

    private fun observeDeleteResult() {
        // The loading view is dismissed on the first event from the call, whether it succeeded or
        // failed.
        showLoading2("")
        mMessageEditViewModel.deleteSelectedMessages().observe(this, Observer<VMSAppEvent> { event: VMSAppEvent ->
            dismissLoading3()
            if (event.isSuccess) {
                // RESULT_OK reaches the starting fragment under request code 527. A failure keeps
                // the screen open and shows the error.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showTipsToast(event.errorMsg)
            }
        })
    }

    private fun observeMarkReadResult() {
        showLoading2("")
        mMessageEditViewModel.markSelectedAsRead().observe(this, Observer<VMSAppEvent> { event: VMSAppEvent ->
            dismissLoading3()
            if (event.isSuccess) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showTipsToast(event.errorMsg)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == findViewById<TextView>(R.id.message_list_delete_message_tv)) {
            // Deleting asks for confirmation first. The hint names the whole project when all
            // messages are selected, and the checked count otherwise.
            var hint: String?
            if (mMessageEditViewModel.isAllSelected()) {
                hint = getString(R.string.message_delete_all_in_project_hint)
            } else {
                hint = getString(
                    R.string.message_delete_some_in_project_hint,
                    mMessageEditViewModel.countSelected()
                )
            }
            TipsDialog.newInstance(
                hint, null, true, false
            )
                .setButtonText(1, getString(R.string.common_cancel))
                .setButton(
                    2, getString(R.string.common_delete),
                    R.color.account_text_red
                )
                .setSelectListener(object : TipsDialog.SelectListener {
                    override fun onSelect(id: Int, dialog: TipsDialog) {
                        // Button 1 (cancel) only closes the dialog; button 2 starts the delete.
                        // Both paths dismiss the dialog.
                        when (id) {
                            1 -> {
                            }
                            2 -> observeDeleteResult()
                        }
                        dialog.dismiss()
                    }
                })
                .show(supportFragmentManager, "TAG_MessageFragment")
        } else if (v == findViewById<TextView>(R.id.message_list_mark_as_read_tv)) {
            observeMarkReadResult()
        } else if (v == findViewById<TextView>(R.id.title_bar_left_tv)) {
            // The left title text toggles between selecting and clearing all messages.
            mMessageEditViewModel.selectAll(!mMessageEditViewModel.isAllSelected())
        } else if (v == findViewById<TextView>(R.id.title_bar_right_tv)) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_message_alarm_edit)
        // Order matters. initViewModel creates mAdapter, which initViews uses, and the observers
        // touch mDeleteTv and mMarkTv, which initViews assigns. Swapping the calls throws on an
        // uninitialized lateinit property.
        initViewModel()
        initViews()
        observeViewModel()
    }

    companion object {
        @JvmStatic
        fun startEditActivity(fragment: Fragment, projectId: String) {
            val intent = Intent(fragment.activity, MessageAlarmEditActivity::class.java)
            intent.putExtra("extra_project_id", projectId)
            // The result is delivered to the fragment's onActivityResult with request code 527.
            fragment.startActivityForResult(intent, 527)
        }
    }
}
