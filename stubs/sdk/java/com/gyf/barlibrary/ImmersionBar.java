// Stand-in for com.gyf.barlibrary.ImmersionBar (the ImmersionBar status-bar library), which no
// registry serves. It keeps the settings the app makes and applies them through the window on
// init(): bar colours, light status bar icons, full screen and hidden bars, fitsSystemWindows of the
// content, the height of a status bar placeholder view and the soft input mode. Called members only.
package com.gyf.barlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class ImmersionBar {

    private Activity activity;
    private Window window;
    private BarParams barParams = new BarParams();

    private ImmersionBar(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, activity.getWindow());
    }

    /** For a dialog fragment: its dialog's window. */
    public static ImmersionBar with(DialogFragment fragment, Dialog dialog) {
        Activity activity = fragment.requireActivity();
        return new ImmersionBar(activity, dialog != null ? dialog.getWindow() : activity.getWindow());
    }

    /** Null once destroy() has run. */
    public BarParams getBarParams() {
        return barParams;
    }

    public ImmersionBar reset() {
        barParams = new BarParams();
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        barParams.statusBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        barParams.navigationBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        barParams.statusBarDarkFont = dark;
        return this;
    }

    /** The alpha darkens the bar on systems without dark icons; every API level here has them. */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        return statusBarDarkFont(dark);
    }

    public ImmersionBar transparentStatusBar() {
        barParams.transparentStatusBar = true;
        return this;
    }

    /** Content under the status and navigation bars. */
    public ImmersionBar fullScreen(boolean fullScreen) {
        barParams.fullScreen = fullScreen;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        barParams.barHide = barHide;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        barParams.fitsSystemWindows = fits;
        return this;
    }

    /** A view in the layout that takes the height and colour of the status bar. */
    public ImmersionBar statusBarView(int viewId) {
        barParams.statusBarViewId = viewId;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        barParams.keyboardEnable = enable;
        barParams.keyboardMode = keyboardMode;
        return this;
    }

    public void init() {
        if (window == null || barParams == null) {
            return;
        }
        BarParams p = barParams;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusColor = p.transparentStatusBar ? Color.TRANSPARENT : color(p.statusBarColorRes, window.getStatusBarColor());
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(color(p.navigationBarColorRes, window.getNavigationBarColor()));

        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (p.fullScreen || p.transparentStatusBar || p.statusBarViewId != 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (p.fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (p.barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (p.statusBarDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);

        if (p.fitsSystemWindows != null) {
            ViewGroup content = decor.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(p.fitsSystemWindows);
            }
        }
        if (p.statusBarViewId != 0) {
            View bar = decor.findViewById(p.statusBarViewId);
            if (bar != null) {
                ViewGroup.LayoutParams lp = bar.getLayoutParams();
                if (lp != null) {
                    lp.height = statusBarHeight();
                    bar.setLayoutParams(lp);
                }
                bar.setBackgroundColor(statusColor);
            }
        }
        if (p.keyboardEnable) {
            window.setSoftInputMode(p.keyboardMode);
        }
    }

    public void destroy() {
        barParams = null;
        window = null;
        activity = null;
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 || activity == null ? fallback : ContextCompat.getColor(activity, colorRes);
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
