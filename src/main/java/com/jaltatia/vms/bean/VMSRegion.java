/*
 * Models a device group as a lazily loaded tree node that holds its own devices plus child groups
 * of the same class, and can be passed as a Parcel. A node can report children it has not fetched
 * yet, so isLeaf and setExpand combine the has-children and loaded flags. When loading finishes,
 * updateRegion moves the fetched children and devices into the existing node and marks it loaded.
 * updateNodeDeviceNum then totals devices bottom up, and getName shows that total, or the node's
 * own device count, beside the name.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VMSRegion extends TPTreeNode<VMSRegion> implements Parcelable { //继承TPTreeNode<VMSRegion>传进去的泛型会在 VMSRegion 类的重写泛型方法一直传递
    public static final Creator<VMSRegion> CREATOR = new Creator<VMSRegion>() {
        @Override
        public VMSRegion createFromParcel(Parcel in) {
            return new VMSRegion(in);
        }

        @Override
        public VMSRegion[] newArray(int size) {
            return new VMSRegion[size];
        }
    };
    /**
     * Total that includes loaded child groups, filled only by updateNodeDeviceNum. It is not part
     * of the parcel, so a region rebuilt from a parcel starts at 0.
     */
    private int mDevNum;
    public int mSelectedDevNum;
    private int mOrder;
    private int mLevel;
    private int mSysType;
    private boolean mHasLoaded; //当前分组是否已被加载
    private boolean mHasChildren; //当前分组是否含有子节点
    private String mID;
    private String mName;
    private String mProjectID;
    private ArrayList<VMSDevice> mDeviceList;
    private ArrayList<VMSRegion> mChildRegions;

    public VMSRegion(String id, String name) {
        mID = id;
        mName = name;
    }

    public VMSRegion(int order, int level, int sysType, boolean hasLoaded,
                     boolean hasChildren, String id, String name, String projectID, ArrayList<VMSDevice> deviceList) {
        mOrder = order;
        mLevel = level;
        mSysType = sysType;
        mHasLoaded = hasLoaded;
        mHasChildren = hasChildren;
        mID = id;
        mName = name;
        mProjectID = projectID;
        mDeviceList = deviceList;
    }

    /**
     * Reads in writeToParcel's order. Child groups are rebuilt recursively with this creator, and
     * devices with the device creator.
     */
    protected VMSRegion(Parcel in) {
        mOrder = in.readInt();
        mLevel = in.readInt();
        mSysType = in.readInt();
        mHasLoaded = in.readByte() != 0;
        mHasChildren = in.readByte() != 0;
        mID = in.readString();
        mName = in.readString();
        mProjectID = in.readString();
        mDeviceList = in.createTypedArrayList(VMSDevice.CREATOR);
        mChildRegions = in.createTypedArrayList(CREATOR);
    }

    public ArrayList<VMSRegion> getChildRegions() {
        return mChildRegions;
    }

    public ArrayList<? extends TPTreeNode<VMSRegion>> getChildren() {
        return getChildRegions();
    }

    @Override
    public void setChildrens(ArrayList<? extends TPTreeNode> childList) {
        // Stores the list through an unchecked cast without changing any parent link, unlike
        // setChildren.
        mChildRegions = (ArrayList<VMSRegion>) childList;
    }

    /**
     * 获取当前分组的设备（不含子分组的设备）
     */
    public ArrayList<VMSDevice> getDeviceList() {
        return mDeviceList;
    }

    /**
     * 设置当前项的设备
     */
    public void setDeviceList(ArrayList<VMSDevice> deviceList) {
        mDeviceList = deviceList;
    }

    /**
     * 获取当前区域内的设备数量
     */
    public int getDevNum() {
        return mDevNum;
    }

    /**
     * 获取当前区域内的设备数量
     */
    public int getDeviceNum() {
        return mDevNum;
    }

    /**
     * Old children are detached and the old list is emptied in place; then the new list is adopted
     * and each new child is parented to this node.
     */
    public void setChildren(ArrayList<VMSRegion> childrens) {
        if (mChildRegions != null && !mChildRegions.isEmpty()) {
            for (VMSRegion item : mChildRegions) {
                item.setParent(null);
            }
            mChildRegions.clear();
        }

        mChildRegions = childrens;

        if (mChildRegions != null) {
            for (VMSRegion item : mChildRegions) {
                item.setParent(this);
            }
        }
    }

    public String getID() {
        return mID;
    }

    public String getProjectID() {
        return mProjectID;
    }

    public void setProjectID(String projectID) {
        mProjectID = projectID;
    }

    /**
     * 获取当前分组名字（已加载时带设备个数）
     */
    public String getName() {
        // Before loading, only the bare name is shown. After loading, the computed total is
        // preferred, and the own device list size is the fallback while that total is 0: three own
        // devices and no computed total show "(3)", while a computed total of 5 shows "(5)".
        if (mHasLoaded) {
            int calDevNum = mDeviceList == null ? 0 : mDeviceList.size();//当前组下设备数（不含子组的设备）
            int showDevNum = mDevNum == 0 ? calDevNum : mDevNum;
            return mName + "(" + showDevNum + ")";
        } else {
            return mName;
        }
    }

    /**
     * 获取当前分组名字（不带设备个数）
     */
    public String getOriginName() {
        return mName;
    }

    /**
     * 是否包含子节点，注意此方法不同于{@link #getChildren()}，此方法包括未被加载的子节点
     */
    public boolean getHasChildren() {
        return mHasChildren;
    }

    /**
     * 是否含有已加载的子区域
     */
    public boolean hasChildren() {
        return mChildRegions != null && mChildRegions.size() > 0;
    }

    /**
     * 当前分组的子组是否已经加载
     */
    public boolean hasLoaded() {
        return mHasLoaded;
    }

    /**
     * 当前节点是否为叶子节点
     */
    public boolean isLeaf() {
        // A node is a leaf only when it has no loaded children and either it has been loaded or it
        // reports no children. A node that reports children but is not yet loaded is not a leaf,
        // so setExpand can still move it to state 1.
        return !hasChildren() && (mHasLoaded || !mHasChildren);
    }

    /**
     * 为当前项设置展开或折叠的标识
     */
    public void setExpand(boolean expand) {
        // 状态：0 未展开，1 加载中，2 已加载
        if (getState() == 1 || isLeaf()) return; //是最后一级，则无需懒加载

        if (expand) {
            if (mHasLoaded) setState(2);
            else setState(1);
        } else {
            setState(0);
        }
    }

    @Override
    public void update(TPTreeNode<VMSRegion> node) {
        if (node instanceof VMSRegion) {
            VMSRegion region = (VMSRegion) node;
            updateRegion(region);
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * 用加载得到的分组数据更新当前分组，加载中且已加载完成时置为已加载状态
     */
    public void updateRegion(VMSRegion region) {
        // The fetched children are reparented to this node, and the source's reference is then
        // dropped, so the two nodes do not both list them.
        setChildren(region.getChildRegions());
        region.mChildRegions = null;
        mDeviceList = region.mDeviceList;
        mHasChildren = region.mHasChildren;
        mHasLoaded = region.mHasLoaded;
        // A loading node becomes loaded only if the incoming data says it has loaded; otherwise it
        // stays in state 1.
        if (mState == 1 && mHasLoaded) {
            mState = 2;
        }
    }

    /**
     * 当当前节点及其子节点加载完成时，可以调用此方法，从最末端（叶子节点）更新设备数量（包括自身）
     */
    public void updateNodeDeviceNum() {
        mDevNum = 0;
        if (getDeviceList() != null && getDeviceList().size() > 0) {
            mDevNum += getDeviceList().size();
        }
        // Only loaded child groups are visited, and each is recomputed before its total is added,
        // so counts roll up from the leaves. For example, two own devices plus child totals of 3
        // and 1 give 6.
        if (hasChildren()) {
            for (VMSRegion child : getChildRegions()) {
                child.updateNodeDeviceNum();
                mDevNum += child.getDevNum();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != VMSRegion.class) {
            return false;
        }
        VMSRegion project = (VMSRegion) obj;
        return mID.equals(project.mID);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrder);
        dest.writeInt(mLevel);
        dest.writeInt(mSysType);
        dest.writeByte((byte) (mHasLoaded ? 1 : 0));
        dest.writeByte((byte) (mHasChildren ? 1 : 0));
        dest.writeString(mID);
        dest.writeString(mName);
        dest.writeString(mProjectID);
        // The device list is written before the child groups, which is the order the Parcel
        // constructor reads them.
        dest.writeTypedList(mDeviceList);
        dest.writeTypedList(mChildRegions);
    }

    public String getRealName() {
        return mName;
    }
}
