/*
 * Shows a fixed help page for adding a device that stays offline: four tips, each with a title,
 * body, image and a detail block of up to three rows. start() passes a device id, initData looks
 * the device up to set isNvr, and initViews fills every view. initViews must run after initData
 * because tip 4 reads isNvr. Tips 1 and 2 always show NVR text and tip 3 IPC text; only the first
 * two rows of tip 4 change with the device type. The title-bar back arrow is routed to onClick,
 * which goes back.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.common.BaseActivity;

import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddOfflineHelpActivity extends BaseActivity {
    /**
     * False when the lookup returns null or the device is not an NVR.
     */
    private boolean isNvr;

    private void initData() {
        // Reads the id passed by start(). The key must match the one used there. The device the
        // app holds for it says whether the NVR tips apply.
        DeviceBean deviceBean = getDeviceListContext().devGetDeviceBeanById(getIntent().getStringExtra("extra_device_id"));
        isNvr = deviceBean != null && deviceBean.isNVR();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initViews looks up its views.
        setContentLayout(R.layout.activity_device_add_offline_help);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    private void initViews() {
        // Passes this activity as the click handler; onClick below reacts to the back view's id.
        getTitleBar().updateLeftImage(R.drawable.selector_titlebar_back_light, this);
        getTitleBar().updateDividerVisibility(View.INVISIBLE);
        getTitleBar().setTitleText(getString(R.string.device_add_offline_help_title));

        ScrollView normalHelpLayout = findViewById(R.id.normal_help_layout);

        TextView tipTitle1Tv = findViewById(R.id.tip_title_1_tv);
        TextView tipTitle2Tv = findViewById(R.id.tip_title_2_tv);
        TextView tipTitle3Tv = findViewById(R.id.tip_title_3_tv);
        TextView tipTitle4Tv = findViewById(R.id.tip_title_4_tv);

        TextView tipContent1Tv = findViewById(R.id.tip_content_1_tv);
        TextView tipContent2Tv = findViewById(R.id.tip_content_2_tv);
        TextView tipContent3Tv = findViewById(R.id.tip_content_3_tv);
        TextView tipContent4Tv = findViewById(R.id.tip_content_4_tv);

        ImageView tip1Iv = findViewById(R.id.tip_1_iv);
        ImageView tip2Iv = findViewById(R.id.tip_2_iv);
        ImageView tip3Iv = findViewById(R.id.tip_3_iv);
        ImageView tip4Iv = findViewById(R.id.tip_4_iv);

        // The four detail blocks reuse the row ids tip_1_tv to tip_3_tv, so each row is looked up
        // inside its own block; findViewById on the activity would return only the first match.
        View tip1Detail = findViewById(R.id.tip_1_detail);
        TextView tip1DetailTip1Tv = tip1Detail.findViewById(R.id.tip_1_tv);
        TextView tip1DetailTip2Tv = tip1Detail.findViewById(R.id.tip_2_tv);
        TextView tip1DetailTip3Tv = tip1Detail.findViewById(R.id.tip_3_tv);

        View tip2Detail = findViewById(R.id.tip_2_detail);
        TextView tip2DetailTip1Tv = tip2Detail.findViewById(R.id.tip_1_tv);
        TextView tip2DetailTip2Tv = tip2Detail.findViewById(R.id.tip_2_tv);
        TextView tip2DetailTip3Tv = tip2Detail.findViewById(R.id.tip_3_tv);

        View tip3Detail = findViewById(R.id.tip_3_detail);
        TextView tip3DetailTip1Tv = tip3Detail.findViewById(R.id.tip_1_tv);
        TextView tip3DetailTip2Tv = tip3Detail.findViewById(R.id.tip_2_tv);
        TextView tip3DetailTip3Tv = tip3Detail.findViewById(R.id.tip_3_tv);

        View tip4Detail = findViewById(R.id.tip_4_detail);
        TextView tip4DetailTip1Tv = tip4Detail.findViewById(R.id.tip_1_tv);
        TextView tip4DetailTip2Tv = tip4Detail.findViewById(R.id.tip_2_tv);
        TextView tip4DetailTip3Tv = tip4Detail.findViewById(R.id.tip_3_tv);

        // Titles 1 and 2 come from NVR strings and titles 3 and 4 from IPC strings, whatever isNvr
        // is.
        tipTitle1Tv.setText(R.string.device_add_offline_help_nvr_title_1);
        tipTitle2Tv.setText(R.string.device_add_offline_help_nvr_title_2);
        tipTitle3Tv.setText(R.string.device_add_offline_help_ipc_title_1);
        tipTitle4Tv.setText(R.string.device_add_offline_help_ipc_title_2);

        tipContent1Tv.setText(getString(R.string.device_add_offline_help_nvr_content_1));
        tipContent2Tv.setText(R.string.device_add_offline_help_nvr_content_2);
        // Body 3 and the detail rows are built by DisplayUtils.getHighlightedText from a main
        // string and a second string; bodies 1, 2 and 4 are set as plain text.
        tipContent3Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_ipc_content_1, R.string.device_add_offline_help_ipc_bold, this));
        tipContent4Tv.setText(R.string.device_add_offline_help_ipc_content_2);
        
        tip1Iv.setImageResource(R.drawable.check_nvrrouterconnect);
        tip2Iv.setImageResource(R.drawable.check_nvrinternersetting);
        tip3Iv.setImageResource(R.drawable.check_ipclight);
        tip4Iv.setImageResource(R.drawable.check_wifi);

        // Every row's visibility is set here rather than left to the layout: tips 1 and 2 show two
        // rows, tip 3 shows one, and tip 4 shows all three.
        tip1DetailTip1Tv.setVisibility(View.VISIBLE);
        tip1DetailTip1Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_nvr_1_1, R.string.device_add_offline_help_tip_start_1, this));
        tip1DetailTip2Tv.setVisibility(View.VISIBLE);
        tip1DetailTip2Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_nvr_1_2, R.string.device_add_offline_help_tip_start_2, this));
        tip1DetailTip3Tv.setVisibility(View.GONE);

        tip2DetailTip1Tv.setVisibility(View.VISIBLE);
        tip2DetailTip1Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_nvr_2_1, R.string.device_add_offline_help_tip_start_1, this));
        tip2DetailTip2Tv.setVisibility(View.VISIBLE);
        tip2DetailTip2Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_nvr_2_2, R.string.device_add_offline_help_tip_start_2, this));
        tip2DetailTip3Tv.setVisibility(View.GONE);

        tip3DetailTip1Tv.setVisibility(View.VISIBLE);
        tip3DetailTip1Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_ipc_1, R.string.device_add_offline_help_tip_start_1, this));
        tip3DetailTip2Tv.setVisibility(View.GONE);
        tip3DetailTip3Tv.setVisibility(View.GONE);
        
        tip4DetailTip1Tv.setVisibility(View.VISIBLE);
        // Example: an NVR gets the same nvr_2_1 and nvr_2_2 text as the rows of tip 2. Any other
        // device, or an id that is not found, gets the ipc_2_x text. Row 3 is always IPC.
        tip4DetailTip1Tv.setText(DisplayUtils.getHighlightedText(isNvr ? R.string.device_add_offline_help_nvr_2_1
                : R.string.device_add_offline_help_ipc_2_1, R.string.device_add_offline_help_tip_start_1, this));
        tip4DetailTip2Tv.setVisibility(View.VISIBLE);
        tip4DetailTip2Tv.setText(DisplayUtils.getHighlightedText(isNvr ? R.string.device_add_offline_help_nvr_2_2
                : R.string.device_add_offline_help_ipc_2_2, R.string.device_add_offline_help_tip_start_2, this));
        tip4DetailTip3Tv.setVisibility(View.VISIBLE);
        tip4DetailTip3Tv.setText(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_ipc_2_3, R.string.device_add_offline_help_tip_start_3, this));
    }

    /**
     * Only the id is passed; the device type is resolved again when the page opens.
     */
    public static void start(Activity activity, String devID) {
        Intent intent = new Intent(activity, DeviceAddOfflineHelpActivity.class);
        intent.putExtra("extra_device_id", devID);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Super is called first; here only the title-bar back id triggers going back.
        super.onClick(v);
        if (v.getId() == R.id.title_bar_left_back_iv) {
            onBackPressed();
        }

    }
}
