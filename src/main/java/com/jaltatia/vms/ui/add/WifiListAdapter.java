/*
 * Binds scanned Wi‑Fi networks to selectable rows that show the SSID, a signal-level icon and a
 * lock icon. The adapter reads each network from the caller's list by position. A row whose SSID
 * equals the device_add_others string is treated as a special entry and shows neither icon. Signal
 * icons are found at runtime by building a resource name from a prefix string and the level. A tap
 * anywhere on a row reports its position to the listener.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.R;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiListViewHolder> {

    private Context context;
    private ArrayList<TPWifiScanResult> wifiList;
    private OnWifiItemClickListener listener;

    public WifiListAdapter(Context context, ArrayList<TPWifiScanResult> wifiList, OnWifiItemClickListener listener) {

        this.context = context;
        this.wifiList = wifiList;
        this.listener = listener;
    }

    /**
     * Looks up the signal-strength icon resource by its name prefix and level.
     */
    private int getSignalIconRes(int signal) {
        // The resource name is the prefix followed by the level, so level 3 resolves prefix + "3"
        // in the resource type named by the second string, within this app's package;
        // getIdentifier returns 0 when no such resource exists.
        String iconPreName = context.getString(R.string.onboarding_device_add_select_icon_pre_string);
        return context.getResources().getIdentifier(iconPreName + signal, context.getString(R.string.onboarding_device_add_select_icon_place), context.getPackageName());
    }

    @Override
    public void onBindViewHolder(WifiListViewHolder holder, final int position) {
        TPWifiScanResult result = wifiList.get(position);
        holder.ssidText.setText(result.getSsid());
        // The comparison uses the text already set on the view, so it matches the entry whose SSID
        // equals the localized device_add_others string.
        if (!holder.ssidText.getText().toString().equals(context.getString(R.string.device_add_others))) {
            holder.signalIcon.setVisibility(View.VISIBLE);
            int signal = result.getRssi();
            // Only levels 0 to 4 have icons, so any value outside that range, such as -60 or 7, is
            // shown as level 0.
            if (signal < 0 || signal > 4) {
                signal = 0;
            }
            holder.signalIcon.setImageResource(getSignalIconRes(signal));
            // Any non-zero auth value shows the lock icon; only 0 hides it.
            if (result.getAuth() != 0) {
                holder.encryptedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.encryptedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.signalIcon.setVisibility(View.GONE);
            holder.encryptedIcon.setVisibility(View.GONE);
        }
        // The whole row layout is the tap target, and it reports the position this row was bound
        // with.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public WifiListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_add_wifi_list_item, parent, false);
        return new WifiListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count reads the caller's list directly, so the caller must notify the adapter after
        // changing that list.
        return this.wifiList.size();
    }

    public interface OnWifiItemClickListener {
        void onItemClick(int position);
    }

    static class WifiListViewHolder extends RecyclerView.ViewHolder {

        ImageView encryptedIcon;
        TextView ssidText;
        ImageView signalIcon;
        RelativeLayout selectLayout;

        WifiListViewHolder(View view) {
            super(view);

            encryptedIcon = view.findViewById(R.id.device_add_onboarding_wifi_item_encrypted_iv);
            ssidText = view.findViewById(R.id.device_add_onboarding_wifi_item_tv);
            signalIcon = view.findViewById(R.id.device_add_onboarding_wifi_item_iv);
            selectLayout = view.findViewById(R.id.device_add_onboarding_wifi_select_layout);
        }
    }
}
