/*
 * Hosts the album screen: a title bar over a fragment container, with the active tab tracked by
 * index and mapped to a fragment tag. onCreate resets state and registers an app-event listener,
 * lays out the view, builds the title bar, then shows tab 0. onNewIntent returns to tab 0, and
 * onDestroy unregisters the listener. Fragments call back into setEditState, updateSelectButton,
 * setAllSelected and setFooterVisibility. Title-bar clicks and back presses go to the current
 * AlbumGridListFragment, found by its tag, while editMode and allSelected decide which texts and
 * click targets the title bar shows.
 */
package com.jaltatia.vms.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.AdapterExtraViewProvider;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

import java.io.File;

public class AlbumActivity extends BaseActivity {
    public static final String TAG = AlbumActivity.class.getSimpleName();

    /**
     * Key for the tab index, used both as the launch intent extra and as the saved-state entry.
     */
    private static final String TAB_INDEX = "tab_index";
    /**
     * Fragment tags returned by getTabTag for indices 0, 1 and 2; switchTab uses them to find
     * fragments already added.
     */
    public static final String TAG_DOWNLOADED = "downloaded";
    public static final String TAG_DOWNLOADING = "downloading";
    public static final String TAG_CLOUD_RECORDS = "cloud_records";

    /**
     * Supplies an extra footer row for a list adapter that shows the remaining space in the camera
     * directory; the activity keeps one instance and changes its visibility through
     * setFooterVisibility.
     */
    static class FooterAdapter implements AdapterExtraViewProvider {
        /**
         * Starts hidden and is applied on each bind, so a change shows only when the footer row is
         * bound again.
         */
        private int visibility = View.INVISIBLE;

