package app.device.viewmodel;

import androidx.lifecycle.LiveData;

import app.device.helper.DeviceListCache;
import app.device.helper.NbsNetworkManage;
import app.device.helper.NetworkSpeakerCache;

import com.jaltatia.vms.bean.NetSpeakerAudioSwitch;
import com.jaltatia.vms.bean.NetworkSpeakerDevice;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

/**
 * View model of the network speaker screens: the speaker list, a speaker's detail and settings,
 * and the batch edit. Besides the common device operations it sends auditions, volume and audio
 * switch settings, and keeps the volume and switch state the screens show.
 *
 * Written in Java so that the Kotlin screens can read each value both as a property
 * (viewModel.projectId) and through its getter (viewModel.getProjectId()), as they do.
 */
public class NetworkSpeakerViewModel extends BaseBatchViewModel<NetworkSpeakerDevice> {

    private boolean audioSwitchOn = false;
    private int audioSwitchValue = NetSpeakerAudioSwitch.OFF.getValue();
    private int volume = 0;

    @Override
    protected DeviceListCache<NetworkSpeakerDevice> getCache() {
        return NetworkSpeakerCache.Companion.getValue();
    }

    // ---- setup and loading, under the names the screens use ----

    public void loadData(String deviceId, String projectId, String regionId) {
        init(deviceId, projectId, regionId);
    }

    public void initData(String deviceId, String projectId, String regionId) {
        init(deviceId, projectId, regionId);
    }

    public void loadDevice(String deviceId, String projectId, String regionId) {
        init(deviceId, projectId, regionId);
    }

    public void reloadDevices() {
        loadDevices();
    }

    /**
     * Load results: (error code, state), state 0 loading, 1 loaded, -1 failed.
     */
    public LiveData<Pair<String, Integer>> getResultLiveData() {
        return loadResult;
    }

    public List<NetworkSpeakerDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * The region the batch list shows, which the batch screen hands to its device card.
     */
    public String getDeviceType() {
        return regionId;
    }

    /**
     * The card chose another region: the list now shows that region's cached speakers.
     */
    public void selectRegion(String regionId) {
        this.regionId = regionId == null ? "" : regionId;
        refreshFromCache();
    }

    /**
     * The device of the settings screen was moved to regionId.
     */
    public void updateRegion(String regionId) {
        this.regionId = regionId == null ? "" : regionId;
    }

    /**
     * Speakers moved out of the region shown leave the list; they stay in the cache.
     */
    public void syncDevices(List<String> ids) {
        removeFromList(ids);
    }

    /**
     * Speakers deleted from the project leave the cache and the list.
     */
    public void unbindDevices(List<String> ids) {
        removeDevices(ids);
    }

    public void moveDevicesToRegion(List<String> ids, String targetRegionId) {
        moveDevices(ids, targetRegionId);
    }

    // ---- operation results ----

    public NbsDeviceOperation getOpState() {
        return operation;
    }

    public NbsDeviceOperation getResults() {
        return operation;
    }

    public NbsDeviceOperation getRepository() {
        return operation;
    }

    public NbsDeviceOperation getBatchManager() {
        return operation;
    }

    // ---- audition ----

    public void startAudition(List<Long> ids) {
        NbsNetworkManage.INSTANCE.startAudition(scope(), ids, response -> {
            String code = codeOf(response);
            operation.onAudition(code, failedOf(response, code));
            return Unit.INSTANCE;
        });
    }

    public void requestAudition(List<Long> ids) {
        startAudition(ids);
    }

    public void auditionDevices(List<Long> ids) {
        startAudition(ids);
    }

    // ---- volume ----

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolumeValue() {
        return volume;
    }

    public void setVolumeValue(int volume) {
        this.volume = volume;
    }

    /**
     * Sets the volume of the speakers; on success it becomes the volume held here before the
     * result goes out, on failure the held volume is kept.
     */
    public void requestSetVolume(int value, List<Long> ids) {
        NbsNetworkManage.INSTANCE.setVolumeConfig(scope(), value, ids, response -> {
            String code = codeOf(response);
            if ("0".equals(code)) {
                volume = value;
            }
            operation.onVolumeConfigured(code, failedOf(response, code));
            return Unit.INSTANCE;
        });
    }

    public void configVolume(int value, List<Long> ids) {
        requestSetVolume(value, ids);
    }

    // ---- audio switch ----

    public boolean isAudioSwitchOn() {
        return audioSwitchOn;
    }

    public void setAudioSwitchOn(boolean on) {
        audioSwitchOn = on;
    }

    /**
     * The switch value (NetSpeakerAudioSwitch) last sent.
     */
    public int getAudioSwitchValue() {
        return audioSwitchValue;
    }

    /**
     * Turns the audio switch of the speakers on or off (NetSpeakerAudioSwitch values). The
     * request names the devices, so no project is sent. On success the held state becomes the
     * new one before the result goes out.
     */
    public void requestSetAudioSwitch(int value, List<Long> ids) {
        audioSwitchValue = value;
        NbsNetworkManage.INSTANCE.setAudioSwitch(scope(), value, 0, ids, response -> {
            String code = codeOf(response);
            if ("0".equals(code)) {
                audioSwitchOn = value == NetSpeakerAudioSwitch.ON.getValue();
            }
            operation.onAudioSwitchConfigured(code, failedOf(response, code));
            return Unit.INSTANCE;
        });
    }

    public void configAudioSwitch(int value, List<Long> ids) {
        requestSetAudioSwitch(value, ids);
    }
}
