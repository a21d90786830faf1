// Stand-in for com.jaltatia.zxing.decoding.CaptureHandler of the maker's QR-scan library: drives a
// scan screen's camera preview and hands decoded codes to the screen. The stand-in camera gives
// no preview frames, so it only starts and stops the preview and redraws the viewfinder.
package com.jaltatia.zxing.decoding;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jaltatia.zxing.camera.CameraManager;
import com.jaltatia.zxing.view.ViewfinderView;

import java.util.Vector;

public final class CaptureHandler extends Handler {

    public interface Callback {
        void drawViewfinder();

        void handleDecodeResult(Result result);

        void onScanResultIntent(int ret, Intent data);

        void onProductUrl(String url);

        ViewfinderView getViewfinderView();
    }

    private final Callback mCallback;
    private final Vector<BarcodeFormat> mDecodeFormats;
    private final String mCharacterSet;
    private boolean mPreviewing;

    public CaptureHandler(Callback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        mCallback = callback;
        mDecodeFormats = decodeFormats;
        mCharacterSet = characterSet;
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.startPreview();
        }
        restartPreviewAndDecode();
    }

    public void restartPreviewAndDecode() {
        mPreviewing = true;
        mCallback.drawViewfinder();
    }

    public void quitSynchronously() {
        mPreviewing = false;
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.stopPreview();
        }
        removeCallbacksAndMessages(null);
    }
}
