/*
 * Caches the views of one edit-mode message row, each found by id once when the row view is
 * wrapped. Binding code then sets the checkbox, device icon and name, message text, time and
 * unread badge through the public fields without repeated lookups.
 */
package com.jaltatia.vms.ui.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;

public class MessageEditViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public ImageView deviceImage;
    public TextView deviceName;
    public TextView messageContent;
    public TextView messageTime;
    public TextView unreadCount;

    public MessageEditViewHolder(View itemView) {
        super(itemView);

        // The adapter sets this box from the view model's selection state on every bind rather
        // than reading its state back.
        checkBox = itemView.findViewById(R.id.edit_mode_selection_checkbox_id);

        deviceImage = itemView.findViewById(R.id.device_edit_mode_imageview_id);

        deviceName = itemView.findViewById(R.id.edit_mode_device_name_textview_id);

        messageContent = itemView.findViewById(R.id.edit_mode_message_content_textview_id);

        messageTime = itemView.findViewById(R.id.edit_mode_message_time_textview_id);

        unreadCount = itemView.findViewById(R.id.edit_mode_unread_message_count_textview_id);

        LinearLayout linearLayout = itemView.findViewById(R.id.msg_list_edit_mode_root_linearlayout_id);

        linearLayout = itemView.findViewById(R.id.edit_mode_right_linearlayout_id);

    }
}
