/*
 * Shows help for a device that stayed offline while being added, and offers ways to retry.
 * onCreate registers an event handler, reads list_type and the device id from the intent, and
 * loads the device's NVR flag, camera-display flag and QR code. initViews then fills one of two
 * layouts: list type 2 gets two WiFi-direct steps, and the others get three tip cards chosen by
 * device type and flags, plus clickable text for a port dialog, re-onboarding and a hotline.
 * Events matching finishEventId close the page, and events matching onboardEventId continue
 * onboarding through handleAppEvent.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

import com.jaltatia.foundation.DisplayUtils;
import pl.droidsonroids.gif.GifImageView;

/**
 * 设备添加时设备离线的帮助提示页
 */
public class DeviceAddOfflineHelpTipsActivity extends DeviceAddBaseActivity implements View.OnClickListener {

    public static final String TAG = DeviceAddOfflineHelpTipsActivity.class.getSimpleName();
    /**
     * Set to the page in onCreate and back to null in onDestroy.
     */
    public static DeviceAddOfflineHelpTipsActivity instance = null;

    /**
     * Read from the intent; it is -1 when the extra is missing, and is then looked up as the
     * string "-1".
     */
    private long        deviceId;
    private String      qrCode;
    /**
     * These boxed flags default to false and keep that value when loadDevice finds no bean.
     */
    private Boolean     isNvr = false;
    private Boolean     isCameraDisplay = false;
    private int         finishEventId;
    private int         onboardEventId;
    private DeviceBean  deviceBean;


    /**
     * The flags bring an existing instance to the top, clearing activities above it, instead of
     * stacking a new one. No extras are added, so a newly created page reads list type 0 and
     * device id -1.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DeviceAddOfflineHelpTipsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Events are matched by id: finishEventId hides the loading state and closes the page,
     * onboardEventId goes to handleAppEvent, and any other id is ignored. The handler is
     * registered in initIntentData and removed in onDestroy.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (finishEventId == event.id) {
                dismissLoading3();
                finish();
            } else if (onboardEventId == event.id) {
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
        instance = this;
        setContentView(R.layout.activity_device_add_offline_help_tips);
        // initIntentData must come first, because initViews branches on the listType, deviceBean,
        // isNvr and isCameraDisplay values it sets.
        initIntentData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
        instance = null;
    }

    /**
     * Fills the type flags and QR code from the device context by id. With no bean, for example
     * for id -1, the flags stay false and qrCode stays null from initIntentData.
     */
    private void loadDevice() {
        deviceBean = appContext.getDevContext().devGetDeviceBeanById(String.valueOf(deviceId));
        if (deviceBean != null) {
            // A camera-display device that also reports NVR gets isNvr false, so it follows the
            // camera-display tips instead.
            isNvr = deviceBean.isNVR() && !deviceBean.isCameraDisplay();
            isCameraDisplay = deviceBean.isCameraDisplay();
            qrCode = deviceBean.getQRCode();
        }
    }

    private void initIntentData() {
      appContext.registerEventListener(appEventHandler);

        // listType drives the layout: 2 selects the WiFi-direct help, 0 shows the third tip card
        // and 1 shows the local port tip; the default is 0.
        listType = getIntent().getIntExtra("list_type", 0);
        // Reset before loadDevice, which only overwrites it when a bean is found.
        qrCode = null;
        deviceId = getIntent().getLongExtra("device_add_device_id", -1L);
        loadDevice();
    }

