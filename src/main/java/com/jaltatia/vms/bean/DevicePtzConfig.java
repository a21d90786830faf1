/*
 * Immutable set of six int limits for a device's PTZ settings: park minimum and maximum, most tour
 * spots, tour stay-time minimum and maximum, and most supported plans.
 */
package com.jaltatia.vms.bean;

/**
    该类用于实现获取设备云台的有关配置文件的存放
 * */
public class DevicePtzConfig {
    private int mTourSpotMaxNum;
    private int mTourStayTimeMax;
    private int mTourStayTimeMin;
    private int mParkMin;
    private int mParkMax;
    private int mPlanSupportMaxNum;
    /**
     * Private, so no other class can create instances with new; the arguments give park and stay
     * time as minimum then maximum, in a different order from the field declarations.
     */
    private DevicePtzConfig(int parkMin, int parkMax, int tourSpotMaxNum, int tourStayTimeMin, int tourStayTimeMax, int planSupportMaxNum) {
        this.mParkMin = parkMin;
        this.mParkMax = parkMax;
        this.mTourSpotMaxNum = tourSpotMaxNum;
        this.mTourStayTimeMin = tourStayTimeMin;
        this.mTourStayTimeMax = tourStayTimeMax;
        this.mPlanSupportMaxNum = planSupportMaxNum;
    }

    public int getParkMax() {
        return mParkMax;
    }

    public int getParkMin() {
        return mParkMin;
    }

    public int getPlanSupportMaxNum() {
        return mPlanSupportMaxNum;
    }

    public int getTourSpotMaxNum() {
        return mTourSpotMaxNum;
    }

    public int getTourStayTimeMax() {
        return mTourStayTimeMax;
    }

    public int getTourStayTimeMin() {
        return mTourStayTimeMin;
    }

}
