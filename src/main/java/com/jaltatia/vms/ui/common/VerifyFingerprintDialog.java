/*
 * Fingerprint verification dialog with a fixed layout and a cancel button. The hosting activity
 * hears about cancellation only if it implements VerifyFingerprintCancelListener. Cancellation is
 * reported either from the cancel button or from onDestroy when the dialog goes away some other
 * way, never from both.
 */
package com.jaltatia.vms.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.vms.R;

public class VerifyFingerprintDialog extends CustomLayoutDialog {

    private VerifyFingerprintCancelListener cancelListener;

    public interface VerifyFingerprintCancelListener {
        void onCancel();
    }

    public static VerifyFingerprintDialog newInstance() {
        VerifyFingerprintDialog dialog = new VerifyFingerprintDialog();
        dialog.setDialogWidth(280);
        dialog.setDialogHeight(160);
        dialog.setLayoutId(R.layout.dialog_verify_fingerprint);
        dialog.setAlignBottom(false);
        dialog.setCancelOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activities that do not implement the interface get no cancel callback.
        if (getActivity() instanceof VerifyFingerprintCancelListener) {
            cancelListener = (VerifyFingerprintCancelListener) getActivity();
        }
        setLayoutBinder(new LayoutBinder() {
            @Override
            public void bindLayout(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                holder.setOnClickListener(R.id.dialog_fingerprint_cancel_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VerifyFingerprintCancelListener listener = cancelListener;
                        // Cleared before dismissing so onDestroy does not report the same cancel a
                        // second time; the listener is called after the dismiss.
                        cancelListener = null;
                        dialog.dismissDialog();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Needs the dialog's view to exist; getView() is null before the view is created, and this
     * line would then throw.
     */
    public void showRetryHint() {
        ((TextView)getView().findViewById(R.id.dialog_fingerprint_verify_hint_tv)).setText(R.string.mine_fingerprint_verify_fingerprint_retry);
    }
}
