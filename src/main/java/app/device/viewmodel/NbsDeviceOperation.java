package app.device.viewmodel;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.device.helper.DeviceBatchHelper;

import com.jaltatia.vms.bean.FailOperateDevice;
import com.jaltatia.vms.bean.NBSDevice;
import com.jaltatia.vms.bean.NetSpeakerAudioSwitch;
import com.jaltatia.vms.bean.NetSpeakerDeviceState;
import com.jaltatia.vms.bean.NetworkSpeakerDevice;
import com.jaltatia.vms.bean.PagerDevice;
import com.jaltatia.vms.bean.PagerDeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the device operations a NBS device view model sends (rename, move to a region,
 * delete, audition, audio switch, volume), with what the screens need to apply a success locally:
 * the devices that failed, the name and the region that were asked for, and the value last
 * configured. Each result is the error code as a string, "0" meaning success; a "0" may still come
 * with failed devices.
 *
 * The screens reach it under several names (operation(), getOpState(), getResults(),
 * getRepository(), getBatchManager(), getOperationDelegate(), getDeviceOperation()); they all
 * return the view model's one instance.
 */
public class NbsDeviceOperation {

    private static final int CONFIG_NONE = 0;
    private static final int CONFIG_AUDIO_SWITCH = 1;
    private static final int CONFIG_VOLUME = 2;

    private final MutableLiveData<String> renameResult = new MutableLiveData<>();
    private final MutableLiveData<String> moveResult = new MutableLiveData<>();
    private final MutableLiveData<String> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<String> auditionResult = new MutableLiveData<>();
    private final MutableLiveData<String> audioSwitchResult = new MutableLiveData<>();
    private final MutableLiveData<String> volumeResult = new MutableLiveData<>();

    private final DeviceBatchHelper batchHelper = new DeviceBatchHelper();

    private List<FailOperateDevice> failedDevices = new ArrayList<>();
    private String newName = "";
    private String targetRegionId = "";
    private int lastConfig = CONFIG_NONE;

    // ---- results ----

    public LiveData<String> getRenameResult() {
        return renameResult;
    }

    public LiveData<String> getModifyNameResult() {
        return renameResult;
    }

    public LiveData<String> getMoveResult() {
        return moveResult;
    }

    public LiveData<String> getRegionResult() {
        return moveResult;
    }

    /**
     * Result of deleting (unbinding) devices from the project.
     */
    public LiveData<String> getDeleteResult() {
        return deleteResult;
    }

    public LiveData<String> getUnbindResult() {
        return deleteResult;
    }

    /**
     * Result of the batch operation of the batch screens, which is the delete.
     */
    public LiveData<String> resultCode() {
        return deleteResult;
    }

    public LiveData<String> getAuditionResult() {
        return auditionResult;
    }

    public LiveData<String> getAudioSwitchResult() {
        return audioSwitchResult;
    }

    public LiveData<String> getVolumeResult() {
        return volumeResult;
    }

    // ---- what the results refer to ----

    /**
     * Devices that failed in the last operation; empty when all succeeded.
     */
    public List<FailOperateDevice> getFailedDevices() {
        return failedDevices;
    }

    public List<FailOperateDevice> getFailDevices() {
        return failedDevices;
    }

    public List<FailOperateDevice> getFailDeviceList() {
        return failedDevices;
    }

    public List<FailOperateDevice> failDevices() {
        return failedDevices;
    }

    /**
     * The name asked for by the last rename, applied by the screen on success.
     */
    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName == null ? "" : newName;
    }

    /**
     * The region the last move was asked for.
     */
    public String getTargetRegionId() {
        return targetRegionId;
    }

    public void setTargetRegionId(String targetRegionId) {
        this.targetRegionId = targetRegionId == null ? "" : targetRegionId;
    }

    public String getSelectedRegionId() {
        return targetRegionId;
    }

    public void setSelectedRegionId(String selectedRegionId) {
        setTargetRegionId(selectedRegionId);
    }

    // ---- local updates after a success ----

    public void updateAudioSwitch(NBSDevice device, boolean on) {
        if (device instanceof NetworkSpeakerDevice) {
            batchHelper.setAudioSwitch((NetworkSpeakerDevice) device, on);
        }
    }

    public void updateVolume(NBSDevice device, int volume) {
        if (device instanceof NetworkSpeakerDevice) {
            batchHelper.setVolume((NetworkSpeakerDevice) device, volume);
        }
    }

    /**
     * Applies the value of the last audio switch or volume configuration to the given devices,
     * skipping the offline ones and the ones that failed.
     */
    public void updateDevices(int value, List<? extends NBSDevice> devices) {
        List<NetworkSpeakerDevice> speakers = new ArrayList<>();
        for (NBSDevice device : devices) {
            if (device instanceof NetworkSpeakerDevice) {
                speakers.add((NetworkSpeakerDevice) device);
            }
        }
        batchHelper.setFailOperateDevices(new ArrayList<>(failedDevices));
        if (lastConfig == CONFIG_AUDIO_SWITCH) {
            batchHelper.updateAudioSwitch(value == NetSpeakerAudioSwitch.ON.getValue(), speakers);
        } else if (lastConfig == CONFIG_VOLUME) {
            batchHelper.updateVolume(value, speakers);
        }
    }

    /**
     * The devices an operation can be sent to: online ones the user may manage.
     */
    public <T extends NBSDevice> List<T> filterOperableDevices(List<T> devices) {
        List<T> operable = new ArrayList<>();
        for (T device : devices) {
            if (device.hasManagePermission() && isOnline(device)) {
                operable.add(device);
            }
        }
        return operable;
    }

    private static boolean isOnline(NBSDevice device) {
        if (device instanceof NetworkSpeakerDevice) {
            return device.getDeviceStatus() != NetSpeakerDeviceState.OFFLINE.getValue();
        }
        if (device instanceof PagerDevice) {
            return device.getDeviceStatus() != PagerDeviceState.OFFLINE.getValue();
        }
        return true;
    }

    // ---- used by the view models ----

    void onRenamed(String errorCode) {
        failedDevices = new ArrayList<>();
        publish(renameResult, errorCode);
    }

    void onMoved(String errorCode, List<FailOperateDevice> failed) {
        failedDevices = failed;
        publish(moveResult, errorCode);
    }

    void onDeleted(String errorCode, List<FailOperateDevice> failed) {
        failedDevices = failed;
        publish(deleteResult, errorCode);
    }

    void onAudition(String errorCode, List<FailOperateDevice> failed) {
        failedDevices = failed;
        publish(auditionResult, errorCode);
    }

    void onAudioSwitchConfigured(String errorCode, List<FailOperateDevice> failed) {
        lastConfig = CONFIG_AUDIO_SWITCH;
        failedDevices = failed;
        publish(audioSwitchResult, errorCode);
    }

    void onVolumeConfigured(String errorCode, List<FailOperateDevice> failed) {
        lastConfig = CONFIG_VOLUME;
        failedDevices = failed;
        publish(volumeResult, errorCode);
    }

    /**
     * The fields above are set before the value goes out, so observers read them in step.
     */
    private static void publish(MutableLiveData<String> liveData, String value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
