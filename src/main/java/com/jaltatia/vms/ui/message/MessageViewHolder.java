/*
 * Caches the views of one message list row and declares the callbacks that a message list uses for
 * long clicks, clicks and touches on its rows. The constructor finds the device image, device
 * name, message content, time and unread count views once, so binding code can set them directly
 * through the public fields.
 */
package com.jaltatia.vms.ui.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.BaseDeviceMessageInfoBean;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public ImageView deviceImage;
    public TextView deviceName;
    public TextView messageContent;
    public TextView messageTime;
    public TextView unreadCountText;

    public MessageViewHolder(View itemView) {
        super(itemView);

        // Each lookup uses the ids of the message list row layout, so that layout must be inflated
        // for this holder.
        deviceImage = itemView.findViewById(R.id.device_imageview_id);
        deviceName = itemView.findViewById(R.id.device_name_textview_id);
        messageContent = itemView.findViewById(R.id.message_content_textview_id);
        messageTime = itemView.findViewById(R.id.message_time_textview_id);
        unreadCountText = itemView.findViewById(R.id.unread_message_count_textview_id);

        LinearLayout rootViewLinearLayout = itemView.findViewById(R.id.msg_list_view_mode_root_linearlayout_id);
        LinearLayout contentViewLinearLayout = itemView.findViewById(R.id.right_linearlayout_id);
    }

    /**
     * Click callbacks receive the row view, its position and the message bean, while the touch
     * callback receives only two coordinates.
     */
    public interface MessageItemListener {
        void onItemLongClicked(View itemView, int position, BaseDeviceMessageInfoBean data);

        void onMessageItemClicked(View itemView, int position, BaseDeviceMessageInfoBean data);

        void onMessageItemTouched(float x0, float y0);
    }
}
