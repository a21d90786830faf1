/*
 * Shows a preview tab as selected or unselected. updateSelection picks the title color from one of
 * two color pairs, chosen by whether the activity reports a notch. It shows the icon only while
 * the tab is selected.
 */
package com.jaltatia.vms.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;

import com.jaltatia.foundation.ViewUtils;

public class PreviewTabHolder {
    public PreviewTabHolder(TextView titleView, ImageView iconView) {
        this.titleView = titleView;
        this.iconView = iconView;
    }

    private TextView titleView;
    private ImageView iconView;

    public void updateSelection(boolean selection, BaseActivity activity) {
        // On notched devices the landscape color pair is used; otherwise the regular pair is used.
        if (activity.hasNotch()) {
            ViewUtils.setTextColor(titleView, selection ? activity.getResources().getColor(R.color.preview_tab_tv_active_land)
                    : activity.getResources().getColor(R.color.preview_tab_tv_inactive_land));
        } else {
            ViewUtils.setTextColor(titleView, selection ? activity.getResources().getColor(R.color.preview_tab_tv_active)
                    : activity.getResources().getColor(R.color.preview_tab_tv_inactive));
        }
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        ViewUtils.setVisibility(selection ? View.VISIBLE : View.GONE, new View[]{iconView});
    }
}
