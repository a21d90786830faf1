/*
 * Hosts the three password-recovery steps in one container, chosen by mode: 0 is account entry, 1
 * is verification and 2 is the new password. switchFragment adds or shows the target fragment by
 * tag and removes the previous one in the same transaction, so only one step is kept at a time.
 * The step fragments report the account id and verification code through callbacks, and these are
 * passed into newInstance when the next fragment is created. Back goes from steps 1 and 2 to step
 * 0 and closes the screen from step 0, unless the extra_relogin flag was set.
 */
package com.jaltatia.vms.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.main.MainActivity;

import com.jaltatia.foundation.Logger;

public class AccountForgetActivity extends AccountPushActivity
        implements AccountForgetAccountFragment.OnAccountIdChangeListener, AccountForgetVerifyFragment.VerifyCallback {
    private TitleBar titleBar;

    private String accountId;
    private String verifyCode;

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Starts at -1 so the first switchFragment call always differs from it and creates a fragment.
     */
    private int mode;
    private boolean relogin = false;

    private void initIntentData() {
        verifyCode = "";
        mode = -1;
        accountId = getIntent().getStringExtra("account_id");
        if (accountId == null) {
            accountId = "";
        }
        // start always puts false here, so only another caller of this activity can turn relogin
        // on.
        relogin = getIntent().getBooleanExtra("extra_relogin", false);
    }

    private void initTitleBar() {
        titleBar = getTitleBar();
        // A missing fragment_mode falls back to -1, which switchFragment rejects with an error
        // log, leaving the container empty.
        switchFragment(getIntent().getIntExtra("fragment_mode", -1));
        titleBar.setLeftClickListener(this);
        titleBar.setRightIvVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    /**
     * Mode -1 or any unknown mode falls to the default case and closes the screen.
     */
    private void handleBackPress() {
        switch (mode) {
            case 1:
            case 2:
                switchFragment(0);
                break;
            case 0:
            default:
                finishPage();
        }
    }

    private void finishPage() {
        this.finish();
    }

    public static void start(Activity activity, String accountId, int fragmentMode) {
        Intent intent = new Intent(activity, AccountForgetActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("fragment_mode", fragmentMode);
        intent.putExtra("extra_relogin", false);
        activity.startActivity(intent);
    }

    /**
     * Fragments are built with the current accountId and verifyCode, so those must be updated
     * through the callbacks before the switch that creates the next step.
     */
    private Fragment createFragment(int mode) {
        switch (mode) {
            case 1:
                AccountForgetVerifyFragment accountForgetVerifyFragment = AccountForgetVerifyFragment.newInstance(accountId);
                accountForgetVerifyFragment.setCallback(this);
                return accountForgetVerifyFragment;
            case 2:
                return AccountForgetPwdFragment.newInstance(accountId, verifyCode);
            case 0:
                AccountForgetAccountFragment accountForgetAccountFragment = AccountForgetAccountFragment.newInstance(accountId);
                accountForgetAccountFragment.setAccountIdListener(this);
                return accountForgetAccountFragment;
            default:
                return null;
        }
    }

    private String getFragmentTag(int mode) {
        switch (mode) {
            case 1:
                return AccountForgetVerifyFragment.TAG;
            case 2:
                return AccountForgetPwdFragment.TAG;
            case 0:
                return AccountForgetAccountFragment.TAG;
            default:
                return null;
        }
    }

    /**
     * Example: going from 0 to 1, the verify tag is not found, so a new verify fragment is added
     * with the current accountId; the account fragment is then found by its tag and removed, and
     * both steps commit together.
     */
    public void switchFragment(int mode) {
        String tag = getFragmentTag(mode);
        if (mode < 0 || TextUtils.isEmpty(tag)) {
            Logger.error(TAG, "Invalid set active tab " + mode + " , current mode is " + this.mode);
            return;
        }

        // Switching to the mode already shown does nothing. Because the previous fragment is
        // removed and not hidden, returning to a step builds a new fragment, and the show branch
        // is taken only when one with that tag is still in the manager.
        if (this.mode != mode) {
            int previousMode = this.mode;
            this.mode = mode;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment forgetFragment = fragmentManager.findFragmentByTag(tag);

            if (forgetFragment == null) {
                fragmentTransaction.add(R.id.account_forget_entrance_layout, createFragment(mode), tag);
            } else {
                fragmentTransaction.show(forgetFragment);
            }

            String previousTag = getFragmentTag(previousMode);
            if (!TextUtils.isEmpty(previousTag)) {
                Fragment previousFragment = fragmentManager.findFragmentByTag(previousTag);
                if (previousFragment != null) {
                    fragmentTransaction.remove(previousFragment);
                }
            }

            fragmentTransaction.commit();
        }
    }

    public boolean isRelogin() {
        return relogin;
    }

    // For forget fragment
    @Override
    public void onAccountIdChanged(String accountId) {
        // The account fragment calls this just before it switches to mode 1, so the verify
        // fragment is built with the newly entered id.
        this.accountId = accountId;
    }

    @Override
    public void onBackPressed() {
        // With relogin set, back skips the step logic and uses the default behavior even when on
        // step 1 or 2.
        if (relogin) {
            super.onBackPressed();
        } else {
            handleBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read first because initTitleBar's switchFragment builds a fragment from
        // accountId, and the content layout must exist before a fragment is added to its
        // container.
        initIntentData();
        setContentLayout(R.layout.activity_account_forget);
        initTitleBar();
    }

    @Override
    public void onVerified(String verificationCode) {
        // Only stored here; it reaches the password step when createFragment(2) runs on a later
        // switch.
        this.verifyCode = verificationCode;
    }

}
