/*
 * Builds the "Mine" tab: onCreateView first reads the logged-in user name and, for a cloud login,
 * the current enterprise, then lays out the menu with those values. A cloud login shows a
 * public-cloud status and the enterprise row. Otherwise a private-cloud status is shown and the
 * enterprise row is hidden, and for a subsystem login the album and monitor settings rows are
 * hidden too. Row taps open the matching screens; the personal-info map goes to the personal
 * information screen and is updated from its result.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.common.LongItem;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.album.AlbumActivity;
import com.jaltatia.vms.ui.devicelist.SelectEnterpriseActivity;
import com.jaltatia.vms.ui.main.MainActivityFragment;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends MainActivityFragment implements View.OnClickListener {
    private static final String TAG = "TAG_MineFragment";
    private View mRootView;
    private TitleBar mTitleBar;
    /**
     * Personal details keyed by the PERSONAL_INFO_KEY_* constants. The map is filled by initData
     * and onActivityResult and passed to PersonalInformationActivity.
     */
    private Map<String, String> mapOfPersonalInfo = new HashMap<>();  // 储存用户信息
    private TextView mLoginStatusTv;
    private LongItem mAccountLayout, mAboutAppItem, mMonitorSettingItem, mAlbumItem, mEnterpriseItem;

    public static final String PERSONAL_INFO_KEY_USERNAME = "user_name";
    public static final String PERSONAL_INFO_KEY_USER_REAL_NAME = "real_name";
    public static final String PERSONAL_INFO_KEY_USER_CONTACT = "contact_phone";
    public static final String PERSONAL_INFO_KEY_USER_EMAIL = "email";
    /**
     * Enterprise of the current account, set only for cloud logins and otherwise null, so each use
     * checks for null.
     */
    private VMSEnterprise mCurrentEnterprise;

    /**
     * Request codes for started activities; onActivityResult here handles only
     * REQ_EDIT_PERSONAL_INFO.
     */
    public static final int REQ_EDIT_PERSONAL_INFO = 1;
    public static final int REQ_ALBUM = 2;
    public static final int REQ_CELLULAR_REMIND = 3;
    public static final int REQ_SWITCH_SOFT_DECODE = 4;
    public static final String RETURNED_DATA = "returned_data_to_mine_fragment";

    private void initData() {
        // 获取当前登录的用户名
        String cachedUserName = getAccountContext().getCurrentUserName();
        // A null or empty name is not stored, so the account row text then becomes null.
        if (!TextUtils.isEmpty(cachedUserName)) {
            mapOfPersonalInfo.put(PERSONAL_INFO_KEY_USERNAME, cachedUserName);
        }

        // 由vms获取企业信息
        if (mVMSAppContext.AppConfigIsLoginCloud() > 0)
            mCurrentEnterprise = mVMSAppContext.getAccountContext().getCurrentEnterprise();
    }

    /**
     * Reads mapOfPersonalInfo and mCurrentEnterprise, so initData must run first.
     */
    private void initView() {
        adjustRootViewPosition(mRootView);
        mTitleBar = mRootView.findViewById(R.id.mine_fragment_title_bar);
        mTitleBar.getLeftIv().setVisibility(View.GONE);
        mTitleBar.setTitleText(getString(R.string.mine_menu_mine));

        mLoginStatusTv = mRootView.findViewById(R.id.mine_menu_public_login_status);
        mAccountLayout = mRootView.findViewById(R.id.mine_menu_account_in_layout);
        mEnterpriseItem = mRootView.findViewById(R.id.mine_menu_enterprise_item);
        mAboutAppItem = mRootView.findViewById(R.id.mine_menu_about_layout);
        mMonitorSettingItem = mRootView.findViewById(R.id.mine_menu_monitor_setting_layout);
        mAlbumItem = mRootView.findViewById(R.id.mine_menu_album_layout);

        // Same AppConfigIsLoginCloud test that initData uses to load the enterprise.
        if (mVMSAppContext.AppConfigIsLoginCloud() > 0) {
            // 公有云
            mLoginStatusTv.setVisibility(View.VISIBLE);
            mLoginStatusTv.setText(getString(R.string.mine_menu_current_public_cloud_status));
            mEnterpriseItem.setVisibility(View.VISIBLE);
            mEnterpriseItem.setLeftText(getString(R.string.mine_menu_current_enterprise));
            // Empty text when no enterprise is known.
            mEnterpriseItem.setRightText(mCurrentEnterprise != null ? mCurrentEnterprise.getEnterpriseName() : "");
        } else {
            // 私有云
            mLoginStatusTv.setVisibility(View.VISIBLE);
            mLoginStatusTv.setText(getString(R.string.mine_menu_current_private_cloud_status));
            (mRootView.findViewById(R.id.mine_menu_enterprise_layout)).setVisibility(View.GONE);
            updateSubSystemUI();
        }

        // Every row listed here routes its taps to onClick below.
        ViewUtils.setOnClickListeners(this, new View[]{
                mRootView.findViewById(R.id.mine_menu_account_layout),
                mRootView.findViewById(R.id.mine_menu_enterprise_layout),
                mAlbumItem,
                mRootView.findViewById(R.id.mine_menu_permission_layout),
                mAboutAppItem,
                mMonitorSettingItem,
        });

        mAccountLayout.setLeftText(mapOfPersonalInfo.get(PERSONAL_INFO_KEY_USERNAME));
    }

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLoginStatusChanged() {

    }

    /**
     * For a subsystem login the album and monitor setting rows are hidden; otherwise their
     * visibility stays as laid out.
     */
    private void updateSubSystemUI() {
        if (mVMSAppContext.isNBSSubSystemLogin()) {
            mAlbumItem.setVisibility(View.GONE);
            mMonitorSettingItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only logs when the app context is missing; nothing is set up here.
        if (mVMSAppContext == null) {
            Logger.e(TAG, "initData(): mVMSAppContext is null !!!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(): requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_EDIT_PERSONAL_INFO:
                // Each returned field overwrites its map entry only when it is non-null, so a
                // field the screen did not send keeps its old value. The account row text is not
                // refreshed here.
                if (resultCode == Activity.RESULT_OK) {
                    String realName = data.getStringExtra(PERSONAL_INFO_KEY_USER_REAL_NAME);
                    String email = data.getStringExtra(PERSONAL_INFO_KEY_USER_EMAIL);
                    String contactPhone = data.getStringExtra(PERSONAL_INFO_KEY_USER_CONTACT);
                    Logger.d(TAG, "onActivityResult(): \nrealName: " + realName + ", \nemail: " + email + ", \ncontactPhone: " + contactPhone);
                    if (realName != null)
                        mapOfPersonalInfo.put(PERSONAL_INFO_KEY_USER_REAL_NAME, realName);
                    if (email != null)
                        mapOfPersonalInfo.put(PERSONAL_INFO_KEY_USER_EMAIL, email);
                    if (contactPhone != null)
                        mapOfPersonalInfo.put(PERSONAL_INFO_KEY_USER_CONTACT, contactPhone);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_menu_account_layout:
                PersonalInformationActivity.startForResultFromFragment(this, REQ_EDIT_PERSONAL_INFO, mapOfPersonalInfo);
                break;
            case R.id.mine_menu_enterprise_layout:
                // Passes the current enterprise id, or an empty id when none is known.
                SelectEnterpriseActivity.start(getActivity(), mCurrentEnterprise != null ? mCurrentEnterprise.getEnterpriseId() : "", true, true);
                break;
            case R.id.mine_menu_album_layout:
                AlbumActivity.start(getActivity());
                break;
            case R.id.mine_menu_permission_layout:
                MinePermissionListActivity.start(getActivity());
                break;
            case R.id.mine_menu_about_layout:
                MineAboutAppActivity.start(getActivity());
                break;
            case R.id.mine_menu_monitor_setting_layout:
                MonitorSettingLauncher.INSTANCE.start(getActivity());
        }
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // The title bar is refreshed each time the tab becomes active.
        updateTitleBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // initData must run first, because initView displays the values it loads.
        initData();
        initView();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
