/*
 * Shows the device reset instructions as two numbered steps, each with the reset time highlighted
 * in its text. A confirm button then returns the flow to the prepare page through
 * OnBoardingActivity. The fragment keeps no state of its own. onViewCreated calls the empty
 * initData and then initView, which wires the title bar, both steps and the button.
 */
package com.jaltatia.vms.ui.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.vms.R

class OnboardingPagerResetDeviceFragment : DeviceAddBaseFragment() {
    override fun initData() {
    }

    override fun initView(rootView: View) {
        val onBoardingActivity = this.activity as OnBoardingActivity
        val titleBar = onBoardingActivity.getTitleBar()
        onBoardingActivity.initTitleBar(titleBar)
        titleBar.setLeftButton(R.drawable.selector_titlebar_back_light, View.OnClickListener {
            onBoardingActivity.onBackPressed()
        })

        // Both step layouts use the same child ids, so each lookup is scoped to its container to
        // reach the right TextViews.
        requireView().findViewById<View>(ViewIds.onboarding_pager_device_reset_content1_layout).let {
            it.findViewById<TextView>(ViewIds.number_index_tv).text = this.getString(R.string.common_number_one)
            it.findViewById<TextView>(ViewIds.device_add_offline_help_tv).setText(
                DisplayUtils.buildHighlightedText(
                    R.string.device_add_onboard_reset_pager_guide_content1, R.string.device_add_smartconfig_reset_time, this.activity, R.color.theme_highlight_on_bright_bg, null
                )
            )
        }

        // Same pattern as the first step, with the second number and the second guide string.
        requireView().findViewById<View>(ViewIds.onboarding_pager_device_reset_content2_layout).let {
            it.findViewById<TextView>(ViewIds.number_index_tv).text = this.getString(R.string.common_number_two)
            it.findViewById<TextView>(ViewIds.device_add_offline_help_tv).setText(
                DisplayUtils.buildHighlightedText(
                    R.string.device_add_onboard_reset_pager_guide_content2, R.string.device_add_smartconfig_reset_time, this.activity, R.color.theme_highlight_on_bright_bg, null
                )
            )
        }
        // Calls showPrepareFragment with true instead of going back, so the prepare page is shown
        // again in its reset mode.
        requireView().findViewById<TextView>(ViewIds.device_add_pager_reset_ok_tv).setOnClickListener {
            onBoardingActivity.showPrepareFragment(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_pager_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initView(view)
    }

    /**
     * Only calls super; nothing is registered here that needs releasing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
