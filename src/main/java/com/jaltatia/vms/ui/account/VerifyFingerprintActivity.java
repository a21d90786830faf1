/*
 * Base activity that asks for a fingerprint before an account action and reports the outcome to a
 * DialogActionListener. verifyIfBiometricEnabled does nothing unless the account's biometric
 * setting is on. With no usable sensor it shows a dialog that turns the setting off; otherwise it
 * calls startFingerprintVerify. That method shows the dialog tagged VERIFY and starts
 * authentication with a fresh CancellationSignal kept in a field, which onCancel later cancels.
 * onCreate must have run first, since both methods use the helper it fetches.
 */
package com.jaltatia.vms.ui.account;

import android.os.Bundle;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.DialogActionListener;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.VerifyFingerprintDialog;

import lib.common.util.FingerprintHelper;

public class VerifyFingerprintActivity extends BaseActivity implements VerifyFingerprintDialog.VerifyFingerprintCancelListener {
    private CancellationSignal cancellationSignal;
    private FingerprintHelper fingerprintHelper;

    private void getOrCreateLoadingDialog() {
        // Looks up the fragment tagged VERIFY and dismisses it if present; nothing is created, and
        // the cast assumes that fragment is a CustomLayoutDialog.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VERIFY");
        if (fragment != null) {
            ((CustomLayoutDialog) fragment).dismissDialog();
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the latest signal fires the listener set in startFingerprintVerify, which
        // calls onRetry.
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fingerprintHelper = FingerprintHelper.getInstance(this);
    }

    public void verifyIfBiometricEnabled(final String verifyAccount, final DialogActionListener dialogActionListener) {
        if (this.appContext.getAccountContext().appConfigGetBiometricSetting(verifyAccount)) {
            if (!this.fingerprintHelper.isAvailable()) {
                TipsDialog.newInstance(getString(R.string.account_login_no_available_fingerprint), null, false, false)
                        .setButtonText(2, getString(R.string.account_relogin)).setSelectListener(new TipsDialog.SelectListener() {
                    public void onSelect(int which, TipsDialog dialog) {
                        // The setting is turned off for this account whichever button is chosen,
                        // before the choice is forwarded.
                        VerifyFingerprintActivity.this.appContext.getAccountContext().appConfigSetBiometricSetting(false, verifyAccount);
                        dialogActionListener.showDialog(which, dialog);
                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), "UNAVAILABLE");
            } else {
                startFingerprintVerify(dialogActionListener);
            }
        }
    }

    public void startFingerprintVerify(final DialogActionListener dialogActionListener) {
        final VerifyFingerprintDialog dialog = VerifyFingerprintDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "VERIFY");
        // A new signal is made for each verification; only the latest one can be reached from
        // onCancel.
        this.cancellationSignal = new CancellationSignal();
        this.cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            public void onCancel() {
                dialogActionListener.onRetry();
            }
        });
        this.fingerprintHelper.authenticate(new FingerprintHelper.AuthenticationCallback() {
            public void onAuthenticationError(int type, String message) {
                // Type 5 is ignored; any other type shows a toast and is forwarded, and type 7
                // also closes the VERIFY dialog.
                if (type != 5) {
                    VerifyFingerprintActivity.this.showTipsToast(message);
                    if (type == 7) {
                        VerifyFingerprintActivity.this.getOrCreateLoadingDialog();
                    }
                    dialogActionListener.showMessage(type, message);
                }
            }

            public void onAuthenticationSucceeded() {
                // Closes the VERIFY dialog before reporting success.
                VerifyFingerprintActivity.this.getOrCreateLoadingDialog();
                dialogActionListener.onConfirmed();
            }

            public void onAuthenticationFailed() {
                // A failed match keeps the dialog open with a retry hint.
                dialog.showRetryHint();
                dialogActionListener.onCancelled();
            }
        }, this.cancellationSignal);
    }
}
