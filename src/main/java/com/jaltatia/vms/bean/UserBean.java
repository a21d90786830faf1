/*
 * Parcelable holder for a user's login credentials and account profile. One constructor takes what
 * a login supplies and the other the account details, and fields the chosen constructor does not
 * set stay null, false or zero. writeToParcel and the Parcel constructor move all fourteen fields
 * in one fixed order, so a new field must be added at the same position in both.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {

    private String userId;

    private String mUsername;
    private String mEnterpriseCode;
    private String mRealName;
    private String mPassword;

    private String mMail;
    private String mPhone;
    private String mDescription;
    private String mRoleName;

    private boolean mIsAutoLogin;
    private boolean mIsTplinkID;

    private int mRoleType;
    private int mPreviewAllowTime;
    private long mSessionExpireTime;

    /**
     * Login-side constructor; profile fields such as role, mail, expiry time and user ID stay
     * unset.
     */
    public UserBean(String username, String enterpriseCode, String password, boolean isAutoLogin) {
        mUsername = username;
        mEnterpriseCode = enterpriseCode;
        mPassword = password;
        mIsAutoLogin = isAutoLogin;
    }

    /**
     * Profile-side constructor; password and enterprise code stay null and auto-login stays false.
     */
    public UserBean(String username, String realName, String mail, String phone, String description,
                    int previewAllowTime, long sessionExpireTime, String roleName, int roleType, boolean mIsTplinkID, String userId) {
        mUsername = username;
        mRealName = realName;

        mMail = mail;
        mPhone = phone;
        mDescription = description;

        mPreviewAllowTime = previewAllowTime;
        mSessionExpireTime = sessionExpireTime;

        mRoleType = roleType;
        mRoleName = roleName;

        this.mIsTplinkID = mIsTplinkID;

        this.userId = userId;
    }

    public String getEnterpriseCode() {
        return mEnterpriseCode;
    }

    public String getMail() {
        return mMail;
    }

    public String getPassword() {
        // Never returns null: an unset password, as after the profile constructor, comes back as
        // an empty string.
        return mPassword != null ? mPassword : "";
    }

    public String getPhone() {
        return mPhone;
    }

    public int getPreviewAllowTime() {
        return mPreviewAllowTime;
    }

    public String getRealName() {
        return mRealName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public int getRoleType() {
        return mRoleType;
    }

    public long getSessionExpireTime() {
        return mSessionExpireTime;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isAutoLogin() {
        return mIsAutoLogin;
    }

    public boolean isTplinkID() {
        return mIsTplinkID;
    }

    public String getUserId() {
        return userId;
    }

    public void setMail(String mail) {
        mMail = mail;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPreviewAllowTime(int previewAllowTime) {
        mPreviewAllowTime = previewAllowTime;
    }

    public void setRealName(String realName) {
        mRealName = realName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public void setRoleType(int roleType) {
        mRoleType = roleType;
    }

    public void setSessionExpireTime(int sessionExpireTime) {
        mSessionExpireTime = sessionExpireTime;
    }


    /**
     * Parcelable
     */


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Booleans travel as one byte each, 1 for true and 0 for false, and the expiry time is written
     * as a full long; this sequence must match the reads in the Parcel constructor exactly,
     * because Parcel values carry no field names and a mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUsername);
        dest.writeString(this.mEnterpriseCode);
        dest.writeString(this.mPassword);
        dest.writeString(this.mRealName);
        dest.writeString(this.mMail);
        dest.writeString(this.mPhone);
        dest.writeString(this.mDescription);
        dest.writeByte(this.mIsAutoLogin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mPreviewAllowTime);
        dest.writeLong(this.mSessionExpireTime);
        dest.writeString(this.mRoleName);
        dest.writeInt(this.mRoleType);
        dest.writeByte(this.mIsTplinkID ? (byte) 1 : (byte) 0);
        dest.writeString(this.userId);
    }

    protected UserBean(Parcel in) {
        this.mUsername = in.readString();
        this.mEnterpriseCode = in.readString();
        this.mPassword = in.readString();
        this.mRealName = in.readString();
        this.mMail = in.readString();
        this.mPhone = in.readString();
        this.mDescription = in.readString();
        // Any non-zero byte reads back as true.
        this.mIsAutoLogin = in.readByte() != 0;
        this.mPreviewAllowTime = in.readInt();
        this.mSessionExpireTime = in.readLong();
        this.mRoleName = in.readString();
        this.mRoleType = in.readInt();
        this.mIsTplinkID = in.readByte() != 0;
        this.userId = in.readString();
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