    private void initViews() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_offline_help_titlebar));
        getTitleBar().setLeftImage(R.drawable.selector_titlebar_back_light, this);
        getTitleBar().setDividerVisibility(View.INVISIBLE);

        ScrollView normalHelpLayout = findViewById(R.id.normal_help_layout);
        LinearLayout directHelpLayout = findViewById(R.id.direct_help_layout);

        // This branch returns early, so the tip cards, spans and hotline text below are never set
        // up in direct mode.
        if (listType == 2) {// listType 为 2 时为 WiFi 直连
            normalHelpLayout.setVisibility(View.GONE);
            directHelpLayout.setVisibility(View.VISIBLE);

            View directHelp1Layout = findViewById(R.id.direct_help_1_layout);
            View directHelp2Layout = findViewById(R.id.direct_help_2_layout);

            directHelp1Layout.setVisibility(View.VISIBLE);
            directHelp2Layout.setVisibility(View.VISIBLE);

            // Both steps contain the same item ids, so each lookup is scoped to its own container
            // to get distinct views.
            TextView numIndex1Tv = directHelp1Layout.findViewById(R.id.number_index_tv);
            TextView numIndex2Tv = directHelp2Layout.findViewById(R.id.number_index_tv);
            numIndex1Tv.setText(String.valueOf(1));
            numIndex2Tv.setText(String.valueOf(2));

            TextView textContent1Tv = directHelp1Layout.findViewById(R.id.device_add_offline_help_tv);
            TextView textContent2Tv = directHelp2Layout.findViewById(R.id.device_add_offline_help_tv);
            textContent1Tv.setText(R.string.device_add_wifidirect_offline_help_1);
            textContent2Tv.setText(R.string.device_add_wifidirect_offline_help_2);
            return;
        } else {
            normalHelpLayout.setVisibility(View.VISIBLE);
            directHelpLayout.setVisibility(View.GONE);
        }

        TextView tipTitle1Tv = findViewById(R.id.tip_title_1_tv);
        TextView tipTitle2Tv = findViewById(R.id.tip_title_2_tv);
        TextView tipTitle3Tv = findViewById(R.id.tip_title_3_tv);
        TextView tipContent1Tv = findViewById(R.id.tip_content_1_tv);
        TextView tipContent2Tv = findViewById(R.id.tip_content_2_tv);
        TextView tipContent3Tv = findViewById(R.id.tip_content_3_tv);
        GifImageView tip1Giv = findViewById(R.id.tip_1_giv);
        ImageView tip2Iv = findViewById(R.id.tip_2_iv);
        ImageView tip3Iv = findViewById(R.id.tip_3_iv);

        LinearLayout tipLayout1 = findViewById(R.id.tip_layout_1);
        LinearLayout tipLayout2 = findViewById(R.id.tip_layout_2);
        LinearLayout tipLayout3 = findViewById(R.id.tip_layout_3);

        // The three detail blocks reuse the tip_1/2/3 ids, so lines are found inside each block;
        // tipN_M means block N, line M.
        View tip1Detail = findViewById(R.id.tip_1_detail);
        TextView tip1_1Tv = tip1Detail.findViewById(R.id.tip_1_tv);
        TextView tip1_2Tv = tip1Detail.findViewById(R.id.tip_2_tv);
        TextView tip1_3Tv = tip1Detail.findViewById(R.id.tip_3_tv);

        View tip2Detail = findViewById(R.id.tip_2_detail);
        TextView tip2_1Tv = tip2Detail.findViewById(R.id.tip_1_tv);
        TextView tip2_2Tv = tip2Detail.findViewById(R.id.tip_2_tv);
        TextView tip2_3Tv = tip2Detail.findViewById(R.id.tip_3_tv);

        View tip3Detail = findViewById(R.id.tip_3_detail);
        TextView tip3_1Tv = tip3Detail.findViewById(R.id.tip_1_tv);
        TextView tip3_2Tv = tip3Detail.findViewById(R.id.tip_2_tv);
        TextView tip3_3Tv = tip3Detail.findViewById(R.id.tip_3_tv);

        TextView bottomContractTv = findViewById(R.id.bottom_contract_tv);

        LinearLayout localTipLayout3 = findViewById(R.id.local_tip_layout_3);
        TextView localTipContent3Tv = findViewById(R.id.local_tip_content_3);

        LinearLayout devReonboardTipLayout4 = findViewById(R.id.dev_reonboard_tip_4);
        TextView devReonboardTipContent4Tv = findViewById(R.id.dev_reonboard_tip_content_4);

        CharSequence tip1ContentText;
        String tip2ContentText, tip3ContentText;
        int tip1TitleId, tip2TitleId, tip3TitleId;
        BaseAddDeviceProducer.DrawableResource tip1Res, tip2Res, tip3Res;

        // A missing bean gives type 0 and falls to the default branch. Type 1 uses NVR texts and
        // images. Type 3 uses its dp first tip with the IPC second and third texts. Every other
        // type uses IPC texts, with a bold part in the first content.
        int deviceType = deviceBean != null ? deviceBean.getType() : 0;
        switch (deviceType) {
            case 1:
                tip1ContentText = getString(R.string.device_add_offline_help_nvr_content_1);
                tip2ContentText = getString(R.string.device_add_offline_help_nvr_content_2);
                tip3ContentText = getString(R.string.device_add_offline_help_nvr_content_3);
                // DrawableResource is an inner class, so each one is created through the singleton
                // producer instance.
                tip1Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_nvrrouterconnect, 0);
                tip2Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_nvrinternersetting, 0);
                tip3Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_internet, 0);
                tip1TitleId = R.string.device_add_offline_help_nvr_title_1;
                tip2TitleId = R.string.device_add_offline_help_nvr_title_2;
                tip3TitleId = R.string.device_add_offline_help_nvr_title_3;
                break;
            case 3:
                tip1ContentText = getString(R.string.device_add_offline_help_dp_content_1);
                tip2ContentText = getString(R.string.device_add_offline_help_ipc_content_2);
                tip3ContentText = getString(R.string.device_add_offline_help_ipc_content_3);
                tip1Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.display_with_power, 0);
                tip2Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_wifi_camera_display, 0);
                tip3Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_internet, 0);
                tip1TitleId = R.string.device_add_offline_help_dp_title_1;
                tip2TitleId = R.string.device_add_offline_help_ipc_title_2;
                tip3TitleId = R.string.device_add_offline_help_ipc_title_3;
                break;
            default:
                // tip1ContentText is a CharSequence because this branch sets styled text from
                // getBoldSpannable, while the others set plain strings.
                tip1ContentText = DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_ipc_content_1, R.string.device_add_offline_help_ipc_bold, this);
                tip2ContentText = getString(R.string.device_add_offline_help_ipc_content_2);
                tip3ContentText = getString(R.string.device_add_offline_help_ipc_content_3);
                // The default branch's first image is the only one built with 1 as its second
                // argument; all the others pass 0.
                tip1Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_ipc_light, 1);
                tip2Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_wifi, 0);
                tip3Res = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.check_internet, 0);
                tip1TitleId = R.string.device_add_offline_help_ipc_title_1;
                tip2TitleId = R.string.device_add_offline_help_ipc_title_2;
                tip3TitleId = R.string.device_add_offline_help_ipc_title_3;
                break;
        }

        tipTitle1Tv.setText(tip1TitleId);
        tipTitle2Tv.setText(tip2TitleId);
        tipTitle3Tv.setText(tip3TitleId);
        tipContent1Tv.setText(tip1ContentText);
        tipContent2Tv.setText(tip2ContentText);
        tipContent3Tv.setText(tip3ContentText);

        // Only the first image goes through showDrawableRes, into the GifImageView; the second is
        // set from its res id directly.
        BaseAddDeviceProducer.getInstance().showDrawableRes(tip1Giv, tip1Res);
        tip2Iv.setImageResource(tip2Res.res);

        // Camera displays hide the first card and show three lines in card two and two lines in
        // card three.
        if (isCameraDisplay) {
            tipLayout1.setVisibility(View.GONE);

            tip2_1Tv.setVisibility(View.VISIBLE);
            tip2_1Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_display_2_1, R.string.device_add_offline_help_tip_start_1, this));
            tip2_2Tv.setVisibility(View.VISIBLE);
            tip2_2Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_ipc_2_2, R.string.device_add_offline_help_tip_start_2, this));
            tip2_3Tv.setVisibility(View.VISIBLE);
            tip2_3Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_ipc_2_3, R.string.device_add_offline_help_tip_start_3, this));

            tip3_1Tv.setVisibility(View.VISIBLE);
            tip3_1Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_nvr_3_1, R.string.device_add_offline_help_tip_start_1, this));
            tip3_2Tv.setVisibility(View.VISIBLE);
            tip3_2Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_nvr_3_2, R.string.device_add_offline_help_tip_start_2, this));
            tip3_3Tv.setVisibility(View.GONE);
        } else {
            tip1_1Tv.setVisibility(View.VISIBLE);
            tip1_1Tv.setText(DisplayUtils.getBoldSpannable(isNvr ? R.string.device_add_offline_help_nvr_1_1 : R.string.device_add_offline_help_ipc_1, R.string.device_add_offline_help_tip_start_1, this));

            tip1_2Tv.setVisibility(isNvr ? View.VISIBLE : View.GONE);
            tip1_2Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_nvr_1_2, R.string.device_add_offline_help_tip_start_2, this));
            tip1_3Tv.setVisibility(View.GONE);

            tip2_1Tv.setVisibility(View.VISIBLE);
            tip2_1Tv.setText(DisplayUtils.getBoldSpannable(isNvr ? R.string.device_add_offline_help_nvr_2_1 : R.string.device_add_offline_help_ipc_2_1, R.string.device_add_offline_help_tip_start_1, this));
            tip2_2Tv.setVisibility(View.VISIBLE);
            tip2_2Tv.setText(DisplayUtils.getBoldSpannable(isNvr ? R.string.device_add_offline_help_nvr_2_2 : R.string.device_add_offline_help_ipc_2_2, R.string.device_add_offline_help_tip_start_2, this));
            tip2_3Tv.setVisibility(isNvr ? View.GONE : View.VISIBLE);
            tip2_3Tv.setText(DisplayUtils.getBoldSpannable(R.string.device_add_offline_help_ipc_2_3, R.string.device_add_offline_help_tip_start_3, this));

            tip3_1Tv.setVisibility(View.VISIBLE);
            tip3_1Tv.setText(DisplayUtils.getBoldSpannable(isNvr ? R.string.device_add_offline_help_nvr_3_1 : R.string.device_add_offline_help_ipc_3_1, R.string.device_add_offline_help_tip_start_1, this));
            tip3_2Tv.setVisibility(View.VISIBLE);
            tip3_2Tv.setText(DisplayUtils.getBoldSpannable(isNvr ? R.string.device_add_offline_help_nvr_3_2 : R.string.device_add_offline_help_ipc_3_2, R.string.device_add_offline_help_tip_start_2, this));
            tip3_3Tv.setVisibility(View.GONE);
        }

        // The third card appears only for list type 0 and the local port tip only for list type 1;
        // any other value, such as 3, hides both.
        tipTitle3Tv.setVisibility(listType == 0 ? View.VISIBLE : View.GONE);
        tipContent3Tv.setVisibility(listType == 0 ? View.VISIBLE : View.GONE);
        tip3Iv.setVisibility(listType == 0 ? View.VISIBLE : View.GONE);
        tipLayout3.setVisibility(listType == 0 ? View.VISIBLE : View.GONE);

        localTipLayout3.setVisibility(listType == 1 ? View.VISIBLE : View.GONE);

        // Each of the three spans turns off the default link underline in updateDrawState.
        ClickableSpan hotlineSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String hotlineText = DeviceAddOfflineHelpTipsActivity.this.getString(R.string.device_add_service_hotline);
                // The hotline string is prefixed with tel: to form the phone URI handed to
                // callPhone.
                callPhone("tel:" + hotlineText);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan modifyPortSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showModifyPortDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };


        ClickableSpan onboardSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onOnboardClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        localTipContent3Tv.setText(DisplayUtils.getClickableSpannable(
                modifyPortSpan, R.string.device_add_offline_help_local_content_3,
                R.string.device_add_offline_help_local_content_3_click, this,
                R.color.theme_highlight_on_bright_bg, null
        ));
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod, so each
        // spanned view sets it after setText.
        localTipContent3Tv.setMovementMethod(LinkMovementMethod.getInstance());


        devReonboardTipContent4Tv.setText(DisplayUtils.getClickableSpannable(
                onboardSpan, R.string.device_add_offline_help_reonboard_content_4,
                R.string.device_add_offline_help_reonboard_content_4_click, this,
                R.color.devicelist_tab_active, null
        ));
        devReonboardTipContent4Tv.setMovementMethod(LinkMovementMethod.getInstance());


        bottomContractTv.setText(DisplayUtils.getClickableSpannable(
                hotlineSpan, R.string.device_add_nvr_offline_help_bottom,
                R.string.device_add_nvr_hotline, this,
                R.color.common_click_text, null
        ));
        bottomContractTv.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Opens the port edit dialog. On confirm it dismisses the dialog and then reads the typed
     * text; empty text leaves port at 0, and "8080" gives 8080.
     */
    private void showModifyPortDialog() {
        String title = getString(R.string.device_add_offline_modify_local_port);
        CommonWithPicEditTextDialog commonWithPicEditTextDialog = CommonWithPicEditTextDialog.newInstance(title, true, false, 1);
        commonWithPicEditTextDialog.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(CommonWithPicEditTextDialog commonWithPicEditTextDialog) {
                commonWithPicEditTextDialog.dismiss();
                String editTextContent = commonWithPicEditTextDialog.getEditText().getClearEditText().getText().toString();
                int port = 0;
                if (!editTextContent.equals("")) {
                    port = Integer.valueOf(editTextContent);
                }
                // A positive finishEventId shows a loading state, which the event handler clears,
                // along with the page, when an event with that id arrives. Zero or below is passed
                // to getErrorMessage and shown as a toast.
                if (finishEventId > 0) {
                    showLoading2(null);
                } else {
                    showTipsToast(appContext.getErrorMessage(finishEventId));
                }
            }
        });
        commonWithPicEditTextDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 进入网络配置页
     */
    private void onOnboardClick() {
        // With an empty QR code, the page shows loading when onboardEventId is positive and waits
        // for that event, which handleAppEvent answers. Otherwise the stored code is passed to
        // onboardSetQRCode and the smart-config page starts with the list type and device id.
        if (qrCode.equals("")) {
            if (onboardEventId > 0) {
                showLoading2(null);
            } else {
                showTipsToast(appContext.getErrorMessage(onboardEventId));
            }
        } else {
            appContext.onboardSetQRCode(qrCode, false);
            AddDeviceBySmartConfigActivity.startForResult(this, listType, deviceId);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back image registers this listener, so any click here closes the
        // page.
        finish();
    }

    /**
     * Continues the empty-QR path of onOnboardClick once its event arrives, hiding the loading
     * state first.
     */
    private void handleAppEvent(VMSAppEvent.AppEvent event) {
        dismissLoading3();
        // A param0 of 0 leads on to onboarding; any other value shows the message for the code in
        // param1. For example, param0 1 with param1 5 toasts getErrorMessage(5).
        if (event.param0 == 0) {
            // The bean is read again from the device context rather than from the cached field, so
            // the QR code is the one current when the event arrives.
            DeviceBean deviceBean = appContext.getDevContext().devGetDeviceBeanById(String.valueOf(deviceId));
            qrCode = deviceBean.getQRCode();
            appContext.onboardSetQRCode(qrCode, false);
            AddDeviceBySmartConfigActivity.startForResult(this, listType, deviceId);
        } else {
            showTipsToast(appContext.getErrorMessage(event.param1));
        }
    }

}
