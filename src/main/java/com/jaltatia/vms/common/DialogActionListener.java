/*
 * Callbacks for dialog outcomes (retry, confirm, cancel) and for showing a dialog or a message.
 */
package com.jaltatia.vms.common;

import com.jaltatia.foundation.dialog.TipsDialog;

public interface DialogActionListener {
    void onRetry();

    void showDialog(int resId, TipsDialog dialog);

    void showMessage(int resid, String msg);

    void onConfirmed();

    void onCancelled();
}
