/*
 * A Parcelable tree of VMSRegion nodes that also stores a project ID and name. Only the roots, the
 * ID and the name go into the parcel, so expanding nodes and the current node are lost on restore.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TPRegionTree extends TPTree<VMSRegion> implements Parcelable {
    private String mProjectID;
    private String mProjectName;

    public TPRegionTree(String curProjectID, String curProjectName, ArrayList<VMSRegion> vmsRegions) {
        super(vmsRegions);
        mProjectID = curProjectID;
        mProjectName = curProjectName;
    }

    public static final Creator<TPRegionTree> CREATOR = new Creator<TPRegionTree>() {
        @Override
        public TPRegionTree createFromParcel(Parcel source) {
            return new TPRegionTree(source);
        }

        @Override
        public TPRegionTree[] newArray(int size) {
            return new TPRegionTree[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the roots, then the ID, then the name. The parcel constructor reads in this same
        // order, so changing one without the other misreads the parcel.
        dest.writeTypedList(rootNodes);
        dest.writeString(mProjectID);
        dest.writeString(mProjectName);
    }

    protected TPRegionTree(Parcel in) {
        super(in.createTypedArrayList(VMSRegion.CREATOR));
        mProjectID = in.readString();
        mProjectName = in.readString();
    }
}
