/*
 * Searches an observed region tree for nodes whose original name contains the text passed in
 * through newInstance. It shows the whole tree with those nodes expanded, or an empty-result text
 * when none match. On each tree emission searchNodes walks the nodes, marks every match as
 * expanded and raises the hasMatch flag. The observer reads and clears that flag, builds a fresh
 * adapter, expands it to each matched node and only then attaches it. Region clicks reach the
 * RegionSearchListener set through setListener, and project-region rows get an extra icon.
 */
package com.jaltatia.vms.ui.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSProjectRegion
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.ui.devicelist.RegionTreeAdapter

class PreviewSearchOrganizationTreeFragment : BaseSearchTreeFragment() {
    /**
     * Reused if onCreateView runs again while it is still set; cleared in onDestroyView so that a
     * later view is inflated anew.
     */
    private var rootView: View? = null
    /**
     * Side output of searchNodes: set when any node matches, and read by the observer right after
     * the search.
     */
    private var hasMatch: Boolean = false
    private var listener: RegionSearchListener? = null
    /**
     * Forwards region clicks to the listener; with no listener set, the click does nothing.
     */
    private val nodeListener: SearchRegionTreeAdapter.OnSearchRegionClickListener =
        object : SearchRegionTreeAdapter.OnSearchRegionClickListener {
            override fun onRegionClick(node: VMSRegion, viewClicked: View, position: Int) {
                listener?.onRegionSelected(node)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_preview_search_tree, container, false)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        val searchInputText = arguments?.getString("search_input_text", null)
        observeSearchResults(searchInputText)
    }

    fun initView() {
        requireView().findViewById<RecyclerView>(R.id.preview_search_tree_recyclerView).run {
            layoutManager = LinearLayoutManager(activity)
        }
    }

    fun setListener(treeListener: RegionSearchListener) {
        this.listener = treeListener
    }

    fun observeSearchResults(inputStr: String?) {
        model.treeLiveData.observe(
            viewLifecycleOwner
        ) {
            val region = model.treeLiveData.getValue()
            if (region != null && region.rootNodes != null) {
                val regionNodes = searchNodes(region.rootNodes, inputStr)
                // A null search text leaves the views untouched, since searchNodes then returns
                // nothing and never sets hasMatch.
                if (inputStr != null) {
                    if (hasMatch) {
                        // Must be cleared here because searchNodes only ever sets the flag to
                        // true; otherwise a later emission with no matches would still show the
                        // tree.
                        hasMatch = false
                        requireView().findViewById<RecyclerView>(R.id.preview_search_tree_recyclerView).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.preview_search_tree_tv).visibility = View.GONE
                        val newTreeAdapter = createAdapter(inputStr, region)
                        for (node in regionNodes) {
                            // Expansion is applied before the adapter is attached to the
                            // RecyclerView.
                            newTreeAdapter.expandToNode(node.id, node.type)
                        }
                        requireView().findViewById<RecyclerView>(R.id.preview_search_tree_recyclerView).adapter = newTreeAdapter
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.preview_search_tree_recyclerView).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.preview_search_tree_tv).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun createAdapter(
        inputStr: String,
        tree: TPTree<*>
    ): SearchRegionTreeAdapter {
        // Anonymous subclass that adds a per-row icon; the tree is cast unchecked to the node type
        // the adapter takes.
        return object : SearchRegionTreeAdapter(activity, inputStr, tree as TPTree<TPTreeNode<Any>>, nodeListener) {
            override fun bindViewHolder(
                node: TPTreeNode<Any>,
                holder: RegionTreeAdapter<TPTreeNode<*>>.TreeNodeViewHolder,
                position: Int,
                payloads: MutableList<Any>
            ) {
                super.bindViewHolder(node, holder, position, payloads)
                if (node is VMSProjectRegion) {
                    holder.subIcon.visibility = View.VISIBLE
                    holder.subIcon.setImageResource(R.drawable.selector_message_root)
                } else {
                    // Hidden explicitly for other nodes so that a recycled holder which showed the
                    // icon for a project region does not keep it.
                    holder.subIcon.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Pre-order walk over all nodes, not only regions: a matching node is added before any matches
     * among its children, and a null node list or null search text returns an empty list.
     */
    fun searchNodes(regionNodes: List<TPTreeNode<*>>?, searchInput: String?): MutableList<TPTreeNode<*>> {
        val list: MutableList<TPTreeNode<*>> = mutableListOf()
        if (regionNodes == null || searchInput == null) {
            return list
        }
        for (node in regionNodes) {
            val title = node.originName
            if (title.contains(searchInput)) {
                // This changes the node object itself, so the expanded state stays on the tree
                // held by the model after the search.
                node.setExpand(true)
                hasMatch = true
                list.add(node)
            }
            if (!node.isLeaf()) {
                list.addAll(searchNodes(node.children, searchInput))
            }
        }
        return list
    }

    interface RegionSearchListener {
        fun onRegionSelected(item: VMSRegion)
    }

    companion object {
        /**
         * The input is read back under the same key in onViewCreated.
         */
        fun newInstance(inputStr: String?): PreviewSearchOrganizationTreeFragment {
            return PreviewSearchOrganizationTreeFragment().apply {
                arguments = Bundle().apply {
                    putString("search_input_text", inputStr)
                }
            }
        }
    }
}
