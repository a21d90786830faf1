/*
 * Caches the card row's child views, found once by ID in the constructor, so DeviceCardAdapter can
 * fill them on every bind without repeating lookups. The fields are public so the adapter can use
 * them directly.
 */
package com.jaltatia.vms.ui.devicelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;

public class DeviceCardViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView subNameText;
    public ImageView moreImage;
    public ImageView coverImage;
    public ImageView coverPlayImage;
    /**
     * Overlay that the adapter shows only for offline devices.
     */
    public ConstraintLayout maskLayout;
    /**
     * Tapping it reports the bound device through onFindHelpClick.
     */
    public TextView findHelpButton;

    public DeviceCardViewHolder(@NonNull View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.device_name_tv);
        subNameText = itemView.findViewById(R.id.device_sub_name_tv);
        moreImage = itemView.findViewById(R.id.device_more_iv);
        coverImage = itemView.findViewById(R.id.device_cover_iv);
        coverPlayImage = itemView.findViewById(R.id.device_cover_play_iv);
        maskLayout = itemView.findViewById(R.id.device_mask_layout);
        TextView offlineTimeText = itemView.findViewById(R.id.device_offline_time_tv);
        findHelpButton = itemView.findViewById(R.id.device_offline_find_help_btn);
    }


}
