/*
 * Bottom-anchored dialog with minute and second wheels for choosing a duration in seconds, used
 * for the cruise stay time or the auto-watch (park) time depending on the isCruise argument. The
 * allowed range comes from a DevicePtzConfig that must be supplied through setPtzConfig before the
 * view is created. Tour stay limits are divided by 1000, while park limits are used as they are.
 * initData turns the starting seconds into two-digit strings, and initView positions the wheels on
 * them. Every wheel change is checked against the range and snapped back to the nearest limit, and
 * pressing finish reports minutes × 60 + seconds to the OnTimeSelectedListener.
 */
package com.jaltatia.vms.ui.preview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DevicePtzConfig;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TimeOptionsDialog;
import com.jaltatia.vms.common.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class PreviewCruisePickTimeDialog extends DialogFragment implements View.OnClickListener,
        WheelPicker.OnItemSelectedListener {

    private boolean isCruise;
    /**
     * Current wheel values as two-digit strings such as "05"; they must match the wheel entries
     * exactly because wheel positions are found with indexOf.
     */
    private String selectedMinute;
    private String selectedSecond;
    private WheelPicker minutePicker;
    private WheelPicker secondPicker;
    private DevicePtzConfig ptzConfig;

    private OnTimeSelectedListener listener;

    /**
     * A negative s means no previous value, so initData starts the wheels at the range minimum.
     */
    public static PreviewCruisePickTimeDialog newInstance(boolean isCruise, int s) {
        Bundle args = new Bundle();
        args.putBoolean("bundle_is_cruise", isCruise);
        args.putInt("bundle_time_second", s);
        PreviewCruisePickTimeDialog fragment = new PreviewCruisePickTimeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns -1 below the minimum, 1 above the maximum and 0 in range. On either violation it
     * shows a hint, overwrites the selected strings with the limit and moves both wheels there.
     * For example, with a minimum of 90 s, a choice of 00:30 becomes 01:30; with a minimum of 5 s,
     * it becomes 00:05.
     */
    private int checkTimeRange(boolean isCruise, String minute, String second) {
        int min = isCruise ? ptzConfig.getTourStayTimeMin() / 1000 : ptzConfig.getParkMin();
        int max = isCruise ? ptzConfig.getTourStayTimeMax() / 1000 : ptzConfig.getParkMax();
        int totalTime = Integer.valueOf(minute) * 60 + Integer.valueOf(second);
        if (totalTime < min) {
            if (min / 60 > 0) {
                showToast(getString(R.string.cruise_time_picker_shorter_than_min_minute, min / 60));
                selectedMinute = formatTwoDigits(min / 60);
                selectedSecond = formatTwoDigits(min % 60);
            } else {
                showToast(getString(R.string.cruise_time_picker_shorter_than_min_second, min));
                selectedMinute = "00";
                selectedSecond = formatTwoDigits(min);
            }
            applyPickerSelection(selectedMinute, selectedSecond);
            return -1;
        } else if (totalTime > max) {
            showToast(getString(R.string.cruise_time_picker_longer_than_max, max / 60));
            selectedMinute = formatTwoDigits(max / 60);
            selectedSecond = "00";
            applyPickerSelection(selectedMinute, selectedSecond);
            return 1;
        }
        return 0;
    }

    private String formatTwoDigits(int i) {
        // 0 + String.valueOf(i) is string concatenation, so 7 becomes "07" and 12 stays "12".
        return i < 10 ? 0 + String.valueOf(i) : String.valueOf(i);
    }

    private void initData() {
        isCruise = getArguments().getBoolean("bundle_is_cruise");
        int totalTime = getArguments().getInt("bundle_time_second");
        // Uses the same minimum as checkTimeRange, so an unset time opens on the shortest allowed
        // duration.
        if (totalTime < 0) {
            int min = isCruise ? ptzConfig.getTourStayTimeMin() / 1000 : ptzConfig.getParkMin();
            if (min/60 > 0) {
                selectedMinute = formatTwoDigits(min/60);
                selectedSecond = formatTwoDigits(min % 60);
            } else {
                selectedMinute = "00";
                selectedSecond = formatTwoDigits(min);
            }
            return;
        }
        // For example, 125 s splits into "02" and "05".
        int minute = totalTime / 60;
        int second = totalTime % 60;
        selectedMinute = formatTwoDigits(minute);
        selectedSecond = formatTwoDigits(second);
    }

    private void initView(View v) {
        TextView titleTv = v.findViewById(R.id.dialog_title_tv);
        int titleRes = isCruise ? R.string.cruise_during_time : R.string.cruise_auto_watch_time;
        titleTv.setText(titleRes);

        v.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
        v.findViewById(R.id.dialog_finish_tv).setOnClickListener(this);
        minutePicker = v.findViewById(R.id.wheel_picker_minute);
        // The minute list must be set before the wheel positions are chosen below.
        minutePicker.setData(buildMinuteList());
        minutePicker.setOnItemSelectedListener(this);
        secondPicker = v.findViewById(R.id.wheel_picker_second);
        secondPicker.setOnItemSelectedListener(this);
        secondPicker.setData(TimeOptionsDialog.seconds);
        // Positions are looked up by the two-digit strings that initData produced.
        minutePicker.setSelectedItemPosition(minutePicker.getData().indexOf(selectedMinute));
        secondPicker.setSelectedItemPosition(secondPicker.getData().indexOf(selectedSecond));
    }

    private void showToast(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showTipsToast(msg);
    }

    private List<String> buildMinuteList() {
        // Lists every whole minute from 0 up to max / 60; for example, a 300 s maximum gives "00"
        // to "05". The wheel cannot offer a minute above the limit, while checkTimeRange handles
        // seconds that push the total past it.
        int maxMinus = isCruise ? ptzConfig.getTourStayTimeMax() / 1000 : ptzConfig.getParkMax();
        int maxTime = maxMinus / 60;
        List<String> list = new ArrayList<>(maxTime+1);
        for (int i = 0; i <= maxTime; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add(String.valueOf(i));
            }
        }

        return list;
    }

    private void setupWindow() {
        // Runs from onStart, when the dialog's window is available. The window is made full width
        // and content height, pinned to the bottom with a light dim, and given a transparent
        // background so the layout's own shape shows.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0.3f;
            window.setWindowAnimations(R.style.SharePopDialogAnimation);
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_tv:
                dismiss();
                break;
            case R.id.dialog_finish_tv:
                // The dialog stays open here; the listener receives the dialog so it can dismiss
                // it after accepting the value.
                int second = Integer.valueOf(selectedMinute) * 60 + Integer.valueOf(selectedSecond);
                listener.onTimeSelected(this, isCruise, second);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_preview_cruise_pick_time, container, false);
        // Removes the dialog's title area so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initData must come first, because initView positions the wheels on the strings it sets.
        initData();
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    private void applyPickerSelection(String minutePicker, String secondPicker) {
        this.minutePicker.setSelectedItemPosition(this.minutePicker.getData().indexOf(minutePicker));
        this.secondPicker.setSelectedItemPosition(this.secondPicker.getData().indexOf(secondPicker));
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Any picker other than the minute wheel is treated as the second wheel.
        if (picker.getId() == R.id.wheel_picker_minute) {
            selectedMinute = String.valueOf(data);
        } else {
            selectedSecond = String.valueOf(data);
        }

        // The return value is unused; the correction happens through the method's side effects on
        // the fields and wheels.
        checkTimeRange(isCruise, selectedMinute, selectedSecond);
    }

    public interface OnTimeSelectedListener{
        void onTimeSelected(DialogFragment dialog, boolean isCruise, int second);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener l) {
        this.listener = l;
    }

    public void setPtzConfig(DevicePtzConfig ptzConfig) {
        this.ptzConfig = ptzConfig;
    }
}
