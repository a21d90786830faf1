/*
 * Holds one preset: its name and numeric ID, an optional display mode with native display
 * parameters, a cruise sequence number and two flags for selection and cruise membership. Only
 * getFileUrl reaches outside the object. It resolves the file URL on every call through the
 * application-wide device context, from the caller's device and channel plus the stored preset ID.
 */
package com.jaltatia.vms.bean;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.vms.app.VMSApplication;

public class PresetBean {

    private String mName;
    private int mPresetID;
    private int mCruiseSeq;
    private int mDisplayMode;
    /**
     * Null unless supplied by the four-argument constructor or the setter.
     */
    private TPByteArrayJNI mDisplayParams;

    /**
     * Both flags start false in every constructor and change only through their setters.
     */
    private boolean mIsSelect = false;
    private boolean mIsInCruise = false;

    public PresetBean(String name, int presetID) {
        this.mName = name;
        this.mPresetID = presetID;
    }

    public PresetBean(String name, int presetID, int displayMode, TPByteArrayJNI displayParams) {
        this.mName = name;
        this.mPresetID = presetID;
        this.mDisplayMode = displayMode;
        this.mDisplayParams = displayParams;
    }

    public int getCruiseSeq() {
        return mCruiseSeq;
    }

    /**
     * Nothing is cached; each call reads VMSApplication.instance, which must already be set, and
     * asks its device context for the URL.
     */
    public String getFileUrl(String deviceID, int channelID) {
        return VMSApplication.instance.getAppContext().getDevContext().devGetPresetFileUrl(deviceID, channelID, mPresetID);
    }

    public String getName() {
        return this.mName;
    }

    public int getPresetID() {
        return mPresetID;
    }

    public int getmDisplayMode() {
        return mDisplayMode;
    }

    public TPByteArrayJNI getmDisplayParams() {
        return mDisplayParams;
    }

    public boolean isInCruise() {
        return mIsInCruise;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setCruiseSeq(int cruiseSeq) {
        this.mCruiseSeq = cruiseSeq;
    }

    public void setInCruise(boolean inCruise) {
        this.mIsInCruise = inCruise;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setSelect(boolean select) {
        this.mIsSelect = select;
    }

    public void setmDisplayMode(int mDisplayMode) {
        this.mDisplayMode = mDisplayMode;
    }

    public void setmDisplayParams(TPByteArrayJNI mDisplayParams) {
        this.mDisplayParams = mDisplayParams;
    }

    @Override
    public String toString() {
        // The cruise sequence and the cruise flag are left out of this text.
        return "PresetBean{" +
                "mName='" + mName + '\'' +
                ", mPresetID=" + mPresetID +
                ", mDisplayMode=" + mDisplayMode +
                ", mDisplayParams=" + mDisplayParams +
                ", mIsSelect=" + mIsSelect +
                '}';
    }
}
