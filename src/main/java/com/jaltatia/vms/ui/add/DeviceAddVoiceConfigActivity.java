/*
 * Plays a generated audio signal, built from the Wi-Fi SSID, password and onboarding parameters,
 * so a device can pick up network settings, while a smart-config task waits for that device to
 * report in. initData reads the intent extras and registers the event listener. onResume raises
 * the music volume, then either starts the audio and the smart-config request on first entry or
 * replays paused audio. A one-second countdown runnable ends sending after 60 seconds and swaps to
 * a failure view with resend and connect-Wi-Fi buttons. The lifecycle callbacks, the event handler
 * and the exit dialog share several flags that decide when navigation to the adding screen may
 * happen.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.media.common.AudioTrackStatic;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.reonboard.ReonboardAddingActivity;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.Logger;

import pl.droidsonroids.gif.GifImageView;

public class DeviceAddVoiceConfigActivity extends DeviceAddBaseActivity implements View.OnClickListener,
        AudioTrackStatic.AudioTrackStaticListener, AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = DeviceAddVoiceConfigActivity.class.getSimpleName();

    private Button confirmButton;
    private Button resendButton;
    private TextView sendTimeTextView;
    private Button connectWifiButton;

    private String wifiSsid;
    private String wifiPassword;
    // 0: not started, 1: sending, 2: finished
    private int voiceSendState;

    /**
     * Wall-clock seconds at which sending began; the countdown subtracts it from the current time.
     */
    private long startTimeSeconds;

    /**
     * Id from onboardReqSmartConfig, 0 before any request; events with another id are ignored, and
     * values above 0 are cancelled on leaving the screen.
     */
    private int smartConfigTaskId;
    private Handler handler;
    private Runnable countdownTask;

    AudioTrackStatic audioTrack;
    /**
     * Volume last written by adjustMediaVolume, -1 until onResume first runs.
     */
    private int savedVolume;
    private byte[] pcmBytes;

    protected BaseAddDeviceProducer.VoiceConfigResource voiceConfigResource;
    private GifImageView gifImageView;

    /**
     * 1 for a new device, 2 when deviceId names an existing one; passed with qrCode and
     * onboardingType to the audio generator.
     */
    private int onboardingMode;
    private String qrCode;
    private int onboardingType;

    /**
     * -1 means a new device is being added; any other value sends both navigation paths to
     * ReonboardAddingActivity.
     */
    private long deviceId;

    /**
     * Chooses the tip text in initViews: 7 and 8 have their own strings, and every other value
     * gets the default.
     */
    private int onboardingState;

    /**
     * True only between onResume and onStop; the event handler and the delayed replay both act
     * only while it holds.
     */
    private boolean isResumed;
    /**
     * While the exit dialog is open, a device-connected event only records isDeviceConnected, and
     * navigation is left to the dialog's cancel branch.
     */
    private boolean isExitDialogShown;
    private boolean isDeviceConnected;
    /**
     * Set when playback finishes and cleared by whichever replay runs first, so a resume and the
     * delayed replay do not both restart the track.
     */
    private boolean isReplayPending;

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // The listener gets every app event, so only the event for this screen's own
            // smart-config task is handled.
            if (smartConfigTaskId == event.id) {
                handleAppEvent(event);
            }
        }
    };

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_voice_config);
        initData();
        initViews();
    }

    private void initData() {
        wifiSsid = getIntent().getStringExtra("wifi_ssid");
        wifiPassword = getIntent().getStringExtra("wifi_password");
        // Missing extra defaults to 0, so onResume starts sending on first entry.
        voiceSendState = getIntent().getIntExtra("voice_send_state", 0);
        listType = getIntent().getIntExtra("extra_list_type", -1);
        deviceId = getIntent().getLongExtra("device_add_device_id", -1);
        onboardingState = getIntent().getIntExtra("onboarding_state", 1);
        if (deviceId == -1) {
            onboardingMode = 1;
            qrCode = "";
            onboardingType = 1;
        } else {
            onboardingMode = 2;

            qrCode = appContext.getDevContext().devGetDeviceBeanById(String.valueOf(deviceId)).getQRCode();

            qrCode = "";

            onboardingType = 0;
        }
        audioTrack = null;
        savedVolume = -1;
        handler = new Handler();
        smartConfigTaskId = 0;
        appContext.registerEventListener(appEventHandler);
        isResumed = false;
        isExitDialogShown = false;
        isDeviceConnected = false;
        isReplayPending = false;

        if (getString(R.string.brand_type_mercury).equalsIgnoreCase("tplink")) {
            onboardingMode = 2;
            qrCode = appContext.onboardGetQRCode().getStrParam0();
        }

        // Runs every second from startVoiceSend. Example: with start at 1000 s and now 1015 s,
        // duration is 15 and 45 is shown; once duration reaches 60, audio stops and the failure
        // view appears.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                long duration = System.currentTimeMillis() / 1000 - startTimeSeconds;
                Logger.debug(TAG, "duration=" + duration);
                if (duration < 60) {
                    sendTimeTextView.setText(String.format(getString(R.string.device_add_voice_send_time_count), 60 - duration));
                    handler.postDelayed(this, 1000);
                } else {
                    stopVoiceSend();
                    updateVoiceSendState(false);
                    // Clears any copy of this runnable still queued so the countdown cannot
                    // restart after the failure view.
                    handler.removeCallbacks(this);
                }
            }
        };

        voiceConfigResource = BaseAddDeviceProducer.getInstance().getVoiceConfigResource();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.device_add_voice_config_titlebar);
        titleBar.updateLeftImage(R.drawable.selector_titlebar_back_light, this);
        titleBar.updateDividerVisibility(View.INVISIBLE);

        TextView tipTextView = findViewById(R.id.voice_config_tip_tv);
        switch (onboardingState) {
            case 7:
                tipTextView.setText(R.string.device_add_voice_config_doorbell_three_content);
                break;
            case 8:
                tipTextView.setText(R.string.device_add_voice_config_camera_display_three_content);
                break;
            default:
                tipTextView.setText(R.string.device_add_voice_config_three_content);
                break;
        }

        gifImageView = findViewById(R.id.device_add_voice_config_giv);
        BaseAddDeviceProducer.getInstance().showDrawableRes(gifImageView, voiceConfigResource.voiceSendResource);

        confirmButton = findViewById(R.id.device_add_voice_config_confirm_btn);
        confirmButton.setOnClickListener(this);

        sendTimeTextView = findViewById(R.id.send_voice_time_tv);

        resendButton = findViewById(R.id.voice_config_resend_btn);
        resendButton.setOnClickListener(this);
        connectWifiButton = findViewById(R.id.softap_to_connect_wifi_btn);
        connectWifiButton.setOnClickListener(this);
    }

    /**
     * param0 0 marks the device as connected; if the screen is hidden or the exit dialog is open,
     * only the flag is kept for later.
     */
    private void handleAppEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            isDeviceConnected = true;
            if (isResumed && !isExitDialogShown) {
                if (deviceId != -1) {
                    gotoNextPage();
                } else {
                    gotoAddingPage();
                }
            }
        }
    }

    /**
     * @param context     上下文
     * @param wifiSsid    wifi名称
     * @param password    wifi密码
     * @param sendState   发声状态
     * @param addState    列表类型
     * @param deviceId    设备id，-1表示新添加
     * @param onboardingState 提示文案类型，7：门铃，8：摄像头，其他：默认提示
     */
    public static void start3(Activity context, String wifiSsid, String password, int sendState, int addState, long deviceId, int onboardingState) {
        // Launched for a result, so the calling activity receives whatever result this screen
        // sets.
        Intent intent = new Intent(context, DeviceAddVoiceConfigActivity.class);
        intent.putExtra("wifi_ssid", wifiSsid);
        intent.putExtra("wifi_password", password);
        intent.putExtra("voice_send_state", sendState);
        intent.putExtra("extra_list_type", addState);
        intent.putExtra("device_add_device_id", deviceId);
        intent.putExtra("onboarding_state", onboardingState);
        context.startActivityForResult(intent, 507);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        adjustMediaVolume(false);
        // Shows the sending layout unless sending already finished, which keeps the failure view
        // after returning from another screen.
        updateVoiceSendState(voiceSendState != 2);

        switch (voiceSendState) {
            case 0:
                startVoiceSend();
                // Requested even when startVoiceSend returned early on refused audio focus, so the
                // device can still report in.
                requestSmartConfig();
                break;
            case 2:
                break;
            case 1:
                // State 1 means a track was paused in onStop, so it is resumed instead of
                // generating a new one.
                resumeAudioPlayback();
                break;
        }
    }

    private void resumeAudioPlayback() {
        requestAudioFocus();
        if (audioTrack != null) {
            // Cleared before replaying so a delayed replay already queued by onFinish does
            // nothing.
            isReplayPending = false;
            audioTrack.rePlay();
        }
    }

    @Override
    protected void onStop() {
        isResumed = false;
        // Focus is released and the track paused rather than released, so onResume can replay the
        // same PCM data.
        pauseAudio();
        super.onStop();
    }

    /**
     * release audio focus and pause audioTrack
     */
    private void pauseAudio() {
        releaseAudioFocus();
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown first so it cannot touch views or state after destruction.
        handler.removeCallbacks(countdownTask);
        if (smartConfigTaskId > 0) {
            appContext.appCancelTask(smartConfigTaskId);
        }
        stopVoiceSend();
        appContext.unregisterEventListener(appEventHandler);
    }

    private void requestSmartConfig() {
        String projectID = VmsUtils.getCurrentProjectId();
        // The 60-second limit passed here matches the countdown shown on screen.
        smartConfigTaskId = appContext.onboardReqSmartConfig(projectID, wifiSsid, wifiPassword, 60);
    }

    private int requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) {
            Logger.error(TAG, "get audio service error");
            // -1 never equals AUDIOFOCUS_REQUEST_GRANTED, so startVoiceSend gives up when the
            // service is missing.
            return -1;
        }
        return audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void startVoiceSend() {
        int result = requestAudioFocus();
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.error(TAG, "get audio change error");
            return;
        }

        // On releases before Android M the PCM buffer is padded; for example, 4000 generated bytes
        // become a 4300-byte buffer whose last 300 bytes are zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // pad with 300 bytes of silence
            byte[] pcmBytesRaw = appContext.onboardAudioWifiConfigGenerator(onboardingMode, wifiSsid, wifiPassword, qrCode, onboardingType);
            pcmBytes = new byte[pcmBytesRaw.length + 300];
            for (int i = 0; i < pcmBytes.length; i++) {
                pcmBytes[i] = (i < pcmBytesRaw.length) ? pcmBytesRaw[i] : 0;
            }
        } else {
            pcmBytes = appContext.onboardAudioWifiConfigGenerator(onboardingMode, wifiSsid, wifiPassword, qrCode, onboardingType);
        }

        Logger.debug(TAG, "ssid: " + wifiSsid);

        audioTrack = new AudioTrackStatic();
        // Registering this activity as listener makes onFinish run when each playback ends, which
        // drives the replay loop.
        audioTrack.setListener(this)
                .setAudioParams(16000, 16, 1)
                .setPCMBytes(pcmBytes)
                .start();

        // Recorded just before the first countdown tick so the first text shows the full 60.
        startTimeSeconds = System.currentTimeMillis() / 1000;
        handler.post(countdownTask);
        voiceSendState = 1;
    }

    /**
     * Safe to call repeatedly: the track is nulled after release, so later calls only release
     * focus and leave the state unchanged.
     */
    private void stopVoiceSend() {
        releaseAudioFocus();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
            voiceSendState = 2;
        }
    }

    private void adjustMediaVolume(boolean showTips) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) {
            Logger.error(TAG, "get audio service error");
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example with max 15: the threshold is 12, so a current volume of 7 becomes 12 while 13
        // stays 13; onResume passes false, so that path never shows the toast.
        if (current < max * 0.8 && showTips) {
            showTipsToast(getString(R.string.device_add_by_voice_config_volume_change_tip));
        }
        savedVolume = current < max * 0.8 ? (int) (max * 0.8) : current;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                savedVolume,
                AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Toggles between the sending layout, with the animation and confirm button, and the failure
     * layout, with resend and connect-Wi-Fi buttons and the failure text.
     */
    private void updateVoiceSendState(boolean isSending) {
        BaseAddDeviceProducer.getInstance().showDrawableRes(gifImageView, isSending ?
                voiceConfigResource.voiceSendResource : voiceConfigResource.voiceSendFailResource);
        confirmButton.setVisibility(isSending ? View.VISIBLE : View.GONE);
        resendButton.setVisibility(isSending ? View.GONE : View.VISIBLE);
        connectWifiButton.setVisibility(isSending ? View.GONE : View.VISIBLE);
        if (!isSending) {
            sendTimeTextView.setText(R.string.device_add_voice_send_fail);
        }
    }

    @Override
    public void onBackPressed() {
        // Only asks for confirmation while audio is playing; in the other states back leaves at
        // once.
        if (voiceSendState == 1) {
            showExitDialog();
            isExitDialogShown = true;
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        // button 2: exit, button 1: cancel
        TipsDialog exitDialog = TipsDialog.newInstance(getString(R.string.device_add_voice_config_exit),
                "", false, false)
                .setButtonText(2,
                        getString(R.string.onboarding_device_add_three_error_exit))
                .setButtonText(1, getString(R.string.common_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        isExitDialogShown = false;
                        // Button 2 leaves the flow; on cancel, a connection that arrived while the
                        // dialog was open is acted on now, since handleAppEvent skipped
                        // navigation.
                        if (which == 2) {
                            onExitConfirmed();
                            navigateToAddEntrance();
                        } else if (isDeviceConnected) {
                            gotoAddingPage();
                        }
                    }
                });
        exitDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Stops the task and the countdown, then stores the SSID and password on the shared device
     * bean that the next adding screen reads.
     */
    private void stopSmartConfig() {
        if (smartConfigTaskId > 0) {
            appContext.appCancelTask(smartConfigTaskId);
        }
        handler.removeCallbacks(countdownTask);
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wifiSSID = wifiSsid;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wifiPwd = wifiPassword;
    }

    private void onExitConfirmed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_add_voice_config_confirm_btn:
                gotoNextPage();
                break;
            case R.id.softap_to_connect_wifi_btn:
                WifiConnectChangeActivity.start(this);
                break;
            case R.id.voice_config_resend_btn:
                // Restarts the whole attempt: new audio, sending layout and a fresh smart-config
                // task whose id replaces the old one.
                startVoiceSend();
                updateVoiceSendState(true);
                requestSmartConfig();
                break;
            default:
                break;
        }
    }

    /**
     * Reached from the confirm button or a connection event on re-onboarding; unlike
     * gotoAddingPage it leaves directAdd untouched.
     */
    private void gotoNextPage() {
        stopSmartConfig();
        if (deviceId != -1) {
            ReonboardAddingActivity.start(this, wifiSsid, wifiPassword, listType);
        } else {
            SmartConfigAddingActivity.launch(this, listType);
        }
    }

    private void gotoAddingPage() {
        stopSmartConfig();
        if (deviceId != -1) {
            ReonboardAddingActivity.start(this, wifiSsid, wifiPassword, listType);
        } else {
            // Marks the shared bean so the adding screen knows the device already reported in
            // through smart config.
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().directAdd = true;
            SmartConfigAddingActivity.launch(this, listType);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                stopVoiceSend();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
        }
    }

    private void releaseAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) {
            Logger.error(TAG, "get audio service error");
            return;
        }
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onFinish() {
        isReplayPending = true;
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioTrack != null && isResumed && isReplayPending) {
                    isReplayPending = false;
                    audioTrack.rePlay();
                }
            }
        }, 2000);
    }
}
