package com.jaltatia.vms.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.foundation.Logger;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.producer.BaseMainProducer;
import com.jaltatia.vms.producer.MainProducer;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.message.MessageFragment;
import com.jaltatia.vms.ui.preview.PreviewFragment;
import com.jaltatia.vms.util.VmsUtils;

import java.util.List;

/**
 * VMS main screen. Four tabs in one activity, in MainProducer's order: preview (0), device list
 * (1), message (2) and mine (3). The static start methods open it on a tab; the project, landscape
 * and load-project extras they set are read by the tabs through this activity.
 */
public class MainActivity extends MainActivityBase {

    private static final String EXTRA_PROJECT_ID = "extra_project_id";
    private static final String EXTRA_IS_LANDSCAPE = "extra_is_landscape";
    private static final String EXTRA_LOAD_PROJECT = "is_load_project";

    private static final int TAB_PREVIEW = 0;
    private static final int TAB_DEVICE_LIST = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_MINE = 3;

    /**
     * Opens the preview tab for projectId. isLandscape makes the preview start in landscape;
     * loadProject is handed on to the project picker of the device list.
     */
    public static void startPreviewActivity(Activity activity, String projectId, boolean isLandscape, boolean loadProject) {
        Intent intent = buildIntent(activity, TAB_PREVIEW);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_IS_LANDSCAPE, isLandscape);
        intent.putExtra(EXTRA_LOAD_PROJECT, loadProject);
        activity.startActivity(intent);
    }

    /**
     * Opens tab tabIndex; fromPush tells the screen and its message tab that a push message was
     * clicked.
     */
    public static void startFromPush(Activity activity, int tabIndex, boolean fromPush) {
        Intent intent = buildIntent(activity, tabIndex);
        intent.putExtra(EXTRA_FROM_PUSH, fromPush);
        activity.startActivity(intent);
    }

    /**
     * Opens the message tab for a newly chosen project. The screen is built again, so every tab
     * loads the new project.
     */
    public static void startMessageTab(Activity activity, String projectId) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_TAB_INDEX, TAB_MESSAGE);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Brings the main screen back on the tab it was showing (the preview tab when it is new).
     */
    public static void startMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void startDeviceList(Activity activity) {
        activity.startActivity(buildIntent(activity, TAB_DEVICE_LIST));
    }

    /**
     * Opens the device list for projectId after the enterprise changed. The screen is built again;
     * with an empty project the device list asks for one, loading the projects when loadProject is
     * set.
     */
    public static void startWithProject(Activity activity, String projectId, boolean loadProject) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_TAB_INDEX, TAB_DEVICE_LIST);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_LOAD_PROJECT, loadProject);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * A main screen already in the task is brought to the front and gets the intent in
     * onNewIntent.
     */
    private static Intent buildIntent(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_TAB_INDEX, tabIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initDependencies();
        initViews();
        applyIntentProject();
        // A saved tab wins over the intent's.
        int tabIndex = savedInstanceState != null
                ? savedInstanceState.getInt(EXTRA_TAB_INDEX, TAB_PREVIEW)
                : getIntent().getIntExtra(EXTRA_TAB_INDEX, TAB_PREVIEW);
        selectTab(mapTabIndex(tabIndex));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applyIntentProject();
        // Without a tab extra the tab shown is kept.
        if (intent.hasExtra(EXTRA_TAB_INDEX)) {
            selectTab(mapTabIndex(intent.getIntExtra(EXTRA_TAB_INDEX, TAB_PREVIEW)));
        }
        handleNewIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentTabIndex == -1) {
            selectTab(TAB_PREVIEW);
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.main_activity_fragment_container;
    }

    @Override
    protected TextView getUnreadCountView() {
        return findViewById(R.id.message_fragment_unread_count_tv_id);
    }

    /**
     * MainProducer and NBSMainProducer share one instance slot; one left by the NBS screen is
     * dropped here.
     */
    @Override
    protected void initProducer() {
        BaseMainProducer mainProducer = MainProducer.getInstance();
        if (!(mainProducer instanceof MainProducer)) {
            mainProducer.clearInstance();
            mainProducer = MainProducer.getInstance();
        }
        producer = mainProducer;
    }

    @Override
    protected void initViews() {
        super.initViews();
        getUnreadCountView().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_activity_tab_preview_layout) {
            selectTab(TAB_PREVIEW);
        } else if (id == R.id.main_activity_tab_device_list_layout) {
            selectTab(TAB_DEVICE_LIST);
        } else if (id == R.id.main_activity_tab_message_layout) {
            selectTab(TAB_MESSAGE);
        } else if (id == R.id.main_activity_tab_mine_layout) {
            selectTab(TAB_MINE);
        }
    }

    /**
     * The preview (landscape) and the message tab may use the back press first. Otherwise a first
     * press shows the exit tip and a second one within 3 s leaves the app.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PreviewFragment && fragment.getView() != null
                && ((PreviewFragment) fragment).onBackPressed()) {
            return;
        }
        if (fragment instanceof MessageFragment && fragment.getView() != null
                && ((MessageFragment) fragment).onBackPressed()) {
            return;
        }
        long now = System.nanoTime();
        if (now - lastBackPressedTime > 3000000000L) {
            lastBackPressedTime = now;
            showTipsToast(getResources().getString(R.string.main_exit_app_tip));
        } else {
            VmsUtils.exitApp(this);
        }
    }

    /**
     * Results of screens started by the activity for a tab (the preview's device settings) go to
     * the tab shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setNetErrorViewOfMessage(int visibility) {
        MessageFragment messageFragment = getShownMessageFragment();
        if (messageFragment != null) {
            messageFragment.setNetErrorViewVisibility(visibility);
        }
        Logger.info(TAG, "MainActivity: setNetErrorViewOfMessage(" + visibility + ")");
    }

    /**
     * While the message tab is shown its list is reloaded instead of showing a banner.
     */
    @Override
    protected boolean onMessageOfMessage(PushMsgBean pushMsgBean) {
        updateUnreadCount();
        MessageFragment messageFragment = getShownMessageFragment();
        if (messageFragment != null) {
            messageFragment.updateMessageList();
            return started && attached;
        }
        return super.onMessageOfMessage(pushMsgBean);
    }

    @Override
    public void onMessagesLoaded() {
        updateUnreadCount();
        MessageFragment messageFragment = getShownMessageFragment();
        if (messageFragment != null) {
            messageFragment.updateMessageList();
        }
    }

    /**
     * Project of the screen: the one the intent names ("" asks the device list to choose one),
     * otherwise the current project of the account.
     */
    public String getProjectId() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_PROJECT_ID)) {
            String projectId = intent.getStringExtra(EXTRA_PROJECT_ID);
            return projectId == null ? "" : projectId;
        }
        return VmsUtils.getCurrentProjectId();
    }

    public boolean isLoadProject() {
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_LOAD_PROJECT, false);
    }

    public View getTabBarView() {
        return findViewById(R.id.main_activity_tab_bar);
    }

    public View getDividerView() {
        return findViewById(R.id.main_activity_divider_view);
    }

    public void updateMessageBadge() {
        updateUnreadCount();
    }

    /**
     * Switches to the preview tab and plays deviceIds of regionId there; the preview reads them
     * from PreviewProducer when it resumes (the caller sets its start-preview flag).
     */
    public void openPreview(String projectId, String regionId, String[] deviceIds, int shareInfoId, VideoConfigureBean videoConfig) {
        PreviewProducer previewProducer = PreviewProducer.getInstance();
        previewProducer.setProjectID(projectId);
        previewProducer.setRegionID(regionId);
        previewProducer.setDeviceIDs(deviceIds);
        previewProducer.setShareInfoID(shareInfoId);
        previewProducer.setVideoConfig(videoConfig);
        selectTab(TAB_PREVIEW);
    }

    /**
     * A project named by the intent becomes the preview's project.
     */
    private void applyIntentProject() {
        String projectId = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PROJECT_ID);
        if (!TextUtils.isEmpty(projectId)) {
            PreviewProducer.getInstance().setProjectID(projectId);
        }
    }

    /**
     * The message tab while it is shown and its pages have their views (the pages build theirs
     * after the tab does); otherwise null.
     */
    private MessageFragment getShownMessageFragment() {
        Fragment fragment = getCurrentFragment();
        if (currentTabIndex == TAB_MESSAGE && fragment instanceof MessageFragment && fragment.getView() != null) {
            List<Fragment> pages = fragment.getChildFragmentManager().getFragments();
            for (Fragment page : pages) {
                if (page.getView() == null) {
                    return null;
                }
            }
            return pages.isEmpty() ? null : (MessageFragment) fragment;
        }
        return null;
    }

    /**
     * 0 to 3 are the tabs; any other value opens the preview tab.
     */
    private int mapTabIndex(int tabIndex) {
        return tabIndex >= TAB_PREVIEW && tabIndex <= TAB_MINE ? tabIndex : TAB_PREVIEW;
    }
}
