/*
 * Restyles tab labels when the selection changes: the selected tab is bold black, and an
 * unselected tab is normal weight in black_40. It only affects tabs whose custom view contains
 * tabItemTv, which is what createTabView builds. Tabs without a custom view are skipped, and
 * reselecting a tab changes nothing.
 */
package com.jaltatia.vms.ui.preview

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.jaltatia.vms.R

class TabStyleListener : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {

        // The colour is read from the custom view's own resources, so the listener needs no
        // context of its own.
        tab?.customView?.run {
            this.findViewById<TextView>(R.id.tabItemTv).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            this.findViewById<TextView>(R.id.tabItemTv).setTextColor(resources.getColor(R.color.black_40))
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

        tab?.customView?.run {
            this.findViewById<TextView>(R.id.tabItemTv).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            this.findViewById<TextView>(R.id.tabItemTv).setTextColor(resources.getColor(R.color.black))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

}
