/*
 * Models a group of regions inside a project as a tree node with two kinds of children: plain
 * regions and nested groups of this same class, both carried through a Parcel. getChildren merges
 * the two kinds into one list, and setChildren reparents the nested groups. updateNodeDeviceNum
 * walks both kinds bottom up to total the devices, and getName shows that total beside the name.
 * update copies freshly loaded data into the existing node and moves a loading node to loaded.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VMSProjectRegion extends TPTreeNode<VMSProjectRegion> implements Parcelable {
    public static final Creator<VMSProjectRegion> CREATOR = new Creator<VMSProjectRegion>() {
        @Override
        public VMSProjectRegion createFromParcel(Parcel in) {
            return new VMSProjectRegion(in);
        }

        @Override
        public VMSProjectRegion[] newArray(int size) {
            return new VMSProjectRegion[size];
        }
    };
    private int mOrder;
    private int mLevel;
    private int mDevNum; //区域内的设备数量
    private boolean mHasLoaded; //当前区域是否已被加载
    private boolean mHasChildren; //当前区域是否含有子节点
    private String mID;
    private String mName;
    /**
     * Plain regions are stored as given; unlike the nested groups in mChildProjectRegion, neither
     * setChildRegion nor update sets their parent.
     */
    private ArrayList<VMSRegion> mChildRegion;
    private ArrayList<VMSProjectRegion> mChildProjectRegion;
    /**
     * Held only in memory: it is neither written to nor read from the parcel, so a group rebuilt
     * from a parcel has null here.
     */
    private TPRegionTree mRegionTree;

    public VMSProjectRegion(int order, int level, int devNum, boolean hasLoaded, boolean hasChildren, String id, String name, ArrayList<VMSRegion> childRegionList) {
        mOrder = order;
        mLevel = level;
        mDevNum = devNum;
        mHasLoaded = hasLoaded;
        mHasChildren = hasChildren;
        mID = id;
        mName = name;
        mChildRegion = childRegionList;
    }

    /**
     * Reads in the same order writeToParcel writes. Nested groups are rebuilt recursively through
     * this class's creator, and regions through the region creator.
     */
    private VMSProjectRegion(Parcel in) {
        mOrder = in.readInt();
        mLevel = in.readInt();
        mDevNum = in.readInt();
        mHasLoaded = in.readByte() != 0;
        mHasChildren = in.readByte() != 0;
        mID = in.readString();
        mName = in.readString();
        mChildRegion = in.createTypedArrayList(VMSRegion.CREATOR);
        mChildProjectRegion = in.createTypedArrayList(CREATOR);
    }

    /**
     * Builds a fresh list on each call, regions first and then nested groups, so changing the
     * result leaves the node unchanged. For example, two regions and one group give a three-item
     * list with the group last.
     */
    public ArrayList<? extends TPTreeNode> getChildren() {
        ArrayList<TPTreeNode> treeNodeList = new ArrayList<>();
        if (mChildRegion != null) treeNodeList.addAll(mChildRegion);
        if (mChildProjectRegion != null) treeNodeList.addAll(mChildProjectRegion);
        return treeNodeList;
    }

    @Override
    public void setChildrens(ArrayList<? extends TPTreeNode> childList) {
    }

    /**
     * 获取下一层级区域分组
     */
    public ArrayList<VMSProjectRegion> getChildProjectRegion() {
        return mChildProjectRegion;
    }

    /**
     * 获取下一层级区域
     */
    public ArrayList<VMSRegion> getChildRegion() {
        return mChildRegion;
    }

    /**
     * 获取当前区域内的设备数量
     */
    public int getDevNum() {
        return mDevNum;
    }

    /**
     * 设置当前区域内的设备数量
     */
    public void setDevNum(int devNum) {
        mDevNum = devNum;
    }

    /**
     * 获取当前层级深度
     */
    public int getCurrentLevel() {
        return mLevel;
    }

    /**
     * 为当前项设置下一层级区域分组
     */
    public void setChildren(ArrayList<VMSProjectRegion> subProjectList) {
        // Old groups lose their parent and the old list is emptied in place, so any other holder
        // of that list sees it empty afterwards.
        if (mChildProjectRegion != null && !mChildProjectRegion.isEmpty()) {
            for (VMSProjectRegion item : mChildProjectRegion) {
                item.setParent(null);
            }
            mChildProjectRegion.clear();
        }

        mChildProjectRegion = subProjectList;

        if (mChildProjectRegion != null) {
            for (VMSProjectRegion item : mChildProjectRegion) {
                item.setParent(this);
            }
        }
    }

    /**
     * 为当前项设置下一层级区域
     */
    public void setChildRegion(ArrayList<VMSRegion> subRegionList) {
        mChildRegion = subRegionList;
    }

    /**
     * 获取项目ID
     */
    public String getProjectID() {
        return mID;
    }

    public String getID() {
        return mID;
    }

    /**
     * 为当前项设置展开或折叠的标识
     */
    public void setExpand(boolean expand) {
        // 状态：0 未展开，1 加载中，2 已加载
        if (getState() == 1 || isLeaf()) return;

        // Leaf status here depends only on the has-children flag, so a group known to have
        // children can enter state 1 before any of them are loaded.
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

    /**
     * 获取当前区域分组名字（带区域下设备个数）
     */
    public String getName() {
        // For example, name "East" with 12 devices gives "East(12)". The count is whatever was
        // last set or computed, and it is shown even before loading.
        return mName + "(" + mDevNum + ")";
    }

    /**
     * 获取当前区域分组名字
     */
    public String getOriginName() {
        return mName;
    }

    /**
     * 是否包含子节点，注意此方法不同于{@link #getChildren()}，此方法包括未被加载的子节点，例如懒加载节点
     */
    public boolean isHasChildren() {
        return mHasChildren;
    }

    /**
     * 当前节点是否为叶子节点。
     */
    public boolean isLeaf() {
        return !isHasChildren();
    }

    /**
     * 获取当前区域树
     */
    public TPRegionTree getRegionTree() {
        return mRegionTree;
    }

    /**
     * 设置当前区域树
     */
    public void setRegionTree(TPRegionTree regionTree) {
        mRegionTree = regionTree;
    }

    @Override
    public void update(TPTreeNode node) {
        if (node instanceof VMSProjectRegion) {
            VMSProjectRegion region = (VMSProjectRegion) node;
            mOrder = region.mOrder;
            mLevel = region.mLevel;
            mDevNum = region.mDevNum;
            mHasLoaded = region.mHasLoaded;
            mHasChildren = region.mHasChildren;
            // The region list is shared with the source node rather than copied, and the region
            // tree is taken over too; only nested groups go through setChildren and are
            // reparented.
            mChildRegion = region.mChildRegion;
            mRegionTree = region.mRegionTree;
            setChildren(region.mChildProjectRegion);
            // Unlike VMSRegion, which also checks the loaded flag, a loading group here always
            // becomes loaded.
            if (mState == 1) {
                mState = 2;
            }
        }
    }

    /**
     * 当当前节点及其子节点加载完成时，可以调用此方法，从最末端（叶子节点）更新设备数量（包括自身）
     */
    @Override
    public void updateNodeDeviceNum() {
        // Starts from zero even when there are no children, so a count from the constructor or
        // setDevNum is replaced. Each child is recomputed before its count is added, which makes
        // the walk bottom up: regions of 4 and 2 devices plus a nested group of 3 give 9.
        mDevNum = 0;
        if (getChildRegion() != null && getChildRegion().size() > 0) {
            for (VMSRegion child : getChildRegion()) {
                child.updateNodeDeviceNum();
                mDevNum += child.getDevNum();
            }
        }
        // Nested groups are counted only while the has-children flag is set, whereas plain regions
        // are counted whenever present.
        if (isHasChildren() && getChildProjectRegion() != null) {
            for (VMSProjectRegion child : getChildProjectRegion()) {
                child.updateNodeDeviceNum();
                mDevNum += child.getDevNum();
            }
        }
    }

    @Override
    public int getDeviceNum() {
        return mDevNum;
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

        if (obj == null || obj.getClass() != VMSProjectRegion.class) {
            return false;
        }

        // Equality uses only the ID and exact class, so two groups with the same ID but different
        // names or counts are equal.
        VMSProjectRegion project = (VMSProjectRegion) obj;
        return mID.equals(project.mID);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrder);
        dest.writeInt(mLevel);
        dest.writeInt(mDevNum);
        dest.writeByte((byte) (mHasLoaded ? 1 : 0));
        dest.writeByte((byte) (mHasChildren ? 1 : 0));
        dest.writeString(mID);
        dest.writeString(mName);
        dest.writeTypedList(mChildRegion);
        dest.writeTypedList(mChildProjectRegion);
    }
}
