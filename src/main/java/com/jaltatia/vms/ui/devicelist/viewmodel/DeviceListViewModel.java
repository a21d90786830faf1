/*
 * View model for a device list screen. It holds the current region and lazily creates LiveData for
 * the region, its devices, the server config, the loading state, the sort order and the filter
 * mode. Each request method works the same way: it calls the device, account or app context,
 * observes the app event for the returned request id, and posts that event to the VMSResponse it
 * returns. When param0 is 0, some requests also read the updated data back from the context into
 * LiveData. A broadcast observer is added in the constructor and removed in onCleared; for codes
 * 10002 and 10003 it republishes the current region's device list.
 */
package com.jaltatia.vms.ui.devicelist.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.viewmodel.AppEventViewModel;

import com.jaltatia.vms.bean.DeviceAccessServerConfig;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.core.TPRequestCallback;
import com.jaltatia.vms.core.VMSResponse;
import com.jaltatia.vms.core.livedatabus.TPEventDataBus;
import com.jaltatia.vms.producer.PreviewProducer;

import java.util.ArrayList;

public class DeviceListViewModel extends AppEventViewModel {

    private String userName;
    private String regionId; //当前管理区域Id
    private VMSRegion currentRegion; //当前管理的父区域

    private MutableLiveData<Integer> filterMode;
    private MutableLiveData<Integer> sortOrder;

    /**
     * Created as BusLiveData with argument 0, but getRegionLive hands it out as MutableLiveData.
     */
    private com.jaltatia.vms.core.livedatabus.BusLiveData<VMSRegion> regionLive;

    private MutableLiveData<ArrayList<VMSDevice>> deviceListLive;

    private com.jaltatia.vms.core.livedatabus.BusLiveData<DeviceAccessServerConfig> serverConfigLive;

    private MutableLiveData<Integer> loadingState;

    /**
     * Field initializers run before this body, so broadcastObserver is already set. observeForever
     * has no lifecycle owner, so the observer stays registered until onCleared removes it.
     */
    public DeviceListViewModel() {
        TPEventDataBus.get().broadCastEventData().observeForever(broadcastObserver);
    }

    private Observer<VMSAppEvent.AppBroadcastEvent> broadcastObserver = new Observer<VMSAppEvent.AppBroadcastEvent>() {
        @Override
        public void onChanged(final VMSAppEvent.AppBroadcastEvent event) {
            // Broadcasts are ignored until a region has been set by setCurrentRegion or by a
            // successful region request.
            if (currentRegion != null) {
                switch (event.param0) {
                    case 10002:
                    case 10003:
                        //UI数据刷新
                        VMSRegion region = getDevContext().getUpdateRegion(currentRegion.getID());
                        // If the context has no updated region for this id, currentRegion and the
                        // device list stay unchanged.
                        if (region != null) {
                            currentRegion = region;
                            getDeviceListLive().setValue(region.getDeviceList());
                        }
                }
            }

        }
    };

