/*
 * Help page shown when automatic device discovery fails, hosted by DeviceAddEntranceActivity,
 * whose title bar it borrows. It fills numbered tip rows from one of two string lists chosen by
 * device type, adds a link that switches to soft-AP onboarding, and sends both back and retry to
 * the host's back handling. Device type 5 shows two allocation-failure tips and hides the third
 * row. Any other type shows three wired-connection tips, and type 6 also sets the host's page and
 * can replace the first tip for NBS sub-system logins.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddAutoDiscoverErrorFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddAutoDiscoverErrorFragment.class.getSimpleName();

    private TitleBar titleBar;

    /**
     * Row layouts, filled in order; the string arrays are indexed together with these, so the wire
     * list must have as many entries as there are rows, while the allocation list sets its own
     * count.
     */
    private static final int[] tipViewIds = new int[]{
            R.id.device_add_auto_discover_error_tip1, R.id.device_add_auto_discover_error_tip2, R.id.device_add_auto_discover_error_tip3};
    private static final int[] wireTipStringIds = new int[]{R.string.device_add_auto_scan_err_wire_tip_1, R.string.device_add_auto_scan_err_wire_tip_2, R.string.device_add_auto_scan_err_wire_tip_3};
    private static final int[] allotFailTipStringIds = new int[]{R.string.device_add_private_cloud_allot_device_fail_help_tips1, R.string.device_add_private_cloud_allot_device_fail_help_tips2};

    private int deviceType;

    public static DeviceAddAutoDiscoverErrorFragment newInstance(int listType, int deviceType) {
        Bundle args = new Bundle();
        args.putInt("extra_list_type", listType);
        // Both values go into the arguments so they survive re-creation, and initData reads them
        // back.
        args.putInt("device_type", deviceType);
        DeviceAddAutoDiscoverErrorFragment fragment = new DeviceAddAutoDiscoverErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_add_auto_discover_error, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page sets the host's page again.
        if (deviceType == 6) {
            ((DeviceAddEntranceActivity) getActivity()).setCurrentPage(6);
        }
    }

    public void initData() {
        appContext = VMSApplication.instance.getAppContext();
        // Relies on arguments set by newInstance; a fragment created without them fails here.
        listType = getArguments().getInt("extra_list_type");
        deviceType = getArguments().getInt("device_type");
    }

    public void initView(View root) {
        // Requires the host to be DeviceAddEntranceActivity; these casts fail for any other
        // activity.
        titleBar = ((DeviceAddEntranceActivity) getActivity()).getTitleBar();
        ((DeviceAddEntranceActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftBackIcon(R.drawable.selector_titlebar_back_light, this);

        int[] textString;
        int viewsCount;
        // Example: type 5 gives viewsCount 2, which fills rows one and two with the allocation
        // tips numbered 1 and 2 and hides row three; other types fill all three rows.
        if (deviceType == 5) {
            textString = allotFailTipStringIds;
            viewsCount = allotFailTipStringIds.length;
            root.findViewById(R.id.device_add_auto_discover_error_tip3).setVisibility(View.GONE);
        } else {
            textString = wireTipStringIds;
            viewsCount = tipViewIds.length;
            // Set to visible explicitly, because the same row is hidden for type 5.
            root.findViewById(R.id.device_add_auto_discover_error_tip3).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < viewsCount; ++i) {
            setTipText(R.id.device_add_offline_help_tv, tipViewIds[i], textString[i], root);
            // Labels come from the loop index, so they run from 1 to viewsCount.
            setTipMessage(R.id.number_index_tv, tipViewIds[i], String.valueOf(i + 1), root);
        }

        // Overrides the text the loop just set on the first row, so this must stay after the loop.
        if (deviceType == 6 && appContext.isNBSSubSystemLogin()) {
            ((TextView) (root.findViewById(R.id.device_add_auto_discover_error_tip1).findViewById(R.id.device_add_offline_help_tv))).
                    setText(R.string.device_add_auto_scan_device_err_wire_tip_1);
        }

        ClickableSpan connectSoftApSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Before switching to soft-AP onboarding, resets the device type to 0 and seeds
                // the add-device bean with a fixed string and this page's list type.
                BaseAddDeviceProducer.getInstance().setDeviceType(0);
                BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd("TP100000000000000001000", false, listType);
                OnBoardingActivity.startForListType(getActivity(), listType);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        TextView connectSoftApTv = root.findViewById(R.id.auto_discover_err_to_softap_tv);
        connectSoftApTv.setText(DisplayUtils.buildClickableText(connectSoftApSpan, R.string.device_add_auto_scan_err_wireless_tip_3, R.string.device_add_auto_scan_err_to_softap, getActivity(), R.color.theme_highlight_on_bright_bg, null));
        // Required so that taps on the span reach its onClick.
        connectSoftApTv.setMovementMethod(LinkMovementMethod.getInstance());

        root.findViewById(R.id.device_add_auto_discover_error_retry_btn).setOnClickListener(this);
    }

    private void setTipMessage(int tipTextId, int tipLayoutId, String tipString, View root) {
        // Finds the text view inside the given row, since every row reuses the same inner ids.
        TextView tipTv = root.findViewById(tipLayoutId).findViewById(tipTextId);
        tipTv.setText(tipString);
    }

    private void setTipText(int tipTextId, int tipLayoutId, int tipStringId, View root) {
        TextView tipTv = root.findViewById(tipLayoutId).findViewById(tipTextId);
        tipTv.setText(tipStringId);
    }

    @Override
    protected boolean isImmersionEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
            // Retry has no logic of its own; like the back icon, it returns to the previous page
            // through the host's back handling.
            case R.id.device_add_auto_discover_error_retry_btn:
                getActivity().onBackPressed();
                break;
        }
    }
}
