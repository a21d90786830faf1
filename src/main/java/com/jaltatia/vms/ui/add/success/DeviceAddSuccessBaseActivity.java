/*
 * Shared success screen shown after a device is added. onCreate picks the VMS or NBS view model
 * from the add manager's target platform and starts observing it. Subclasses then call initData,
 * which hands the device id to the view model and starts the device and region loads, and
 * initViews, which fills the model text, animates the success card and wires the project, skip and
 * finish controls. Finishing asks the view model to move the device to the chosen region; its
 * result code either continues via onNextStep or opens a retry dialog. Subclasses change presenter
 * and button behavior through the protected hooks.
 */
package com.jaltatia.vms.ui.add.success;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.DeviceAddBaseActivity;
import com.jaltatia.vms.ui.add.DeviceAddManager;
import com.jaltatia.vms.ui.add.success.device.DeviceAddSuccessViewModel;
import com.jaltatia.vms.ui.add.success.device.NBSAddSuccessViewModelBase;
import com.jaltatia.vms.ui.add.success.device.NBSDeviceAddSuccessViewModel;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.devicelist.DeviceListSelectProjectActivity;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddSuccessBaseActivity extends DeviceAddBaseActivity implements SuccessView {
    protected TextView modelTv;
    protected TextView projectNameView;
    protected TextView regionNameView;
    protected LinearLayout projectSelectLayout;
    protected TextView projectNameTv;
    protected TextView regionNameTv;
    /**
     * Created by subclasses in initData; it stays null in this class, which is why onDestroy
     * checks it.
     */
    protected SuccessPresenter presenter;
    /**
     * Assigned in onCreate, before any subclass calls initData or initViews.
     */
    protected NBSAddSuccessViewModelBase viewModel;
    protected TextView skipBtn;
    protected TextView finishBtn;

    /**
     * Picks the headline from an onboarding type and a device type: from the scanned QR code when
     * the device is not yet known, otherwise from the loaded device data.
     */
    private void initModelName() {
        modelTv = findViewById(R.id.device_add_model_tv);
        int onboardType = -1;
        int deviceType = -1;
        // observeViewModel calls this method again when the error-code LiveData reports 0, so the
        // text is recomputed from whatever the view model then holds.
        if (TextUtils.isEmpty(viewModel.getDeviceId()) || viewModel.getDeviceTypeCode() == -1) {
            onboardType = appContext.onboardGetOnboardingTypeByQRCode();
            deviceType = appContext.onboardGetDeviceTypeByQRCode();
        } else {
            // A 23-character QR code carries the onboarding type as its 20th digit.
            if (viewModel.getHint().length() == 23) {
                // Example: a digit '2' there gives 2, which selects the wired IPC string below;
                // for any other hint length onboardType stays -1.
                onboardType = viewModel.getHint().charAt(19) - '0';
            }
            deviceType = viewModel.getDeviceTypeCode();
        }

        int deviceTypeId;
        // First choice from the onboarding type; any value other than -1, 1 and 2 falls to the
        // generic IPC string.
        switch (onboardType) {
            case -1:
                deviceTypeId = R.string.device_add_success_default_device_name;
                break;
            case 1:
                deviceTypeId = R.string.cloud_add_wireless_ipc_success;
                break;
            case 2:
                deviceTypeId = R.string.cloud_add_wired_ipc_success;
                break;
            default:
                deviceTypeId = R.string.cloud_add_ipc_success;

                break;
        }
        // The device type overrides the first choice for the listed codes; any other code keeps
        // it, so onboardType 1 with deviceType 2 yields the wireless IPC text.
        switch (deviceType) {
            case -1:
                deviceTypeId = R.string.device_add_success_default_device_name;
                break;
            case 0:
                deviceTypeId = R.string.cloud_add_ipc_success;
                break;
            case 1:
                deviceTypeId = R.string.cloud_add_nvr_success;
                break;
            case 3:
                deviceTypeId = R.string.cloud_add_dp_success;
                break;
            case 4:
                deviceTypeId = R.string.cloud_add_door_success;
                break;
            case 7:
                deviceTypeId = R.string.cloud_add_network_speaker_success;
                break;
            case 8:
                deviceTypeId = R.string.cloud_add_pager_success;
                break;
        }

        // Same condition as above. In this case the default name of the device type is shown,
        // and deviceTypeId goes unused.
        if (TextUtils.isEmpty(viewModel.getDeviceId()) || viewModel.getDeviceTypeCode() == -1) {
            modelTv.setText(viewModel.getTypeTitleRes());
        } else {
            // The chosen string is a format that takes the device model as its argument.
            modelTv.setText(getString(deviceTypeId, viewModel.getDeviceModel()));
        }

    }

    /**
     * Public cloud accounts continue via handleDeviceId with the device id and list type;
     * otherwise the app jumps to the main screen's message tab for the selected project.
     */
    protected void onNextStep() {
        if (appContext.isPublicCloudLogin()) {
            handleDeviceId(viewModel.getDeviceId(), listType);
        } else {
            MainActivity.startMessageTab(this, viewModel.getProjectId());
        }
    }

    /**
     * Subclasses call this through super and may then hide the button, as the channel screen does.
     */
    protected void showFinishButton() {
        finishBtn = findViewById(R.id.device_add_finish_btn);
        finishBtn.setOnClickListener(this);
        finishBtn.setVisibility(View.VISIBLE);
    }

    /**
     * viewModel must already exist, so subclasses call this only after super.onCreate.
     */
    protected void initData() {
        regionNameTv = findViewById(R.id.device_add_pri_region_name_tv);

        Intent intent = getIntent();
        // -1 when the caller passed no list type.
        listType = intent.getIntExtra("list_type", -1);
        String deviceId = intent.getStringExtra("device_id");

        viewModel.setDeviceId(deviceId);
        viewModel.loadDevice();
        viewModel.loadRegion();
    }

    protected void initSkipButton() {
        skipBtn = findViewById(R.id.right_skip_btn);
        // Hidden by default; subclasses override this hook to show it.
        skipBtn.setVisibility(View.GONE);
        skipBtn.setOnClickListener(this);
    }

    /**
     * Uses regionNameTv found in initData, so initData must run first.
     */
    protected void initProjectViews() {
        projectSelectLayout = findViewById(R.id.device_add_pri_select_layout);
        projectNameTv = findViewById(R.id.device_add_pri_project_name_tv);
        projectNameTv.setText(viewModel.getProjectName());
        regionNameTv.setText(viewModel.getRegionName());
        projectSelectLayout.setOnClickListener(this);
    }

    protected void initViews() {
        LinearLayout successLayout = findViewById(R.id.device_add_cloud_service_success_layout);
        ImageView backegroundIv = findViewById(R.id.cloud_service_backgroud_iv);
        TextView successTipTv = ((TextView) findViewById(R.id.success_tip_tv));
        successTipTv.setText(R.string.device_add_success);
        // Fills the headline once here; the error-code observer may fill it again later.
        initModelName();


        // Posting defers the animation until the layout has been measured, so the card animates
        // from its laid-out position.
        successLayout.post(new Runnable() {
            @Override
            public void run() {
                // Lift in dp for the card; it becomes -38 when the brand resource string matches
                // the fixed literal below, ignoring case.
                int translationY = -30;

                if ("examplebrand".equalsIgnoreCase(getString(R.string.brand_type_mercury))) {
                    translationY = -38;
                }

                // With a single value the animator moves from the current translation to the lift,
                // for example -30 dp converted to pixels, while alpha fades from 0 to 1; both run
                // together over 300 ms.
                ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(successLayout, "translationY",
                        new float[]{DisplayUtils.dpToPx(translationY, DeviceAddSuccessBaseActivity.this)});
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(successLayout, "Alpha", new float[]{0.0f, 1.0f});
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationYAnimator, alphaAnimator);
                animatorSet.setDuration(300);
                animatorSet.start();
            }
        });


        backegroundIv.post(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                // Scales from 80% to full size around the middle of the bottom edge, so the image
                // grows upward while it fades in.
                ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);

                // false lets each child animation keep its own interpolator.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(alpha);
                animationSet.addAnimation(scale);
                animationSet.setDuration(300);
                backegroundIv.startAnimation(animationSet);
            }
        });


        // The last two calls are hooks; subclasses override them to change which buttons appear
        // and how they are wired.
        initProjectViews();
        initSkipButton();
        showFinishButton();
    }

    /**
     * After a failed move the user either gives up on the move and continues with onNextStep, or
     * retries; a retry's result comes back through the result-code observer, which can show this
     * dialog again.
     */
    public void showMoveFailDialog() {
        CustomLayoutDialog.newInstance().setLayoutId(R.layout.message_batch_manage_dialog).setViewBinder(new LayoutBinder() {
            @Override
            public void bindLayout(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                holder.setTextStyle(R.id.msg_batch_manage_dialog_tv, Typeface.BOLD);
                holder.setText(R.id.msg_batch_manage_dialog_tv, getString(R.string.device_add_move_device_fail));
                holder.setText(R.id.msg_batch_manage_cancel_tv, getString(R.string.device_add_move_device_fail_give_up));
                holder.setText(R.id.msg_batch_manage_back_tv, getString(R.string.device_add_move_device_fail_retry));
                holder.setTextColor(R.id.msg_batch_manage_back_tv, getResources().getColor(R.color.blue_tab_indicator));
                holder.findView(R.id.msg_batch_manage_cancel_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onNextStep();
                    }
                });
                holder.findView(R.id.msg_batch_manage_back_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showLoading2("");
                        viewModel.moveDeviceToRegion();
                    }
                });
            }
        }).setDimAmount(0.4f).setOutCancel(false).setWidth(270).setHeight(140).show(getSupportFragmentManager(), "TAG_DeviceAddSuccessBaseActivity");
    }

    @Override
    public void onSuccess(VMSAppEvent event) {
    }

    @Override
    public void onError(int errorCode, VMSAppEvent.AppEvent event) {
    }

    @Override
    public void onReady() {
        showLoading2(null);
    }

    @Override
    public void setLoading(boolean isLoading) {
        dismissLoading3();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 501:
                // 501 returns a picked project and 502 a picked region; each needs result code 1
                // and non-null data.
                if (resultCode == 1 && data != null) {
                    String projectId = data.getStringExtra("extra_project_id");
                    String projectName = data.getStringExtra("extra_project_name");
                    projectNameView.setText(projectName);
                    viewModel.setProjectId(projectId);
                }
                break;
            case 502:
                if (resultCode == 1 && data != null) {
                    String regionId = data.getStringExtra("extra_region_id");
                    String regionName = data.getStringExtra("extra_region_name");
                    regionNameView.setText(regionName);
                    viewModel.setRegionId(regionId);
                }
                break;
            case 503:
                // 503 returns a region node together with a project id and is applied only when
                // adding to the VMS platform.
                if (resultCode == 1 && data != null
                        && DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms) {
                    VMSRegion region = data.getParcelableExtra("extra_region_node");
                    String projectId = data.getStringExtra("extra_project_id");
                    String regionId = region.getID();
                    String regionName = region.getOriginName();
                    viewModel.setProjectId(projectId);
                    viewModel.setRegionId(regionId);
                    // The project label is derived from the project id rather than read from the
                    // result.
                    projectNameTv.setText(VmsUtils.getProjectRegionName(projectId));
                    regionNameTv.setText(regionName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_finish_btn:
                // Loading stays up until the result-code observer dismisses it.
                showLoading2("");
                viewModel.moveDeviceToRegion();
                break;
            case R.id.right_skip_btn:
                onNextStep();
                break;
            case R.id.device_add_pri_select_layout:
                // Opens the project picker, passing the current project id.
                DeviceListSelectProjectActivity.Launcher.launchForResult(this, viewModel.getProjectId());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms) {
            // ViewModelProvider scopes the instance to this activity, so a recreated activity gets
            // the same view model back; both choices share NBSAddSuccessViewModelBase.
            viewModel = new ViewModelProvider(this).get(DeviceAddSuccessViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(NBSDeviceAddSuccessViewModel.class);
        }
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Removes the presenter's app-event listener so it no longer calls into this finished
            // screen.
            presenter.unregister();
        }
    }

    public void observeViewModel() {
        viewModel.getGetErrorCode().observe(this, integer -> {
            // Code 0 recomputes the headline; other codes leave it unchanged.
            if (integer == 0) {
                initModelName();
            }
        });
        viewModel.getResultCodeLiveData().observe(this, integer -> {
            // Every move result ends the loading shown by the finish or retry buttons; then 0
            // continues and any other code offers the retry dialog.
            dismissLoading3();
            if (integer == 0) {
                onNextStep();
            } else {
                showMoveFailDialog();
            }
        });

    }
}
