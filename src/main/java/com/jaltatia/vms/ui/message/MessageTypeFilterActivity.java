/*
 * Lets the user pick one alarm code to filter a device's message list by. startActivity packs the
 * source type and current filter into extras; onCreate reads them, fills alarmTypes with 0
 * followed by the codes for that source type, and attaches an adapter that draws one row per
 * entry. A tapped row hands its code to finishWithType, which returns it and closes the screen.
 * The title bar's back icon closes it through onBackPressed without setting a result.
 */
package com.jaltatia.vms.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Message type filter of a device's message list. It lists "All types" (code 0) and the alarm
 * codes a device of the given source type raises (the codes of AlarmMessageUtils.getAlarmCode),
 * marks the current filter, and returns the tapped code to the list under request code 522.
 */
public class MessageTypeFilterActivity extends BaseActivity {
    private static final String TAG = "MessageTypeFilterActivity";

    public static final String EXTRA_RETURN_DATA = "MessageTypeFilterActivity_Return_data";
    private static final String EXTRA_PROJECT_ID = "MessageTypeFilterActivity_Key_Project_Id";
    private static final String EXTRA_DEVICE_ID = "MessageTypeFilterActivity_Key_Device_Id";
    private static final String EXTRA_SRC_TYPE = "MessageTypeFilterActivity_Key_Src_Type";
    private static final String EXTRA_SELECTED_TYPE = "MessageTypeFilterActivity_Key_Selected_Type";

    /** Row 0 is "All types" (0); the other rows are alarm codes. */
    private final List<Integer> alarmTypes = new ArrayList<>();
    /**
     * Read once in onCreate and only compared against each row's code to choose the check icon; a
     * tap never changes it because the screen finishes right away.
     */
    private int selectedType;

    /**
     * srcType is the device type code of AlarmMessageUtils.getDeviceTypeCode; selectedType is the
     * filter in force, 0 for none.
     */
    public static void startActivity(Activity activity, String projectId, String deviceId, int srcType, int selectedType) {
        Intent intent = new Intent(activity, MessageTypeFilterActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_SRC_TYPE, srcType);
        intent.putExtra(EXTRA_SELECTED_TYPE, selectedType);
        // The caller's onActivityResult must match request code 522 before reading
        // EXTRA_RETURN_DATA from the returned data.
        activity.startActivityForResult(intent, 522);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_type_filter);
        // With no source type extra this is -1, which falls to the default branch of
        // addAlarmTypes, so the list holds only "All types".
        int srcType = getIntent().getIntExtra(EXTRA_SRC_TYPE, -1);
        // The default of 0 leaves the "All types" row checked.
        selectedType = getIntent().getIntExtra(EXTRA_SELECTED_TYPE, 0);
        Logger.debug(TAG, "onCreate(): srcType: " + srcType + ", selectedType: " + selectedType);

        // Added before the device codes so that "All types" is always row 0; onBindViewHolder
        // treats code 0 as that row.
        alarmTypes.add(0);
        // The list is complete before the adapter is attached and never changes afterwards, so the
        // adapter needs no change notifications.
        addAlarmTypes(srcType);

        getTitleBar().setTitleText(getString(R.string.message_type_filter_title));
        getTitleBar().getLeftIv().setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.message_type_filter_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TypeAdapter());
    }

    /**
     * The code ranges follow getAlarmCode: IPC 101-135 plus 136 for events without a known type,
     * NVR 201-210, server 301-302, decoder 401, speaker 1401-1402, pager 1501-1502. An unknown
     * source type lists "All types" only.
     */
    private void addAlarmTypes(int srcType) {
        switch (srcType) {
            case 1:
                // addRange includes both ends, so 101 to 136 adds 36 codes and the IPC list has 37
                // rows with "All types".
                addRange(101, 136);
                break;
            case 2:
                addRange(201, 210);
                break;
            case 3:
                addRange(301, 302);
                break;
            case 4:
                // A decoder raises a single code, so it is added directly instead of through a
                // range.
                alarmTypes.add(401);
                break;
            case 14:
                addRange(1401, 1402);
                break;
            case 15:
                addRange(1501, 1502);
                break;
            default:
                break;
        }
    }

    private void addRange(int first, int last) {
        // When first is greater than last, the loop adds nothing.
        for (int code = first; code <= last; code++) {
            alarmTypes.add(code);
        }
    }

    /**
     * A tap ends the screen with RESULT_OK and the tapped code, even when it is the current one.
     */
    private void finishWithType(int alarmType) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RETURN_DATA, alarmType);
        // Back press never reaches this, so the caller then receives RESULT_CANCELED without data.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Matched by identity with the title bar's left icon; a click from any other view does
        // nothing.
        if (v == getTitleBar().getLeftIv()) {
            onBackPressed();
        }
    }

    private static class TypeViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView countView;
        private final ImageView checkIndicator;

        TypeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name_tv_id);
            countView = itemView.findViewById(R.id.item_msg_unread_count_tv_id);
            checkIndicator = itemView.findViewById(R.id.item_check_indicator_iv_id);
        }
    }

    private class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {
        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_filter_message_type_item, parent, false);
            return new TypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, int position) {
            // Declared final so the click listener below keeps this row's code.
            final int alarmType = alarmTypes.get(position);
            if (alarmType == 0) {
                holder.nameView.setText(R.string.all_types);
            } else {
                // Codes other than 0 take their label from
                // AlarmMessageUtils.getAlarmTypeStringRes.
                holder.nameView.setText(AlarmMessageUtils.getAlarmTypeStringRes(alarmType));
            }
            // This list shows no unread counts, so the count view is hidden in every row.
            holder.countView.setVisibility(View.GONE);
            holder.checkIndicator.setImageResource(alarmType == selectedType
                    ? R.drawable.checkbox_check_nor : R.drawable.checkbox_uncheck_normal);
            // Set again on every bind because a recycled holder may now show a different code.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithType(alarmType);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alarmTypes.size();
        }
    }
}
