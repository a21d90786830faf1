/*
 * Receives single-tap and double-tap notifications from a touch-handling view.
 */
package com.jaltatia.vms.ui.album;

interface TouchCallback {
    void onDoubleTap();

    void onSingleTap();
}
