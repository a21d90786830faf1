/*
 * Shows the failure screen used when a device found on the local network turns out to be an NVR.
 * onCreate calls initData to pick the title, the image and a content text that depends on login
 * state. onCreateView then inflates the layout, and initView pushes those ids into the views and
 * wires both buttons to onClick. Cancel closes the host activity; confirm opens the main screen
 * when logged in.
 */
package com.jaltatia.vms.ui.add;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.main.MainActivity;

/**
 * 当尝试使用局域网方式添加的设备为NVR时显示的失败页面
 */
public class DeviceAddNVRLocalFailFragment extends DeviceAddBaseFragment
        implements View.OnClickListener {

    private VMSAppContext appContext;
    private int titleResId;
    private int contentResId;
    private int imageResId;

    public void initData() {
        appContext = VMSApplication.instance.getAppContext();
        titleResId = R.string.device_add_local_can_not_add_nvr_title;
        // Login state picks the content text here, and initView and onClick query it again, so
        // each of the three is decided from the state at the moment it runs.
        contentResId = appContext.appIsLogin() ? R.string.device_add_local_can_not_add_nvr_content_online : R.string.device_add_local_can_not_add_nvr_content_offline;
        imageResId = R.drawable.device_add_nvr_by_qrcode;
    }

    public void initView(View view) {
        TextView title = view.findViewById(R.id.add_fail_title_tv);
        TextView content = view.findViewById(R.id.add_fail_content_tv);
        TextView confirm = view.findViewById(R.id.add_fail_confirm_btn);
        TextView cancel = view.findViewById(R.id.add_fail_cancel_btn);
        ImageView image = view.findViewById(R.id.add_fail_iv);
        image.setImageResource(imageResId);
        title.setText(titleResId);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        content.setText(contentResId);
        confirm.setText(appContext.appIsLogin() ? R.string.device_add_local_can_not_add_nvr_confirm_online : R.string.device_add_local_can_not_add_nvr_confirm_offline);
        cancel.setText(R.string.device_add_local_can_not_add_nvr_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before onCreateView, because initView uses appContext and the
        // resource ids set here.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the root to the fragment manager, so initView works on
        // the inflated tree before it is attached.
        View root = inflater.inflate(R.layout.fragment_device_add_nvr_fail, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_fail_cancel_btn:
                getActivity().finish();
                break;
            case R.id.add_fail_confirm_btn:
                // When not logged in, the confirm button does nothing here; its label then comes
                // from the offline string set in initView.
                if (appContext.appIsLogin()) {
                    MainActivity.startMain(getActivity());
                }
                break;
        }
    }
}
