/*
 * Configuration of a preset cruise path: an enable flag, parallel arrays of preset IDs and stay
 * times, park settings and a list of schedule segments. It counts how many of its preset IDs
 * appear in a given preset list, turns a schedule list into a display string from the app's string
 * resources, and can be copied into an instance whose arrays are independent of the source.
 */
package com.jaltatia.vms.bean;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class VMSPathTourInfo {
    public boolean mEnable;    // whether to enable preset path cruise
    public int[] mPresetIDs;   // array of preset IDs that belongs to the path (no duplicates)
    public int[] mPresetStayTime;  // array of preset stay time, corresponding to mPresetIDs

    public boolean mParkEnable;
    public int mParkTime;
    public ArrayList<PanoramaMultiPointRecordBean> mTourPlanList;

    public VMSPathTourInfo(boolean enable, int[] presetIDs, int[] presetStayTime, boolean parkEnable,
                           int parkTime, ArrayList<PanoramaMultiPointRecordBean> schedule) {
        mEnable = enable;
        mPresetIDs = presetIDs;
        mPresetStayTime = presetStayTime;
        mParkEnable = parkEnable;
        mParkTime = parkTime;
        mTourPlanList = schedule;
    }

    // preset id is valid only if there is an exactly matching preset id in the list
    public int getActivePresetCount(ArrayList<PresetBean> presetList) {
        int activeCount = 0;
        // Each path ID counts at most once because the inner loop stops at its first match, so for
        // IDs [1, 3, 5] against presets 1, 2 and 3 the result is 2.
        for (int i = 0; i < mPresetIDs.length; i ++) {
            for (int j = 0; j < presetList.size(); j ++) {
                if (mPresetIDs[i] == presetList.get(j).getPresetID()) {
                    activeCount ++;
                    break;
                }
            }
        }
        return activeCount;
    }

    public String getTourPlanString() {
        return getTourPlanString(this.mTourPlanList);
    }

    public static String getTourPlanString(ArrayList<PanoramaMultiPointRecordBean> src) {
        // A null or empty schedule shows as unset, one segment shows as all-day or its own time
        // text, and more segments show a count; three segments pass 3 into the multi-segment
        // string.
        if (null == src || src.isEmpty()) {
            return VMSApplication.instance.getString(R.string.common_unset);
        } else {
            int count = src.size();
            if (count == 1) {
                if (src.get(0).isAllDay()) {
                    return VMSApplication.instance.getString(R.string.cruise_timing_all_day);
                } else {
                    return src.get(0).getTimeString();
                }
            } else {
                return VMSApplication.instance.getString(R.string.cruise_timing_multi_segment, count);
            }
        }

    }

    public VMSPathTourInfo(VMSPathTourInfo pathTour) {
        mEnable = pathTour.mEnable;
        mParkTime = pathTour.mParkTime;
        mParkEnable = pathTour.mParkEnable;

        // Copies the arrays element by element, so editing the copy's preset IDs or stay times
        // leaves the source untouched.
        mPresetIDs = new int[pathTour.mPresetIDs.length];
        for (int i = 0; i < mPresetIDs.length; i ++) {
            mPresetIDs[i] = pathTour.mPresetIDs[i];
        }

        mPresetStayTime = new int[pathTour.mPresetStayTime.length];
        for (int i = 0; i < mPresetStayTime.length; i ++) {
            mPresetStayTime[i] = pathTour.mPresetStayTime[i];
        }

        // The new list is separate but holds the same schedule objects as the source; a null
        // source list becomes an empty one.
        mTourPlanList = new ArrayList<>();
        if (null != pathTour.mTourPlanList) {
            mTourPlanList.addAll(pathTour.mTourPlanList);
        }
    }

    @Override
    public String toString() {
        String debugInfo = "IPCPathTourInfo {mEnabled=" + mEnable + ", mPresetIDs=" + Arrays.toString(mPresetIDs) + ", mPresetStayTimes: "
                + Arrays.toString(mPresetStayTime) + ", mParkEnable: " + mParkEnable + ", mParkTime: " + mParkTime + "}";
        return debugInfo;
    }
}
