package com.jaltatia.vms.ui.common;

/**
 * Fills in a CustomLayoutDialog's views through their ViewHolder once the layout is inflated.
 */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseCustomLayoutDialog dialog);
}
