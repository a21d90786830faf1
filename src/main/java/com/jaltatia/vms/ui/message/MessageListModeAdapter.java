package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.BaseAlertMessage;
import com.jaltatia.vms.bean.BaseDeviceMessageInfoBean;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import com.jaltatia.foundation.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per device entry, showing that entry's latest alert and an unread badge.
 */
public class MessageListModeAdapter extends BaseRecyclerAdapter<MessageViewHolder> {
    private List<? extends BaseDeviceMessageInfoBean> messages;
    private MessageViewHolder.MessageItemListener listener;
    private Context context;

    public MessageListModeAdapter(Context context, List<? extends BaseDeviceMessageInfoBean> basedata, MessageViewHolder.MessageItemListener listener) {
        // Only the constructor turns a null list into an empty one; setData stores whatever it is
        // given.
        this.messages = basedata == null ? new ArrayList<>() : basedata;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Returns the count of the first entry whose device ID equals deviceid, or 0 when none
     * matches.
     */
    public long getUnreadCount(String deviceid) {
        for (BaseDeviceMessageInfoBean baseDeviceMessageInfoBean : messages) {
            if (baseDeviceMessageInfoBean.getDeviceID().equals(deviceid)) {
                return baseDeviceMessageInfoBean.getUnreadMsgCount();
            }
        }
        return 0;
    }

    @Override
    public int getContentItemCount() {
        return messages.size();
    }

    public void setData(List<? extends BaseDeviceMessageInfoBean> basedata) {
        this.messages = basedata;
        notifyDataSetChanged();
    }

    @Override
    public int getContentItemViewType(int viewType) {
        return 0;
    }

    @Override
    public MessageViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_list_view_mode_item, parent, false));
    }

    /**
     * Same first-match lookup as getUnreadCount; -1 means no entry has this device ID.
     */
    public long getLatestMsgId(String deviceid) {
        for (BaseDeviceMessageInfoBean item : messages) {
            if (item.getDeviceID().equals(deviceid)) {
                return item.getLastestMessage().getMsgId();
            }
        }
        return -1;
    }

    @Override
    public void onBindContentViewHolder(MessageViewHolder holder, int position) {
        final BaseDeviceMessageInfoBean messageInfo = messages.get(position);
        // When an entry has no latest message, the recycled holder keeps its earlier text and
        // badge, and only the listeners are rebound.
        BaseAlertMessage baseAlertMessage = messageInfo.getLastestMessage();
        if (baseAlertMessage != null) {
            holder.deviceName.setText(baseAlertMessage.getDeviceName());
            AlarmMessageUtils.setDeviceIcon(baseAlertMessage, holder.deviceImage);

            String messageContent;
            // On the public cloud the event name is shown. Otherwise custom content, when present,
            // takes priority over the alarm-code string.
            if (AlarmMessageUtils.isPublicCloud()) {
                // Event names are looked up by "type@subType"
                messageContent = AlarmMessageUtils.getEventName(baseAlertMessage.getStrType() + "@" + baseAlertMessage.getStrSubType());
            } else {
                if (TextUtils.isEmpty(baseAlertMessage.getCustomContent())) {
                    int code = AlarmMessageUtils.getAlarmCode(baseAlertMessage.getDeviceType(), baseAlertMessage.getStrMsgNameType());
                    messageContent = holder.messageContent.getContext().getString(AlarmMessageUtils.getAlarmTypeStringRes(code));
                } else {
                    messageContent = baseAlertMessage.getCustomContent();
                }
            }
            holder.messageContent.setText(messageContent);
            holder.messageTime.setText(baseAlertMessage.getStrMsgTime());
            long unreadCount = messageInfo.getUnreadMsgCount();
            // Badge rules: 0 or less is INVISIBLE, which keeps its space in the row. 1–9 uses a
            // circle and 10–99 a medium rect. Over 99 shows a fixed max string on a large rect, so
            // 7, 42 and 150 give one of each.
            if (unreadCount <= 0) {
                holder.unreadCountText.setVisibility(View.INVISIBLE);
            } else {
                if (unreadCount <= 99L) {
                    holder.unreadCountText.setText(String.valueOf(unreadCount));
                    if (unreadCount < 10) {
                        holder.unreadCountText.setBackgroundResource(R.drawable.message_unread_count_red_circle_background);
                    } else {
                        holder.unreadCountText.setBackgroundResource(R.drawable.message_unread_count_red_rect_medium);
                    }
                } else {
                    holder.unreadCountText.setText(context.getResources().getString(R.string.message_unread_count_max));
                    holder.unreadCountText.setBackgroundResource(R.drawable.message_unread_count_red_rect_large);
                }
                holder.unreadCountText.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.error("TAG_MessageListModeViewAdap", "messageArrayList.size() <= 0 !!!");
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // Position is read when the event fires, not captured at bind, while
                    // messageInfo is the entry bound here.
                    int position = holder.getAdapterPosition();
                    listener.onItemLongClicked(v, position, messageInfo);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onMessageItemClicked(v, position, messageInfo);
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onMessageItemTouched(event.getRawX(), event.getRawY());
                }
                // Returning false lets the touch go on to click and long-click handling. Only the
                // press-down coordinates are reported.
                return false;
            }
        });

    }
}
