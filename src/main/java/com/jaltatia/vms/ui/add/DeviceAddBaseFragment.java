/*
 * Sets up the status bar for device-add fragments through ImmersionBar. onViewCreated picks one of
 * two setups when needsImmersion is true: with a status-bar view when isImmersionEnabled is true,
 * or without one otherwise. On each resume, enabled fragments set the visibility of the status-bar
 * view owned by the hosting DeviceAddEntranceActivity. onDestroy releases the ImmersionBar
 * instance.
 */
package com.jaltatia.vms.ui.add;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.foundation.DisplayUtils;

/**
 * 控制状态栏的使用，子类可以根据需要重写：<br>
 * 1.isImmersionEnabled，判断是否使用状态栏View<br>
 * 2.getStatusBarVisibility，状态栏View的可见性，其中状态栏View由DeviceAddEntranceActivity提供<br>
 * 3.isDarkStatusBar，状态栏字体颜色策略<br>
 */
public abstract class DeviceAddBaseFragment extends BaseFragment {
    protected VMSAppContext appContext;
    /**
     * Created only in the two init methods, so it stays null when needsImmersion returns false.
     */
    protected ImmersionBar immersionBar;
    protected int statusBarVisibility;
    protected int listType;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers fragments that never created a bar.
        if (null != immersionBar) {
            immersionBar.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onMyResume() {
        // Only fragments that use the status-bar view touch the host activity's view, because
        // updateStatusBarVisibility assumes the host is DeviceAddEntranceActivity.
        if (isImmersionEnabled()) {
            updateStatusBarVisibility();
        }
    }

    /**
     * @description:创建状态栏
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needsImmersion()) {
            if (isImmersionEnabled()) {
                initImmersionBarWithStatusView();
            } else {
                initImmersionBar();
            }
        }
    }

    /**
     * @description:不使用状态栏View时使用
     */
    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(getActivity());
        // reset clears earlier settings before these are applied.
        immersionBar.reset();
        immersionBar.statusBarColor(R.color.white);
        immersionBar.statusBarDarkFont(true, 0.4F);
        immersionBar.navigationBarColor(R.color.black);
        // With no status-bar view to pad the layout, fitsSystemWindows keeps content below the
        // status bar on the non-dark path.
        if (!isDarkStatusBar()) {
            immersionBar.keyboardEnable(false, 0x00000010);
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } else {
            immersionBar.keyboardEnable(true, 0x00000010);
            immersionBar.init();
        }
    }

    /**
     * @description:使用状态栏View时使用
     */
    protected void initImmersionBarWithStatusView() {
        immersionBar = ImmersionBar.with(getActivity());
        immersionBar.reset();
        immersionBar.statusBarColor(R.color.white);
        // The layout must contain a view with this id, sized by ImmersionBar to the status bar
        // height.
        immersionBar.statusBarView(R.id.device_add_status_bar);
        immersionBar.statusBarDarkFont(true, 0.4F);
        immersionBar.navigationBarColor(R.color.black);
        // On notch screens the bar is drawn full screen.
        if (DisplayUtils.isNotchScreen()) {
            immersionBar.fullScreen(true);
        }
        if (!isDarkStatusBar()) {
            immersionBar.keyboardEnable(false, 0x00000010);
            immersionBar.init();
        } else {
            immersionBar.keyboardEnable(true, 0x00000010);
            immersionBar.init();
        }
    }

    /**
     * Hooks for subclasses, which call them themselves (usually from onViewCreated).
     */
    public void initData() {
    }

    public void initView(View rootView) {
    }

    protected boolean isImmersionEnabled() {
        return false;
    }

    protected boolean needsImmersion() {
        return true;
    }

    protected boolean isDarkStatusBar() {
        return false;
    }

    protected int getStatusBarVisibility() {
        return View.VISIBLE;
    }

    /**
     * Below KITKAT the view is always hidden, whatever getStatusBarVisibility returns. The cast
     * throws if the host is not DeviceAddEntranceActivity.
     */
    protected void updateStatusBarVisibility() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ((DeviceAddEntranceActivity) getActivity()).getStatusBarView().setVisibility(View.GONE);
        } else {
            ((DeviceAddEntranceActivity) getActivity()).getStatusBarView().setVisibility(getStatusBarVisibility());
        }
    }
}
