/*
 * Makes a tree of VMSProjectRegion nodes Parcelable by writing and reading only the root list. The
 * expanding list and the current node are not carried, so a restored tree starts with neither.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TPProjectRegionTree extends TPTree<VMSProjectRegion> implements Parcelable {

    public TPProjectRegionTree(ArrayList<VMSProjectRegion> vmsProjectRegions) {
        super(vmsProjectRegions);
    }

    public static final Creator<TPProjectRegionTree> CREATOR = new Creator<TPProjectRegionTree>() {
        @Override
        public TPProjectRegionTree createFromParcel(Parcel source) {
            return new TPProjectRegionTree(source);
        }

        @Override
        public TPProjectRegionTree[] newArray(int size) {
            return new TPProjectRegionTree[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the read in the parcel constructor below.
        dest.writeTypedList(rootNodes);
    }

    protected TPProjectRegionTree(Parcel in) {
        // Rebuilds each root through VMSProjectRegion.CREATOR and passes the list to TPTree.
        super(in.createTypedArrayList(VMSProjectRegion.CREATOR));
    }
}
