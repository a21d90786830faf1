/*
 * Draws a tree of nodes as a flat RecyclerView list, indenting each row by its level and showing
 * each node's expand state, a loading spinner or a retry view. BaseTreeAdapter holds the tree and
 * its flattened row list (nodes). selectNode and expandToNode rebuild that list and leave the
 * refresh to the caller, while the click handlers update rows themselves with targeted
 * notifications. User actions reach the owner through TreeNodeListener: a row click makes a node
 * current, and an arrow or retry click changes its expand state, with state 1 marking a node the
 * owner should load.
 */
package com.jaltatia.vms.ui.devicelist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.TPTreeNode;

import java.util.List;

import com.jaltatia.foundation.DisplayUtils;

public class RegionTreeAdapter<NODE extends TPTreeNode> extends BaseTreeAdapter<NODE, RegionTreeAdapter.TreeNodeViewHolder> {

    private TreeNodeListener<NODE> nodeListener;

    public RegionTreeAdapter(Context context, TPTree<NODE> nodeTPTree, TreeNodeListener<NODE> treeNodeListener) {
        this(context, nodeTPTree, treeNodeListener, DisplayUtils.dpToPx(16, context), true);
    }

    public RegionTreeAdapter(Context context, TPTree<NODE> nodeTPTree, TreeNodeListener<NODE> treeNodeListener, int padding, boolean shouldForwardNodeClickEvent) {
        super(context, nodeTPTree, padding, shouldForwardNodeClickEvent);
        nodeListener = treeNodeListener;
    }

    /**
     * Returns false for an empty ID, a missing tree or an unknown node. On success the node
     * becomes current, every ancestor is marked expanded and the row list is rebuilt; nothing is
     * notified, so the caller must refresh the view, as showAt does.
     */
    public boolean selectNode(String nodeID, int type) {
        if (TextUtils.isEmpty(nodeID)) {
            return false;
        }
        if (this.tree == null) {
            return false;
        }
        TPTreeNode node = this.tree.findNodeByID(nodeID, type);
        if (node != null) {
            ((TPTree) this.tree).setCurrentNode(node);
            //expand parents
            while (node.getParent() != null) {
                node.getParent().setExpand(true);
                node = node.getParent();
            }
            nodes = flattenNodes(tree.getRootNodes());
            return true;
        }
        return false;
    }