        private FooterAdapter() {}

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_list_footer_title, parent, false);
            return new AdapterExtraViewProvider.EmptyStateViewHolder(inflate);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            holder.itemView.setVisibility(visibility);
            TextView footerTV = holder.itemView.findViewById(R.id.album_grid_list_footer_tv);
            final File cameraFile = new File(VMSAppConstants.CAMERA_DIR);
            // Free space is read again on every bind, so the text follows the disk at that moment;
            // DisplayUtils formats the size before it goes into the string resource.
            footerTV.setText(VMSApplication.instance.getString(R.string.album_remaining_space, DisplayUtils.formatSize(8 * cameraFile.getFreeSpace())));
        }
    }

    private TitleBar titleBar;
    /**
     * -1 means no tab is shown yet, so the first switchTab(0) is not skipped as a repeat of the
     * current tab.
     */
    private int currentTab;
    private boolean editMode;      // 是否处于编辑状态
    private boolean allSelected;   // 是否选中所有条目

    private FooterAdapter footerAdapter;


    private void initState() {
        currentTab = -1;
        editMode = false;
        allSelected = false;
        // Paired with the unregister call in onDestroy.
        appContext.registerEventListener(eventHandler);
    }

    private void initViews() {
        titleBar = getTitleBar();
        titleBar.showLeftBack(this);
        footerAdapter = new FooterAdapter();

        // Starts in the non-edit layout: back arrow on the left, select text on the right.
        updateTitleBar(false);
    }

    private void refreshCurrentFragment(boolean isEditMode) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getTabTag(currentTab));
        // The fragment is looked up by the current tab's tag, so nothing happens before a tab has
        // been shown.
        if (fragment != null && fragment instanceof AlbumGridListFragment) {
            ((AlbumGridListFragment) fragment).toggleSelectAll();
        }
    }

    /**
     * Only index 0 builds a fragment; any other index returns null.
     */
    private Fragment createFragment(int tabIndex) {
        switch (tabIndex) {
            case 0:
                AlbumGridListFragment f = new AlbumGridListFragment();
                return f;
            default:
                return null;
        }
    }

    private void switchTab(int newTabIndex) {
        String tabTag = getTabTag(newTabIndex);
        // Rejects negative indices and any index with no tag, for example switchTab(3), which logs
        // and returns with currentTab unchanged.
        if (newTabIndex < 0 || TextUtils.isEmpty(tabTag)) {
            Logger.error(TAG, "Invalid set active tab " + newTabIndex + " , current mode is " + currentTab);
            return;
        }

        // Runs even when the tab is unchanged, so the right text stays visible.
        showRightText(newTabIndex);

        if (currentTab == newTabIndex) {
            return;
        }
        int oldTabIndex = currentTab;
        currentTab = newTabIndex;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentByTag(tabTag);
        // No fragment under the tag means replace, which also clears the container; otherwise the
        // existing fragment is shown again. On the first call oldTabIndex is -1, which has no tag,
        // so nothing is hidden.
        if (f == null) {
            fragmentTransaction.replace(R.id.album_fragment_container, createFragment(currentTab), tabTag);
        } else {
            fragmentTransaction.show(f);
        }
        tabTag = getTabTag(oldTabIndex);
        if (!TextUtils.isEmpty(tabTag)) {
            f = fragmentManager.findFragmentByTag(tabTag);
            if (f != null) {
                fragmentTransaction.hide(f);
            }
        }
        // The commit runs asynchronously, so findFragmentByTag sees the new fragment only after
        // the transaction executes.
        fragmentTransaction.commit();
    }

    private void showRightText(int newTabIndex) {
        titleBar.getRightText().setVisibility(View.VISIBLE);
    }

    /**
     * Returns the single footer instance made in initViews, which is null before that.
     */
    public FooterAdapter getOrCreateLoadingDialog() {
        return footerAdapter;
    }

    private String getTabTag(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return TAG_DOWNLOADED;
            case 1:
                return TAG_DOWNLOADING;
            case 2:
                return TAG_CLOUD_RECORDS;
            default:
                return null;
        }
    }

    /**
     * The fragment calls this when it enters or leaves edit mode, and the title bar is rebuilt
     * from the new flags.
     */
    public void setEditState(boolean editMode, boolean allSelected) {
        this.editMode = editMode;
        this.allSelected = allSelected;
        updateTitleBar(editMode);
    }

    public void updateSelectButton(boolean selected) {
        // Applies only outside edit mode: with selected true the button is dark and clicks route
        // here; with false it is greyed and gets a null listener.
        if (!editMode) {
            if (!selected) {
                titleBar.setRightText(getString(R.string.common_select), getResources().getColor(R.color.black_28), null);
            } else {
                titleBar.setRightText(getString(R.string.common_select), getResources().getColor(R.color.black_80), this);
            }
        }
    }

    /**
     * Sets the flag only; the left text changes on the next updateTitleBar.
     */
    public void setAllSelected(boolean selected) {
        allSelected = selected;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment first, and the activity's default handling runs only when the
        // fragment returns false or is missing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getTabTag(currentTab));
        if (fragment != null) {
            if (fragment instanceof AlbumGridListFragment) {
                boolean used = ((AlbumGridListFragment) fragment).onBackPressed();
                if (!used) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.title_bar_left_tv:    // 全选 取消全选
                // The flag is flipped before redrawing, so the left text alternates between select
                // all and deselect all.
                allSelected = !allSelected;
                refreshCurrentFragment(allSelected);
                updateTitleBar(editMode);
                break;
            case R.id.title_bar_right_tv:
                // The right text reads select or cancel depending on the mode, and in both cases
                // the fragment toggles its own edit mode.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(getTabTag(currentTab));
                if (fragment != null) {
                    if (fragment instanceof AlbumGridListFragment) {
                        ((AlbumGridListFragment) fragment).toggleEditMode();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * AppEvent handler
     */
    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {

        // Ignores every event; the handler exists for the register and unregister pair in
        // initState and onDestroy.
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: currentTab becomes -1 first, the layout then provides the container, then
        // the title bar is set up, then tab 0 is shown.
        initState();
        setContentLayout(R.layout.activity_album);
        initViews();
        switchTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused instance shows tab 0 again; when currentTab is already 0, switchTab only makes
        // the right text visible.
        switchTab(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the launch extra.
        outState.putInt(TAB_INDEX, currentTab);
    }

    public void updateTitleBar(boolean isEditMode) {
        editMode = isEditMode;
        // In edit mode the back arrow gives way to a select-all toggle and the right text becomes
        // cancel.
        if (editMode) {

            titleBar.setLeftImage(-1, null);

            // 全选/取消全选
            titleBar.setLeftText(getString(allSelected ? R.string.common_deselect_all : R.string.common_select_all),
                    getResources().getColor(R.color.black_80), this);

            titleBar.setRightText(getString(R.string.common_cancel), getResources().getColor(R.color.black_80), this);

            titleBar.setTitle(getString(R.string.common_album));
        } else {
            titleBar.showLeftBack(this);

            // Clears the select-all text left over from edit mode.
            titleBar.setLeftTextOnly("");
            titleBar.setRightText(getString(R.string.common_select), getResources().getColor(R.color.black_80), this);

            titleBar.setTitle(getString(R.string.common_album));
        }
    }

    public void setFooterVisibility(int visibility) {
        // Takes effect the next time the footer row is bound.
        footerAdapter.visibility = visibility;
    }

    public static void start(Activity activity) {
        start(activity, 0);
    }

    /**
     * The index goes into the intent under TAB_INDEX, while onCreate always opens tab 0.
     */
    public static void start(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(TAB_INDEX, tabIndex);
        activity.startActivity(intent);
    }
}
