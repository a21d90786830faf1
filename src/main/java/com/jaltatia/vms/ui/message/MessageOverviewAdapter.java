/*
 * Binds per-device message summaries held by a view model into edit-mode list rows. The row count
 * and each row's data are read from the view model by position. Each bind fills the device name
 * and icon, the latest message text and time, an unread badge and the selection checkbox. Tapping
 * a row flips that position's selection in the view model, and refresh rebinds all rows so the
 * checkboxes show the new selection.
 */
package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.BaseAlertMessage;
import com.jaltatia.vms.bean.BaseDeviceMessageInfoBean;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import com.jaltatia.vms.ui.message.alert.DeviceMessageListViewModel;

import com.jaltatia.foundation.Logger;

public class MessageOverviewAdapter extends BaseRecyclerAdapter<MessageEditViewHolder> {
    private Context context;
    private DeviceMessageListViewModel source;

    public MessageOverviewAdapter(Context context, DeviceMessageListViewModel source) {
        this.context = context;
        this.source = source;
    }

    @Override
    public int getDataCount() {
        return source.getMessageCount();
    }

    @Override
    public void onBindDataViewHolder(MessageEditViewHolder viewHolder, int xPos) {
        BaseDeviceMessageInfoBean latestBean = source.getMessage(xPos);
        // Returns before any view is set or any click listener is attached.
        if(latestBean == null) return;

        BaseAlertMessage messageBean = latestBean.getLastestMessage();
        if (messageBean != null) {

            viewHolder.deviceName.setText(messageBean.getDeviceName());
            AlarmMessageUtils.setDeviceIcon(messageBean, viewHolder.deviceImage);

            String detailMessage;
            // On public cloud the lookup key joins type and subtype, e.g. type A and subtype B
            // give "A@B". Otherwise a non-empty custom text wins over a string resource chosen
            // from the device type and message name type.
            if (AlarmMessageUtils.isPublicCloud()) {
                String eventType = messageBean.getStrType() + "@" + messageBean.getStrSubType();
                detailMessage = AlarmMessageUtils.getEventName(eventType);
            } else {
                if(TextUtils.isEmpty(messageBean.getCustomContent())) {
                    int alarmSubType = AlarmMessageUtils.getAlarmCode(messageBean.getDeviceType(), messageBean.getStrMsgNameType());
                    detailMessage = viewHolder.messageContent.getContext().getString(AlarmMessageUtils.getAlarmTypeStringRes(alarmSubType));
                } else {
                    detailMessage = messageBean.getCustomContent();
                }
            }
            viewHolder.messageContent.setText(detailMessage);

            viewHolder.messageTime.setText(messageBean.getStrMsgTime());

            long messageCount = latestBean.getUnreadMsgCount();
            // Badge rules: zero or less hides it but keeps its space; 1 to 9 shows the number on a
            // circle; 10 to 99, e.g. 42, uses a medium rectangle; above 99, e.g. 150, shows the
            // fixed max string on a large rectangle.
            if (messageCount <= 0) {
                viewHolder.unreadCount.setVisibility(View.INVISIBLE);
            } else if (messageCount <= 99){
                viewHolder.unreadCount.setText(String.valueOf(messageCount));
                if(messageCount < 10) {
                    viewHolder.unreadCount.setBackgroundResource(R.drawable.message_unread_count_red_circle_background);
                } else {
                    viewHolder.unreadCount.setBackgroundResource(R.drawable.message_unread_count_red_rect_medium);
                }
                viewHolder.unreadCount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadCount.setText(context.getResources().getString(R.string.message_unread_count_max));
                viewHolder.unreadCount.setBackgroundResource(R.drawable.message_unread_count_red_rect_large);
                viewHolder.unreadCount.setVisibility(View.VISIBLE);
            }

            viewHolder.checkBox.setChecked(source.isSelected(xPos));

        } else {
            // The row's views are left as they were, but the click listener below is still set.
            Logger.error("TAG_ModeEditAdapter", "messageArrayList.size() <= 0 !!!");
        }

        // The position is captured at bind time and the listener is replaced on every bind. The
        // checkbox is not touched here and shows the new state only when the row is rebound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked message list item
                source.setSelected(xPos, !source.isSelected(xPos));
            }
        });
    }

    @Override
    public MessageEditViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new MessageEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_list_edit_mode_item,parent,false));
    }

    @Override
    public int getDataViewType(int p) {
        return 0;
    }

    /**
     * Rebinds every row from the view model.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
