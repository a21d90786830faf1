/*
 * A generic tree over TPTreeNode roots that also tracks which nodes are being expanded and one
 * current node. Lookups match both ID and type in a depth-first search. A failed expansion marks
 * nodes with state 3 and drops them from the expanding list. updateNode copies new data into the
 * matching node in place.
 */
package com.jaltatia.vms.bean;

import java.util.ArrayList;

public class TPTree<NODE extends TPTreeNode> {
    protected ArrayList<NODE> rootNodes;
    protected ArrayList<NODE> expandingNodes = new ArrayList<>();
    protected NODE mCurrentNode;

    public TPTree(ArrayList<NODE> rootNodes) {
        // A null argument becomes an empty list, but setRootNodes stores its argument as is;
        // isEmpty also handles null for that case.
        this.rootNodes = rootNodes == null ? new ArrayList<NODE>() : rootNodes;
    }

    /**
     * Checks each node before its children, and its children before its next sibling, returning
     * the first match. Every node's ID must be non-null, and getChildren must return an ArrayList
     * for the cast to work.
     */
    private NODE findNodeInRootNodes(String nodeID, ArrayList<NODE> currentNodes, int nodeType) {
        for(NODE node: currentNodes) {
            if(node.getID().equals(nodeID) && node.getType() == nodeType ) {
                return node;
            }
            ArrayList<NODE> children = (ArrayList<NODE>) node.getChildren();
            if(children != null && children.size() > 0) {
                NODE foundNode = findNodeInRootNodes(nodeID, children, nodeType);
                if(foundNode != null && foundNode.getType() == nodeType) {
                    return foundNode;
                }
            }
        }
        return null;
    }

    /**
     * A duplicate, judged by equals, is ignored.
     */
    public void addExpandingNode(NODE node) {
        if(!expandingNodes.contains(node)) {
            expandingNodes.add(node);
        }
    }

    public void expandingNodeFailed(String nodeID, int nodeType) {
        NODE node = findNodeByID(nodeID, nodeType);
        if(node != null) {
            removeExpandingNode(node);
            // state 3: expanding failed
            node.setState(3);
        }
    }

    public void expandingTreeFailed() {
        for(NODE node : expandingNodes) {
            node.setState(3);
        }
        expandingNodes.clear();
    }

    public NODE findNodeByID(String nodeID, int nodeType) {
        return findNodeInRootNodes(nodeID, rootNodes, nodeType);
    }

    public NODE getCurrentNode() {
        return mCurrentNode;
    }

    public ArrayList<NODE> getRootNodes() {
        return rootNodes;
    }

    public boolean isEmpty() {
        return rootNodes == null || rootNodes.isEmpty();
    }

    public void removeExpandingNode(NODE node) {
        expandingNodes.remove(node);
    }

    public void setCurrentNode(NODE currentNode) {
        mCurrentNode = currentNode;
    }

    public void setRootNodes(ArrayList<NODE> nodes) {
        this.rootNodes = nodes;
    }

    public void updateDeviceNum() {
        for(NODE node : rootNodes) {
            node.updateNodeDeviceNum();
        }
    }

    /**
     * Matches on the argument's ID and the given type, and does nothing when no node matches.
     */
    public void updateNode(NODE node, int nodeType) {
        NODE currentNode = findNodeByID(node.getID(), nodeType);
        if(currentNode != null) {
            currentNode.update(node);
        }
    }
}
