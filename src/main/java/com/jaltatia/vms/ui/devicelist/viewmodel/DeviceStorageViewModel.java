/*
 * Runs storage requests for a single device. setDeviceId must be called before any request,
 * because every call passes the deviceId field. Each request registers a callback with
 * observeAppEvent and forwards its events to the returned VMSResponse. The load and loop-record
 * calls then republish the first entry of the device context's storage info list through
 * storageInfoLiveData.
 */
package com.jaltatia.vms.ui.devicelist.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.jaltatia.vms.bean.DeviceStorageInfo;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.TPRequestCallback;
import com.jaltatia.vms.core.VMSResponse;

import app.viewmodel.AppEventViewModel;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

public class DeviceStorageViewModel extends AppEventViewModel {
    private String deviceId;
    private MutableLiveData<DeviceStorageInfo> storageInfoLiveData;

    /**
     * Passes the device id and the given id to the format request. The callback posts every event
     * and returns false only while param0 is 161, so it keeps receiving events during that state
     * and finishes on any other code.
     */
    public VMSResponse formatSdCard(String id) {
        final VMSResponse response = new VMSResponse();
        int reqid = getDevContext().devReqFormatSD(deviceId, id);
        observeAppEvent(reqid, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return event.param0 != 161;
            }
        });
        return  response;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public MutableLiveData<DeviceStorageInfo> getStorageInfoLiveData() {
        if (storageInfoLiveData==null){
            storageInfoLiveData=new MutableLiveData<>();
        }
        return storageInfoLiveData;
    }

    /**
     * The cache path publishes the first cached entry, or null when the list is missing or empty,
     * and returns the response without a value. The request path logs and posts the first event,
     * republishes the list only when that event succeeds, and then returns true. Only the first
     * storage entry is ever exposed.
     */
    public VMSResponse loadStorageInfo(boolean useCache) {
        final VMSResponse response=new VMSResponse();
        // Publish the cached storage info instead of requesting it
        if (useCache) {
            ArrayList<DeviceStorageInfo> deviceStorageInfoArrayList = getDevContext().devGetStorageInfos(deviceId);
            if (deviceStorageInfoArrayList!= null&&!deviceStorageInfoArrayList.isEmpty()){
                getStorageInfoLiveData().setValue(deviceStorageInfoArrayList.get(0));

            }else {
                getStorageInfoLiveData().setValue(null);
            }
            return response;
        }else {
            int reqid = getDevContext().devReqGetSDInfos(deviceId);
            observeAppEvent(reqid, new TPRequestCallback() {
                @Override
                public boolean onEvent(VMSAppEvent event) {
                    Logger.log("devReqGetSDInfos", event.toString());
                    response.postValue(event);
                    if (event.isSuccess()){
                        ArrayList<DeviceStorageInfo> deviceStorageInfoArrayList = getDevContext().devGetStorageInfos(deviceId);
                        if (deviceStorageInfoArrayList!= null&&!deviceStorageInfoArrayList.isEmpty()){
                            getStorageInfoLiveData().setValue(deviceStorageInfoArrayList.get(0));
                        }else {
                            getStorageInfoLiveData().setValue(null);
                        }
                    }
                    return  true;
                }
            });
        }

        return response;
    }

    /**
     * Republishes the first storage entry after any event, success or failure. Unlike
     * loadStorageInfo, it leaves the LiveData untouched when the list is empty.
     */
    public VMSResponse setLoopRecordEnabled(boolean enabled) {
        final VMSResponse response = new VMSResponse();
        int reqid = getDevContext().devReqSetStorageLoopStatus(deviceId, enabled);
        observeAppEvent(reqid, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                ArrayList<DeviceStorageInfo> deviceStorageInfoArrayList = getDevContext().devGetStorageInfos(deviceId);
                if (deviceStorageInfoArrayList!= null&&!deviceStorageInfoArrayList.isEmpty()){
                    getStorageInfoLiveData().setValue(deviceStorageInfoArrayList.get(0));
                }
                return  true;
            }
        });
        return response;

    }

}
