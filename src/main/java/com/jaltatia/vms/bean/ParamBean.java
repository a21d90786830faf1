/*
 * Bundles an int with either a second int or a string, chosen by which constructor is used; no
 * setters exist.
 */
package com.jaltatia.vms.bean;

public class ParamBean {

    private int mIParam0;
    private int mIParam1 ;
    private String mStrParam0 ;

    /**
     * Leaves mIParam1 at 0.
     */
    public ParamBean(int iParam0 , String strParam0) {
        mIParam0 = iParam0;
        mStrParam0 = strParam0;
    }

    public int getIParam0() {
        return mIParam0;
    }

    public int getIParam1() {
        return mIParam1;
    }

    public String getStrParam0() {
        return mStrParam0;
    }

    @Override
    public String toString() {
        return "ParamBean{" +
                "mIParam0=" + mIParam0 +
                ", mIParam1=" + mIParam1 +
                ", mStrParam0='" + mStrParam0 + '\'' +
                '}';
    }

    /**
     * Leaves mStrParam0 null.
     */
    public ParamBean(int iParam0 , int iParam1) {
        mIParam0 = iParam0;
        mIParam1 = iParam1;
    }
}
