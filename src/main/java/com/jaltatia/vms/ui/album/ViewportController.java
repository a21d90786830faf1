/*
 * Adds viewport offset and scrolling, a loading dialog and delete-result callbacks to tap
 * handling.
 */
package com.jaltatia.vms.ui.album;

import android.graphics.Point;

interface ViewportController extends TouchCallback {
    void setOffset(Point offset);

    Point getOffset();

    void scrollTo(Point coordinates);

    void showLoadingDialog();

    void onDeleteSuccess();

    void onDeleteFailed();
}
