/*
 * Makes a tree of VMSProject nodes Parcelable by sending only its root list. Expanding nodes and
 * the current node do not survive the parcel.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TPProjectTree extends TPTree<VMSProject> implements Parcelable {

    public TPProjectTree(ArrayList<VMSProject> vmsProjects) {
        super(vmsProjects);
    }

    public static final Creator<TPProjectTree> CREATOR = new Creator<TPProjectTree>() {
        @Override
        public TPProjectTree createFromParcel(Parcel source) {
            return new TPProjectTree(source);
        }

        @Override
        public TPProjectTree[] newArray(int size) {
            return new TPProjectTree[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the typed-list read in the parcel constructor.
        dest.writeTypedList(rootNodes);
    }

    protected TPProjectTree(Parcel in) {
        // Rebuilds each root through VMSProject.CREATOR and hands the list to TPTree.
        super(in.createTypedArrayList(VMSProject.CREATOR));
    }
}
