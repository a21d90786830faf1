/*
 * Binds a list of discovered devices to rows that show an icon, a label, a second line of text and
 * an add button. Each row reads its device by position from the caller's list. The label and icon
 * come from two tables keyed by the device's type code. When the adapter is hosted by
 * DisplayDevDiscoverActivity, rows show the alias and MAC address instead of the type name and IP.
 * Presses on the add button are passed to the listener as the row position.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;

import java.util.ArrayList;

public class DeviceAddListAdapter extends RecyclerView.Adapter<DeviceAddListAdapter.DeviceAddListViewHolder> {

    private Context context;
    private ArrayList<DeviceBeanFromOnvif> devices;
    private OnDeviceItemClickListener listener;
    /**
     * Maps a device type code to a string resource id; typeIcons uses the same keys for drawable
     * ids, and get returns 0 for a code with no entry, such as 2 or 5.
     */
    private SparseIntArray typeNames;
    private SparseIntArray typeIcons;

    public DeviceAddListAdapter(Context context, ArrayList<DeviceBeanFromOnvif> devices, OnDeviceItemClickListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
        this.typeNames = new SparseIntArray();
        // SparseIntArray.append falls back to put when a key is not larger than the last one, so
        // adding 4 before 3 still leaves both lookups correct.
        this.typeNames.append(0, R.string.device_add_type_ipc);
        this.typeNames.append(1, R.string.device_add_type_nvr2);
        this.typeNames.append(4, R.string.device_add_type_doorbell);
        this.typeNames.append(3, R.string.device_add_type_camera_display);
        this.typeNames.append(7, R.string.device_add_type_network_speaker);
        this.typeNames.append(8, R.string.device_add_type_pager_microphone);

        this.typeIcons = new SparseIntArray();
        this.typeIcons.append(0, R.drawable.device_add_ipc_wire);
        this.typeIcons.append(1, R.drawable.device_add_nvr);
        this.typeIcons.append(4, R.drawable.door_ipc);
        this.typeIcons.append(3, R.drawable.device_add_camera_display);
        this.typeIcons.append(7, R.drawable.device_add_network_speaker_120);
        this.typeIcons.append(8, R.drawable.device_add_discover_pager_120);
    }

    @Override
    public void onBindViewHolder(DeviceAddListViewHolder holder, final int position) {
        DeviceBeanFromOnvif device = devices.get(position);
        holder.deviceIcon.setImageResource(this.typeIcons.get(device.getType()));
        // Only this discovery screen labels rows by alias and MAC; every other host labels them by
        // type name and IP address.
        if (context instanceof DisplayDevDiscoverActivity) {
            holder.typeText.setText(device.getAlias());
            // A device without a MAC hides the second line rather than showing the format string
            // with a null value.
            if (device.getMac() == null) {
                holder.ipText.setVisibility(View.GONE);
            } else {
                holder.ipText.setVisibility(View.VISIBLE);
                holder.ipText.setText(context.getString(R.string.camera_display_add_channel_mac, device.getMac()));
            }
        } else {
            holder.typeText.setText(typeNames.get(device.getType()));
            holder.ipText.setText(device.getIp());
        }

        // Devices already added get a disabled button with its own background, so the listener
        // cannot be called for them.
        if (device.isAdded()) {
            holder.addButton.setText(context.getString(R.string.device_add_already));
            holder.addButton.setBackground(context.getResources().getDrawable(R.drawable.shape_device_already_add_item_button));
            holder.addButton.setEnabled(false);
        } else {
            holder.addButton.setText(context.getString(R.string.device_add));
            holder.addButton.setBackground(context.getResources().getDrawable(R.drawable.selector_device_add_item_button));
            holder.addButton.setEnabled(true);
        }
        // The click listener captures the position this row was bound with and hands it to the
        // host's listener.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public DeviceAddListViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_add_list_item, parent, false);
        return new DeviceAddListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count reads the caller's list directly, so the caller must notify the adapter after
        // changing that list.
        return this.devices.size();
    }

    public interface OnDeviceItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the row's four views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class DeviceAddListViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceIcon;
        TextView typeText;
        TextView ipText;
        Button addButton;

        DeviceAddListViewHolder(View view) {
            super(view);
            deviceIcon = view.findViewById(R.id.device_add_list_left_iv);
            typeText = view.findViewById(R.id.device_add_list_type_tv);
            ipText = view.findViewById(R.id.device_add_list_ip_tv);
            addButton = view.findViewById(R.id.device_add_list_btn);
        }
    }
}
