package com.jaltatia.vms.ui.main;

import android.content.res.Resources;
import android.view.View;

import com.jaltatia.vms.common.BaseFragment;

/**
 * Base of the fragments that fill a tab of the main screens (MainActivity, NBSMainActivity). The
 * host draws under the status bar, so each tab moves its own root below it, and the host tells
 * every tab when the login status changes.
 */
public abstract class MainActivityFragment extends BaseFragment {

    /**
     * Called by MainActivityBase on every added tab when a login event arrives (token expired,
     * login over limit, login time or permissions changed).
     */
    protected abstract void onLoginStatusChanged();

    /**
     * Pads the top of the tab's root view by the status bar height, so its own title bar sits
     * below the status bar the host activity draws over. Call it once for each inflated view.
     */
    protected void adjustRootViewPosition(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + getStatusBarHeight(),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    private int getStatusBarHeight() {
        Resources resources = getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
