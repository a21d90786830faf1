/*
 * Mutable holder for twelve string attributes of a device: IDs for the device, its parent, project
 * and region, plus name, category, type, model, firmware and hardware versions, ethernet and IP.
 * The constructor fills all of them at once, and each has a plain getter and setter. There is no
 * validation, trimming or null handling, so whatever the caller passes is returned unchanged.
 */
package com.jaltatia.vms.bean;

public class DeviceBeenFromAdd {
	private String mDeviceID;
	private String mName;
	private String mParentID;
	private String mProjectID;
	private String mRegionID;
	private String mDeviceCatagory;
	private String mDeviceType;
	private String mDeviceModel;
	private String mFirmVersion;
	private String mHardVersion;
	private String mEthernet;
	private String mIP;

	/**
	 * All twelve parameters are Strings, so the compiler cannot catch two swapped arguments; the
	 * order is device ID, name, parent, project, region, category, type, model, firmware version,
	 * hardware version, ethernet, IP.
	 */
	public DeviceBeenFromAdd(String deviceID, String name, String parentID, String projectID, String regionID, String deviceCatagory, String deviceType, String deviceModel, String firmVersion, String hardVersion, String ethernet, String iP) {
		mDeviceID = deviceID;
		mName = name;
		mParentID = parentID;
		mProjectID = projectID;
		mRegionID = regionID;
		mDeviceCatagory = deviceCatagory;
		mDeviceType = deviceType;
		mDeviceModel = deviceModel;
		mFirmVersion = firmVersion;
		mHardVersion = hardVersion;
		mEthernet = ethernet;
		mIP = iP;
	}

	public String getDeviceCatagory() {
		return mDeviceCatagory;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	public String getDeviceModel() {
		return mDeviceModel;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public String getEthernet() {
		return mEthernet;
	}

	public String getFirmVersion() {
		return mFirmVersion;
	}

	public String getHardVersion() {
		return mHardVersion;
	}

	public String getIP() {
		return mIP;
	}

	public String getName() {
		return mName;
	}

	public String getParentID() {
		return mParentID;
	}

	public String getProjectID() {
		return mProjectID;
	}

	public String getRegionID() {
		return mRegionID;
	}

	public void setDeviceCatagory(String deviceCatagory) {
		mDeviceCatagory = deviceCatagory;
	}

	public void setDeviceID(String deviceID) {
		mDeviceID = deviceID;
	}

	public void setDeviceModel(String deviceModel) {
		mDeviceModel = deviceModel;
	}

	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType;
	}

	public void setEthernet(String ethernet) {
		mEthernet = ethernet;
	}

	public void setFirmVersion(String firmVersion) {
		mFirmVersion = firmVersion;
	}

	public void setHardVersion(String hardVersion) {
		mHardVersion = hardVersion;
	}

	public void setIP(String iP) {
		mIP = iP;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setParentID(String parentID) {
		mParentID = parentID;
	}

	public void setProjectID(String projectID) {
		mProjectID = projectID;
	}

	public void setRegionID(String regionID) {
		mRegionID = regionID;
	}
}
