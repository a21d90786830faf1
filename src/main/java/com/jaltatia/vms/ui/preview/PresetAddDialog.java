/*
 * A preset-naming dialog built on CommonWithPicEditTextDialog that shows a snapshot picture above
 * a name field prefilled with a default name. newInstance packs the device, channel, index,
 * default name and fish-eye flag together with base-dialog settings into the arguments, and
 * onCreate reads them back. The caller supplies the snapshot through setSnapshotUri and reads the
 * typed name with getInputName. On destroy, the snapshot URI is passed to devDeleteSnapshotIfNeed
 * unless keepSnapshot is true. onCreateContentView resets that flag to false, so
 * setKeepSnapshot(true) holds only if it is called afterwards.
 */
package com.jaltatia.vms.ui.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import com.jaltatia.foundation.Logger;

public class PresetAddDialog extends CommonWithPicEditTextDialog {
    public static final String TAG7 = PresetAddDialog.class.getSimpleName();

    private String deviceId;
    private int channelId;
    private String snapshotUri;
    private String defaultName;
    private boolean supportFishEye;
    /**
     * Decides whether onDestroy skips the snapshot cleanup.
     */
    private boolean keepSnapshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getArguments().getString("device_id");
        channelId = getArguments().getInt("channel_id");
        getArguments().getInt("index");
        defaultName = getArguments().getString("default_name");
        supportFishEye = getArguments().getBoolean("is_support_fish_eye");
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the cleanup happens while the dialog still holds its URI.
        if (!keepSnapshot) {
            VMSApplication.instance.getAppContext().getDevContext().devDeleteSnapshotIfNeed(snapshotUri);
        }
        super.onDestroy();
    }

    private void updateSnapshot() {
        Logger.debug(TAG7, "update snapshot uri: " + snapshotUri);
        // Reloads the picture each time a new URI is set, with default image options.
        ImageLoaderProxy.getInstance().load(this, snapshotUri, picIv, new ImageOptions());
    }

    @Override
    protected void updatePicVisibility(int visible) {
        // The picture stays visible whatever value is passed in.
        picIv.setVisibility(View.VISIBLE);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getInputName() {
        // Reads the current text of the inner clear-text field, not the default name.
        return editText.getClearEditText().getText().toString();
    }

    public String getSnapshotUri() {
        return snapshotUri;
    }

    public void setSnapshotUri(String uri) {
        snapshotUri = uri;
        updateSnapshot();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup group) {
        View view = super.onCreateContentView(inflater, group);

        editText.setText(defaultName);
        keepSnapshot = false;
        if (supportFishEye) {
            // Posted so it runs after layout, when the measured height is known; both sizes use
            // that height, so the fish-eye picture is square.
            picIv.post(new Runnable() {
                @Override
                public void run() {
                    setPicSize(picIv.getMeasuredHeight(), picIv.getMeasuredHeight());
                }
            });
        }
        return view;
    }

    public void setKeepSnapshot(boolean keepSnapshot) {
        this.keepSnapshot = keepSnapshot;

    }

    public static PresetAddDialog newInstance(String title,
                                              String deviceId,
                                              int indexId,
                                              int channelId,
                                              String defaultName,
                                              boolean supportFishEye) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putInt("channel_id", channelId);
        bundle.putInt("index", indexId);
        bundle.putString("default_name", defaultName);
        bundle.putBoolean("is_support_fish_eye", supportFishEye);
        // The remaining keys carry the base dialog's title, cancel behaviour and dialog type.
        bundle.putString("bundle_key_title", title);
        bundle.putBoolean("bundle_key_cancelable", true);
        bundle.putBoolean("bundle_key_cancelable_on_touch_outside", false);
        bundle.putInt("bundle_key_dailog_type", 3);
        PresetAddDialog dialog = new PresetAddDialog();
        dialog.setArguments(bundle);
        return dialog;
    }
}
