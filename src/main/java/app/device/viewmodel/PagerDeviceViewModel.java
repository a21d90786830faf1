package app.device.viewmodel;

import app.device.helper.DeviceListCache;
import app.device.helper.PagerDeviceCache;

import com.jaltatia.vms.bean.PagerDevice;

import java.util.List;

import kotlin.Pair;

/**
 * View model of the pager screens: the pager list, a pager's detail and the batch edit. Pagers
 * are renamed and deleted from the project; they have no region of their own on these screens.
 *
 * Written in Java like NetworkSpeakerViewModel, for the screens' property and getter forms.
 */
public class PagerDeviceViewModel extends BaseBatchViewModel<PagerDevice> {

    @Override
    protected DeviceListCache<PagerDevice> getCache() {
        return PagerDeviceCache.Companion.getValue();
    }

    // ---- setup and loading, under the names the screens use ----

    public void setQueryParams(String deviceId, String projectId, String regionId) {
        init(deviceId, projectId, regionId);
    }

    public void initDevice(String deviceId, String projectId, String regionId) {
        init(deviceId, projectId, regionId);
    }

    public void clearData() {
        reset();
    }

    public int getLoadingState() {
        return getLoadState();
    }

    /**
     * The region the list shows ("" for the whole project), which the screens hand to their
     * device card.
     */
    public String getDeviceItems() {
        return regionId;
    }

    public String getDeviceList() {
        return regionId;
    }

    /**
     * The selected pager with its id.
     */
    public Pair<String, PagerDevice> getSelectedItem() {
        PagerDevice selected = getCurrentDevice();
        return new Pair<>(String.valueOf(selected.getDevId()), selected);
    }

    /**
     * Pagers deleted from the project leave the cache and the list.
     */
    public void onDevicesUnbound(List<String> ids) {
        removeDevices(ids);
    }

    public void modifyDeviceName(long devId, String name) {
        renameDevice(devId, name);
    }

    // ---- operation results ----

    public NbsDeviceOperation getOperationDelegate() {
        return operation;
    }

    public NbsDeviceOperation getDeviceOperation() {
        return operation;
    }
}
