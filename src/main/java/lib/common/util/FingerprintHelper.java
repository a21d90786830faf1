/*
 * Wraps a compat fingerprint manager, built from the application context, in one process-wide
 * instance. It answers whether fingerprint login can be offered and runs one authentication,
 * relaying the system callbacks to the app's own simpler callback interface.
 */
package lib.common.util;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * 指纹识别：是否可用（有硬件且已录入指纹）与一次验证。
 * Error types passed to the callback are the system's fingerprint error codes (5 canceled,
 * 7 locked out).
 */
public class FingerprintHelper {

    public interface AuthenticationCallback {
        void onAuthenticationError(int type, String message);

        void onAuthenticationSucceeded();

        void onAuthenticationFailed();
    }

    private static FingerprintHelper instance;

    private final FingerprintManagerCompat manager;

    private FingerprintHelper(Context context) {
        // Using the application context keeps the shared instance from holding on to an activity.
        manager = FingerprintManagerCompat.from(context.getApplicationContext());
    }

    public static synchronized FingerprintHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintHelper(context);
        }
        return instance;
    }

    public boolean isHardwareDetected() {
        return manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return manager.hasEnrolledFingerprints();
    }

    /** Hardware present and at least one fingerprint enrolled. */
    public boolean isAvailable() {
        // False when either check fails, e.g. a sensor with no finger enrolled.
        return isHardwareDetected() && hasEnrolledFingerprints();
    }

    public boolean isFingerprintAvailable() {
        return isAvailable();
    }

    /** Starts one verification; cancelling the signal stops it. */
    public void authenticate(final AuthenticationCallback callback, CancellationSignal cancellationSignal) {
        // No crypto object and no flags are passed, so the result only tells whether an enrolled
        // finger matched.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // A null system message becomes an empty string, so the callback never receives
                // null text.
                callback.onAuthenticationError(errMsgId, errString == null ? "" : errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                callback.onAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger was read but did not match; unlike onAuthenticationError, the session
                // goes on listening.
                callback.onAuthenticationFailed();
            }
        }, null);
    }
}