    /**
     * The response gets every event, failures included. On param0 0 the region is read back and
     * becomes the value of regionLive and of currentRegion, and then its device list is published.
     */
    public VMSResponse requestUpdateRegion(final String regionId) {
        final VMSResponse response = new VMSResponse();

        int requestId = getDevContext().reqUpdateRegionDevice(regionId);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                if (event.param0 == 0) {
                    VMSRegion region = getDevContext().getUpdateRegion(regionId);
                    getRegionLive().setValue(region);
                    currentRegion = region;
                    getDeviceListLive().setValue(region.getDeviceList());
                }
                return true;
            }
        });
        return response;
    }

    /**
     * For login type 1, the plugin must have a version of at least 1.0.1 and authority code 0.
     * Every other login type needs only the authority check.
     */
    public boolean isDeviceManagerSupported() {
        int loginType = getAccountContext().accountGetLoginType();

        // 判断插件需要的最低版本是否满足
        boolean versionSatisfied = false;
        if (loginType == 1) {
            String pluginVersion = getModuleVersion("deviceManager");

            // An empty or null version fails before the comparison. Otherwise String.compareTo
            // checks character by character, so "1.0.2" passes because its last character is above
            // '1'.
            versionSatisfied = !TextUtils.isEmpty(pluginVersion) && pluginVersion.compareTo("1.0.1") >= 0;

            return versionSatisfied && checkAuthority("deviceManager") == 0;
        }

        return checkAuthority("deviceManager") == 0;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Getters create their LiveData on first access, so every observer and setter shares one
     * instance.
     */
    public MutableLiveData<Integer> getSortOrder() {
        if (sortOrder == null) {
            sortOrder = new MutableLiveData<>();
        }
        return sortOrder;
    }

    public MutableLiveData<Integer> getFilterMode() {
        if (filterMode == null) {
            filterMode = new MutableLiveData<>();
        }
        return filterMode;
    }

    public VMSRegion getCurrentRegion() {
        return currentRegion;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * On success the config is read back from appContext and published. Failed events reach only
     * the response.
     */
    public VMSResponse requestServerList() {
        final VMSResponse response = new VMSResponse();

        int requestId = appContext.reqServerListConfig();
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                if (event.param0 == 0) {
                    DeviceAccessServerConfig config = appContext.getServerListConfig();
                    getServerConfigLive().setValue(config);
                }
                return true;
            }
        });

        return response;
    }

    public MutableLiveData<DeviceAccessServerConfig> getServerConfigLive() {
        if (serverConfigLive == null) {
            serverConfigLive = new com.jaltatia.vms.core.livedatabus.BusLiveData<>(0);
        }
        return serverConfigLive;
    }

    public MutableLiveData<Integer> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    public MutableLiveData<VMSRegion> getRegionLive() {
        if (regionLive == null) {
            regionLive = new com.jaltatia.vms.core.livedatabus.BusLiveData<>(0);
        }
        return regionLive;
    }

    /**
     * Only forwards the event to the response; no LiveData is updated.
     */
    public VMSResponse requestRegionTotalPoint() {
        final VMSResponse response = new VMSResponse();

        int requestId = appContext.getVmsRegionTotalPoint();
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });
        return response;
    }

    public VMSResponse requestSurplusManagePoint() {
        final VMSResponse response = new VMSResponse();

        int requestId = appContext.getVmsSurplusManagePoint();
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });
        return response;
    }
    public VMSResponse requestUserMenuList() {
        final VMSResponse response = new VMSResponse();

        // Sends whatever userName was stored through setUserName, which is null if it was never
        // set.
        int requestId = getAccountContext().reqUserMenuList(userName);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                return true;
            }
        });

        return response;
    }

    public VMSResponse requestSyncDevInfo() {
        final VMSResponse response = new VMSResponse();

        int requestId = getDevContext().reqSyncDevInfo(userName);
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
     * Removes the observer added with observeForever in the constructor. The bus would otherwise
     * keep holding that observer and, through it, this view model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        TPEventDataBus.get().removeBroadCastObserver(broadcastObserver);
    }

    /**
     * LiveData.setValue must be called on the main thread. This holds here and for every callback
     * in this class that calls setValue.
     */
    public void setLoadingState(int loadingState) {
        getLoadingState().setValue(loadingState);
    }

    public VMSDevice getDeviceFromRegion(String seleectdDevId) {
        return getDevContext().getDeviceFromRegionTree(seleectdDevId);
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public MutableLiveData<ArrayList<VMSDevice>> getDeviceListLive() {
        if (deviceListLive == null) {
            deviceListLive = new MutableLiveData<>();
        }
        return deviceListLive;
    }

    /**
     * Equal values are skipped, so observers are not notified again; a null current value always
     * accepts the new one. Example: with order 1 stored, setSortOrder(1) returns early and
     * setSortOrder(2) notifies.
     */
    public void setSortOrder(int order) {
        if (getSortOrder().getValue() != null && getSortOrder().getValue().intValue() == order){
            return;
        }
        getSortOrder().setValue(order);
    }

    public void setFilterMode(int mode) {
        if (getFilterMode().getValue() != null && getFilterMode().getValue().intValue() == mode) {
            return;
        }
        getFilterMode().setValue(mode);
    }

    /**
     * Also updates regionId and the account context's region name and path. The device list is
     * published only if the region has already loaded; otherwise the previous list stays until a
     * request replaces it.
     */
    public void setCurrentRegion(VMSRegion current) {
        currentRegion = current;
        regionId = current.getID();
        getAccountContext().setCurrentRegionInfo(current.getOriginName(), current.getPath());

        if (current.hasLoaded()) {
            getDeviceListLive().setValue(current.getDeviceList());
        }
    }

    /**
     * The last node request id from the preview producer is sent with this request, and this
     * request's id is then stored as the new last one. On success, projectId is also the key used
     * to read the region back.
     */
    public VMSResponse requestLoadRegionNode(final String projectId) {
        final VMSResponse response = new VMSResponse();
        int requestId = getDevContext().reqLoadProjectRegionNode(projectId, 512,
                PreviewProducer.Companion.getInstance().getLastReqNodeID());
        PreviewProducer.Companion.getInstance().setLastReqNodeID(requestId);
        observeAppEvent(requestId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                if (event.param0 == 0) {
                    VMSRegion region = getDevContext().getUpdateRegion(projectId);
                    getRegionLive().setValue(region);
                    currentRegion = region;
                    getDeviceListLive().setValue(region.getDeviceList());
                }
                return true;
            }
        });
        return response;
    }
}
