/*
 * Callback that fills in a dialog's views through a ViewHolder.
 */
package com.jaltatia.vms.ui.common;

public interface LayoutBinder {
    void bindLayout(ViewHolder holder, BaseCustomLayoutDialog dialog);
}
