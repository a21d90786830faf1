/*
 * Shows the body text for one alert message passed in its fragment arguments as a parcelable. The
 * login mode, read when the view is created, decides whether that argument is read as a
 * public-cloud or a standard message. This must agree with the newInstance overload that was used,
 * since both store the message under the same key. The text is built from the alarm type name and
 * log time, and only when both are present.
 */
package com.jaltatia.vms.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;

public class MessageDetailFragment extends Fragment {

    private TextView contentTv;
    private TextView diskStatusTv;
    private boolean isPublicCloud = false;

    private AlertMessageBean alertMessage;

    private AlertMessagePBBean alertPbMessage;

    /**
     * Both overloads store the message under the same key; initData tells them apart only by the
     * current login mode.
     */
    public static MessageDetailFragment newInstance(AlertMessageBean alertMessage) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("alert_message_bean", alertMessage);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDetailFragment newInstance(AlertMessagePBBean alertMessage) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("alert_message_bean", alertMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isPublicCloud must already be set, which onCreateView does before calling this; with no
     * arguments both messages stay null.
     */
    private void initData() {
        if (getArguments() != null) {
            if (isPublicCloud) {
                alertPbMessage = getArguments().getParcelable("alert_message_bean");
            } else {
                alertMessage = getArguments().getParcelable("alert_message_bean");
            }
        }
    }

    private void initView(View view) {
        contentTv = view.findViewById(R.id.message_detail_item_device_message_content_tv);
        // Defaults of an empty name and time 0 stand for "no message" and skip the content text
        // below.
        String alertType = "";
        long alertTime = 0;
        if (isPublicCloud && alertPbMessage != null) {
            alertType = AlarmMessageUtils.getAlertSubTypeName(alertPbMessage.getMsgType(), alertPbMessage.getMsgSubType());
            alertTime = alertPbMessage.getLogTime();
        } else if (!isPublicCloud && alertMessage != null) {
            alertType = alertMessage.getStrAlarmName();
            alertTime = alertMessage.getlLogTime();
        }

        // Example: a message with log time 0 or an empty type name leaves the layout's default
        // text in place.
        if (!alertType.isEmpty() && alertTime > 0) {
            contentTv.setText(AlarmMessageUtils.getAlarmContent(alertType, alertTime, view.getContext()));
        }
        diskStatusTv = view.findViewById(R.id.message_detail_disk_status_tv);
        if (alertType.equals("NVR\u786c\u76d8\u5f02\u5e38\u62a5\u8b66")
                || alertType.equals("NVR\u786c\u76d8\u6ee1\u62a5\u8b66")) {
            diskStatusTv.setVisibility(View.GONE);
        } else {
            diskStatusTv.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_detail, container, false);
        // Read before initData, because that method chooses the argument type from this flag.
        isPublicCloud = VMSApplication.instance.getAppContext().isPublicCloudLogin();

        initData();
        initView(view);
        return view;
    }

}
