/*
 * Computes the zoom marks once, in the constructor, from the device's minimum rate and range
 * maximum and the app's range multipliers. Getters then read the results, and only the current
 * zoom multiple can change afterwards.
 */
package com.jaltatia.vms.bean;

import java.util.ArrayList;
import java.util.List;

public class PtzZoomMultipleBean {

    /**
     * Used whenever either app range argument is zero, which selects hybrid mode because the
     * default maximum is not 1.
     */
    private final static float DEFAULT_APP_ZOOM_RANG_MIN = 1f;
    private final static float DEFAULT_APP_ZOOM_RANG_MAX = 3f;

    private float mAppZoomMultipleRangeMin = DEFAULT_APP_ZOOM_RANG_MIN;
    private float mAppZoomMultipleRangeMax = DEFAULT_APP_ZOOM_RANG_MAX;

    private float mZoomMultipleRangeMin;
    private float mZoomMultipleRangeMax;
    private float mZoomMultipleRangeMiddle;
    private float mZoomMultipleRangeMaxx;

    private float mZoomMultiple;
    private List<Float> mZoomMultipleRangeList;


    public PtzZoomMultipleBean(float minRate, float rangeMax, float zoomMultiple,
                               float appRangeMin, float appRangeMax) {
        // 传入0时，不应该设置该值
        if (appRangeMax != 0 && appRangeMin != 0) {
            this.mAppZoomMultipleRangeMin = appRangeMin;
            this.mAppZoomMultipleRangeMax = appRangeMax;
        }

        this.mZoomMultipleRangeMin = minRate * mAppZoomMultipleRangeMin;
        this.mZoomMultipleRangeMax = rangeMax;
        // 默认是2
        mZoomMultipleRangeMiddle = 2;
        this.mZoomMultiple = zoomMultiple;
        mZoomMultipleRangeMaxx = rangeMax * mAppZoomMultipleRangeMax;

        // Must come after the app range fields are assigned above, since this check reads them.
        boolean isNotHybridZoomRange = isNotHybridZoomRange();

        boolean addRangeMax = true;
        boolean addHybridZoomRange = false;

        // Non-hybrid example: minRate 1, rangeMax 10 and app range 1 and 1 land in the last
        // branch. That gives middle (int)(10/3)=3, maxx 10, max (int)(20/3)=6 and marks [1, 3, 6,
        // 10]. With rangeMax 2 the marks are only [1, 2].
        if (isNotHybridZoomRange) {
            if (mZoomMultipleRangeMax <= 2) {
                addRangeMax = false;
                addHybridZoomRange = false;
            } else if (mZoomMultipleRangeMax <= 4) {
                addHybridZoomRange = false;
            } else if (mZoomMultipleRangeMax <= 5) {
                addHybridZoomRange = false;
                mZoomMultipleRangeMiddle = 3;
            } else {
                addHybridZoomRange = true;
                mZoomMultipleRangeMiddle = (int) (mZoomMultipleRangeMax / 3);
                mZoomMultipleRangeMaxx = mZoomMultipleRangeMax;
                // 减去一个1/3
                mZoomMultipleRangeMax = (int) (mZoomMultipleRangeMax * 2 / 3);
            }
        } else {
            // Hybrid example: rangeMax 4 with app range 1 and 3 keeps max 4, maxx 12 and middle 2,
            // giving marks [minRate, 2, 4, 12].
            addHybridZoomRange = true;
        }


        mZoomMultipleRangeList = new ArrayList<>();
        mZoomMultipleRangeList.add(mZoomMultipleRangeMin);
        mZoomMultipleRangeList.add(mZoomMultipleRangeMiddle);
        if (addRangeMax) mZoomMultipleRangeList.add(mZoomMultipleRangeMax);
        if (addHybridZoomRange) mZoomMultipleRangeList.add(mZoomMultipleRangeMaxx);
    }


    public float getZoomMultiple() {
        return mZoomMultiple;
    }


    public List<Float> getZoomMultipleRangeList() {
        return mZoomMultipleRangeList;
    }


    /**
     * Uses the maximum after any two-thirds reduction in the constructor, so the result can be
     * smaller than rangeMax minus the minimum.
     */
    public float getZoomMultipleRangeLength() {
        return mZoomMultipleRangeMax - mZoomMultipleRangeMin;
    }


    public float getZoomMultipleRangeMax() {
        return mZoomMultipleRangeMax;
    }


    public float getZoomMultipleRangeMaxx() {
        return mZoomMultipleRangeMaxx;
    }


    public float getZoomMultipleRangeMin() {
        return mZoomMultipleRangeMin;
    }


    /**
     * app传入的range上限为1时不走混合焦距模式，其他则走混合焦距模式
     */
    public boolean isNotHybridZoomRange() {
        // A zero argument never reaches these fields, so the result depends only on whether the
        // app maximum is exactly 1.
        return mAppZoomMultipleRangeMin != 0 && mAppZoomMultipleRangeMax != 0 &&
                mAppZoomMultipleRangeMax == 1;
    }


    public void setZoomMultiple(float zoomMultiple) {
        this.mZoomMultiple = zoomMultiple;
    }

}
