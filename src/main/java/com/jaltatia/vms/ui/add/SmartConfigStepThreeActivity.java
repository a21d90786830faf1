/*
 * Shows the progress of device onboarding in up to three rows: Wi‑Fi connection, sending server
 * configuration, and adding the device. The presenter drives it through the
 * SmartConfigStepThreeView callbacks. Each stage's start callback runs a ValueAnimator that feeds
 * a time-based curve into the shared progress bar. A success callback ends that animator, raises
 * the bar to 100 over one second and then starts the next stage's row. After Wi‑Fi succeeds, a
 * public-cloud login goes straight to adding the device, while a private-cloud login sends the
 * server configuration first. Failure callbacks swap in error drawables. initData must run before
 * initViews, because the views read the stage resources.
 */
package com.jaltatia.vms.ui.add;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

import pl.droidsonroids.gif.GifImageView;

public class SmartConfigStepThreeActivity extends DeviceAddBaseActivity implements SmartConfigStepThreeView, View.OnClickListener {

    protected GifImageView serverConfigImage;
    protected ProgressBar progressBar;
    /**
     * Holds the guide title, the row texts and the stage images for every stage; it is fetched
     * once in initData and read by every callback.
     */
    protected BaseAddDeviceProducer.SmartConfigStepThreeResource smartConfigStepThreeResource;
    protected LinearLayout connectWifiLayout;
    protected RoundProgressBar connectWifiProgressBar;
    protected ImageView connectWifiIcon;
    protected TextView connectWifiText;
    protected LinearLayout sendServerConfigLayout;
    protected RoundProgressBar sendServerConfigProgressBar;
    protected ImageView sendServerConfigIcon;
    protected TextView sendServerConfigText;
    protected SmartConfigStepThreePresenter presenter;
    /**
     * Both timeouts are in seconds, set by initData to 90 and 10; each serves as an animator's end
     * value and, times 1000, as its duration in milliseconds.
     */
    protected int connectWifiTimeout;
    protected int sendServerConfigTimeout;
    /**
     * Kept as fields so the success, failure and retry callbacks can stop the curve their start
     * callback began.
     */
    protected ValueAnimator connectWifiAnimator;
    protected ValueAnimator sendServerConfigAnimator;
    protected ValueAnimator deviceAddAnimator;
    protected LinearLayout deviceAddLayout;
    protected RoundProgressBar deviceAddProgressBar;
    protected ImageView deviceAddIcon;
    protected TextView deviceAddText;
    /**
     * Stored by onSendServerConfigSuccess because showSendServerConfigSuccess can run one second
     * later, at the end of the fill animation, and hands this id to the presenter.
     */
    private String deviceId;

    /**
     * All three row layouts reuse the same child ids, so each child is looked up inside its own
     * row rather than across the whole activity.
     */
    private void initDeviceAddLayout() {
        deviceAddLayout = findViewById(R.id.device_adding_add_device_layout);
        deviceAddProgressBar = deviceAddLayout.findViewById(R.id.device_adding_loading_progress_bar);
        deviceAddIcon = deviceAddLayout.findViewById(R.id.device_adding_connect_wifi_iv);
        deviceAddText = deviceAddLayout.findViewById(R.id.device_adding_connect_wifi_tv);
        // This row stays hidden until its stage starts; the send-configuration row is hidden in
        // the same way.
        deviceAddLayout.setVisibility(View.GONE);
    }

    private void initConnectWifiLayout() {
        connectWifiLayout = findViewById(R.id.device_adding_connect_wifi_layout);
        connectWifiProgressBar = connectWifiLayout.findViewById(R.id.device_adding_loading_progress_bar);
        connectWifiIcon = connectWifiLayout.findViewById(R.id.device_adding_connect_wifi_iv);
        connectWifiText = connectWifiLayout.findViewById(R.id.device_adding_connect_wifi_tv);
    }

    private void initGuideTitle(){
        TextView textView = findViewById(R.id.device_adding_guide_title_tv);
        textView.setText(smartConfigStepThreeResource.guideTitle);
    }

