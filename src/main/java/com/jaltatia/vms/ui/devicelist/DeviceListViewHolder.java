/*
 * Holds the list-mode row's child views, looked up once by ID, for DeviceListAdapter2 to fill on
 * each bind. It has no help button, which matches that adapter's two click targets.
 */
package com.jaltatia.vms.ui.devicelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;

public class DeviceListViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView subNameText;
    public ImageView moreImage;
    public ImageView coverImage;
    public ImageView coverPlayImage;
    /**
     * Mask that the adapter makes visible only for offline devices.
     */
    public RelativeLayout coverMaskLayout;

    public DeviceListViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.device_name_tv);
        subNameText = itemView.findViewById(R.id.device_sub_name_tv);
        moreImage = itemView.findViewById(R.id.device_more_iv);
        coverImage = itemView.findViewById(R.id.device_cover_iv);
        coverPlayImage = itemView.findViewById(R.id.device_cover_play_iv);
        coverMaskLayout = itemView.findViewById(R.id.device_cover_mask_layout);
    }


}
