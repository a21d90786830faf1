/*
 * Screen shown when the device being added already exists; it has only a title bar and back
 * handling. Back either reopens the QR scan page or just closes, depending on an intent flag.
 * navigateAfterLogin routes to a device list: the main list on public cloud, the speaker or pager
 * list for those platforms, and otherwise the main list only when both the project id and the
 * region id from the intent are found in the user's project-region tree.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.device.helper.ProjectSelection;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.TPProjectRegionTree;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.nbs.device.networkSpeaker.NBSDeviceListActivity;
import com.jaltatia.vms.ui.nbs.device.pager.PagerDeviceListActivity;

public class DeviceAddAlreadyActivity extends DeviceAddBaseActivity {
    private String projectId;
    private boolean fromScanPage=false;
    private String regionId;

    private void readIntentExtras() {
        // Missing extras leave both ids null and the flag false; startWithScanFlag never sets the
        // ids.
        projectId = getIntent().getStringExtra("extra_project_id");
        regionId = getIntent().getStringExtra("extra_region_id");
        fromScanPage = getIntent().getBooleanExtra("is_back_scan_page", false);
    }

    private void initViews() {
        setupTitleBar();
    }

    private void setupTitleBar() {
        TitleBar bar = findViewById(R.id.title_bar);
        // Passing this as the listener routes the back icon to onClick.
        bar.setLeftBackIcon(R.drawable.selector_titlebar_back_light, this);
        bar.setTitleText(getString(R.string.device_add_device_information));
        bar.setDividerVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_device_add_already);
        initViews();
    }


    @Override
    public void onBackPressed() {
        if (fromScanPage) {
            // From the scan page, back starts the QR scan screen again with the current target
            // platform instead of finishing this screen.
            DeviceAddByQrcodeActivity.start(this, 0, DeviceAddManager.Companion.getInstance().getState());
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    public void navigateAfterLogin() {
        if (appContext.isPublicCloudLogin()) {
            MainActivity.startDeviceList(this);
        } else {
            AddTargetPlatform targetPlatform = DeviceAddManager.Companion.getInstance().getState();
            if (targetPlatform == AddTargetPlatform.NetworkSpeaker) {
                Intent intent = new Intent(this, NBSDeviceListActivity.class);
                // The speaker and pager lists take their ids from the global project selection,
                // not from this screen's extras; the pager list gets no region id.
                intent.putExtra("extra_project_id", ProjectSelection.INSTANCE.getProjectId());
                intent.putExtra("extra_region_id", ProjectSelection.INSTANCE.getRegionId());
                startActivity(intent);
            } else if (targetPlatform == AddTargetPlatform.PagerMicrophone) {
                Intent intent = new Intent(this, PagerDeviceListActivity.class);
                intent.putExtra("extra_project_id", ProjectSelection.INSTANCE.getProjectId());
                startActivity(intent);
            } else {
                // Built from the device list context's root project-region list; the project is
                // looked up with 1 and the region with 2 as the second findNodeByID argument.
                TPTree<VMSProjectRegion> tree = new TPProjectRegionTree(getDeviceListContext().getRootProjectRegionList());
                //id搜索匹配到树则正常显示，否则提示
                if (tree.findNodeByID(projectId, 1) != null && tree.findNodeByID(regionId, 2) != null) {
                    MainActivity.startDeviceList(this);
                } else {
                    showTipsToast(getString(R.string.device_add_private_cloud_project_or_region_no_premission));
                }
            }
        }
    }

    /**
     * Opens this screen with the project and region ids that navigateAfterLogin checks, plus the
     * scan-page flag for back handling.
     */
    public static void startWithIds(Activity activity, String projectId, String regionId, boolean fromScanActivity) {
        Intent intent = new Intent(activity, DeviceAddAlreadyActivity.class);
        intent.putExtra("extra_project_id", projectId);
        intent.putExtra("extra_region_id", regionId);
        intent.putExtra("is_back_scan_page", fromScanActivity);
        activity.startActivity(intent);
    }

    /**
     * Opens this screen without ids; only the back flag is set.
     */
    public static void startWithScanFlag(Activity activity, boolean fromScanActivity) {
        Intent intent = new Intent(activity, DeviceAddAlreadyActivity.class);
        intent.putExtra("is_back_scan_page", fromScanActivity);
        activity.startActivity(intent);
    }
}
