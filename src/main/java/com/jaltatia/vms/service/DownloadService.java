/*
 * Runs downloads through a DownloadManager and exposes them to clients through a binder. onCreate
 * attaches the manager's task listener and a connectivity receiver before any client binds. The
 * binder's methods pass task commands to the manager, and registerCallback stores one client at a
 * time. Each manager event is forwarded to that client under a different callback: start goes to
 * onProgress, progress to onError, stopping to onCancel and error to onStatusChanged. When the
 * receiver sees network loss, it tells the manager.
 */
package com.jaltatia.vms.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import lib.base.download.AlertFilterItem;
import lib.base.download.DownloadManager;
import app.device.common.DownloadClient;
import lib.base.ipc.IDownloadService;
import com.jaltatia.foundation.Logger;

public class DownloadService extends Service {

    protected static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Set in onCreate. The listener and binder use it, and the Service lifecycle runs onCreate
     * before onBind, so it is set before any client call.
     */
    private DownloadManager downloadManager;

    /**
     * Holds a single client. A later registerCallback replaces it and null clears it, and every
     * forwarding method checks it for null first.
     */
    private DownloadClient remoteCallback;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadServiceBinder();
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate");
        downloadManager = DownloadManager.getInstance(this);
        // The listener is attached before init, so any event the manager raises during init
        // already has a listener.
        downloadManager.setTaskListener(taskListener);
        downloadManager.init();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(networkReceiver, filter);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // Runs after the receiver is removed, so no network callback reaches the manager once it
        // is destroyed.
        DownloadManager.getInstance(this).destroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private boolean isTaskValid(AlertFilterItem task) {
        // A plain null check; getStatus and getProgress use it to return 0 for an unknown id.
        return !(task == null);
    }

    /**
     * Every forwarding method catches RemoteException from the client and only prints it, so a
     * failed client call never interrupts the manager.
     */
    DownloadManager.TaskListener taskListener = new DownloadManager.TaskListener() {
        @Override
        public void onTaskFinish(long taskId) {
            Logger.debug(TAG, "---taskFinish");
            try {
                if (remoteCallback != null) {
                    remoteCallback.onFinish(taskId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskStart(long taskId, int progress) {
            Logger.debug(TAG, "---taskStart : " + progress);
            try {
                if (remoteCallback != null) {
                    remoteCallback.onProgress(taskId, progress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskPause(long taskId) {

            Logger.debug(TAG, "---taskPause");
            try {
                if (remoteCallback != null) {
                    remoteCallback.onPause(taskId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskStopping(long taskId) {
            Logger.debug(TAG, "---taskStopping");
            try {
                if (remoteCallback != null) {
                    remoteCallback.onCancel(taskId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskProgress(long taskId, int progress) {
            Logger.debug(TAG, "----taskProgress: " + taskId + " " + progress);
            try {
                if (remoteCallback != null) {
                    // Ordinary progress is delivered through the client's onError, which stores
                    // the value as the current progress.
                    remoteCallback.onError(taskId, progress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskError(long taskId, int status) {
            Logger.debug(TAG, "---taskError: " + taskId + " " + status);
            try {
                if (remoteCallback != null) {
                    // Task errors reach the client as onStatusChanged, which passes them on to its
                    // error listener.
                    remoteCallback.onStatusChanged(taskId, status);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskWait(long taskId) {
            // Only logs; the client is not told about waiting tasks.
            Logger.debug(TAG, "---taskWait" + downloadManager.getTask(taskId).getStatus());
        }
    };

    public class DownloadServiceBinder extends IDownloadService.DownloadServiceStub {

        @Override
        public long createTask(String url, String targetDir) throws RemoteException {
            Logger.debug(TAG, "---download: " + url);
            // Returns the id the manager assigns to the new task; later startTask, pauseTask and
            // cancelTask calls use that id.
            return downloadManager.createTask(url, targetDir);
        }

        @Override
        public int getStatus(long taskId) throws RemoteException {
            AlertFilterItem task = downloadManager.getTask(taskId);
            // Returns 0 when the id names no task, and getProgress below does the same.
            return isTaskValid(task) ? task.getStatus() : 0;
        }

        @Override
        public int getProgress(long taskId) throws RemoteException {
            AlertFilterItem task = downloadManager.getTask(taskId);
            return isTaskValid(task) ? task.getProgress() : 0;
        }

        @Override
        public boolean isPaused(long taskId) throws RemoteException {
            return downloadManager.getTask(taskId).isPaused();
        }

        @Override
        public boolean isFinished(long taskId) throws RemoteException {
            return downloadManager.getTask(taskId).isFinished();
        }

        @Override
        public boolean isRunning(long taskId) throws RemoteException {
            return downloadManager.getTask(taskId).isRunning();
        }

        @Override
        public void cancelTask(long taskId) throws RemoteException {
            downloadManager.cancelTask(taskId);
        }

        @Override
        public void startTask(long taskId) throws RemoteException {
            downloadManager.startTask(taskId);
        }

        @Override
        public void pauseTask(long taskId) throws RemoteException {
            downloadManager.pauseTask(taskId);
        }

        @Override
        public void registerCallback(DownloadClient callClient) throws RemoteException {
            // Replaces any earlier client; AppUpgradeDownloader passes null here when it releases.
            remoteCallback = callClient;
        }
    }


    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_NO_CONNECTIVITY set to true means no network at all. Otherwise the network
            // info extra is checked.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false)) {
                Logger.debug(TAG, "network has lost");
                downloadManager.onNetworkLost();
            } else {
                Bundle extra = intent.getExtras();
                NetworkInfo info = (NetworkInfo) extra.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                Logger.debug(TAG, info.getType() + " isConnected = " + info.isConnected());
                // A change on a non-Wi-Fi network, or a Wi-Fi network that is still connected,
                // does not notify the manager; only a disconnected Wi-Fi network does.
                if (info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected()) {
                    //wifi disconnect
                    downloadManager.onNetworkLost();
                }
            }
        }
    };
}
