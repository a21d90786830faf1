/*
 * Abstract tree node that holds a model object, a parent link, an expansion state and a checked
 * flag, while subclasses supply identity, names, children and device counts. Level, the root test
 * and both path strings are all worked out by walking parent links upward, so they are correct
 * only while setParent is kept in step with each subclass's children list.
 */
package com.jaltatia.vms.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public abstract class TPTreeNode<T> {

    /**
     * Source-retained marker with no elements; it is dropped at compile time and has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NODE_STATE {
    }

    /**
     * The four STATE_ values are the range mState is meant to hold; setState does not check them.
     */
    public static final int STATE_UNEXPANDED = 0;
    public static final int STATE_EXPANDING = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_EXPAND_FAILED = 3;


    /*节点记录的实体类数据*/
    public T model;

    /*父节点*/
    private TPTreeNode<T> mParent;

    /*节点的展开状态*/
    protected int mState;

    public abstract int getType();

    public abstract String getID();

    public abstract String getProjectID();

    public abstract String getName();

    public abstract String getOriginName();

    public abstract ArrayList<? extends TPTreeNode> getChildren();

    public abstract void setChildrens(ArrayList<? extends TPTreeNode> childrens);

    public abstract int getDeviceNum();

    public boolean isCheked() {
        return isCheked;
    }

    public void setCheked(boolean cheked) {
        isCheked = cheked;
    }

    /*标志当前项是否选中*/
    private boolean isCheked = false;


    public TPTreeNode(){}

    public TPTreeNode(T model){
        this.model=model;
    }

    public abstract void setExpand(boolean isExpand);

    public abstract void update(TPTreeNode<T> node);

    public abstract void updateNodeDeviceNum();

    public abstract boolean isLeaf();

    /**
     * 获取当期树所属的层级
     * @return
     */
    public int getLevel(){
        // Recurses up the parent chain, so a root is level 0 and a grandchild of the root is level
        // 2.
        return mParent==null?0:mParent.getLevel()+1;
    }

    /**
     * 判断树的节点是否是展开
     * @return
     */
    public boolean isExpand(){
        // Any state other than STATE_UNEXPANDED counts as expanded, including STATE_EXPANDING and
        // STATE_EXPAND_FAILED.
        return mState!=STATE_UNEXPANDED;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * 根节点一定没有父节点
     * @return
     */
    public boolean isRoot(){
        return mParent==null;
    }

    public TPTreeNode<T> getParent() {
        return mParent;
    }

    public void setParent(TPTreeNode<T> mParent) {
        this.mParent = mParent;
    }

    /**
     * 获取ID路径（无根节点名称）
     * @return
     */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        // Builds root-first by prepending each ancestor's ID, so for IDs 1 → 5 → 9 the deepest
        // node yields "1,5,9".
        sb.append(getID());
        TPTreeNode parent=getParent();
        while(parent != null){
            sb.insert(0,parent.getID()+",");
            parent = parent.getParent();
        }
        return sb.toString();
    }
    /**
     * 获取所属树名称路径
     * @return
     */
    public String getPathName(){
        StringBuilder sb = new StringBuilder();
        // A non-root node gets a leading slash and the root gets none, so for names A → B → C node
        // C holds "/C", then "/B/C", then "A/B/C".
        if (getParent() != null) {
            sb.append("/");
            sb.append(getOriginName());
        } else {
            sb.append(getOriginName());
        }
        TPTreeNode parent=getParent();
        while(parent != null){
            if (parent.getParent() != null) {
                sb.insert(0, "/" + parent.getOriginName());
            } else {
                sb.insert(0, parent.getOriginName());
            }
            parent = parent.getParent();
        }
        return sb.toString();
    }
}
