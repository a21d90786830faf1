/*
 * Region tree for search results. It indents and handles taps the same way as the preview
 * RegionTreeAdapter, with region taps going to the listener and other nodes toggled in place. It
 * also highlights the search keyword in the names of matching nodes.
 */
package com.jaltatia.vms.ui.preview

import android.content.Context
import android.view.View
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.ui.devicelist.RegionTreeAdapter as BaseRegionTreeAdapter

open class SearchRegionTreeAdapter(
    private val context: Context?,
    private val keyword: String,
    tree: TPTree<TPTreeNode<Any>>?,
    private val listener: OnSearchRegionClickListener,
    treeBuildListener: BaseRegionTreeAdapter.TreeNodeListener<TPTreeNode<Any>>? = null,
    indentDp: Int = DisplayUtils.dpToPx(16, context)
) : BaseRegionTreeAdapter<TPTreeNode<Any>>(context, tree, treeBuildListener, indentDp, false)  {

    interface OnSearchRegionClickListener {
        fun onRegionClick(region: VMSRegion, view: View, position: Int)
    }

    override fun bindViewHolder(node: TPTreeNode<Any>, holder: BaseRegionTreeAdapter<TPTreeNode<*>>.TreeNodeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.bindViewHolder(node, holder, position, payloads)


        // Region indent adds the level of its project node, found at depth 1 by projectID, plus 2;
        // other nodes use level + 1. The !! throws when the project node is absent.
        if (node is VMSRegion) {
            // 区域节点的缩进需加上其所属项目节点的层级
            holder.nodeView.setPadding((node.level + tree.findNodeByID(node.projectID, 1)!!.level + 2) * mode, 0, 0, 0)
        } else {
            holder.nodeView.setPadding((node.level + 1) * mode, 0, 0, 0)
        }

        holder.nameText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (node is VMSRegion) {
                    listener.onRegionClick(node, view, holder.adapterPosition)
                } else {
                    toggleNode(holder.adapterPosition)
                }
            }
        })

        // The match uses originName with case-sensitive contains, but the highlight is drawn on
        // name. Nodes that do not match keep the text set by the base bind.
        if (node.originName.contains(keyword)) {
            holder.nameText.text = DisplayUtils.highlightKeyword(context, node.name, keyword, R.color.blue_tab_indicator, null)
        }
    }
}
