/*
 * View model for one device's settings screen. setIds stores the device, project and region ids
 * that the request methods read, so it must run before them or they send null ids. Each request
 * calls the device context or appContext, observes the event for its request id and posts it to
 * the returned VMSResponse. Detail and cloud storage requests also publish fresh data into
 * deviceLive or cloudStorageLive when param0 is 0. With noReload they publish the cached value
 * instead and send nothing.
 */
package com.jaltatia.vms.ui.devicelist.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.viewmodel.AppEventViewModel;

import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.core.TPRequestCallback;
import com.jaltatia.vms.core.VMSResponse;

public class DeviceSettingViewModel extends AppEventViewModel {

    private String deviceId;
    private String projectId;
    private String regionId;

    private MutableLiveData<DeviceBean> deviceLive;
    private MutableLiveData<CloudStorageServiceInfo> cloudStorageLive;

    public DeviceSettingViewModel() {

    }

    /**
     * Looks up the device id passed in, not the stored deviceId, in the region tree. An id that is
     * not found gives false.
     */
    public boolean isSupportCloudStorage(String deviceId) {
        VMSDevice vmsDevice = getDevContext().getDeviceFromRegionTree(deviceId);
        if (vmsDevice != null) {
            return vmsDevice.isSupportCloudStorage();
        }

        return false;
    }

    /**
     * modifyDetail is passed through unchanged, and deviceLive is not updated here.
     */
    public VMSResponse requestModifyDevice(String modifyDetail) {
        final VMSResponse response = new VMSResponse();
        int requestId = getDevContext().devReqModifyDeviceDetails(deviceId, modifyDetail);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });
        return response;
    }

    public MutableLiveData<DeviceBean> getDeviceLive() {
        if (deviceLive == null) {
            deviceLive = new MutableLiveData<>();
        }
        return deviceLive;
    }

    /**
     * Without both a project id and a region id, no request is sent and the returned response
     * never receives an event.
     */
    public VMSResponse requestLoadSettings() {
        final VMSResponse response = new VMSResponse();

        if (!TextUtils.isEmpty(projectId)
                && !TextUtils.isEmpty(regionId)) {
            int requestId = getDevContext().devReqLoadSettings(projectId, regionId, deviceId);
            observeAppEvent(requestId, new TPRequestCallback() {
                @Override
                public boolean onEvent(VMSAppEvent event) {
                    response.postValue(event);
                    return true;
                }
            });
        }
        return response;
    }

    /**
     * Only the event reaches the response; no LiveData changes.
     */
    public VMSResponse requestSetAlarmSwitch(final boolean alarmSwitch) {
        final VMSResponse response = new VMSResponse();
        int requestId = getDevContext().devReqSetDeviceAlarmSwitch(deviceId, alarmSwitch);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });
        return response;
    }
    /**
     * 设置设备联动开关
     */
    public VMSResponse requestSetAlarmOutSwitch(final boolean alarmSwitch) {
        final VMSResponse response = new VMSResponse();
        int requestId = getDevContext().devReqSetDeviceAlarmOutSwitch(deviceId, alarmSwitch);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });
        return response;
    }

    /**
     * As in isSupportCloudStorage, an id missing from the region tree gives false.
     */
    public boolean isChannel(String deviceId) {
        VMSDevice vmsDevice = getDevContext().getDeviceFromRegionTree(deviceId);
        if (vmsDevice != null) {
            return vmsDevice.isChannel();
        }

        return false;
    }

    public void setIds(String deviceId, String projectId, String regionId) {
        this.deviceId = deviceId;
        this.projectId = projectId;
        this.regionId = regionId;
    }

    /**
     * With noReload the cached bean is published at once, and the returned response gets no event.
     * Otherwise the details are fetched and the bean is published on success.
     */
    public VMSResponse requestDeviceDetails(boolean noReload) {
        final VMSResponse response = new VMSResponse();
        if (noReload) {
            DeviceBean deviceBean = getDevContext().devGetDeviceBeanById(deviceId);
            getDeviceLive().setValue(deviceBean);
        } else {
            int requestId = getDevContext().devReqGetDeviceDetails(deviceId);
            observeAppEvent(requestId, new TPRequestCallback() {
                @Override
                public boolean onEvent(VMSAppEvent event) {
                    response.postValue(event);
                    if (event.param0 == 0) {
                        DeviceBean bean = getDevContext().devGetDeviceBeanById(deviceId);

                        if (bean != null) {
                            // If either id is empty, both are replaced from the loaded bean, which
                            // lets requestLoadSettings send its request afterwards.
                            if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(regionId)) {
                                projectId = bean.getProjectID();
                                regionId = bean.getRegionID();
                            }
                        }

                        // A null bean is still published, so observers must handle null.
                        getDeviceLive().setValue(bean);
                    }
                    return true;
                }
            });
        }
        return response;
    }

    public MutableLiveData<CloudStorageServiceInfo> getCloudStorageLive() {
        if (cloudStorageLive == null) {
            cloudStorageLive = new MutableLiveData<>();
        }
        return cloudStorageLive;
    }

    /**
     * Only sends the move; deviceLive and the stored regionId are not changed here.
     */
    public VMSResponse requestMoveDeviceOutOfRegion(String targetRegionId) {
        final VMSResponse response = new VMSResponse();

        int requestId = getDevContext().reqMoveDeviceOutOfRegion(deviceId, targetRegionId);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });

        return response;
    }

    /**
     * The cached info read first is used only by the noReload branch. The reload branch reads the
     * info again after a successful event.
     */
    public VMSResponse requestCloudStorageInfo(boolean noReload) {
        final VMSResponse response = new VMSResponse();
        final CloudStorageServiceInfo info = appContext.getCloudStorageInfo(deviceId);
        if (noReload) {
            getCloudStorageLive().setValue(info);
        } else {
            int requestId = appContext.reqGetCloudStorageInfo(deviceId);
            observeAppEvent(requestId, new TPRequestCallback() {
                @Override
                public boolean onEvent(VMSAppEvent event) {
                    response.postValue(event);
                    if (event.param0 == 0) {
                        CloudStorageServiceInfo info1 = appContext.getCloudStorageInfo(deviceId);
                        getCloudStorageLive().setValue(info1);
                    }
                    return true;
                }
            });
        }
        return response;
    }
}
