package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import com.jaltatia.foundation.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * ListView adapter over one of two lists, chosen on every call by
 * AlarmMessageUtils.isPublicCloud(): pbMessages or messages. Invalid beans are drawn as date
 * headers and valid beans as message rows. Selection is keyed by log id, not by position.
 */
class DeviceMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AlertMessageBean> messages;
    private List<AlertMessagePBBean> pbMessages;
    /**
     * Maps log id to its checked state. It only ever holds ids of valid beans, so date headers
     * never count toward selection.
     */
    private Map<Long, Boolean> checkedItems = new HashMap<>();
    private Context context;

    // 1 means all checked, 2 means all unchecked, 0 means partly checked
    public static final int SELECTED_ALL = 1;
    public static final int DESELECTED_ALL = 2;
    //select state
    private int selectState;
    private MessageItemListener itemListener;
    /**
     * Mode 1 hides the row checkboxes; any other value shows them.
     */
    private int listMode;

    public interface MessageItemListener {
        void onIconMissing(ImageView image, int pos, int iconId);

        void onItemClick(View itemView, int yPos, AlertMessageBean message);

        void onItemClick(View itemView, int yPos, AlertMessagePBBean message);

        void onItemLongClick(View itemView, int yPos, AlertMessageBean message);

        void onItemLongClick(View itemView, int yPos, AlertMessagePBBean message);

        void onMessageItemTouched(float xPos, float yPos);
    }

    public DeviceMessageAdapter(Context context, List<AlertMessageBean> messages, List<AlertMessagePBBean> pbMessages, MessageItemListener itemListener) {
        inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.pbMessages = pbMessages;
        listMode = 1;
        this.itemListener = itemListener;

        rebuildCheckedItems();
        selectState = DESELECTED_ALL;
        this.context = context;
    }

    /**
     * Rebuilds the map from the active list. Ids no longer present are dropped, ids that survive
     * keep their state, and new ids start unchecked. Example: old {5:true, 7:false} with new ids 5
     * and 9 gives {5:true, 9:false}. Duplicate ids collapse into one entry. A null or empty list
     * returns early and leaves both the map and selectState untouched.
     */
    private void rebuildCheckedItems() {
        if (AlarmMessageUtils.isPublicCloud()) {
            if (pbMessages == null || pbMessages.size() <= 0) return;

            // The old map is kept aside so surviving ids can copy their state once the fresh map
            // is filled.
            Map<Long, Boolean> tempMap = checkedItems;

            checkedItems = new HashMap<>();
            for (AlertMessagePBBean messagePBBean : pbMessages) {
                if (messagePBBean.isValid()) {
                    checkedItems.put(messagePBBean.getLogId(), false);
                }
            }
            for (Map.Entry<Long, Boolean> entry : tempMap.entrySet()) {
                if (checkedItems.containsKey(entry.getKey())) {
                    checkedItems.put(entry.getKey(), entry.getValue());
                }
            }
            updateSelectStateFromMap(checkedItems);
        } else {
            if (messages == null || messages.size() <= 0) return;

            Map<Long, Boolean> tempMap = checkedItems;

            checkedItems = new HashMap<>();
            for (AlertMessageBean messageBean : messages) {
                if (messageBean.isValid()) {
                    checkedItems.put(messageBean.getlLogId(), false);
                }
            }
            for (Map.Entry<Long, Boolean> entry : tempMap.entrySet()) {
                if (checkedItems.containsKey(entry.getKey())) {
                    checkedItems.put(entry.getKey(), entry.getValue());
                }
            }
            updateSelectStateFromMap(checkedItems);
        }
    }

    /**
     * Recounts after a single toggle. toggleItem only calls this for an id already in the map, so
     * the map is never empty here.
     */
    private void updateSelectState() {
        int checkedAmt = 0, uncheckedAmt = 0, totalAmt = checkedItems.size();
        Collection<Boolean> checkStatusList = checkedItems.values();
        for (boolean checkStatus : checkStatusList) {
            if (checkStatus) {
                checkedAmt++;
            } else {
                uncheckedAmt++;
            }
        }
        if (checkedAmt == totalAmt) {
            selectState = SELECTED_ALL;
        } else if (uncheckedAmt == totalAmt) {
            selectState = DESELECTED_ALL;
        } else selectState = 0;
    }

    /**
     * True only when at least one checked id belongs to a valid, unread message in the active
     * list. Checked ids that are not in the list are ignored.
     */
    public boolean hasCheckedUnread() {
        boolean isCheckedUnread = false;

        //Get unread log_id sets
        TreeSet<Long> unreadList = new TreeSet<>();
        if (AlarmMessageUtils.isPublicCloud()) {
            if (pbMessages != null && pbMessages.size() > 0) {
                for (AlertMessagePBBean messagePBBean : pbMessages) {
                    if (messagePBBean.isValid() && !messagePBBean.hasReadMark()) {
                        unreadList.add(messagePBBean.getLogId());
                    }
                }
            }
        } else {
            if (messages != null && messages.size() > 0) {
                for (AlertMessageBean messageBean : messages) {
                    if (messageBean.isValid() && !messageBean.hasReadMark()) {
                        unreadList.add(messageBean.getlLogId());
                    }
                }
            }
        }

        //Get log_id which is checked status
        TreeSet<Long> checkedUnreadList = new TreeSet<>();
        for (Map.Entry<Long, Boolean> entry : checkedItems.entrySet()) {
            if (entry.getValue()) {
                checkedUnreadList.add(entry.getKey());
            }
        }

        // With no unread messages there is nothing to intersect, so the result stays false.
        if (unreadList.isEmpty()) {
            isCheckedUnread = false;
        } else {
            // retainAll turns unreadList into the intersection of unread ids and checked ids.
            unreadList.retainAll(checkedUnreadList);
            if (!unreadList.isEmpty()) {
                isCheckedUnread = true;
            }
        }

        return isCheckedUnread;
    }

    /**
     * Writing to keys that already exist is not a structural change to a HashMap, so iterating
     * keySet while calling put does not throw ConcurrentModificationException.
     */
    public void selectAll() {
        for (Long checkedItem : checkedItems.keySet()) {
            checkedItems.put(checkedItem, true);
        }
        selectState = SELECTED_ALL;
        notifyDataSetChanged();
    }

    /**
     * Same in-place update as selectAll, this time clearing every mark.
     */
    public void deselectAll() {
        for (Long checkedItem : checkedItems.keySet()) {
            checkedItems.put(checkedItem, false);
        }
        selectState = DESELECTED_ALL;
        notifyDataSetChanged();
    }

    /**
     * The active list must be non-null here, whereas rebuildCheckedItems tolerates null.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (AlarmMessageUtils.isPublicCloud()) {
            count = pbMessages.size();
        } else {
            count = messages.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        if (AlarmMessageUtils.isPublicCloud()) {
            return pbMessages.get(position);
        } else {
            return messages.get(position);
        }
    }

    /**
     * The position doubles as the id, so ids are not stable when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused. Every call inflates a new header or message layout and attaches
     * new listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;

        if (AlarmMessageUtils.isPublicCloud()) {
            final AlertMessagePBBean message = pbMessages.get(position);
            if (message.isValid()) {
                itemView = inflater.inflate(R.layout.device_message_listview_section_content_message_item, null);
                CheckBox selectedCheckBox = itemView.findViewById(R.id.message_edit_selection_checkbox_id);
                ImageView alertTypeImgView = itemView.findViewById(R.id.message_alarm_type_imageview_id);
                TextView alertDetailTitleTextView = itemView.findViewById(R.id.message_alarm_type_name_tv_id);
                TextView timeTextView = itemView.findViewById(R.id.message_time_tv_id);
                TextView unreadIndicatorTV = itemView.findViewById(R.id.message_unread_indicator_tv_id);

                // list mode 1 hides the selection checkboxes
                if (listMode == 1) {
                    selectedCheckBox.setVisibility(View.GONE);
                } else {
                    // Check state is applied only for tracked ids; otherwise the newly inflated
                    // checkbox keeps its default.
                    if (checkedItems.containsKey(message.getLogId())) {
                        selectedCheckBox.setChecked(checkedItems.get(message.getLogId()));
                    }

                    selectedCheckBox.setVisibility(View.VISIBLE);
                }

                timeTextView.setText(message.toTimeHourMinuteSecond());

                unreadIndicatorTV.setVisibility((!message.hasReadMark()) ? View.VISIBLE : View.INVISIBLE);

                // The lookup key is "type@subType", e.g. type T with subtype S gives "T@S". An
                // unknown key falls back to the generic event icon and the "other event" text.
                String alarmTypeIndexStr = message.getMsgType() + "@" + message.getMsgSubType();
                Pair<String, Integer> detailInfo = AlarmMessageUtils.eventTypeInfo.get(alarmTypeIndexStr);
                if (null != detailInfo) {
                    alertTypeImgView.setImageResource(detailInfo.second);
                    alertDetailTitleTextView.setText(detailInfo.first);
                } else {
                    alertTypeImgView.setImageResource(R.drawable.event);
                    String unKnowTxt = alertDetailTitleTextView.getContext().getString(R.string.message_sub_alert_type_other_event);
                    alertDetailTitleTextView.setText(unKnowTxt);
                }
            } else {
                itemView = inflater.inflate(R.layout.device_message_listview_section_date_header_item, null);
                TextView timeView = itemView.findViewById(R.id.listview_date_section_header_tv_id);
                timeView.setText(message.toTimeYearMonthDay());
            }

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != itemListener) {
                        itemListener.onItemLongClick(v, position, message);
                    }

                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, position, message);
                        Logger.info("DeviceMessageList", " itemCheckedMap itemCheckStatus: " + checkedItems.get(message.getLogId()));
                    }
                }
            });

            // Reports raw screen coordinates on ACTION_DOWN only. It returns false so the same
            // touch still reaches click and long-click handling.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != itemListener) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            itemListener.onMessageItemTouched(event.getRawX(), event.getRawY());
                        }
                    }
                    return false;
                }
            });

            return itemView;
        } else {
            final AlertMessageBean message = messages.get(position);
            if (message.isValid()) {
                itemView = inflater.inflate(R.layout.device_message_listview_section_content_message_item, null);
                CheckBox selectedCheckBox = itemView.findViewById(R.id.message_edit_selection_checkbox_id);
                ImageView alertTypeImgView = itemView.findViewById(R.id.message_alarm_type_imageview_id);
                TextView alertDetailTitleTextView = itemView.findViewById(R.id.message_alarm_type_name_tv_id);
                TextView timeTextView = itemView.findViewById(R.id.message_time_tv_id);
                TextView unreadIndicatorTV = itemView.findViewById(R.id.message_unread_indicator_tv_id);

                // list mode 1 hides the selection checkboxes
                if (listMode == 1) {
                    selectedCheckBox.setVisibility(View.GONE);
                } else {
                    if (checkedItems.containsKey(message.getlLogId())) {
                        selectedCheckBox.setChecked(checkedItems.get(message.getlLogId()));
                    }
                    selectedCheckBox.setVisibility(View.VISIBLE);
                }

                // 设置时间文本框时间
                timeTextView.setText(message.toTimeHourMinuteSecond());

                unreadIndicatorTV.setVisibility((!message.hasReadMark()) ? View.VISIBLE : View.INVISIBLE);

                // check alert type
                int alertTypeIndex = message.getiAlarmNameType();
                // Non-empty custom alarm content takes precedence over the built-in name for the
                // alarm type.
                alertDetailTitleTextView.setText(TextUtils.isEmpty(message.getCustomAlarmContent()) ? alertDetailTitleTextView.getContext().getString(AlarmMessageUtils.getAlarmTypeStringRes(alertTypeIndex)) : message.getCustomAlarmContent());

                int resId = AlarmMessageUtils.getIconResByName(message.getStrAlarmName());
                // A downloaded icon is used only when there is no built-in icon and the content is
                // custom. The icon loads from its local file if that file exists; otherwise
                // onIconMissing is asked for it.
                if (R.drawable.msg_icon_empty == resId && !TextUtils.isEmpty(message.getCustomAlarmContent())) {
                    File file = new File(VMSApplication.instance.getAppContext().getMessageTypeIconPath(message.getIconId()));
                    if(file.exists()) {
                        ImageLoaderProxy imageLoader = ImageLoaderProxy.getInstance();
                        String iconPath = VMSApplication.instance.getAppContext().getMessageTypeIconPath(message.getIconId());
                        ImageOptions options = new ImageOptions();
                        // With the disk cache off, each bind reads the file at iconPath again. The
                        // placeholder and the error image are both the empty icon.
                        options.setDiskCache(false);
                        options.setCrossFade(false);
                        options.setPlaceholder(context.getResources().getDrawable(R.drawable.msg_icon_empty));
                        options.setErrorDrawable(context.getResources().getDrawable(R.drawable.msg_icon_empty));
                        imageLoader.load(context, iconPath, alertTypeImgView, options);
                    } else {
                        itemListener.onIconMissing(alertTypeImgView, position, message.getIconId());
                    }
                } else {
                    alertTypeImgView.setImageResource(resId);
                }
            } else {
                itemView = inflater.inflate(R.layout.device_message_listview_section_date_header_item, null);
                TextView section_text_tv = itemView.findViewById(R.id.listview_date_section_header_tv_id);
                section_text_tv.setText(message.toTimeYearMonthDay());
            }

            // 设置监听 onItemClicked
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != itemListener) {
                        itemListener.onItemLongClick(v, position, message);
                    }

                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, position, message);
                        Logger.info("DeviceMessageList", " itemCheckedMap itemCheckStatus: " + checkedItems.get(message.getlLogId()));
                    }
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != itemListener) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            itemListener.onMessageItemTouched(event.getRawX(), event.getRawY());
                        }
                    }
                    return false;
                }
            });

            return itemView;
        }
    }

    /**
     * Date headers are never enabled; message rows defer to BaseAdapter.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean result = false;
        if (AlarmMessageUtils.isPublicCloud()) {
            result = pbMessages.get(position).isValid();
        } else {
            result = messages.get(position).isValid();
        }
        if (result) {
            return super.isEnabled(position);
        } else {
            return result;
        }
    }

    /**
     * A null map leaves the state unchanged. An empty map gives DESELECTED_ALL, and a map that is
     * all checked gives SELECTED_ALL. Any other map gives 0, including a non-empty map with
     * nothing checked, e.g. {1:false, 2:false} gives 0.
     */
    private void updateSelectStateFromMap(Map<Long, Boolean> selectedItems) {
        if (null == selectedItems)
            return;

        if (selectedItems.isEmpty()) {
            selectState = DESELECTED_ALL;
        } else {
            int totalAmt = selectedItems.size(), checkedAmt = 0;
            for (Map.Entry<Long, Boolean> item : selectedItems.entrySet()) {
                if (item.getValue()) {
                    checkedAmt++;
                }
            }

            if (checkedAmt == totalAmt) {
                selectState = SELECTED_ALL;
            } else {
                selectState = 0;
            }
        }
    }

    /**
     * The result follows HashMap iteration order, not list order.
     */
    public ArrayList<Long> getCheckedLogIds() {
        ArrayList<Long> checkedLogIdList = new ArrayList<>();
        Set<Map.Entry<Long, Boolean>> checkedItemSet = checkedItems.entrySet();
        for (Map.Entry<Long, Boolean> item : checkedItemSet) {
            if (item.getValue()) {
                checkedLogIdList.add(item.getKey());
            }
        }

        return checkedLogIdList;
    }

    public void setPbMessages(ArrayList<AlertMessagePBBean> messages, int listMode) {
        this.pbMessages = messages;
        this.listMode = listMode;

        // Clearing first means rebuildCheckedItems carries over no earlier marks, so every valid
        // id starts unchecked.
        checkedItems.clear();
        rebuildCheckedItems();
        // This reads the state left by rebuildCheckedItems. If the list is null or empty, rebuild
        // returns early, so the previous state is reapplied to an empty map.
        int tmpState = selectState;
        if (tmpState == DESELECTED_ALL) {
            deselectAll();
        } else if (tmpState == SELECTED_ALL) {
            selectAll();
        }
        notifyDataSetChanged();
    }

    public int getSelectState() {
        return selectState;
    }

    /**
     * Unknown ids, such as header or stale ids, are ignored. Because containsKey has already
     * passed, get returns a value to unbox.
     */
    public void toggleItem(long logId) {
        if (checkedItems.containsKey(logId)) {
            boolean tmpStatus = checkedItems.get(logId);
            checkedItems.put(logId, !tmpStatus);

            updateSelectState();
            notifyDataSetChanged();
        }
    }

    public void setMessages(ArrayList<AlertMessageBean> messages, int listMode) {
        this.messages = messages;
        this.listMode = listMode;

        // Clearing first means rebuildCheckedItems carries over no earlier marks, so every valid
        // id starts unchecked.
        checkedItems.clear();
        rebuildCheckedItems();
        int tmpState = selectState;
        if (tmpState == DESELECTED_ALL) {
            deselectAll();
        } else if (tmpState == SELECTED_ALL) {
            selectAll();
        }
        notifyDataSetChanged();
    }
}
