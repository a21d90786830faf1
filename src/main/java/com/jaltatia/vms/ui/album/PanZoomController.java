/*
 * Declares operations to move or place content by a point, reset it, and start or release the
 * controller.
 */
package com.jaltatia.vms.ui.album;

import android.graphics.Point;

interface PanZoomController {
    void moveBy(Point offset);

    void setPosition(Point webViewCoordinates);

    void reset();

    void start();

    void release();
}
