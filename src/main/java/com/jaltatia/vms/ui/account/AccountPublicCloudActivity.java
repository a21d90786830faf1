/*
 * Shows the public cloud login screen as two pages: plain accounts on page 0 and enterprise
 * accounts on page 1. Each page is backed by a login fragment built from the saved cloud login
 * history. onCreate splits that history before building views, so the fragments and the choice of
 * starting page see filled lists. A shared switch link shows only when the first account of the
 * visible page has biometric login enabled and a fingerprint is usable. Tapping the link puts that
 * page's fragment into its password layout and disables the link for that page. Leaving the app
 * takes a quick double back press.
 */
package com.jaltatia.vms.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.common.TabUnderLine;
import com.jaltatia.vms.util.VmsUtils;

import lib.common.util.FingerprintHelper;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountPublicCloudActivity extends VerifyFingerprintActivity {

    private static final String TAG = AccountPublicCloudActivity.class.getSimpleName();

    /**
     * Holds the System.nanoTime of the last back press that showed the exit tip, so it is compared
     * in nanoseconds, not milliseconds.
     */
    private long lastBackPressTime = 0;

    /**
     * Obtained in getOrCreateLoadingDialog, which runs before initViews, so updateBiometricButton
     * can query it from the first page setup on.
     */
    private FingerprintHelper fingerprintManager;

    private TextView tpIdTv;
    private TextView subAccountTv;
    private TabUnderLine tabUnderLine;
    private ViewPager viewPager;

    private TextView switchToPublicTv;

    /**
     * Taken from the first history entry: true when that entry carries an enterprise code, which
     * makes the pager open on page 1.
     */
    boolean firstIsEnterprise = false;
    /**
     * Each list keeps the history's order, so index 0 is the first matching entry, and its
     * credentials decide whether the switch link shows on that page.
     */
    private ArrayList<UserBean> tpIdUsers = new ArrayList<>();
    private ArrayList<UserBean> enterpriseUsers = new ArrayList<>();

    private AccountPublicLoginFragment tpIdLoginFragment;
    private AccountPublicLoginFragment subAccountLoginFragment;
    /**
     * The array index is the page position: 0 holds the plain-account fragment and 1 the
     * enterprise one; initViews replaces this placeholder array.
     */
    private AccountPublicLoginFragment[] loginFragments = new AccountPublicLoginFragment[2];

    /**
     * Per-page allow flags; a tap on the switch link clears the flag for the visible page, and
     * nothing in this class sets it back, so the link stays hidden on that page afterwards.
     */
    private boolean tpIdSwitchAllowed = true;
    private boolean subAccountSwitchAllowed = true;
    /**
     * Tells onClick whose fragment and flag the switch link affects; it starts false because the
     * pager starts on page 0.
     */
    private boolean onSubAccountTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "on create");
        setContentLayout(R.layout.activity_public_login);
        // Must run before initViews, because the history lists and firstIsEnterprise feed the
        // fragments and the choice of starting page.
        getOrCreateLoadingDialog();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "on destroy");
    }

    @Override
    public void onBackPressed() {
        // A second back press within three seconds exits the app
        long curTime = System.nanoTime();
        // 3000000000L is three seconds in nanoseconds; presses 1.5 s apart differ by 1.5e9, which
        // is not above the limit, so the second press exits.
        if (curTime - lastBackPressTime > 3000000000L) {
            lastBackPressTime = curTime;
            showTipsToast(getResources().getString(R.string.main_exit_app_tip));
        } else {
            VmsUtils.exitApp(this);
        }
    }

    // Splits the cloud login history into plain and enterprise accounts
    private void getOrCreateLoadingDialog() {
        fingerprintManager = FingerprintHelper.getInstance(this);
        loginDialogEnabled = false;
        List<UserBean> historyList = appContext.getAccountContext().accountGetCloudLoginHistory();
        firstIsEnterprise = false;
        tpIdUsers.clear();
        enterpriseUsers.clear();
        if (historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                UserBean user = historyList.get(i);
                // An entry counts as enterprise when its enterprise code is non-empty; entries
                // plain, enterprise, plain split into two plain accounts and one enterprise
                // account, with firstIsEnterprise false.
                boolean isEnterprise = !TextUtils.isEmpty(user.getEnterpriseCode());
                if (i == 0) {
                    firstIsEnterprise = isEnterprise;
                }
                if (isEnterprise) {
                    enterpriseUsers.add(user);
                } else {
                    tpIdUsers.add(user);
                }
            }
        }

        if (tpIdUsers != null && tpIdUsers.size() > 0 || (enterpriseUsers != null && enterpriseUsers.size() > 0)) {
            if (firstIsEnterprise) {
                enterpriseUsers.get(0).getUsername();
                enterpriseUsers.get(0).getPassword();
            } else {
                tpIdUsers.get(0).getUsername();
                tpIdUsers.get(0).getPassword();
            }
        }
    }

    private void initViews() {
        getTitleBar().getLeftIv().setVisibility(View.GONE);
        getTitleBar().setTitleVisibility(View.GONE);

        tabUnderLine = findViewById(R.id.public_cloud_login_tab_under_line);
        tpIdTv = findViewById(R.id.public_cloud_login_tp_id_tv);
        subAccountTv = findViewById(R.id.public_cloud_login_sub_account_tv);
        switchToPublicTv = findViewById(R.id.public_cloud_password_login_switch_to_public_tv);

        ViewUtils.setOnClickListeners(this, new View[]{tpIdTv, subAccountTv, findViewById(R.id.public_cloud_login_switch_to_private_tv), switchToPublicTv});

        // Each fragment gets its own list, and the index passed matches the pager page it is shown
        // on.
        tpIdLoginFragment = AccountPublicLoginFragment.newInstance(0, tpIdUsers);
        subAccountLoginFragment = AccountPublicLoginFragment.newInstance(1, enterpriseUsers);
        loginFragments = new AccountPublicLoginFragment[]{tpIdLoginFragment, subAccountLoginFragment};
        viewPager = findViewById(R.id.public_cloud_login_view_pager);
        // The adapter hands back the pre-built fragments instead of creating new ones, so
        // tpIdLoginFragment and subAccountLoginFragment remain the instances onClick talks to.
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return loginFragments[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Lets the underline follow the swipe between the two tabs.
                tabUnderLine.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
                // Re-evaluates the switch link from the selected page's first account and allow
                // flag; an empty list simply hides it.
                if (position == 0) {
                    onSubAccountTab = false;
                    if (tpIdUsers != null && tpIdUsers.size() > 0) {
                        updateBiometricButton(tpIdUsers.get(0).getUsername(), tpIdUsers.get(0).getPassword(), tpIdSwitchAllowed);
                    } else {
                        switchToPublicTv.setVisibility(View.GONE);
                    }
                } else if (position == 1) {
                    onSubAccountTab = true;
                    if (enterpriseUsers != null && enterpriseUsers.size() > 0) {
                        updateBiometricButton(enterpriseUsers.get(0).getUsername(), enterpriseUsers.get(0).getPassword(), subAccountSwitchAllowed);
                    } else {
                        switchToPublicTv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is already registered, so jumping to page 1 fires onPageSelected, which
        // styles the tab and sets the link; page 0 is already current and fires no change, so its
        // link is set directly here.
        if (firstIsEnterprise) {
            viewPager.setCurrentItem(1);
        } else if (tpIdUsers.size() > 0) {
            updateBiometricButton(tpIdUsers.get(0).getUsername(), tpIdUsers.get(0).getPassword(), tpIdSwitchAllowed);
        } else {
            switchToPublicTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selected tab in black and bold and dims the other; any position other than 0 is
     * treated as page 1.
     */
    private void updateTabStyle(int position) {
        if (position == 0) {
            tpIdTv.setTextColor(getResources().getColor(R.color.black));
            tpIdTv.getPaint().setFakeBoldText(true);
            subAccountTv.setTextColor(getResources().getColor(R.color.black_40));
            subAccountTv.getPaint().setFakeBoldText(false);
        } else {
            subAccountTv.setTextColor(getResources().getColor(R.color.black));
            subAccountTv.getPaint().setFakeBoldText(true);
            tpIdTv.setTextColor(getResources().getColor(R.color.black_40));
            tpIdTv.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_cloud_login_sub_account_tv:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.public_cloud_login_switch_to_private_tv:
                AccountSelectServiceActivity.start(this, false);
                break;
            case R.id.public_cloud_login_tp_id_tv:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.public_cloud_password_login_switch_to_public_tv:
                // Clears the visible page's allow flag before switching its fragment to the
                // password layout, so returning to that page later keeps the link hidden.
                if (onSubAccountTab) {
                    subAccountSwitchAllowed = false;
                    subAccountLoginFragment.showPasswordLayout();
                } else {
                    tpIdSwitchAllowed = false;
                    tpIdLoginFragment.showPasswordLayout();
                }
                switchToPublicTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void applyStatusBarStyle() {
        // Nothing changes without the bar helper or its parameters; reset drops earlier settings
        // so only the values set below apply when init runs.
        if (immersionBar == null) return;
        if (immersionBar.getBarParams() == null) return;

        immersionBar.reset();
        immersionBar.fullScreen(false);
        immersionBar.statusBarColor(getStatusBarColorRes());
        immersionBar.statusBarDarkFont(shouldFullScreenStatus(), 0.4f);
        immersionBar.navigationBarColor(getNavBarColorRes());
        immersionBar.fitsSystemWindows(shouldUseLightStatusBar());
        immersionBar.init();
    }

    /**
     * CLEAR_TOP alone closes activities above an existing instance; launchClearTop also adds
     * SINGLE_TOP.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, AccountPublicCloudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The link shows only if username and password are both non-empty, the stored biometric
     * setting for that username is on, a fingerprint is available, and the page's allow flag is
     * true; any failed check hides it.
     */
    private void updateBiometricButton(String username, String password, boolean allow) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            switchToPublicTv.setVisibility(View.GONE);
            return;
        }
        boolean enabled = appContext.getAccountContext().appConfigGetBiometricSetting(username);
        if (enabled && fingerprintManager.isFingerprintAvailable() && allow) {
            switchToPublicTv.setVisibility(View.VISIBLE);
        } else {
            switchToPublicTv.setVisibility(View.GONE);
        }
    }

    /**
     * With SINGLE_TOP added to CLEAR_TOP, an existing instance is kept and receives the intent
     * instead of being recreated under the standard launch mode.
     */
    public static void launchClearTop(Activity context) {
        Intent intent = new Intent(context, AccountPublicCloudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
