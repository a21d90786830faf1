/*
 * Builds the screen shown after a device fails to join Wi-Fi during adding: a title plus a
 * numbered list of help items that depend on the failure reason, list type, LED support and device
 * type. initData runs from onCreate and reads this state from the host activity and the shared
 * add-device bean. onCreateView then calls initView, which gathers seven help-item layouts into
 * helpItems and picks one show method. Each show method calls add*Item helpers in order, and each
 * helper fills the slot at helpItemIndex, numbers it helpItemIndex + 1, makes it visible and
 * advances the index, so call order fixes both position and numbering. Retry, from the button or
 * from inline link spans, either asks the user to join Wi-Fi or relaunches a configuration screen,
 * depending on failType.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.foundation.DisplayUtils;

import java.util.ArrayList;

public class DeviceConnectWifiFailureFragment extends DeviceAddBaseFragment implements View.OnClickListener {


    /**
     * Used as the fragment-manager tag when the Wi-Fi tips dialog is shown.
     */
    public static final String TAG = DeviceConnectWifiFailureFragment.class.getSimpleName();


    /**
     * Set from the host activity's getFailReason; 0 and 1 are the values that getFailureType and
     * onRetryClicked act on.
     */
    private int failType;

    /**
     * Read from the add-device bean; when failType is 0, a value of 0 selects page type 3 instead
     * of 1.
     */
    private int ledSupport;
    /**
     * True when the bean's onboardingState is 4 or 5; it suppresses the retry link item.
     */
    private boolean isOnboarding;
    /**
     * True when onboardGetSpeakerTypeByQRCode returns 1; it suppresses the password help item.
     */
    private boolean hasSpeaker;

    /**
     * The seven slot views added in initView, which help items fill in order; the longest show
     * method adds seven items, so every slot can be used but none beyond them.
     */
    private ArrayList<View> helpItems;
    /**
     * Index of the next free slot; it is also the source of each item's displayed number.
     */
    private int helpItemIndex;

    TextView guideTitleView;
    TextView guideContentView;
    private DeviceConnectWifiFailActivity activity;

    /**
     * Shared by the retry link item and the password item; tapping either one runs the same retry
     * logic, and underlining is turned off so only the highlight colour marks the link.
     */
    private ClickableSpan retrySpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            onRetryClicked();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    /**
     * Page type 2 (failType 1 on list type 0); it shows the extra content text and adds three
     * items, using the isOk = true text variants.
     */
    private void showAddError() {
        guideTitleView.setText(getString(R.string.device_add_connect_wifi_ok_add_error));
        guideContentView.setVisibility(View.VISIBLE);
        addAddErrorHelpItem();
        addSetupHelpItem(true);
        addRouterHelpItem(true);
    }

    /**
     * Both buttons dismiss the dialog; only button 2 (confirm) opens the system Wi-Fi settings,
     * and button 1 (cancel) just closes it.
     */
    private void showTipsDialog() {
        TipsDialog
                .newInstance(getString(R.string.device_add_connect_wifi_tips), "", false, false)
                .setButtonText(2, getString(R.string.device_add_connect_wifi_confirm))
                .setButtonText(1, getString(R.string.device_add_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int button, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        if (button == 2) {
                            DisplayUtils.gotoWifiSettings(getActivity());
                        }
                    }
                })
                .show(getActivity().getSupportFragmentManager(), TAG);
    }

    // 根据列表类型、失败原因和指示灯支持情况确定展示的失败页面类型
    private int getFailureType() {
        // Worked cases: listType 0 with failType 0 gives 3 when ledSupport is 0, otherwise 1;
        // listType 0 with failType 1 gives 2; any other listType or failType stays at 0.
        int failureType = 0;
        if (listType == 0) {
            if (failType == 0) {
                failureType = ledSupport == 0 ? 3 : 1;
            } else if (failType == 1) {
                failureType = 2;
            }
        }
        return failureType;
    }


    /**
     * Returns without taking a slot while onboarding, so the items after it move up one place and
     * keep consecutive numbers.
     */
    private void addHelpLinkItem() {
        if (isOnboarding) {
            return;
        }
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        // Only characters 3 to 6 (end exclusive) of the help string become the tappable, coloured
        // link, so the string must be at least 6 characters long.
        contentTv.setText(buildLinkText(retrySpan, 3, 6, getString(R.string.device_connect_wifi_failure_help2)));
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        ++helpItemIndex;

    }

    /**
     * addHelp1Item, addHelp3Item and addDhcpHelpItem each fill one slot with a fixed string;
     * setting visibility before or after the text does not change the result.
     */
    private void addHelp1Item() {
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(R.string.device_connect_wifi_failure_help1);
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        ++helpItemIndex;
    }

    private void addHelp3Item() {
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(R.string.device_connect_wifi_failure_help3);
        ++helpItemIndex;
    }

    private void addDhcpHelpItem() {
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(R.string.device_connect_wifi_fail_for_dhcp);
        ++helpItemIndex;
    }

    /**
     * Only a device added manually supplies a QR code; otherwise the method adds nothing and takes
     * no slot.
     */
    private void addQrCodeHelpItem() {
        String qrCode = null;
        if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().manual) {
            qrCode = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().qrcode;
        }
        if (qrCode != null) {
            helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
            // The code's first 17 characters are shown as groups of 5-4-4-4 joined by dashes
            // (characters 0–4, 5–8, 9–12, 13–16); a code shorter than 17 characters makes
            // substring throw.
            String idContent = getString(R.string.device_connect_wifi_failure_id)
                    + qrCode.substring(0, 5)
                    + "-"
                    + qrCode.substring(5, 9)
                    + "-"
                    + qrCode.substring(9, 13)
                    + "-"
                    + qrCode.substring(13, 17);

            // Tapping the formatted ID sends the user back to the add entrance screen.
            ClickableSpan idSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DeviceAddEntranceActivity.startClearTop(getActivity());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
            TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
            indexTv.setText(String.valueOf(helpItemIndex + 1));
            // The link starts just after the prefix label and runs to the end, so it covers the
            // whole ID: with a prefix of length P, the 17 characters plus 3 dashes cover P to P +
            // 20.
            contentTv.setText(buildLinkText(idSpan, getString(R.string.device_connect_wifi_failure_id).length(),
                    idContent.length(), idContent));
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
            ++helpItemIndex;
        }
    }

    private void addAddErrorHelpItem() {
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(R.string.device_connect_wifi_ok_add_error_help1);
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        ++helpItemIndex;
    }

    /**
     * Skipped for devices with a speaker; otherwise the tip text gets a highlighted, tappable part
     * that triggers the shared retry span.
     */
    private void addPasswordHelpItem() {
        if (hasSpeaker) {
            return;
        }
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(DisplayUtils.getClickableHighlightText(retrySpan, R.string.device_add_wifi_pwd_failure_tip, R.string.device_add_wifi_pwd_click_tip, getActivity(), R.color.theme_highlight_on_dark_bg, null));
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        ++helpItemIndex;
    }


    /**
     * Without a Wi-Fi connection, retry only shows the tips dialog. With one, failType 0 resets
     * the bean's connectWifiTime to 30 and restarts smart config, failType 1 relaunches the adding
     * screen as a new task, and any other value does nothing.
     */
    private void onRetryClicked() {
        if (!DisplayUtils.isWifiConnected(getActivity())) {
            showTipsDialog();
            return;
        }
        if (failType == 0) {
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().connectWifiTime = 30;
            AddDeviceBySmartConfigActivity.startClearTop(getActivity());
        } else if (failType == 1) {
            SmartConfigAddingActivity.launchNewTask(getActivity());
        }
    }


    /**
     * isOk true is passed by the add-error page and picks the ok_add_error text; false is passed
     * by the three-error page and picks the remote_help4 text.
     */
    private void addRouterHelpItem(boolean isOk) {
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(isOk ? R.string.device_connect_wifi_ok_add_error_help3
                : R.string.device_connect_wifi_failure_remote_help4);
        ++helpItemIndex;

    }

    /**
     * Case 3 has no break, but it falls only into the empty default branch, so it behaves the same
     * as breaking.
     */
    private void showFailureState(int failureType) {
        switch (failureType) {
            case 0:
                showNormalFailure();
                break;
            case 1:
                showOtherFailure();
                break;
            case 2:
                showAddError();
                break;
            case 3:
                showThreeErrorState();
            default:
                break;
        }
    }

    /**
     * showOtherFailure adds the same items in the same order and with the same title, so page
     * types 0 and 1 look identical.
     */
    private void showNormalFailure() {
        guideTitleView.setText(getString(R.string.device_add_smartconfig_connect_wifi_failure_guide_title));
        addHelp1Item();
        addHelpLinkItem();
        addHelp3Item();
        addDhcpHelpItem();
        addQrCodeHelpItem();
        addPasswordHelpItem();
    }

    /**
     * Used for page type 3 and, from initView, for every devType 3 or 4 device; the title text
     * comes through the producer's getTextByResourceId instead of getString.
     */
    private void showThreeErrorState() {
        guideTitleView.setText(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.device_add_smartconfig_three_error));

        addHelpLinkItem();
        addSetupHelpItem(false);
        addRouterHelpItem(false);
        addDhcpHelpItem();
        addHelp3Item();
        addQrCodeHelpItem();
        addPasswordHelpItem();
    }

    private void showOtherFailure() {
        guideTitleView.setText(getString(R.string.device_add_smartconfig_connect_wifi_failure_guide_title));
        addHelp1Item();
        addHelpLinkItem();
        addHelp3Item();
        addDhcpHelpItem();
        addQrCodeHelpItem();
        addPasswordHelpItem();
    }

    /**
     * initData must run here, before onCreateView, because initView relies on helpItems, the flags
     * and appContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Expects to be hosted by DeviceConnectWifiFailActivity; any other host makes the cast throw.
     */
    public void initData() {
        activity = (DeviceConnectWifiFailActivity) getActivity();
        failType = activity.getFailReason();
        ledSupport = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().ledSupport;
        listType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().listType;
        int onboardState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState;
        isOnboarding = (onboardState == 4) || (onboardState == 5);
        helpItems = new ArrayList<>();
        helpItemIndex = 0;
        appContext = VMSApplication.instance.getAppContext();
        // appContext must be assigned above before the speaker-type query that follows.
        hasSpeaker = appContext.onboardGetSpeakerTypeByQRCode() == 1;
    }

    /**
     * Resets the slot index and list so that a re-created view starts numbering at 1 again instead
     * of running past the seven slots.
     */
    public void initView(View view) {
        helpItemIndex = 0;
        helpItems.clear();
        guideTitleView = view.findViewById(R.id.device_connect_wifi_failure_guide_title_tv);
        guideContentView = view.findViewById(R.id.device_connect_wifi_failure_guide_content_tv);
        view.findViewById(R.id.device_connect_wifi_failure_retry_btn).setOnClickListener(this);
        TextView wifiChange = view.findViewById(R.id.device_connect_wifi_failure_retry_another_text);
        wifiChange.setOnClickListener(this);
        // The bean's retry flag is checked before it is set true, so the "try another Wi-Fi" text
        // appears only from the second visit to this page onward.
        if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().retry) {
            wifiChange.setVisibility(View.VISIBLE);
        }
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().retry = true;
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_1_layout));
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_2_layout));
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_3_layout));
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_4_layout));
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_5_layout));
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_6_layout));
        helpItems.add(view.findViewById(R.id.wifi_connect_fail_7_layout));

        // Devices of devType 3 or 4 always get the three-error page and always show the "another
        // Wi-Fi" text; other devices use getFailureType.
        if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType == 3
                || BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType == 4) {
            showThreeErrorState();
            wifiChange.setVisibility(View.VISIBLE);
        } else {
            // This local holds the page type from getFailureType and hides the failType field;
            // page type 2 hides the "another Wi-Fi" text.
            int failType = getFailureType();
            showFailureState(failType);
            if (failType == 2) {
                wifiChange.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_connect_wifi_failure_retry_btn:
                onRetryClicked();
                break;
            case R.id.device_connect_wifi_failure_retry_another_text:
                WifiConnectChangeActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached, and initView fills it before the fragment returns it.
        View view = inflater.inflate(R.layout.fragment_device_connect_wifi_failure, container, false);
        initView(view);
        return view;
    }

    /**
     * isOk true (add-error page) picks the ok_add_error_help2 text; false (three-error page) picks
     * the remote_help3 text.
     */
    private void addSetupHelpItem(boolean isOk) {
        TextView indexTv = helpItems.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView contentTv = helpItems.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        helpItems.get(helpItemIndex).setVisibility(View.VISIBLE);
        indexTv.setText(String.valueOf(helpItemIndex + 1));
        contentTv.setText(isOk ? R.string.device_connect_wifi_ok_add_error_help2
                : R.string.device_connect_wifi_failure_remote_help3);
        ++helpItemIndex;
    }

    /**
     * Puts a click span and a colour span on the same [start, end) range of helpContent; the
     * exclusive flags stop text inserted at either edge from joining the link, and start and end
     * must lie within the string.
     */
    private SpannableString buildLinkText(ClickableSpan span, int start, int end, String helpContent) {
        SpannableString retrySS = new SpannableString(helpContent);
        retrySS.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retrySS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_highlight_on_dark_bg)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return retrySS;
    }
}
