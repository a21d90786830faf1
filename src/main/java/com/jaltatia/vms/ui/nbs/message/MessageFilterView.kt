/*
 * Builds a vertical RecyclerView inside the given FrameLayout and drives it through the
 * MessageFilter calls. The items list is handed to FilterTypeAdapter once; each method then
 * changes items or their fields in place and only notifies the adapter. A notification requested
 * while the RecyclerView is computing layout is posted to run afterwards, because RecyclerView
 * rejects notifications during layout.
 */
package com.jaltatia.vms.ui.nbs.message

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.vms.R

class MessageFilterView(rootViewContainer: FrameLayout) : MessageFilter {
    private val recyclerView: RecyclerView
    private val items = ArrayList<FilterItem>()

    /**
     * addView without params gives the child FrameLayout.LayoutParams, which the cast relies on;
     * those params are then set to full width and content height.
     */
    init {
        val recyclerView = RecyclerView(rootViewContainer.context)
        rootViewContainer.addView(recyclerView)
        val params = recyclerView.layoutParams as FrameLayout.LayoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        recyclerView.layoutParams = params
        val adapter = FilterTypeAdapter(items)
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.white))
        this.recyclerView = recyclerView
    }

    /**
     * Copies unread counts from the first entry with the same typeSign; entries missing from
     * itemList keep their count, and extra ones are ignored.
     */
    override fun updateItems(itemList: ArrayList<FilterItem>) {
        for (item in items) {
            val target = itemList.firstOrNull { curr -> curr.typeSign == item.typeSign
            }
            if (target != null) {
                item.unreadCount = target.unreadCount
            }
        }
        refreshAdapter()
    }

    /**
     * Stores the caller's FilterItem objects themselves, so later changes to checked or
     * unreadCount also show in the caller's list.
     */
    override fun setFilterItems(typeList: ArrayList<FilterItem>) {
        items.clear()
        items.addAll(typeList)
        refreshAdapter()
    }

    override fun clearSelection() {
        for (item in items) {
            item.checked = false
        }
        if (recyclerView.isComputingLayout) {
            recyclerView.post { recyclerView.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) } }
        } else {
            recyclerView.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
        }
    }

    private fun refreshAdapter() {
        if (recyclerView.isComputingLayout) {
            recyclerView.post { recyclerView.adapter?.notifyDataSetChanged() }
        } else {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Reports the checked typeSign values synchronously and in list order, or an empty list when
     * nothing is checked.
     */
    override fun getCheckedTypes(callback: (ArrayList<String>) -> Unit) {
        val checkedList = arrayListOf<String>()
        for (item in items) {
            if (item.checked) {
                checkedList.add(item.typeSign)
            }
        }
        callback(checkedList)
    }
}
