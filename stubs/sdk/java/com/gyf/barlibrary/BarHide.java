// Stand-in for com.gyf.barlibrary.BarHide of the ImmersionBar library (com.gyf.barlibrary), which
// no registry serves: only the value the app passes to ImmersionBar.hideBar.
package com.gyf.barlibrary;

/** Which system bars ImmersionBar hides. */
public enum BarHide {
    /** Hides the status bar and the navigation bar. */
    FLAG_HIDE_BAR
}
