/*
 * Failure screen for adding a device over a wired network. It is hosted by
 * AddDeviceBySmartConfigActivity and reuses that activity's add type and title bar. Depending on
 * the add type, it shows either the remote or the local help layout. It routes the title bar's
 * back icon to the activity's back handling and offers a support dialog whose button passes the
 * hotline string to makeCall.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;

public class DeviceAddWiredNetFailureFragment extends DeviceAddBaseFragment implements View.OnClickListener{

    private LinearLayout remoteLayout;
    private LinearLayout localLayout;
    private TextView helpText;
    private TitleBar titleBar;
    private int connectType;

    /**
     * Set in initData during onCreate. initView runs later, in onCreateView, and relies on it
     * being non-null.
     */
    private AddDeviceBySmartConfigActivity activity;

    public static DeviceAddWiredNetFailureFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredNetFailureFragment fragment = new DeviceAddWiredNetFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showSupportDialog(){

        final CustomLayoutDialog layoutDialog = CustomLayoutDialog.newInstance();
        // Tapping the support text closes the dialog before makeCall receives the tel_hotline
        // string.
        layoutDialog.setLayoutRes(R.layout.dialog_device_add_connect_support).bindLayout(new LayoutBinder() {
            @Override
            public void bindLayout(ViewHolder viewHolder, BaseCustomLayoutDialog baseRoundCornerDialog) {
                viewHolder.setOnClickListener(R.id.device_add_connect_support_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutDialog.dismiss();
                        makeCall(getString(R.string.tel_hotline));
                    }
                });
            }
        }).setDimAmount(0.3f).setOutCancel(true).show(
                ((AddDeviceBySmartConfigActivity) getActivity()).getSupportFragmentManager()
        );
    }

    @Override
    public void initData() {
        activity = (AddDeviceBySmartConfigActivity)getActivity();
        // Read once at creation, so a later change of add type in the activity does not update
        // this screen.
        connectType = activity.getAddType();
    }

    @Override
    public void initView(View rootView) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        // Pointing the shared title bar's back icon at this fragment makes this fragment's onClick
        // handle the back tap while the screen shows.
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);

        remoteLayout = rootView.findViewById(R.id.device_add_wired_failure_remote_layout);
        localLayout = rootView.findViewById(R.id.device_add_wired_failure_local_layout);
        // Add type 0 reveals the remote layout; any other value reveals the local one. Only one of
        // the two is made visible here.
        if (connectType == 0) {
            remoteLayout.setVisibility(View.VISIBLE);
        } else {
            localLayout.setVisibility(View.VISIBLE);
        }

        helpText = rootView.findViewById(R.id.device_add_wired_net_failure_help_tv);
        helpText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_bar_left_back_iv:
                // Hands back handling to the host activity rather than finishing it here.
                getActivity().onBackPressed();
                break;
            case R.id.device_add_wired_net_failure_help_tv:
                showSupportDialog();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_wired_net_failure, container, false);
        initView(rootView);
        return rootView;
    }

}
