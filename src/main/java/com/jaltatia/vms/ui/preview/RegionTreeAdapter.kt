/*
 * Tree adapter for regions grouped under project nodes. It adds indentation on top of the base
 * binding and routes taps on a name: region nodes go to the click listener, other nodes expand or
 * collapse through toggleNode.
 */
package com.jaltatia.vms.ui.preview

import android.content.Context
import android.view.View
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.ui.devicelist.RegionTreeAdapter as BaseRegionTreeAdapter

open class RegionTreeAdapter(
    context: Context?,
    tree: TPTree<TPTreeNode<*>>?,
    treeBuildListener: BaseRegionTreeAdapter.TreeNodeListener<TPTreeNode<*>>? = null,
    private val listener: OnRegionClickListener,
    indentDp: Int = DisplayUtils.dpToPx(16, context)
) : BaseRegionTreeAdapter<TPTreeNode<*>>(context, tree, treeBuildListener, indentDp, false) {

    interface OnRegionClickListener {
        fun onRegionClick(region: VMSRegion, view: View, position: Int)
    }

    override fun bindViewHolder(node: TPTreeNode<*>, holder: TreeNodeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.bindViewHolder(node, holder, position, payloads)

        // Example: a region at level 1 under a project at level 0 gets (1 + 0 + 2) * mode. The !!
        // throws if no node with projectID is found at depth 1.
        if (node is VMSRegion) {
            // 区域节点的缩进需加上其所属项目节点的层级
            holder.nodeView.setPadding((node.level + tree.findNodeByID(node.projectID, 1)!!.level + 2) * mode, 0, 0, 0)
        } else {
            holder.nodeView.setPadding((node.level + 1) * mode, 0, 0, 0)
        }

        // adapterPosition is read at tap time, so the index stays current after the tree expands
        // or collapses.
        holder.nameText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (node is VMSRegion) {
                    listener.onRegionClick(node, view, holder.adapterPosition)
                } else {
                    toggleNode(holder.adapterPosition)
                }
            }
        })
    }
}
