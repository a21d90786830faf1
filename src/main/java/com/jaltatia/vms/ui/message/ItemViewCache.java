/*
 * Plain holder grouping one image view and two text views for a list row.
 */
package com.jaltatia.vms.ui.message;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewCache {
    ImageView icon;
    TextView nameText;
    TextView messageCountText;
}
