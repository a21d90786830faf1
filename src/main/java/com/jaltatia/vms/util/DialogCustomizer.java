package com.jaltatia.vms.util;

import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.ViewHolder;

/**
 * What a login tips dialog does when its confirm button is tapped (VmsUtils.showLoginTipsDialog);
 * closing the dialog is up to the implementation.
 */
public interface DialogCustomizer {
    void customize(ViewHolder holder, BaseCustomLayoutDialog dialog);
}