    /**
     * The tree records the failure; the row is redrawn only if the node is in the current row
     * list, since findPosition returns a negative value otherwise.
     */
    public void markExpandingFailed(String nodeId, int type) {
        tree.expandingNodeFailed(nodeId, type);
        int position = findPosition(nodeId);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Clears the selection highlight by unsetting the current node and redrawing its old row. If
     * there is no current node, or its row is not in the list, the tree is left unchanged.
     */
    public void refreshCurrentNode() {
        NODE currentNode = getCurrentNode();
        int oldPosition = currentNode == null ? -1 : findPosition(currentNode.getID());
        if (oldPosition < 0 || oldPosition >= getItemCount()) {
            return;
        }
        tree.setCurrentNode(null);
        notifyItemChanged(oldPosition);
    }

    /**
     * The old row is redrawn only when it differs from the clicked one, so the highlight moves
     * without a double update. The listener is called after the tree's current node is set, which
     * the popup's reloadCurrentRegion depends on.
     */
    public void onNodeClicked(int position) {
        NODE currentNode = getCurrentNode();
        int oldPosition = currentNode == null ? -1 : findPosition(currentNode.getID());
        TPTreeNode node = nodes.get(position);
        ((TPTree) tree).setCurrentNode(node);
        if (oldPosition >= 0 && oldPosition != position) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(position);
        if (nodeListener != null) {
            nodeListener.onNodeSelected((NODE) node);
        }
    }

    /**
     * Leaves are ignored. toggleExpand changes the node's state and the row list, and the sizes
     * taken before and after give the number of rows to insert or remove. Each branch also sends
     * the new state as a payload, which bindViewHolder turns into an arrow animation. A node that
     * reaches state 1 is tracked as expanding in the tree, and every other state removes it.
     */
    public void toggleNode(int position) {
        TPTreeNode node = nodes.get(position);
        if (!node.isLeaf()) {
            int oldState = node.getState();
            int oldSize = nodes.size();
            toggleExpand(position);
            int newState = node.getState();
            int newSize = nodes.size();
            // notify the node itself and the inserted or removed children
            if (newState == 1) {
                notifyItemChanged(position, Integer.valueOf(1));
                ((TPTree) tree).addExpandingNode(node);
            } else if (newState == 2) {
                // Example: a node at position 3 opening 4 children gives oldSize 10 and newSize
                // 14, so the call gets (4, 4). Collapsing goes the other way: 14 to 10 gives
                // notifyItemRangeRemoved(4, 4).
                notifyItemRangeInserted(position + 1, newSize - oldSize);
                notifyItemChanged(position, Integer.valueOf(2));
                ((TPTree) tree).removeExpandingNode(node);
            } else if (newState == 0) {
                notifyItemRangeRemoved(position + 1, oldSize - newSize);
                notifyItemChanged(position, Integer.valueOf(0));
                ((TPTree) tree).removeExpandingNode(node);
            } else {
                notifyItemChanged(position, Integer.valueOf(3));
                ((TPTree) tree).removeExpandingNode(node);
            }
            // The listener hears only real changes; in the popup, a change to state 1 starts the
            // region load.
            if (oldState != newState) {
                if (nodeListener != null) {
                    nodeListener.onNodeStateChanged((NODE) node, oldState, newState);
                }
            }
        }
    }

    @Override
    public void bindViewHolder(NODE node, RegionTreeAdapter.TreeNodeViewHolder viewHolder, int position, List<Object> payloads) {
        // Indentation grows with depth: a level-2 node gets 3 * mode of left padding, and a root
        // gets 1 * mode.
        viewHolder.nodeView.setPadding((node.getLevel() + 1) * mode, 0, 0, 0);
        if (node.isLeaf()) {
            viewHolder.expandingView.setVisibility(View.GONE);
            // A root leaf that is the only row drops the arrow entirely; other leaves keep it
            // invisible so their names line up with sibling rows that have arrows.
            if (node.getLevel() == 0 && getItemCount() == 1) {
                viewHolder.expandIcon.setVisibility(View.GONE);
            } else {
                viewHolder.expandIcon.setVisibility(View.INVISIBLE);
            }
            viewHolder.loadingView.setVisibility(View.GONE);
        } else {
            viewHolder.expandIcon.setVisibility(View.VISIBLE);
            // Each state sets the arrow at once with duration 0: state 0 points it at 0 degrees,
            // and states 1, 2 and 3 at 90. State 1 also shows the spinner, and state 3 the retry
            // view.
            int state = node.getState();
            switch (state) {
                case 2:
                    viewHolder.expandingView.setVisibility(View.GONE);
                    rotateArrow(viewHolder.expandIcon, 0, 90, 0);
                    break;
                case 0:
                    viewHolder.expandingView.setVisibility(View.GONE);
                    rotateArrow(viewHolder.expandIcon, 90, 0, 0);
                    viewHolder.loadingView.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.expandingView.setVisibility(View.VISIBLE);
                    viewHolder.loadingView.setVisibility(View.VISIBLE);
                    viewHolder.loadFailView.setVisibility(View.GONE);
                    rotateArrow(viewHolder.expandIcon, 0, 90, 0);
                    break;
                case 3: {
                    viewHolder.expandingView.setVisibility(View.VISIBLE);
                    viewHolder.loadingView.setVisibility(View.GONE);
                    viewHolder.loadFailView.setVisibility(View.VISIBLE);
                    rotateArrow(viewHolder.expandIcon, 0, 90, 0);
                    break;
                }
            }
        }

        viewHolder.nameText.setText(node.getName());
        // Compared by identity, so only the node object held as current is highlighted.
        if (tree.getCurrentNode() != null && (tree.getCurrentNode() == node)) {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.text_blue_dark));
        } else {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.region_popupwindow_text));
        }
        // The listeners read getAdapterPosition at click time because rows shift after inserts and
        // removals; the arrow ignores a row that has no position.
        viewHolder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    toggleNode(adapterPosition);
                }
            }
        });
        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNodeClicked(viewHolder.getAdapterPosition());
            }
        });
        // Retry moves a failed node back to state 1 and reports the change as 3 to 1, which makes
        // the popup request the region again.
        viewHolder.loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                TPTreeNode node = nodes.get(adapterPosition);
                node.setState(1);
                ((TPTree) tree).addExpandingNode(node);
                notifyItemChanged(adapterPosition);
                if (nodeListener != null) {
                    nodeListener.onNodeStateChanged((NODE) node, 3, 1);
                }
            }
        });
        // Payloads come from the notifyItemChanged calls in toggleNode. Each one is parsed back to
        // its state and animates the arrow over 500ms, closing it for 0 and opening it for 1 to 3.
        if (payloads != null && !payloads.isEmpty()) {
            for (Object payload : payloads) {
                int type = Integer.parseInt(payload.toString());
                switch (type) {
                    case 0:
                        rotateArrow(viewHolder.expandIcon, 90, 0, 500);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        rotateArrow(viewHolder.expandIcon, 0, 90, 500);
                        break;
                }

            }
        }
    }

    /**
     * Drives the arrow's rotation through a ValueAnimator with deceleration; a duration of 0 moves
     * it straight to endDegree.
     */
    private void rotateArrow(final ImageView view, float startDegree, float endDegree, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(startDegree, endDegree);
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float degree = (float) animation.getAnimatedValue();
                    view.setRotation(degree);
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public RegionTreeAdapter<NODE>.TreeNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TreeNodeViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_tree_view, parent, false));
    }

    /**
     * Works like selectNode but leaves the current node unchanged. For a type-2 node, after
     * walking up to its root, the root's project node (type 1) is expanded, and the call recurses
     * once with type 1 to open that project's ancestors. The row list is then rebuilt, and the
     * caller must notify the view.
     */
    public void expandToNode(String nodeID, int type) {
        if (TextUtils.isEmpty(nodeID)) {
            return;
        }
        if (this.tree == null) {
            return;
        }
        TPTreeNode node = tree.findNodeByID(nodeID, type);
        if (node == null) {
            return;
        }

        while (node.getParent() != null) {
            node.getParent().setExpand(true);
            node = node.getParent();
        }
        if (type == 2) {
            TPTreeNode projectNode = tree.findNodeByID(node.getProjectID(), 1);
            if (projectNode != null) {
                projectNode.setExpand(true);
            }
            expandToNode(node.getProjectID(), 1);
        }
        nodes = flattenNodes(tree.getRootNodes());
    }

    /**
     * onNodeSelected fires after the node has been made current; onNodeStateChanged fires on
     * toggles that change a node's state and on retry.
     */
    public interface TreeNodeListener<NODE> {
        void onNodeSelected(NODE node);

        void onNodeStateChanged(NODE node, int oldState, int newState);
    }

    public class TreeNodeViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout nodeView;

        public ImageView expandIcon;

        public ImageView subIcon;

        public ImageView selectedIcon;

        public TextView nameText;

        public RoundProgressBar loadingView;

        public RelativeLayout expandingView;

        public RelativeLayout loadFailView;


        public TreeNodeViewHolder(View itemView) {
            super(itemView);
            nodeView = itemView.findViewById(R.id.tree_node_view);
            expandIcon = itemView.findViewById(R.id.tree_node_iv);
            subIcon = itemView.findViewById(R.id.tree_node_sub_iv);
            selectedIcon = itemView.findViewById(R.id.tree_node_selected_iv);
            nameText = itemView.findViewById(R.id.tree_node_tv);
            expandingView = itemView.findViewById(R.id.tree_node_expanding_view);
            loadFailView = itemView.findViewById(R.id.tree_node_loading_fail_view);
            loadingView = itemView.findViewById(R.id.tree_node_loading_view);
        }
    }

    public NODE getCurrentNode() {
        // Returns null when no tree is set.
        return tree != null ? tree.getCurrentNode() : null;
    }

}
