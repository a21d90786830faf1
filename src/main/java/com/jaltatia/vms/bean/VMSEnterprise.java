/*
 * Parcelable record of an enterprise: its ID, code, name, root project ID and name, a picture URL
 * and whether the user is its owner. Every field except the owner flag has a setter, so that flag
 * is fixed at construction or by unparceling. writeToParcel and the Parcel constructor carry all
 * seven fields in the same order and must be changed together.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSEnterprise implements Parcelable {
    private String mEnterpriseId;
    private String mEnterpriseCode;
    private String mEnterpriseName;
    private String mRootProjectId;
    private String mRootProjectName;

    private String mPictureUrl;

    private boolean mIsOwner;

    public VMSEnterprise(String enterpriseId, String enterpriseCode, String enterpriseName,
                         String rootProjectId, String rootProjectName, String pictureUrl, boolean isOwner) {
        mEnterpriseId = enterpriseId;
        mEnterpriseCode = enterpriseCode;
        mEnterpriseName = enterpriseName;
        mRootProjectId = rootProjectId;
        mRootProjectName = rootProjectName;


        mPictureUrl = pictureUrl;

        mIsOwner = isOwner;
    }

    public String getEnterpriseCode() {
        return mEnterpriseCode;
    }

    public String getEnterpriseId() {
        return mEnterpriseId;
    }

    public String getEnterpriseName() {
        return mEnterpriseName;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public String getRootProjectId() {
        return mRootProjectId;
    }

    public String getRootProjectName() {
        return mRootProjectName;
    }

    public boolean isOwner() {
        return mIsOwner;
    }


    public void setEnterpriseCode(String enterpriseCode) {
        mEnterpriseCode = enterpriseCode;
    }

    public void setEnterpriseId(String enterpriseId) {
        mEnterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        mEnterpriseName = enterpriseName;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    public void setRootProjectId(String rootProjectId) {
        mRootProjectId = rootProjectId;
    }

    public void setRootProjectName(String rootProjectName) {
        mRootProjectName = rootProjectName;
    }


    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mEnterpriseId);
        dest.writeString(this.mEnterpriseCode);
        dest.writeString(this.mEnterpriseName);
        dest.writeString(this.mRootProjectId);
        dest.writeString(this.mRootProjectName);
        dest.writeString(this.mPictureUrl);
        // The owner flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.mIsOwner ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; since Parcel values are
     * unnamed, two swapped string reads would put values into the wrong fields without any error.
     */
    protected VMSEnterprise(Parcel in) {
        this.mEnterpriseId = in.readString();
        this.mEnterpriseCode = in.readString();
        this.mEnterpriseName = in.readString();
        this.mRootProjectId = in.readString();
        this.mRootProjectName = in.readString();
        this.mPictureUrl = in.readString();
        // Any non-zero byte restores the owner flag as true.
        this.mIsOwner = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild single instances and typed arrays of this class from a Parcel.
     */
    public static final Parcelable.Creator<VMSEnterprise> CREATOR = new Parcelable.Creator<VMSEnterprise>() {
        @Override
        public VMSEnterprise createFromParcel(Parcel source) {
            return new VMSEnterprise(source);
        }

        @Override
        public VMSEnterprise[] newArray(int size) {
            return new VMSEnterprise[size];
        }
    };
}
