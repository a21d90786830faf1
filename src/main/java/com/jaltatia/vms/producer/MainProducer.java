/*
 * Configures the four main tabs (preview, device list, message, mine) with matching fragments and
 * drawables, and exposes the shared producer through a lazily created singleton.
 */
package com.jaltatia.vms.producer;

import androidx.fragment.app.Fragment;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.devicelist.DeviceListFragment;

public class MainProducer extends BaseMainProducer {

    protected MainProducer() {
        super();
    }

    /**
     * Double-checked locking on the inherited volatile INSTANCE creates the producer once. It
     * returns whatever INSTANCE already holds, without checking its type.
     */
    public static BaseMainProducer getInstance() {
        if (INSTANCE == null) {
            synchronized (MainProducer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MainProducer();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    protected void initConfigParam() {
        // Each column is one tab. For example, index 1 is position 1 with key device_list, so its
        // views are main_activity_tab_device_list_iv, _tv and _layout, and its fragment is
        // DeviceListFragment.
        CONFIG_TAB = new int[]{0, 1, 2, 3};
        CONFIG_STAB = new String[]{"preview", "device_list", "message", "mine"};
        CONFIG_SFRAGMENT = new String[]{"com.jaltatia.vms.ui.preview.PreviewFragment", "com.jaltatia.vms.ui.devicelist.DeviceListFragment", "com.jaltatia.vms.ui.message.MessageFragment", "com.jaltatia.vms.ui.mine.MineFragment"};
        CONFIG_ACTIVE_DRAWABLE = new int[]{R.drawable.main_tab_preview_active, R.drawable.main_tab_device_list_active, R.drawable.main_tab_message_active, R.drawable.main_tab_mine_active};
        CONFIG_INACTIVE_DRAWABLE = new int[]{R.drawable.main_tab_preview_inactive, R.drawable.main_tab_device_list_inactive, R.drawable.main_tab_message_inactive, R.drawable.main_tab_mine_inactive};

    }

    @Override
    protected String getLayoutViewPreFix() {
        return "main_activity_tab_";
    }

    @Override
    public String getTabFragmentString(int postion) {
        String fragmentTag = null;
        // These fragment tags differ from the view keys: position 1 gives devicelist, not
        // device_list, and any position other than 0 to 3 gives null.
        switch (postion) {
            case 0:
                fragmentTag = "preview";
                break;
            case 1:
                fragmentTag = "devicelist";
                break;
            case 2:
                fragmentTag = "message";
                break;
            case 3:
                fragmentTag = "mine";
                break;
        }
        return fragmentTag;
    }

    @Override
    public void refreshFragmentView(BaseActivity parent, String fragmentTag, int tabIndex, boolean needRefresh) {
        Fragment fragment = parent.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // If no fragment has this tag yet, there is nothing to refresh.
        if (fragment == null) return;
        if (fragmentTag == "devicelist") {
            DeviceListFragment mFragment = (DeviceListFragment) fragment;
        }
    }


}
