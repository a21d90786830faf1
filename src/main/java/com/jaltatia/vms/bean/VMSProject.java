/*
 * Models a project as a node in a tree of projects that can be passed between Android components
 * as a Parcel. Child projects are attached through setChildren, which sets each child's parent to
 * this node. A later update from freshly loaded data copies the flags and children across and
 * moves a loading node to loaded. Expansion is driven by setExpand, which reads the inherited
 * state together with the loaded and has-children flags, and identity and hashing rest only on the
 * ID.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VMSProject extends TPTreeNode<VMSProject> implements Parcelable { //继承TPTreeNode<VMSProject>传进去的泛型会在 VMSProject 类的重写泛型方法一直传递
    /**
     * Also rebuilds nested projects, because the Parcel constructor reads the child list with this
     * same creator.
     */
    public static final Creator<VMSProject> CREATOR = new Creator<VMSProject>() {
        @Override
        public VMSProject createFromParcel(Parcel in) {
            return new VMSProject(in);
        }

        @Override
        public VMSProject[] newArray(int size) {
            return new VMSProject[size];
        }
    };
    private int mOrder;
    private int mLevel;
    private boolean mHasLoaded;
    private boolean mHasChildren;
    private String mID;
    private String mName;
    private ArrayList<VMSProject> mSubProjectList;

    public VMSProject(String projectID, String projectName) {
        mID = projectID;
        mName = projectName;
    }

    public VMSProject(int order, int level, boolean hasLoaded, boolean hasChildren, String id, String name) {
        mOrder = order;
        mLevel = level;
        mHasLoaded = hasLoaded;
        mHasChildren = hasChildren;
        mID = id;
        mName = name;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering one side without
     * the other would shift every later value. The parent link is not part of the parcel.
     */
    protected VMSProject(Parcel in) {
        mOrder = in.readInt();
        mLevel = in.readInt();
        mHasLoaded = in.readByte() != 0;
        mHasChildren = in.readByte() != 0;
        mID = in.readString();
        mName = in.readString();
        mSubProjectList = in.createTypedArrayList(CREATOR);
    }

    public ArrayList<? extends TPTreeNode<VMSProject>> getChildren() {
        return mSubProjectList;
    }

    @Override
    public int getDeviceNum() {
        return 0;
    }

    public String getOriginName() {
        return mName;
    }

    /**
     * Each old child is detached and the old list is emptied in place before the new one is
     * adopted, so any other holder of the old list sees it empty afterwards. A null argument
     * leaves the node with no children.
     */
    public void setChildren(ArrayList<VMSProject> subProjectList) {
        if(mSubProjectList!=null && !mSubProjectList.isEmpty()) {
            for (VMSProject item : mSubProjectList) {
                item.setParent(null);
            }
            mSubProjectList.clear();
        }
        mSubProjectList = subProjectList;
        if(mSubProjectList!=null)
            for(VMSProject item : mSubProjectList){
                item.setParent(this);
            }
    }

    @Override
    public void setChildrens(ArrayList<? extends TPTreeNode> childList) {

    }

    public String getProjectID() {
        return mID;
    }

    public String getID() {
        return mID;
    }

    public void setExpand(boolean expand) {
        // 状态：0 未展开，1 加载中，2 已加载
        if (getState() == 1 || isLeaf()) return;

        // For example, with children not yet loaded, expanding sets state 1, and further calls
        // return early until update moves the node to 2.
        if (expand) {
            if (mHasLoaded) setState(2);
            else setState(1);
        } else {
            setState(0);
        }
    }

    public int getType() {
        return 1;
    }

    public String getName() {
        return mName;
    }

    public boolean isLeaf() {
        return !mHasChildren;
    }

    /**
     * Copies order, level and both flags but keeps this node's ID and name, so the node stays
     * equal to itself. A node in state 1 becomes 2 whatever the incoming loaded flag says.
     */
    @Override
    public void update(TPTreeNode<VMSProject> node) {
        if (node instanceof VMSProject) {
            VMSProject project = (VMSProject) node;
            mOrder = project.mOrder;
            mLevel = project.mLevel;
            mHasLoaded = project.mHasLoaded;
            mHasChildren = project.mHasChildren;
            setChildren(project.mSubProjectList);
            if (mState == 1) {
                mState = 2;
            }
        }
    }

    @Override
    public void updateNodeDeviceNum() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Only an object of exactly this class can match, so subclasses never compare equal.
        // hashCode uses the same ID to stay consistent with this.
        if (obj == null || obj.getClass() != VMSProject.class) {
            return false;
        }

        VMSProject project = (VMSProject) obj;
        return mID.equals(project.mID);
    }

    @Override
    public int hashCode() {
        return mID.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrder);
        dest.writeInt(mLevel);
        dest.writeByte((byte) (mHasLoaded ? 1 : 0));
        dest.writeByte((byte) (mHasChildren ? 1 : 0));
        dest.writeString(mID);
        dest.writeString(mName);
        dest.writeTypedList(mSubProjectList);
    }
}
