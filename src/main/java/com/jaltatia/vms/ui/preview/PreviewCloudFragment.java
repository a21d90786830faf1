/*
 * Presents a joystick for steering a camera motor plus an optional reset button, and relays both
 * to a host. Joystick press, move, release and cancel events arrive through
 * JoyStick.DirectionEventListener and are passed unchanged to the MotorActionListener registered
 * with setMotorActionListener. A tap on the reset area calls onMotorReset. The two boolean
 * arguments stored by newInstance are read in onCreateView to decide whether the reset area is
 * shown and whether it starts in the resetting state, and the host later switches that state
 * through showResetting.
 */
package com.jaltatia.vms.ui.preview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.foundation.dialog.RoundProgressBar;

import com.jaltatia.foundation.ViewUtils;

public class PreviewCloudFragment extends BaseFragment implements JoyStick.DirectionEventListener, View.OnClickListener {
    public static final String TAG = PreviewCloudFragment.class.getSimpleName();

    /**
     * Set by the host; while it is null the four joystick callbacks are silently dropped.
     */
    private MotorActionListener mMotorActionListener;
    private ImageView resetImageView;
    private RoundProgressBar resetProgressBar;

    /**
     * @param supportMotorReset 是否支持镜头重置
     * @param isMotorReseting 是否正在重置
     */
    public static PreviewCloudFragment newInstance(boolean supportMotorReset, boolean isMotorReseting) {

        Bundle args = new Bundle();

        PreviewCloudFragment fragment = new PreviewCloudFragment();
        // These keys must match the ones read back in onCreateView.
        args.putBoolean("support_motor_reset", supportMotorReset);
        args.putBoolean("is_motor_reseting", isMotorReseting);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMotorActionListener(MotorActionListener motorActionListener) {
        this.mMotorActionListener = motorActionListener;
    }

    /**
     * 重置镜头时， 重置按钮不可点击，不可看见，显示重置进度条，
     */
    public void showResetting(boolean isResetting) {
        // Reads the view fields assigned in onCreateView, so it can only be called once the view
        // exists. INVISIBLE keeps the icon's space in the layout while the progress bar shows,
        // whereas the hidden progress bar uses GONE and takes no space.
        if (isResetting) {
            resetImageView.setVisibility(View.INVISIBLE);
            resetProgressBar.setVisibility(View.VISIBLE);
        } else {
            resetImageView.setVisibility(View.VISIBLE);
            resetProgressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDirectionUp(JoyStick.JoyStickDirection direction) {
        if (mMotorActionListener != null) {
            mMotorActionListener.onDirectionUp(direction);
        }
    }

    @Override
    public void onDirectionMove(JoyStick.JoyStickDirection direction) {
        if (mMotorActionListener != null) {
            mMotorActionListener.onDirectionMove(direction);
        }
    }

    @Override
    public void onDirectionDown(JoyStick.JoyStickDirection direction) {
        if (mMotorActionListener != null) {
            mMotorActionListener.onDirectionDown(direction);
        }
    }

    @Override
    public void onDirectionCancel(JoyStick.JoyStickDirection direction) {
        if (mMotorActionListener != null) {
            mMotorActionListener.onDirectionCancel(direction);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preview_cloud, container, false);

        JoyStick joystickView = view.findViewById(R.id.preview_motor_joystick);
        joystickView.setIDirectionEventListener(this);

        // The boxed values are cast to boolean, so the fragment must be created through
        // newInstance; a missing key would fail when unboxed.
        boolean isSupportMotorReset = (boolean) getArguments().get("support_motor_reset");
        boolean isMotorReseting = (boolean) getArguments().get("is_motor_reseting");

        // Without reset support the whole reset area is removed from the layout, but its click
        // listener is attached either way.
        ViewUtils.setVisibility(isSupportMotorReset? View.VISIBLE: View.GONE, view.findViewById(R.id.preview_motor_reset_layout));
        ViewUtils.setOnClickListener(this, view.findViewById(R.id.preview_motor_reset_layout));
        resetImageView = view.findViewById(R.id.preview_motor_reset_iv);
        resetProgressBar = view.findViewById(R.id.preview_motor_resetting_iv);
        // Applies the resetting state passed at creation; later changes come from the host calling
        // showResetting.
        showResetting(isMotorReseting);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Implemented by the host to drive the motor. The four direction methods receive the same
     * direction value JoyStick reported, and onMotorReset fires on a tap of the reset area.
     */
    public interface MotorActionListener {
        void onDirectionUp(JoyStick.JoyStickDirection direction);

        void onDirectionMove(JoyStick.JoyStickDirection direction);

        void onDirectionDown(JoyStick.JoyStickDirection direction);

        void onDirectionCancel(JoyStick.JoyStickDirection direction);

        void onMotorReset();
    }

    @Override
    public void onClick(View v) {
        // Only the reset area is registered with this click listener.
        switch (v.getId()) {
            case R.id.preview_motor_reset_layout:
                mMotorActionListener.onMotorReset();
                break;
            default:
                break;
        }
    }
}
