// Stand-in for com.jaltatia.zxing.ScanCodeFragment of the maker's QR-scan library. The app builds
// its own scan screen and uses only this class's callback interface, through which a scan screen
// reports what it read.
package com.jaltatia.zxing;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

public class ScanCodeFragment extends Fragment {

    public interface ScanCallback {
        void onScanResult(Result result);

        void onCameraDenied();

        @Deprecated
        void onReportScanResult(int ret, Intent scanResults);

        @Deprecated
        void onProductQuery(String url);
    }
}
