/*
 * Downloads an app upgrade package through a DownloadService that it binds to, and shows progress
 * in a DownloadTask dialog. Call bindDownloadService first: downloadService is set and
 * DownloadCallback registered only when the connection arrives. Until then startDownload,
 * resumeTask, pauseTask and cancelTask have no service to call. Service reports come back through
 * DownloadCallback, which updates the shared fields downloadState, downloadProgress and
 * progressDialog. On finish it launches the package installer for the downloaded file. release
 * unregisters the callback, unbinds and stops the service.
 */
package com.jaltatia.vms.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.DownloadTask;
import com.jaltatia.vms.util.VmsUtils;

import app.device.common.DownloadClient;
import lib.base.ipc.IDownloadService;
import com.jaltatia.foundation.DisplayUtils;

import java.io.File;

public class AppUpgradeDownloader {

    /**
     * Name of the SharedPreferences file that getLongPref and putLongPref read and write.
     */
    public static final String PREFS_NAME = "a";

    private IDownloadService downloadService;
    private DownloadCallback callback = new DownloadCallback();
    private Context context;
    /**
     * Created on the first progress report and dismissed when the download finishes; callers may
     * also replace it through setProgressDialog.
     */
    private DownloadTask progressDialog;
    /**
     * This class uses the values 0 to 3: 2 at construction, 1 while progress arrives, 0 after
     * pause, cancel or a status change, and 3 after finish. Callers can read and overwrite it
     * through the getter and setter.
     */
    private int downloadState;
    /**
     * Holds the last progress value, but onError also stores its argument here, so callers read
     * whatever the service reported last.
     */
    private int downloadProgress;
    private SharedPreferences prefs;
    private DownloadErrorListener listener;

    public AppUpgradeDownloader(Context context) {
        this.context = context;
        // Starting in state 2 tells the first onProgress call to drop any existing dialog and
        // build a new one.
        downloadState = 2;
    }

    /**
     * Each method reads the newest version info from the application context to get the app size
     * it passes to the dialog.
     */
    public class DownloadCallback extends DownloadClient.DownloadClientStub {

        @Override
        public void onProgress(long taskId, int progress) throws RemoteException {
            // Coming from state 2 discards the old dialog so a new one is built below. The state
            // then becomes 1, so later reports reuse that dialog.
            if (downloadState == 2) {
                progressDialog = null;
            }
            downloadProgress = progress;
            // The task id is saved on every report so it can be read back with getLongPref under
            // the same key.
            putLongPref("app_download_task_id", taskId);
            downloadState = 1;
            if (progressDialog == null) {
                // The second argument is true unless the newest version's upgrade level equals
                // 2000, the same value that makes installApk exit the app.
                progressDialog = new DownloadTask(VMSApplication.instance.getTopActivity(), VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getUpgradeLevel() != 2000);
            }
            progressDialog.updateProgress(downloadProgress, VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());
        }

        @Override
        public void onError(long taskId, int status) throws RemoteException {
            // The service delivers ordinary task progress through this method, so the value stored
            // here is a progress figure. The dialog is refreshed only while it is showing.
            downloadProgress = status;
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.updateProgress(status, VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());
            }
        }

        @Override
        public void onCancel(long taskId) throws RemoteException {
            downloadState = 0;
            if (progressDialog != null) {
                progressDialog.updateProgress(downloadProgress, VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());
            }
        }

        @Override
        public void onPause(long taskId) throws RemoteException {
            downloadState = 0;
            if (progressDialog != null) {
                progressDialog.updateProgress(downloadProgress, VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());
            }
        }

        @Override
        public void onStatusChanged(long taskId, int status) throws RemoteException {
            // Called when the service reports a task error. It refreshes the dialog with the last
            // progress and passes the status on to the listener, if one is set.
            downloadState = 0;
            if (progressDialog != null) {
                progressDialog.updateProgress(downloadProgress, VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());
            }
            if (listener != null) {
                listener.onError(taskId, status);

            }
        }

        @Override
        public void onFinish(long taskId) throws RemoteException {
            downloadState = 3;
            if (null != progressDialog) {
                progressDialog.dismiss();
            }

            // The path is the download directory, the apk_name string, a dash, the newest version
            // name and ".apk". For example, name "app" and version "1.2" give
            // DOWNLOAD_DIR/app-1.2.apk.
            installApk(VMSAppConstants.DOWNLOAD_DIR + File.separator + context.getString(R.string.apk_name) + "-"
                    + VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getVersionName() + ".apk");
        }
    }

    public interface DownloadErrorListener {
        void onError(long taskId, int status);

    }

    /**
     * Requires a connected service. A RemoteException is printed and swallowed, so the caller gets
     * no sign of failure.
     */
    public void cancelTask(long taskId) {
        try {
            downloadService.cancelTask(taskId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void bindDownloadService() {
        Intent intent = new Intent(context, DownloadService.class);
        // Because the service is started as well as bound, it keeps running after unbinding until
        // release calls stopService.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void installApk(String downloadFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "com.jaltatia.vms.fileprovider", new File(downloadFileName));
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(new File(downloadFileName));
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // Required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // At upgrade level 2000 the app exits right after the installer is launched.
        if (VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getUpgradeLevel() == 2000) {
            VmsUtils.exitApp(VMSApplication.instance.getTopActivity());
        }
    }

    public int getDownloadState() {
        return downloadState;
    }

    /**
     * The binder arrives here asynchronously after binding. Registering the callback at this point
     * is what sends service reports to DownloadCallback.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = IDownloadService.DownloadServiceStub.asInterface(service);
            try {
                downloadService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void release() {

        try {
            if (downloadService != null) {
                // Passing null clears the service's single callback slot, so reports stop reaching
                // this object.
                downloadService.registerCallback(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even if unregistering throws, so the unbind and stop still
            // happen.
            callback = null;
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, DownloadService.class));
        }

    }

    public void setListener(DownloadErrorListener listener) {
        this.listener = listener;
    }

    /**
     * When there is no network, nothing is sent to the service and the listener, if set, gets
     * status -1 for the given taskId.
     */
    public void startDownload(long taskId, String destFile, String destPath) {
        try {
            if (DisplayUtils.isNetworkConnected(context)) {
                downloadService.createTask(destFile, destPath);
            } else {
                if (listener != null) {
                    listener.onError(taskId, -1);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same offline check as startDownload. When connected, the existing task is restarted
     * by its id.
     */
    public void resumeTask(long taskId) {
        try {
            if (DisplayUtils.isNetworkConnected(context)) {
                downloadService.startTask(taskId);
            } else {
                if (listener != null) {
                    listener.onError(taskId, -1);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pauseTask(long taskId) {
        try {
            downloadService.pauseTask(taskId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the key has never been written.
     */
    public long getLongPref(String key) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getLong(key, -1);
    }

    /**
     * apply writes to disk asynchronously, but the new value is visible to a following getLongPref
     * at once.
     */
    public void putLongPref(String key, long value) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public DownloadTask getProgressDialog() {
        return progressDialog;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setProgressDialog(DownloadTask progressDialog) {
        this.progressDialog = progressDialog;
    }
}
