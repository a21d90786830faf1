/*
 * Shows a two-step help page inside OnBoardingActivity. onCreateView inflates the layout and
 * passes it to initView, which numbers two included rows and fills in their tip strings. initView
 * also sets up the host's title bar and registers this fragment as the back arrow's listener, so a
 * tap pops the host's fragment back stack.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

public class OnboardingResetDeviceFragment extends DeviceAddBaseFragment
        implements View.OnClickListener {
    public static final String TAG = OnboardingResetDeviceFragment.class.getSimpleName();

    /**
     * The arguments Bundle is empty, and nothing in the fragment reads from it.
     */
    public static OnboardingResetDeviceFragment newInstance() {
        Bundle args = new Bundle();
        OnboardingResetDeviceFragment fragment = new OnboardingResetDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initView(View view) {
        // Both casts require the host to be OnBoardingActivity, or they throw ClassCastException.
        // setLeftIcon comes after initTitleBar, so the back icon and listener set here are applied
        // last.
        TitleBar titleBar = ((OnBoardingActivity) this.getActivity()).getTitleBar();
        ((OnBoardingActivity) this.getActivity()).initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);

        // The two included rows use the same child ids, so each lookup goes through its row
        // container first. A search of the whole view would return the first row's TextView both
        // times.
        TextView firstIndexTv = view.findViewById(R.id.softap_1_layout).findViewById(R.id.number_index_tv);
        firstIndexTv.setText(String.valueOf(1));

        TextView firstHelpTv = view.findViewById(R.id.softap_1_layout).findViewById(R.id.device_add_offline_help_tv);
        firstHelpTv.setText(R.string.device_add_softap_no_dev_tip1_tv);

        TextView secondIndexTv = view.findViewById(R.id.softap_2_layout).findViewById(R.id.number_index_tv);
        secondIndexTv.setText(String.valueOf(2));

        TextView secondHelpTv = view.findViewById(R.id.softap_2_layout).findViewById(R.id.device_add_offline_help_tv);
        secondHelpTv.setText(R.string.device_add_softap_no_dev_tip2_tv);

    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back arrow is handled, and it pops the host's fragment back stack.
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_device_reset, container, false);
        this.initView(view);
        return view;
    }
}
