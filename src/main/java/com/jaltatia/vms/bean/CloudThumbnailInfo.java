/*
 * Immutable record of one cloud thumbnail: its path plus three flags (valid, car, human), all
 * fixed by the constructor and exposed through plain getters.
 */
package com.jaltatia.vms.bean;

public class CloudThumbnailInfo {

    private boolean mIsValid;
    private boolean mHasCar;
    private boolean mHasHuman;
    private String mPath;

    public CloudThumbnailInfo(String path, boolean isValid, boolean hasCar, boolean hasHuman) {
        mPath = path;
        mIsValid = isValid;
        mHasCar = hasCar;
        mHasHuman = hasHuman;
    }

    public String getPath() {
        return mPath;
    }

    public boolean hasCar() {
        return mHasCar;
    }

    public boolean hasHuman() {
        return mHasHuman;
    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public String toString() {
        // Meant for logging; the path is printed without quotes, so a null path shows as the text
        // null.
        return "CloudThumbnailInfo{" +
                "mPath=" + mPath +
                ", mIsValid=" + mIsValid +
                ", mHasCar=" + mHasCar +
                ", mHasHuman=" + mHasHuman +
                '}';
    }

}
