package com.jaltatia.vms.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests. A request is made by a small fragment without a view
 * that is added to the caller's fragment manager, so the result reaches the listener without the
 * caller forwarding onRequestPermissionsResult; the fragment removes itself afterwards.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    private static final String FRAGMENT_TAG = "TAG_PermissionRequestFragment";

    private static final int REQUEST_CODE = 0x5E;

    /**
     * After a request, onPermissionGranted gets the granted permissions when there are any, and
     * onPermissionDenied the denied ones when there are any, with permanentlyDenied true when the
     * user chose not to be asked again for at least one of them. Permissions that are all held
     * already give onPermissionGranted at once.
     */
    public interface PermissionListener {
        void onPermissionGranted(List<String> permissions);

        void onPermissionDenied(List<String> permissions, boolean permanentlyDenied);
    }

    /**
     * True only when every one of the permissions is granted; a null context counts as not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getContext(), permissions);
    }

    public static void requestPermissions(FragmentActivity activity, PermissionListener listener, String... permissions) {
        request(activity.getSupportFragmentManager(), activity, listener, permissions);
    }

    public static void requestPermissions(Fragment fragment, PermissionListener listener, String... permissions) {
        request(fragment.getChildFragmentManager(), fragment.requireContext(), listener, permissions);
    }

    private static void request(FragmentManager fragmentManager, Context context, PermissionListener listener,
                                String... permissions) {
        if (hasPermissions(context, permissions)) {
            if (listener != null) {
                listener.onPermissionGranted(new ArrayList<>(Arrays.asList(permissions)));
            }
            return;
        }
        if (fragmentManager.isStateSaved()) {
            Logger.warn(TAG, "state already saved, permission request dropped");
            return;
        }
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions;
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
    }

    /**
     * Asks for the permissions when created and reports the answer to the listener. A fragment
     * recreated by the system has no listener any more and only removes itself.
     */
    public static class PermissionRequestFragment extends Fragment {

        private PermissionListener listener;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null || permissions == null) {
                removeSelf();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, requested, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionListener target = listener;
            listener = null;
            removeSelf();
            if (target == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean permanentlyDenied = false;
            for (int i = 0; i < requested.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(requested[i]);
                } else {
                    denied.add(requested[i]);
                    if (!shouldShowRequestPermissionRationale(requested[i])) {
                        permanentlyDenied = true;
                    }
                }
            }
            // An empty result means the request was interrupted; everything counts as denied.
            if (requested.length == 0 && permissions != null) {
                denied.addAll(Arrays.asList(permissions));
            }
            if (!granted.isEmpty()) {
                target.onPermissionGranted(granted);
            }
            if (!denied.isEmpty()) {
                target.onPermissionDenied(denied, permanentlyDenied);
            }
        }

        private void removeSelf() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
