/*
 * Hosts DeviceAddByQRCodeFragment. It reads the add type and add target from the launching intent,
 * stores the target in DeviceAddManager and puts a new scan fragment into its frame layout.
 * Launching through start reuses an instance already on top, which picks up the new extras in
 * onNewIntent.
 */
package com.jaltatia.vms.ui.add.querystatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.DeviceAddBaseActivity;
import com.jaltatia.vms.ui.add.DeviceAddManager;

public class DeviceAddByQrcodeActivity extends DeviceAddBaseActivity {
    private void readIntentExtras() {
        // The add type defaults to 1 when absent; a missing entry_type leaves the manager's state
        // as it was.
        listType = getIntent().getIntExtra("extra_list_type", 1);
        AddTargetPlatform addTargetPlatform = (AddTargetPlatform)getIntent().getSerializableExtra("entry_type");
        if(addTargetPlatform != null) {
            DeviceAddManager.Companion.getInstance().setState(addTargetPlatform);
        }
    }

    private void addScanFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace with a fixed tag keeps one scan fragment in the frame, including when
        // onNewIntent adds a new one.
        transaction.replace(R.id.device_add_qrcode_frameLayout, DeviceAddByQRCodeFragment.newInstance(), DeviceAddByQRCodeFragment.TAG);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // The layout must be set before the transaction, because the transaction targets the
        // layout's frame container.
        setContentView(R.layout.activity_device_add_by_qrcode);
        addScanFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new extras and builds its scan fragment again for them.
        setIntent(intent);
        readIntentExtras();
        addScanFragment();
    }

    public static void start(Activity activity, int listType, AddTargetPlatform target) {
        Intent intent = new Intent(activity, DeviceAddByQrcodeActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes any activities above an existing instance and delivers
        // the intent to its onNewIntent instead of creating a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_list_type", listType);
        intent.putExtra("entry_type", target);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
