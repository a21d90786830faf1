// Stand-in for com.gyf.barlibrary.BarParams of the ImmersionBar library (com.gyf.barlibrary), which
// no registry serves: the settings an ImmersionBar collects until init() applies them.
package com.gyf.barlibrary;

/** Bar settings of one ImmersionBar; colours are resource ids, 0 meaning "leave as it is". */
public class BarParams {
    int statusBarColorRes;
    int navigationBarColorRes;
    boolean statusBarDarkFont;
    boolean transparentStatusBar;
    boolean fullScreen;
    BarHide barHide;
    Boolean fitsSystemWindows;
    int statusBarViewId;
    boolean keyboardEnable;
    int keyboardMode;
}
