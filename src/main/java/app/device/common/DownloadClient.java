package app.device.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The callback a client registers with DownloadService (lib.base.ipc.IDownloadService) to hear
 * about its download tasks. Calls arrive on the main thread.
 */
public interface DownloadClient extends IInterface {

    void onProgress(long taskId, int progress) throws RemoteException;

    void onError(long taskId, int status) throws RemoteException;

    void onCancel(long taskId) throws RemoteException;

    void onPause(long taskId) throws RemoteException;

    void onStatusChanged(long taskId, int status) throws RemoteException;

    void onFinish(long taskId) throws RemoteException;

    /**
     * Base of a client's callback object.
     */
    abstract class DownloadClientStub extends Binder implements DownloadClient {

        private static final String DESCRIPTOR = "app.device.common.DownloadClient";

        public DownloadClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
