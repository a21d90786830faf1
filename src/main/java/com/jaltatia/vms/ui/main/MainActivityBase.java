package com.jaltatia.vms.ui.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.foundation.Logger;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.producer.BaseMainProducer;
import com.jaltatia.vms.util.VmsUtils;

/**
 * Base of the two main screens (VMS MainActivity and NBSMainActivity). Its producer describes the
 * tabs; the tab fragments live in one container, found again by the producer's tag, and only the
 * selected one is shown. It keeps the unread message badge, lets the subclass decide what a push
 * message does while it is shown, and tells the tabs about login and network changes.
 *
 * Subclasses set the content view, then call initDependencies(), initViews() and selectTab().
 */
public abstract class MainActivityBase extends BaseActivity {

    protected static final String TAG = "TAG_MainActivityBase";

    /** Extra carrying the tab to open, read by the subclasses in onCreate and onNewIntent. */
    public static final String EXTRA_TAB_INDEX = "tab_index";
    /** Extra set when the screen is opened from a push message. */
    public static final String EXTRA_FROM_PUSH = "is_from_push_click";

    protected BaseMainProducer producer;

    /**
     * Index of the tab shown, -1 until the first selectTab.
     */
    protected int currentTabIndex = -1;

    /**
     * System.nanoTime() of the last back press that showed the exit tip.
     */
    protected long lastBackPressedTime = 0;

    /**
     * Id of the container the tab fragments are added to.
     */
    protected abstract int getFragmentContainerId();

    /**
     * The badge that shows the unread message count on the message tab.
     */
    protected abstract TextView getUnreadCountView();

    /**
     * Sets producer.
     */
    protected abstract void initProducer();

    /**
     * Shows or hides the network error bar of the message tab. Only the message tab has one, so
     * the default does nothing.
     */
    protected void setNetErrorViewOfMessage(int visibility) {
    }

    /**
     * Runs once after onCreate has built the screen and selected the first tab.
     */
    protected void onSetupComplete() {
    }

    protected void initDependencies() {
        initProducer();
    }

    /**
     * The producer finds each tab's views by name and routes their clicks to onClick.
     */
    protected void initViews() {
        if (producer != null) {
            producer.initTab(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateUnreadCount();
        onSetupComplete();
    }

    /**
     * The VMS and NBS producers share one instance slot, so a main screen that goes away for good
     * frees it for the next one.
     */
    @Override
    protected void onDestroy() {
        if (producer != null && isFinishing()) {
            producer.clearInstance();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB_INDEX, currentTabIndex);
    }

    /**
     * Shows the fragment of tab index and hides the others. A fragment is built by the producer
     * the first time its tab is shown, then reused; a fragment restored by the system is found by
     * its tag in the same way. An index the producer has no tag for is ignored.
     */
    public void selectTab(int index) {
        if (producer == null) {
            Logger.error(TAG, "selectTab(" + index + "): no producer");
            return;
        }
        String tag = producer.getTabFragmentString(index);
        if (TextUtils.isEmpty(tag)) {
            Logger.warn(TAG, "selectTab(" + index + "): no such tab");
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseMainProducer.TabItem[] tabs = producer.getTabs();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                continue;
            }
            String otherTag = producer.getTabFragmentString(i);
            Fragment other = otherTag == null ? null : fragmentManager.findFragmentByTag(otherTag);
            if (other != null && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = producer.buildFragment(index);
            if (fragment == null) {
                Logger.error(TAG, "selectTab(" + index + "): the producer built no fragment");
                return;
            }
            transaction.add(getFragmentContainerId(), fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();

        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].setActive(i == index);
            }
        }
        currentTabIndex = index;
        producer.refreshFragmentView(this, tag, index, true);
    }

    /**
     * The fragment of the tab shown, or null before the first selectTab.
     */
    public Fragment getCurrentFragment() {
        if (producer == null || currentTabIndex < 0) {
            return null;
        }
        String tag = producer.getTabFragmentString(currentTabIndex);
        return tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Shows the unread count of the current project (of all messages when no project is chosen)
     * on the badge; the badge is hidden at 0 and shows "99+" above 99.
     */
    public void updateUnreadCount() {
        TextView badge = getUnreadCountView();
        if (badge == null || appContext == null) {
            return;
        }
        long count = getUnreadCount();
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The unread count the badge shows: of the current project, or of all messages when no
     * project is chosen.
     */
    protected long getUnreadCount() {
        String projectId = VmsUtils.getCurrentProjectId();
        return TextUtils.isEmpty(projectId)
                ? getAlertMessageContext().getTotalUnreadMsgCount()
                : getAlertMessageContext().getUnreadMsgCountOfProject(projectId);
    }

    /**
     * Called when the user chose another project. Messages follow the new project, and the tabs
     * other than the one shown are dropped so that they are built again for it.
     */
    public void onProjectChanged() {
        String projectId = VmsUtils.getCurrentProjectId();
        Logger.info(TAG, "onProjectChanged(): " + projectId);
        if (appContext != null && !TextUtils.isEmpty(projectId)) {
            getAlertMessageContext().changeProjectTo(projectId);
        }
        if (producer != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < producer.getTabs().length; i++) {
                String tag = producer.getTabFragmentString(i);
                Fragment fragment = tag == null ? null : fragmentManager.findFragmentByTag(tag);
                if (i != currentTabIndex && fragment != null) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        updateUnreadCount();
    }

    /**
     * Handles the intent given to onNewIntent (already set with setIntent). A screen opened from a
     * push message pulls the new messages; onMessagesLoaded follows when they are in.
     */
    protected void handleNewIntent() {
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false) && appContext != null) {
            getAlertMessageContext().pullDownToRefreshAllMessages();
        }
        updateUnreadCount();
    }

    /**
     * What a push message does while this screen is up. By default it is shown as a banner, which
     * only happens while the screen is started and attached.
     */
    protected boolean onMessageOfMessage(PushMsgBean pushMsgBean) {
        return super.handleMessage(pushMsgBean);
    }

    @Override
    public boolean handleMessage(PushMsgBean bean) {
        return onMessageOfMessage(bean);
    }

    @Override
    public void onMessagesLoaded() {
        updateUnreadCount();
    }

    /**
     * The message tab shows a network error bar while no network is connected.
     */
    @Override
    public void onConnectivityChanged() {
        if (!started) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        setNetErrorViewOfMessage(connected ? View.GONE : View.VISIBLE);
    }

    /**
     * Login events (1 token expired, 7 over the login limit, 8 no login time, 9 permissions
     * changed) are passed on to every tab after the base class has shown its dialog.
     */
    @Override
    protected void handleBroadcastEvent(VMSAppEvent.AppBroadcastEvent appEvent) {
        super.handleBroadcastEvent(appEvent);
        switch (appEvent.param0) {
            case 1:
            case 7:
            case 8:
            case 9:
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof MainActivityFragment) {
                        ((MainActivityFragment) fragment).onLoginStatusChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}
