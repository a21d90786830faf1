/*
 * Holds the image, name and order-label views of one sub center row and declares the row click
 * callback. The subscription adapter fills the public fields when it binds a row and reports
 * clicks through ItemClickListener.
 */
package com.jaltatia.vms.ui.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;

public class SubscribeViewHolder extends RecyclerView.ViewHolder {

    public ImageView deviceImage;
    public TextView deviceName;
    public TextView orderText;

    /**
     * The ids match the item_message_sub_center layout that the adapter inflates, so this holder
     * only works with that layout.
     */
    public SubscribeViewHolder(View itemView) {
        super(itemView);
        deviceImage = itemView.findViewById(R.id.msg_sub_center_device_imageview_id);
        deviceName = itemView.findViewById(R.id.msg_sub_center_device_name_tv);
        orderText = itemView.findViewById(R.id.msg_sub_center_order_tv);
        LinearLayout rootViewLinearLayout = itemView.findViewById(R.id.msg_sub_center_linearlayout_id);
        LinearLayout contentViewLinearLayout = itemView.findViewById(R.id.msg_sub_center_inner_linearlayout_id);
    }

    public interface ItemClickListener {
        /**
         * The device type is null when no device in the adapter's device list has the
         * subscription's device id.
         */
        void onItemClicked(View itemView, int position, DeviceSubscibeMessageBean messageInfo, String sourceTag, String deviceType);
    }
}
