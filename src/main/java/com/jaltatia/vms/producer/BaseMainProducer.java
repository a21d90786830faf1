/*
 * Drives a main screen's bottom tabs from parallel configuration arrays that a subclass fills in
 * initConfigParam. Index i of each array describes one tab: its position, the key used to build
 * view resource names, its fragment class name, and its active and inactive drawables. initTab
 * turns these into TabItem objects stored by position, then shows and wires each tab's container.
 * buildFragment creates the fragment for a position by reflection. One producer is shared through
 * the static INSTANCE, which clearInstance resets.
 */
package com.jaltatia.vms.producer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.main.MainActivityBase;

import java.lang.reflect.InvocationTargetException;

public abstract class BaseMainProducer {

    protected static final String PACKAGE_NAME = "com.jaltatia.vms";
    /**
     * Volatile so the double-checked creation in a subclass sees a fully built instance.
     */
    protected static volatile BaseMainProducer INSTANCE = null;
    protected static final int TAB_NUM = 4;

    protected Context mContext;

    protected int[] CONFIG_TAB;
    protected String[] CONFIG_STAB;
    protected String[] CONFIG_SFRAGMENT;
    protected int[] CONFIG_ACTIVE_DRAWABLE;
    protected int[] CONFIG_INACTIVE_DRAWABLE;

    /**
     * Indexed by tab position, not by array index, so every CONFIG_TAB value must lie in 0 to
     * TAB_NUM - 1.
     */
    protected TabItem[] mTabs = new TabItem[TAB_NUM];


    protected BaseMainProducer() {
        mContext = VMSApplication.instance.getApplicationContext();
        // Runs during base construction, before any subclass constructor body or field
        // initialiser, so implementations should only fill the CONFIG arrays.
        initConfigParam();
    }

    protected abstract void initConfigParam();

    protected abstract String getLayoutViewPreFix();

    private int getViewId(String prefix, Class mClass) {
        // Builds prefix + key + suffix. For example, main_activity_tab_ + preview + _iv gives
        // main_activity_tab_preview_iv. getIdentifier returns 0 when no such id exists.
        StringBuilder stringBuilder = new StringBuilder(getLayoutViewPreFix());
        stringBuilder.append(prefix);
        // Matching is by simple class name, so any class other than exactly ImageView or TextView,
        // such as ViewGroup, gets the _layout suffix.
        if (mClass.getSimpleName().equals("ImageView"))
            stringBuilder.append("_iv");
        else if (mClass.getSimpleName().equals("TextView"))
            stringBuilder.append("_tv");
        else stringBuilder.append("_layout");
        return mContext.getResources().getIdentifier(stringBuilder.toString(), "id", mContext.getPackageName());
    }

    public abstract String getTabFragmentString(int position);

    public abstract void refreshFragmentView(BaseActivity activity, String fragmentTagString, int selectedTab, boolean refreshData);

    public Fragment buildFragment(int tabIndex) {
        Fragment fragment = null;
        try {
            // Finds the array index whose tab position equals tabIndex; for example, 2 maps to
            // index 2 and its class name in MainProducer.
            for (int i = 0; i < getConfigureSFragment().length; i++) {
                if (getConfigureTab()[i] == tabIndex) {
                    Class fragmentClass = Class.forName(getConfigureSFragment()[i]);
                    // newInstance must be a public static no-argument method; the receiver passed
                    // to invoke is ignored for static methods.
                    fragment = (Fragment) fragmentClass.getMethod("newInstance").invoke(fragmentClass);
                    break;
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Null when no entry matches tabIndex or when any reflective step throws.
        return fragment;
    }

    public void clearInstance() {
        if (INSTANCE != null) {
            synchronized (this) {
                // The next getInstance then builds a new producer, which reruns initConfigParam.
                INSTANCE = null;
            }
        }
    }

    protected String[] getConfigureSFragment() {
        return CONFIG_SFRAGMENT;
    }

    protected int[] getConfigureTab() {
        return CONFIG_TAB;
    }

    protected String[] getConfigureSTab() {
        return CONFIG_STAB;
    }

    protected int[] getActiveDrawable() {
        return CONFIG_ACTIVE_DRAWABLE;
    }

    protected int[] getInactiveDrawable() {
        return CONFIG_INACTIVE_DRAWABLE;
    }

    public TabItem[] getTabs() {
        return mTabs;
    }


    public void initTab(Activity mActivity) {
        if (!(mActivity instanceof MainActivityBase)) {
            return;
        }
        int[] tabs = getConfigureTab();
        for (int i = 0; i < tabs.length; i++) {
            int sIndex = tabs[i];
            String sTab = getConfigureSTab()[i];
            mTabs[sIndex] = new TabItem(mActivity, (ImageView) mActivity.findViewById(getViewId(sTab, ImageView.class)), (TextView) mActivity.findViewById(getViewId(sTab, TextView.class)), getActiveDrawable()[i], getInactiveDrawable()[i]);
            ViewGroup viewGroup = mActivity.findViewById(getViewId(sTab, ViewGroup.class));
            if (viewGroup != null) {
                viewGroup.setVisibility(View.VISIBLE);
                // The activity must implement View.OnClickListener, or this cast throws
                // ClassCastException.
                viewGroup.setOnClickListener((View.OnClickListener) mActivity);
            }
        }

    }

    public final class TabItem {
        private ImageView mIv;
        private TextView mTv;

        private int mActiveResID;
        private int mInactiveResID;

        private Context mContext;

        private static final int sActiveColorID = R.color.devicelist_tab_active;
        private static final int sInActiveColorID = R.color.text_black_54;

        /**
         * Leaves both drawable ids at zero.
         */
        public TabItem(Context context, ImageView imageView, TextView textView) {
            mIv = imageView;
            mTv = textView;
            mContext = context;
        }

        public void setActive(boolean active) {
            mIv.setImageResource(active ? mActiveResID : mInactiveResID);
            mTv.setTextColor(mContext.getResources().getColor(active ? sActiveColorID : sInActiveColorID));
        }

        public TabItem(Context context, ImageView imageView, TextView textView, int activeResID, int inactiveResID) {
            mContext = context;
            mIv = imageView;
            mTv = textView;
            mActiveResID = activeResID;
            mInactiveResID = inactiveResID;
        }
    }


}
