/*
 * Adapter that shows a tree as a flat list of rows. flattenNodes walks the roots depth-first and
 * emits each node, followed by its children when it is not a leaf and its state is 2. The nodes
 * list holds that result and supplies positions, counts and bound rows. It is rebuilt on
 * construction, setTree, toggleExpand and updateNode. With showAllNodes false, nodes with no
 * devices are dropped together with their subtrees. Subclasses draw each row through
 * bindViewHolder.
 */
package com.jaltatia.vms.ui.devicelist;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.TPTreeNode;
import com.jaltatia.vms.bean.VMSRegion;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTreeAdapter<NODE extends TPTreeNode, VH extends RecyclerView.ViewHolder> extends
    RecyclerView.Adapter<VH> {

    protected Context context;

    protected TPTree<NODE> tree;
    protected List<NODE> nodes = new ArrayList<>();
    protected boolean showAllNodes = true;
    protected int mode;

    /**
     * A null tree leaves nodes empty and showAllNodes at its default of true.
     */
    public BaseTreeAdapter(Context context, TPTree<NODE> tree, int mode, boolean showAllNodes) {
        this.context = context;
        if (tree != null) {
            this.showAllNodes = showAllNodes;
            this.tree = tree;
            nodes = flattenNodes(this.tree.getRootNodes());
        }
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Both bind paths pass the flattened node for the row. The path without payloads passes
        // null, so bindViewHolder must accept null payloads.
        bindViewHolder(nodes.get(position), holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindViewHolder(nodes.get(position), holder, position, null);
    }

    public abstract void bindViewHolder(NODE node, VH holder, int position, List<Object> payloads);

    public boolean hasNodes() {
        return nodes.size() > 0;
    }

    /**
     * Leaves are ignored. After flipping a branch's expand flag, the list is rebuilt from the
     * roots, but no change notification is sent from here.
     */
    public void toggleExpand(int position) {
        TPTreeNode node = nodes.get(position);
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            nodes = flattenNodes(tree.getRootNodes());
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public boolean containsNode(String id) {
        return findPosition(id) >= 0;
    }

    /**
     * The current list is cleared first, so a null tree empties the adapter but keeps the previous
     * tree and showAllNodes. No change notification is sent from here.
     */
    public void setTree(TPTree<NODE> tree, boolean showAllNodes) {
        nodes.clear();
        if (tree != null) {
            this.showAllNodes = showAllNodes;
            this.tree = tree;
            nodes = flattenNodes(this.tree.getRootNodes());
        }
    }

    /**
     * Searches only the visible rows in order and returns the first match. Hidden descendants of
     * collapsed nodes give -1, and so does an empty or null id.
     */
    public int findPosition(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }

        for (int i = 0; i < nodes.size(); i++) {
            if (id.equals(nodes.get(i).getID())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The tree's own node is found by id and updated in place from the incoming node; null is
     * returned when the id is not in the tree. The list is rebuilt and the view notified only when
     * the node was visible before the update.
     */
    public NODE updateNode(NODE node, int mode) {
        // 在树种根据id找到对应节点
        NODE newNode = tree.findNodeByID(node.getID(), mode);
        if (newNode == null) {
            return null;
        }

        // 更新
        int oldState = newNode.getState();
        newNode.update(node);
        int newState = newNode.getState();
        // 状态 2 表示展开
        boolean needAddChildren = oldState != 2
            && newState == 2;

        if (containsNode(node.getID()))
        {
            // 重新展平节点
            int oldSize = nodes.size();
            nodes = flattenNodes(tree.getRootNodes());

            int pos = findPosition(node.getID());
            if (pos >= 0) {
                // 更新UI
                notifyItemChanged(pos);

                // 如果节点变为展开状态，就插入子节点
                if (needAddChildren
                    && nodes.size() > oldSize) {
                    // Counts the rows the reflattening added, so expanded descendants count and
                    // filtered-out children do not. Example: a node at row 3 whose subtree now
                    // shows 2 rows announces rows 4 and 5.
                    notifyItemRangeInserted(pos + 1, nodes.size() - oldSize);
                } else if (nodes.size() < oldSize) {
                    // The subtree lost rows, e.g. the node collapsed or its children were
                    // replaced by unexpanded ones.
                    notifyItemRangeRemoved(pos + 1, oldSize - nodes.size());
                }
            } else {
                // The node was visible before rebuilding but is not visible now, for example
                // because it was filtered out, so the whole list is redrawn.
                notifyDataSetChanged();
            }
        }

        return newNode;
    }

    /**
     * The output is pre-order, so a parent always comes right before its visible descendants.
     * Example with showAllNodes true: roots A (state 2, children B and C) and D give A, B, C, D.
     */
    public List<NODE> flattenNodes(List<NODE> nodes) {
        List<NODE> flatNodes = new ArrayList<>();
        if (nodes != null) {
            for (NODE node : nodes) {
                if (showAllNodes) {
                    flatNodes.add(node);
                    if (!node.isLeaf() && node.getState() == 2) {
                        flatNodes.addAll(flattenNodes(node.getChildren()));
                    }
                } else {
                    // A node with a device count of 0 or less is skipped together with its whole
                    // subtree.
                    if (node.getDeviceNum() > 0) {
                        if (node instanceof VMSRegion) {
                            ArrayList<VMSRegion> children = (ArrayList<VMSRegion>) node.getChildren();
                            boolean hasDevice = false;
                            if (children != null) {
                                for (VMSRegion child : children) {
                                    if (child.getDeviceNum() != 0) {
                                        hasDevice = true;
                                    }
                                }
                            }

                            // When no child of this region has a nonzero device count,
                            // setChildren(null) is called on the node object itself, so filtering
                            // changes the node and not just the flat list.
                            if (!hasDevice) {
                                ((VMSRegion) node).setChildren(null);
                            }
                        }

                        flatNodes.add(node);

                        if (!node.isLeaf() && node.getState() == 2) {
                            flatNodes.addAll(flattenNodes(node.getChildren()));
                        }
                    }
                }
            }
        }
        return flatNodes;
    }
}
