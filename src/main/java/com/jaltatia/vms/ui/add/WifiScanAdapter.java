/*
 * RecyclerView adapter that lists scanned Wi-Fi networks, one row each, showing the SSID. Every
 * row shows the same icon and type label, both chosen by the devType of the shared add bean at
 * bind time. The row's connect button reports its position to the listener, and the adapter reads
 * the caller's list directly for both items and count.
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

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.R;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

import java.util.ArrayList;

public class WifiScanAdapter extends RecyclerView.Adapter<WifiScanAdapter.WifiScanViewHolder> {

    private ArrayList<TPWifiScanResult> scanResults;
    private SparseIntArray typeIconIds;
    private SparseIntArray typeStringIds;
    private OnItemClickListener listener;


    public WifiScanAdapter(Context context, ArrayList<TPWifiScanResult> scanResults, OnItemClickListener listener) {
        this.scanResults = scanResults;
        this.listener = listener;
        // Both arrays are keyed by the device type of the device being added
        this.typeStringIds = new SparseIntArray();
        // Only types 0, 1, 3 and 4 are mapped; for any other devType, SparseIntArray.get returns
        // 0, and that 0 is passed as the resource id.
        typeStringIds.append(0, R.string.device_add_type_ipc);
        typeStringIds.append(1, R.string.device_add_type_nvr2);
        typeStringIds.append(4, R.string.device_add_type_doorbell);
        typeStringIds.append(3, R.string.device_add_type_camera_display);
        this.typeIconIds = new SparseIntArray();
        typeIconIds.append(0, R.drawable.device_add_ipc_wire);
        typeIconIds.append(1, R.drawable.device_add_nvr);
        typeIconIds.append(4, R.drawable.door_ipc);
        typeIconIds.append(3, R.drawable.device_add_camera_display);
    }

    @Override
    public WifiScanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_device_add_list_item, viewGroup, false);
        return new WifiScanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WifiScanViewHolder holder, final int position) {
        // The type lookups run on every bind, so a change to the bean's devType shows up as rows
        // are rebound.
        TPWifiScanResult deviceApInfo = scanResults.get(position);
        holder.icon.setImageResource(typeIconIds.get(BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType));
        holder.typeText.setText(typeStringIds.get(BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType));
        holder.ipText.setText(deviceApInfo.getSsid());
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so the listener indexes the same
                // list that the adapter reads.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    /**
     * Caches the row's four child views so binding does not repeat the findViewById lookups.
     */
    static class WifiScanViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView typeText;
        TextView ipText;
        Button connectButton;

        WifiScanViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.device_add_list_left_iv);
            this.typeText = v.findViewById(R.id.device_add_list_type_tv);
            this.ipText = v.findViewById(R.id.device_add_list_ip_tv);
            this.connectButton = v.findViewById(R.id.device_add_list_btn);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