    private void initServerImage() {
        serverConfigImage = findViewById(R.id.device_adding_three_wireless_iv);
        // The image starts as the device-add drawable; each stage callback later replaces it with
        // that stage's own drawable.
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.deviceAddDrawable);
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.device_adding_progressbar);
    }

    private void initSendServerConfigLayout() {
        sendServerConfigLayout = findViewById(R.id.device_adding_send_server_config_layout);
        sendServerConfigProgressBar = sendServerConfigLayout.findViewById(R.id.device_adding_loading_progress_bar);
        sendServerConfigIcon = sendServerConfigLayout.findViewById(R.id.device_adding_connect_wifi_iv);
        sendServerConfigText = sendServerConfigLayout.findViewById(R.id.device_adding_connect_wifi_tv);
        sendServerConfigLayout.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        titleBar.setDividerVisibility(View.GONE);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }


    @Override
    public void onSendServerConfigStart() {
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.sendServerConfigDrawable);
        // Restores the normal bar drawable, because an earlier failure callback may have left the
        // error drawable in place.
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_onboard_background));
        updateProgress(0);

        sendServerConfigAnimator = ValueAnimator.ofFloat(0, sendServerConfigTimeout);
        // With the 10 second timeout, the animator runs from 0 to 10 over 10000 ms.
        sendServerConfigAnimator.setDuration(sendServerConfigTimeout * 1000);
        sendServerConfigAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Worked numbers: at value 10 (the end of this 10 second animator), e^1 ≈ 2.718
                // gives 1.718 / 3.718 ≈ 0.462, so the bar stops near 46 until a success callback
                // fills it.
                double db = value / 10f;
                // tanh(value / 20) as a percentage, approaching 100 over time
                float progress = (float) Math.pow(Math.E, db);
                progress = (progress - 1) / (progress + 1);
                int a = Math.round(progress * 100);
                updateProgress(a);
            }
        });
        sendServerConfigAnimator.start();

        // Marks the Wi‑Fi row as done with a check icon and shows the spinner on the
        // send-configuration row.
        sendServerConfigLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        sendServerConfigProgressBar.setVisibility(View.VISIBLE);
        sendServerConfigIcon.setVisibility(View.GONE);
        sendServerConfigText.setText(smartConfigStepThreeResource.sendServerConfigTv);
    }

    @Override
    public void onDeviceAddStart() {
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.deviceAddDrawable);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_onboard_background));
        updateProgress(0);

        // This animator also uses sendServerConfigTimeout, so device add runs for 10 seconds and
        // its curve also levels off near 46.
        deviceAddAnimator = ValueAnimator.ofFloat(0, sendServerConfigTimeout);
        deviceAddAnimator.setDuration(sendServerConfigTimeout * 1000);
        deviceAddAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                double db = value / 10f;
                // tanh(value / 20) as a percentage, approaching 100 over time
                float progress = (float) Math.pow(Math.E, db);
                progress = (progress - 1) / (progress + 1);
                int a = Math.round(progress * 100);
                updateProgress(a);
            }
        });
        deviceAddAnimator.start();

        deviceAddLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        deviceAddProgressBar.setVisibility(View.VISIBLE);
        deviceAddIcon.setVisibility(View.GONE);
        deviceAddText.setText(smartConfigStepThreeResource.deviceAddTv);
    }

    @Override
    public void onSendServerConfigSuccess(String deviceId) {
        this.deviceId = deviceId;
        // Ending the animator jumps it to its final value, and the ObjectAnimator then raises the
        // bar from its current value to 100 over 1000 ms before the success rows appear. If no
        // curve is running, the rows appear at once.
        if (sendServerConfigAnimator != null && sendServerConfigAnimator.isRunning()) {
            sendServerConfigAnimator.end();
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100);
            animator.setDuration(1000);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showSendServerConfigSuccess();
                }
            });
            animator.start();
        } else {
            showSendServerConfigSuccess();
        }
    }

    /**
     * This is the public-cloud path after Wi‑Fi: it ticks the Wi‑Fi row, shows the adding spinner,
     * and asks the presenter to add the device, passing the producer bean's devPort and devPwd as
     * the two arguments.
     */
    private void showPublicCloudDeviceAdded() {
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        deviceAddLayout.setVisibility(View.VISIBLE);
        deviceAddProgressBar.setVisibility(View.VISIBLE);
        deviceAddIcon.setVisibility(View.GONE);
        deviceAddText.setText(smartConfigStepThreeResource.deviceAddTv);

        presenter.startDeviceAdd(BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPort, BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd);
    }

    /**
     * This is the private-cloud path after the configuration is sent: it ticks the send row, shows
     * the adding row with a spinner, and passes the deviceId saved earlier to the presenter.
     */
    private void showSendServerConfigSuccess() {
        sendServerConfigLayout.setVisibility(View.VISIBLE);
        sendServerConfigProgressBar.setVisibility(View.GONE);
        sendServerConfigIcon.setVisibility(View.VISIBLE);
        sendServerConfigIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        sendServerConfigText.setVisibility(View.VISIBLE);
        sendServerConfigText.setText(smartConfigStepThreeResource.sendServerConfigSuccessTv);

        deviceAddLayout.setVisibility(View.VISIBLE);
        deviceAddProgressBar.setVisibility(View.VISIBLE);
        deviceAddIcon.setVisibility(View.GONE);
        deviceAddText.setText(smartConfigStepThreeResource.deviceAddTv);

        presenter.saveDeviceId(deviceId);
    }

    private void updateProgress(int progress) {
        // ProgressBar.setProgress with an animate flag exists only from API 24, so older versions
        // set the value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onDeviceAddSuccess(String deviceId) {
        // Unlike the other success callbacks, this one does not raise the bar to 100; the curve
        // only jumps to its end value.
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        deviceAddLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        deviceAddProgressBar.setVisibility(View.GONE);
        deviceAddIcon.setVisibility(View.VISIBLE);
        deviceAddIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        deviceAddText.setText(smartConfigStepThreeResource.deviceAddSuccessTv);
    }

    @Override
    public void onDeviceAlreadyAdded(String deviceId, String regionCode) {
        DeviceAddAlreadyActivity.startWithIds(this, deviceId, regionCode, true);
    }

    @Override
    public void onDeviceAddFailed() {
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        // On failure, the bar switches to the error drawable and the adding row shows the error
        // icon in place of the spinner, while the Wi‑Fi row keeps its check.
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.device_add_error_progree));
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.deviceAddFailDrawable);
        deviceAddLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        deviceAddProgressBar.setVisibility(View.GONE);
        deviceAddIcon.setVisibility(View.VISIBLE);
        deviceAddIcon.setImageResource(R.drawable.device_add_smartconfig_three_error);
        deviceAddText.setText(smartConfigStepThreeResource.deviceAddFailTv);
    }

    @Override
    public void onSendServerConfigFailed() {
        if (sendServerConfigAnimator != null && sendServerConfigAnimator.isRunning()) {
            sendServerConfigAnimator.end();
        }
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.device_add_error_progree));
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.sendServerConfigFailDrawable);
        sendServerConfigLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        sendServerConfigProgressBar.setVisibility(View.GONE);
        sendServerConfigIcon.setVisibility(View.VISIBLE);
        sendServerConfigIcon.setImageResource(R.drawable.device_add_smartconfig_three_error);
        sendServerConfigText.setText(smartConfigStepThreeResource.sendServerConfigFailTv);
    }

    @Override
    public void onAllotDeviceFailed() {
        PrivateCloudAllotDeviceFailureActivity.launch(this);
    }

    /**
     * Must run before initViews, because initGuideTitle and initServerImage read
     * smartConfigStepThreeResource.
     */
    protected void initData() {
        smartConfigStepThreeResource = BaseAddDeviceProducer.getInstance().getSmartConfigStepThreeResource();
        connectWifiTimeout=90;
        sendServerConfigTimeout=10;
    }

    protected void initViews() {
        initTitleBar();
        initGuideTitle();
        initServerImage();
        initProgressBar();
        initConnectWifiLayout();
        initSendServerConfigLayout();
        initDeviceAddLayout();
    }

    /**
     * This is the private-cloud path after Wi‑Fi: it ticks the Wi‑Fi row, shows the send spinner,
     * and starts the send with the bean's devPort and devPwd as the two arguments.
     */
    private void showPrivateCloudSendingServerConfig() {
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.devicelist_grouplist_check);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiSuccessTv);

        sendServerConfigLayout.setVisibility(View.VISIBLE);
        sendServerConfigProgressBar.setVisibility(View.VISIBLE);
        sendServerConfigIcon.setVisibility(View.GONE);
        sendServerConfigText.setText(smartConfigStepThreeResource.sendServerConfigTv);

        presenter.startSendServerConfig(BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPort, BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd);
    }

    @Override
    public void onConnectWifiSuccess() {
        // This follows the same fill-then-continue pattern as onSendServerConfigSuccess;
        // appContext.isPublicCloudLogin() picks the next stage either after the one second fill or
        // at once.
        if (connectWifiAnimator != null&&connectWifiAnimator.isRunning()) {
            connectWifiAnimator.end();
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100);
            animator.setDuration(1000);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (appContext.isPublicCloudLogin()) {
                        showPublicCloudDeviceAdded();
                    } else {
                        showPrivateCloudSendingServerConfig();
                    }
                }
            });
            animator.start();
        } else {
            if (appContext.isPublicCloudLogin()) {
                showPublicCloudDeviceAdded();
            } else {
                showPrivateCloudSendingServerConfig();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon registered in initTitleBar is handled here.
        if (v.getId() == R.id.title_bar_left_back_iv) {
            onBackPressed();
        }
    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onRetry() {
        // Stops the device-add curve so it does not keep moving behind the dialog.
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        showArrearsDialog();
    }


    @Override
    public void onWifiStepProgress(int progress) {

    }

    @Override
    public void onStepProgress(int progress) {

    }

    @Override
    public void onNoDeviceFound() {

    }

    @Override
    public void onErrorMessage(String message) {
        // The presenter's error text is shown to the user as a toast.
        showTipsToast(message);
    }

    @Override
    public void onOnvifDeviceFound(DeviceBeanFromOnvif device) {

    }

    @Override
    public void onConnectWifiStart() {
        // This runs over 90 seconds. At value 20, tanh(1) ≈ 0.762 gives 76; at 60 the result
        // already rounds to 100, so the bar looks full well before the animator ends.
        connectWifiAnimator = ValueAnimator.ofFloat(0, connectWifiTimeout);
        connectWifiAnimator.setDuration(connectWifiTimeout * 1000);
        connectWifiAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                double db = value / 10f;
                // tanh(value / 20) as a percentage, approaching 100 over time
                float progress = (float) Math.pow(Math.E, db);
                progress = (progress - 1) / (progress + 1);
                int a = Math.round(progress * 100);
                updateProgress(a);
            }
        });
        connectWifiAnimator.start();
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage,smartConfigStepThreeResource.connectWifidrawable);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_onboard_background));
        // The adding row is hidden so that only the Wi‑Fi row shows while connecting.
        deviceAddLayout.setVisibility(View.GONE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.VISIBLE);
        connectWifiIcon.setVisibility(View.GONE);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiTv);
    }

    @Override
    public void onConnectWifiFailed(int errorCode) {
        // Unlike the other failure handlers, this one ends the animator without checking isRunning
        // first.
        if (connectWifiAnimator != null) {
            connectWifiAnimator.end();
        }
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.device_add_error_progree));
        BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.connectWifiFailDrawable);
        deviceAddLayout.setVisibility(View.GONE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiProgressBar.setVisibility(View.GONE);
        connectWifiIcon.setVisibility(View.VISIBLE);
        connectWifiIcon.setImageResource(R.drawable.device_add_smartconfig_three_error);
        connectWifiText.setVisibility(View.VISIBLE);
        connectWifiText.setText(smartConfigStepThreeResource.connectWifiFailTv);
    }



}
