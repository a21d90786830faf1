/*
 * Lets the user select saved broadcast histories of one project and delete them as a batch.
 * onCreate creates the SpeakerHistoryViewModel, sets its project from the intent and refreshes its
 * histories. initViews then gives the view model's history list to a BroadcastHistoryAdapter. The
 * adapter owns the selection, and updateSelectionState copies its (all selected, count) pair into
 * the title, the delete button and the select-all icon. Deleting goes through a confirm dialog,
 * removes the deleted ids from viewModel.histories, and closes the page once that list is empty.
 */
package com.jaltatia.vms.ui.nbs.speak

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import app.device.helper.deleteHistories
import app.device.viewmodel.SpeakerHistoryViewModel
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.common.BaseActivity

class NBSHistoryBatchEditActivity : BaseActivity(), BroadcastHistoryAdapter.ItemActionListener {
    private lateinit var viewModel: SpeakerHistoryViewModel
    /**
     * Null until initViews runs; the click handlers below skip their work while it is null.
     */
    private var adapter: BroadcastHistoryAdapter? = null

    private fun setDeleteButtonEnabled(enabled: Boolean) {
        findViewById<TextView>(ViewIds.tv_batch_delete_nbs_history).isEnabled = enabled
    }

    fun getOrCreateLoadingDialog() {
        val projectId = intent.getStringExtra("extra_project_id")
        // A missing extra becomes an empty project id; viewModel must already exist, which is why
        // onCreate creates it first.
        viewModel.projectId = projectId ?: ""
        viewModel.refreshHistories()
    }

    fun initViews() {
        val titleBar = titleBar
        titleBar.leftIv.setOnClickListener { onBackPressed() }
        titleBar.setCenterText(getString(R.string.common_selected, 0))

        val list = viewModel.histories
        adapter = BroadcastHistoryAdapter(list, this, true)
        // Inside run, a bare adapter means the RecyclerView's own property, so the activity's
        // field is reached through this@.
        findViewById<RecyclerView>(ViewIds.rv_batch_speak_history_content).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NBSHistoryBatchEditActivity.adapter
        }

        // Starts disabled because nothing is selected yet.
        setDeleteButtonEnabled(false)

        findViewById<LinearLayout>(ViewIds.layout_select_all_nbs_history).setOnClickListener {
            // Toggles from the icon: a selected icon clears every item, otherwise all are
            // selected, and the adapter's new state is shown.
            val next = !findViewById<ImageView>(ViewIds.img_nbs_select_all_nbs_history).isSelected
            adapter?.let {
                it.setAllSelected(next)
                updateSelectionState(it.getSelectionState())
            }
        }

        findViewById<TextView>(ViewIds.tv_batch_delete_nbs_history).setOnClickListener {
            // With no adapter the list is empty, and showDeleteDialog returns at once.
            val selectedItems = adapter?.selectedItems ?: ArrayList()
            showDeleteDialog(selectedItems)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nbs_history_batch_edit)
        // Created before getOrCreateLoadingDialog and initViews, which both read this lateinit
        // field.
        viewModel = ViewModelProvider(this).get(SpeakerHistoryViewModel::class.java)
        getOrCreateLoadingDialog()
        initViews()
    }

    override fun onItemClicked(position: Int, item: NBSHistory) {
        val adapter = this.adapter ?: return
        // The state is read before the row is notified with the selection payload tag, and that
        // value sets the title, the button and the icon.
        val beforeState = adapter.getSelectionState()
        adapter.notifyItemChanged(position, "item_select_change_tag")
        updateSelectionState(beforeState)
    }

    override fun onItemLongClicked(v: View, position: Int, item: NBSHistory, x: Float, y: Float) {
    }

    private fun updateSelectionState(state: Pair<Boolean, Int>) {
        // state.first sets the select-all icon and state.second is the count: (false, 2) enables
        // delete, shows 2 and leaves the icon unselected.
        val selectedCount = state.second
        setDeleteButtonEnabled(selectedCount != 0)
        titleBar.setCenterText(getString(R.string.common_selected, selectedCount))
        findViewById<ImageView>(ViewIds.img_nbs_select_all_nbs_history).isSelected = state.first
    }

    private fun showDeleteDialog(selectedItems: List<NBSHistory>) {
        if (selectedItems.isEmpty()) {
            return
        }
        TipsDialog.newInstance(
            getString(R.string.confirm_delete_record),
            null,
            true,
            false
        )
            .setButtonText(1, getString(R.string.common_cancel))
            .setButton(2, getString(R.string.common_delete), R.color.red)
            .setSelectListener(TipsDialog.SelectListener { result, dialog ->
                dialog.dismiss()
                // Button 2 is the delete button set above; button 1, cancel, only dismisses.
                if (result == 2) {
                    val ids = ArrayList<Long>(selectedItems.size)
                    for (item in selectedItems) {
                        ids.add(item.id)
                    }
                    // A return of 0 counts as success; any other value leaves the list as it is
                    // and shows a toast.
                    val ret: Int = deleteHistories(ids)
                    if (ret == 0) {
                        val list = viewModel.histories
                        // Removal goes through the iterator so entries can be dropped while
                        // scanning: with ids [4, 7] and histories [4, 5, 7], only 5 remains.
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            if (ids.contains(iterator.next().id)) {
                                iterator.remove()
                            }
                        }
                        // An emptied list closes the page; otherwise the title goes back to 0 and
                        // the adapter's selection is cleared before a full redraw.
                        if (viewModel.histories.isEmpty()) {
                            finish()
                        } else {
                            titleBar.setCenterText(getString(R.string.common_selected, 0))
                            adapter?.let {
                                it.selectedItems.clear()
                                it.notifyDataSetChanged()
                            }
                        }
                    } else {
                        showTipsToast(getString(R.string.common_modify_false))
                    }
                }
            }).show(supportFragmentManager, TipsDialog.TAG)
    }
}
