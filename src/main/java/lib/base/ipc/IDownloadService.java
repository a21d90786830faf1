package lib.base.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.device.common.DownloadClient;

/**
 * What DownloadService offers its clients: download tasks to a file, and one callback for their
 * progress. DownloadService runs in the app's own process, so a client reaches the service object
 * itself through the binder it is given.
 */
public interface IDownloadService extends IInterface {

    /**
     * Creates a task that downloads url into the file targetPath and starts it; returns its id.
     */
    long createTask(String url, String targetPath) throws RemoteException;

    int getStatus(long taskId) throws RemoteException;

    int getProgress(long taskId) throws RemoteException;

    boolean isPaused(long taskId) throws RemoteException;

    boolean isFinished(long taskId) throws RemoteException;

    boolean isRunning(long taskId) throws RemoteException;

    void cancelTask(long taskId) throws RemoteException;

    void startTask(long taskId) throws RemoteException;

    void pauseTask(long taskId) throws RemoteException;

    /**
     * Replaces the callback; null removes it.
     */
    void registerCallback(DownloadClient callClient) throws RemoteException;

    /**
     * Base of the service's binder.
     */
    abstract class DownloadServiceStub extends Binder implements IDownloadService {

        private static final String DESCRIPTOR = "lib.base.ipc.IDownloadService";

        public DownloadServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder from onServiceConnected; null for a null binder or one of
         * another interface.
         */
        public static IDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadService ? (IDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
