package com.jaltatia.vms.ui.album;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jaltatia.foundation.Logger;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAlbumContext;
import com.jaltatia.vms.core.VMSAppContext;

import java.io.File;
import java.util.ArrayList;

/**
 * Progress dialog of an album export. The chosen items (x the section, y the item in it) are
 * copied by the album context into the phone's gallery folder, and the listener gets the count of
 * files saved and failed once the album event of the request arrives.
 */
public class FileExportDialogFragment extends DialogFragment {
    public static final String TAG = FileExportDialogFragment.class.getSimpleName();

    /**
     * Receives the result on the main thread. onExportMessage is used only when the request could
     * not be sent, with the reason; onExportFinished follows a request that ran.
     */
    public interface ExportListener {
        void onExportFinished(int successCount, int failCount);

        void onExportMessage(String info);
    }

    private ArrayList<Point> items = new ArrayList<>();
    private ExportListener listener;
    private VMSAppContext appContext;
    private File exportDir;
    private int exportRequestId = -1;
    private boolean started = false;

    private VMSAppEvent.AlbumEventHandler eventHandler = new VMSAppEvent.AlbumEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AlbumEvent event) {
            // Only the event of this dialog's own request is handled.
            if (event.id != exportRequestId) {
                return;
            }
            exportRequestId = -1;
            VMSAlbumContext albumContext = appContext.getAlbumContext();
            int successCount = albumContext.localAlbumGetExportPhotoNum() + albumContext.localAlbumGetExportVideoNum();
            int failCount = Math.max(0, items.size() - successCount);
            Logger.debug(TAG, "export finished: param0 = " + event.param0 + ", saved = " + successCount + ", failed = " + failCount);
            if (successCount > 0) {
                scanExportDir();
            }
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onExportFinished(successCount, failCount);
            }
        }
    };

    /**
     * The dialog cannot be cancelled; it closes itself once the export has ended.
     */
    public static void showDialog(ArrayList<Point> items, ExportListener listener, FragmentManager fragmentManager) {
        FileExportDialogFragment dialog = new FileExportDialogFragment();
        dialog.items = items != null ? items : new ArrayList<Point>();
        dialog.listener = listener;
        dialog.setCancelable(false);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = VMSApplication.instance.getAppContext();
        // Registered here and unregistered in onDestroy.
        appContext.registerEventListener(eventHandler);
        // A dialog rebuilt by the system has lost its items and listener, so it only closes.
        started = savedInstanceState != null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(requireActivity()));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            startExport();
        } else if (exportRequestId < 0) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    /**
     * The items go in one request, with the section and item indexes as two arrays of the same
     * order. A negative request id means nothing was sent, and no event will follow.
     */
    private void startExport() {
        exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VMS");
        if (!exportDir.isDirectory() && !exportDir.mkdirs()) {
            Logger.error(TAG, "cannot create the export folder " + exportDir.getAbsolutePath());
        }
        VMSAlbumContext albumContext = appContext.getAlbumContext();
        albumContext.localAlbumSetExportPath(exportDir.getAbsolutePath());
        int[] sectionIndexes = new int[items.size()];
        int[] itemIndexes = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            sectionIndexes[i] = items.get(i).x;
            itemIndexes[i] = items.get(i).y;
        }
        exportRequestId = albumContext.localAlbumExportItems(sectionIndexes, itemIndexes);
        if (exportRequestId < 0) {
            String message = appContext.getErrorMessage(exportRequestId);
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onExportMessage(message);
            }
        }
    }

    /**
     * Announces the saved files to the media scanner, so the gallery lists them.
     */
    private void scanExportDir() {
        File[] files = exportDir != null ? exportDir.listFiles() : null;
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(VMSApplication.instance, paths, null, null);
    }
}
