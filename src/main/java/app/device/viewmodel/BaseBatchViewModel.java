package app.device.viewmodel;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.device.helper.DeviceListCache;
import app.device.helper.DeviceListListener;
import app.device.helper.NbsNetworkManage;
import app.viewmodel.AppEventViewModel;

import com.jaltatia.foundation.Logger;
import com.jaltatia.vms.bean.FailOperateDevice;
import com.jaltatia.vms.bean.NBSDevice;
import com.jaltatia.vms.bean.response.ResponseForObj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

/**
 * View model of the NBS device screens (list, detail, settings, batch edit) of one device kind,
 * over that kind's shared device cache. It holds the project, region and device the screen is
 * about, the devices shown (one list instance, shared with the device card), the load state, and
 * sends the device operations to the NBS server; their results come out of operation().
 *
 * Load states and load results follow the cache: 0 loading, 1 loaded, -1 failed. A load result is
 * the pair (error code, state).
 */
public abstract class BaseBatchViewModel<T extends NBSDevice> extends AppEventViewModel {

    private static final String TAG = "BaseBatchViewModel";

    /** Project id the server treats as "no project": a device moved there leaves its project. */
    private static final int NO_PROJECT = 0;

    protected String deviceId = "";
    protected String projectId = "";
    protected String regionId = "";
    protected T device;

    protected final List<T> deviceList = new ArrayList<>();
    protected final NbsDeviceOperation operation = new NbsDeviceOperation();
    protected final MutableLiveData<Pair<String, Integer>> loadResult = new MutableLiveData<>();
    private final MutableLiveData<NBSDevice> deviceLiveData = new MutableLiveData<>();
    protected int loadState = 0;
    /** Hears the cache's own loads too (a pull on the device card), so they end as load results. */
    private final DeviceListListener cacheListener = this::onDevicesLoaded;

    /**
     * The shared cache of this device kind.
     */
    protected abstract DeviceListCache<T> getCache();

    // ---- setup ----

    /**
     * Sets what the screen is about; missing values become "". A device id names the device of a
     * detail or settings screen, otherwise the device selected in the cache is used.
     */
    public void init(String deviceId, String projectId, String regionId) {
        this.deviceId = deviceId == null ? "" : deviceId;
        this.projectId = projectId == null ? "" : projectId;
        this.regionId = regionId == null ? "" : regionId;
        this.device = TextUtils.isEmpty(this.deviceId) ? null : getCache().getDeviceById(this.deviceId);
        getCache().addListener(cacheListener);
    }

    /**
     * Forgets the previous project, region, device and list.
     */
    public void reset() {
        deviceId = "";
        projectId = "";
        regionId = "";
        device = null;
        deviceList.clear();
        loadState = 0;
    }

    // ---- loading ----

    /**
     * Shows what the cache holds at once, then asks the server for the devices of the project and
     * region; the answer refreshes the list and comes out as a load result.
     */
    public void loadDevices() {
        refreshFromCache();
        if (TextUtils.isEmpty(projectId)) {
            loadState = 1;
            publish(loadResult, new Pair<>("0", loadState));
            return;
        }
        final DeviceListCache<T> cache = getCache();
        loadState = 0;
        cache.setLoadState(0);
        publish(loadResult, new Pair<>("0", 0));
        cache.loadDeviceList(projectId, regionId, (errorCode, state) -> {
            cache.setLoadState(state);
            onDevicesLoaded(errorCode, state);
            return Unit.INSTANCE;
        });
    }

    private void onDevicesLoaded(String errorCode, int state) {
        loadState = state;
        if (state != -1) {
            refreshFromCache();
        }
        Logger.debug(TAG, "loadDevices: " + errorCode + ", state " + state + ", " + deviceList.size() + " devices");
        publish(loadResult, new Pair<>(errorCode, state));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        getCache().removeListener(cacheListener);
    }

    /**
     * Refills the shown list, in place, with the cached devices of the region sorted by name.
     */
    protected void refreshFromCache() {
        getCache().refreshNBSDeviceList(deviceList, regionId, 0);
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Load results: (error code, state), state 0 loading, 1 loaded, -1 failed.
     */
    public LiveData<Pair<String, Integer>> getLoadResult() {
        return loadResult;
    }

    // ---- what the screen shows ----

    public String getProjectId() {
        return projectId;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Id of the device of the screen.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            return String.valueOf(getDevice().getDevId());
        }
        return deviceId;
    }

    /**
     * The device of the screen: the one named at init, else the one selected in the cache (a
     * placeholder when none is).
     */
    public T getDevice() {
        return device != null ? device : getCache().getSelectedDevice();
    }

    /**
     * The device the list operates on, which the list selects in the cache before opening its
     * menu or the detail screen.
     */
    public T getCurrentDevice() {
        return getCache().getSelectedDevice();
    }

    /**
     * Holds the current device, read again from the cache on every call.
     */
    public LiveData<NBSDevice> getDeviceLiveData() {
        publish(deviceLiveData, getCurrentDevice());
        return deviceLiveData;
    }

    /**
     * The devices shown; the same list instance for the lifetime of the view model.
     */
    public List<T> getDeviceItemsForShow() {
        return deviceList;
    }

    public List<T> selectedDevices() {
        List<T> selected = new ArrayList<>();
        for (T item : deviceList) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public NbsDeviceOperation operation() {
        return operation;
    }

    // ---- local updates ----

    /**
     * Drops devices that left the project from the cache and from the list.
     */
    public void removeDevices(List<String> ids) {
        getCache().removeDevices(ids);
        removeFromList(ids);
    }

    /**
     * After a batch operation succeeded for ids (the delete), they leave the list.
     */
    public void updateDevices(List<String> ids) {
        removeDevices(ids);
    }

    protected void removeFromList(List<String> ids) {
        Iterator<T> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            if (ids.contains(String.valueOf(iterator.next().getDevId()))) {
                iterator.remove();
            }
        }
    }

    // ---- operations ----

    public void renameDevice(long devId, String name) {
        NbsNetworkManage.INSTANCE.modifyDeviceName(scope(), devId, name, response -> {
            String code = codeOf(response);
            if ("0".equals(code)) {
                getCache().renameDevice(String.valueOf(devId), name);
            }
            operation.onRenamed(code);
            return Unit.INSTANCE;
        });
    }

    public void moveDevices(List<String> ids, String targetRegionId) {
        NbsNetworkManage.INSTANCE.moveDeviceListToRegion(scope(), ids, targetRegionId, response -> {
            String code = codeOf(response);
            operation.onMoved(code, failedOf(response, code));
            return Unit.INSTANCE;
        });
    }

    /**
     * Deletes the devices from the project: they are moved out of it, to no project.
     */
    public void deleteDevices(List<Long> ids) {
        NbsNetworkManage.INSTANCE.moveDeviceListToProject(scope(), NO_PROJECT, ids, response -> {
            String code = codeOf(response);
            operation.onDeleted(code, failedOf(response, code));
            return Unit.INSTANCE;
        });
    }

    protected CoroutineScope scope() {
        return ViewModelKt.getViewModelScope(this);
    }

    /**
     * A missing response counts as a failure with code "-1".
     */
    protected static String codeOf(ResponseForObj response) {
        if (response == null || response.getError_code() == null) {
            return "-1";
        }
        return response.getError_code();
    }

    protected static List<FailOperateDevice> failedOf(ResponseForObj response, String code) {
        if (response == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(NbsNetworkManage.INSTANCE.parseFailedDevices(response.getFailList(), code));
    }

    protected static <V> void publish(MutableLiveData<V> liveData, V value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
