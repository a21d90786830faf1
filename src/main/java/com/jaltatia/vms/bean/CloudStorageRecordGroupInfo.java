package com.jaltatia.vms.bean;

import java.util.ArrayList;

/**
 * The cloud storage events of one hour of a day, under the label the list shows for that hour.
 */
public class CloudStorageRecordGroupInfo {

    private String mDate;
    private ArrayList<CloudStorageEvent> mItemInfos;

    public CloudStorageRecordGroupInfo(String date, ArrayList<CloudStorageEvent> itemInfos) {
        mDate = date;
        mItemInfos = itemInfos;
    }

    public String getDate() {
        return mDate;
    }

    public ArrayList<CloudStorageEvent> getItemInfos() {
        return mItemInfos;
    }
}
