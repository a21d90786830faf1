/*
 * Base for a QR-code scanning screen, which subclasses finish by supplying the layout, viewfinder,
 * flashlight views and result display. On resume it checks the camera permission and sets up
 * CameraManager with the margins from the arguments. Once the preview surface exists, it opens the
 * driver and creates a CaptureHandler, which calls back into handleDecodeResult, drawViewfinder
 * and getViewfinderView. A decoded result goes through ScanCallbackImpl to showScanResult when the
 * fragment was given arguments; otherwise it is returned to the hosting activity, which then
 * finishes. An image picked from the gallery is decoded by a background task, and its outcome
 * arrives in onResult. Pausing quits the handler and closes the driver, and destroying clears
 * pending messages and releases the beep player.
 */
package com.jaltatia.vms.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.UriPathUtils;
import com.jaltatia.zxing.ScanCodeFragment;
import com.jaltatia.zxing.camera.CameraManager;
import com.jaltatia.zxing.decoding.CaptureHandler;
import com.jaltatia.zxing.decoding.InactivityTimer;
import com.jaltatia.zxing.image.QRCodeImageDecoder;
import com.jaltatia.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public abstract class TPScanQRCodeFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureHandler.Callback, View.OnClickListener, BooleanStringCallback {

    public static final String TAG = TPScanQRCodeFragment.class.getSimpleName();

    protected View rootView;
    protected ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. openCamera reads it to decide whether to
     * open the camera at once or to wait for the surface callback.
     */
    protected boolean hasSurface;
    /**
     * Set back to null on every resume, so each new CaptureHandler gets null formats and a null
     * character set.
     */
    protected Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    protected String characterSet;
    protected InactivityTimer inactivityTimer;
    protected MediaPlayer mediaPlayer;
    protected boolean playBeep;
    protected boolean vibrateEnabled;
    /**
     * Created only when the fragment has arguments. While it is null, decoded results go back to
     * the activity as its result instead of to showScanResult.
     */
    protected ScanCallbackImpl scanCallback;
    protected int marginTop;
    protected int marginLeft;
    protected int marginBottom;
    protected int marginRight;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by decodePicture and cleared in onResult, so a failed decode can be told apart: a picked
     * picture gets onPictureDecodeFailed, anything else gets a toast.
     */
    protected boolean decodingPicture;
    protected String scanResult;
    protected String picturePath;
    protected DecodeImageTask decodeTask;
    /**
     * Hands the decoded text to showScanResult after storing it in scanResult, and passes camera
     * denial on to setCameraDenied. The two deprecated callbacks only log.
     */
    public class ScanCallbackImpl implements ScanCodeFragment.ScanCallback {

        @Override
        public void onScanResult(com.google.zxing.Result result) {
            scanResult = result.getText();
            showScanResult(scanResult);
        }

        @Override
        public void onCameraDenied() {
            setCameraDenied(true);
        }

        @Override
        @Deprecated
        public void onReportScanResult(int ret, Intent scanResults) {
            Log.w(TAG, "un-handle reportScanResult ret=" + ret + ", intent:" + scanResults);
        }

        @Override
        @Deprecated
        public void onProductQuery(String url) {
            Log.w(TAG, "un-handle getProuductQuery url=" + url);
        }
    }

    public void restartPreview() {
        if (captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }

    /**
     * Restarts preview and decoding after 3000 ms on the main thread. onDestroy removes any such
     * pending runnable.
     */
    protected void restartPreviewDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPreview();
            }
        }, 3000);
    }

    protected CaptureHandler captureHandler;
    /**
     * Rewinds the player after each beep so that the next start plays the sound from the
     * beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Being static, it holds no hidden reference to the fragment, only the listener, which
     * onDestroyView clears before cancelling.
     */
    static class DecodeImageTask extends AsyncTask<String, Integer, String> {

        private BooleanStringCallback resultListener;

        public DecodeImageTask() {
        }

        public void setResultListener(BooleanStringCallback callback) {
            this.resultListener = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            return QRCodeImageDecoder.decode(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (resultListener != null) {
                // A null decode result counts as failure, so the listener receives (false, null).
                // Any non-null string counts as success.
                resultListener.onResult(result != null, result);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, scanCallback stays null and all four margins stay 0.
        if (arguments != null) {
            scanCallback = new ScanCallbackImpl();
            marginTop = arguments.getInt("scan_view_margin_top", 0);
            marginLeft = arguments.getInt("scan_view_margin_left", 0);
            marginBottom = arguments.getInt("scan_view_margin_bottom", 0);
            marginRight = arguments.getInt("scan_view_margin_right", 0);
        }
        decodingPicture = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container);
        viewfinderView = createViewfinderView(rootView);
        // createContentView must already have built the view that getFlashlightButton returns,
        // which is why this runs after it.
        getFlashlightButton().setOnClickListener(this);
        initView(rootView);
        // Starts out false, so the first openCamera registers the surface callback rather than
        // opening the camera directly.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops decode messages that are still queued so they are not handled after the fragment
        // is gone.
        if (captureHandler != null) {
            captureHandler.removeCallbacksAndMessages(null);
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        inactivityTimer.shutdown();
        // The listener is cleared before cancelling, so no late result can reach this fragment
        // once its view is gone.
        if (decodeTask != null) {
            decodeTask.setResultListener(null);
            decodeTask.cancel(true);
            decodeTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 902 is the request code that openImagePicker uses. A path that cannot be resolved from
        // the returned URI is ignored without any message.
        if (requestCode == 902) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                picturePath = UriPathUtils.getPath(getActivity(), data.getData());
                if (picturePath != null) {
                    decodePicture(picturePath);
                }
            }
        }
    }

    /**
     * Receives the outcome of DecodeImageTask. The loading indicator shown by decodePicture is
     * dismissed whatever the result.
     */
    @Override
    public void onResult(boolean success, String result) {
        dismissLoading();
        if (success) {
            showScanResult(result);
        } else {
            if (decodingPicture) {
                onPictureDecodeFailed();
            } else {
                showToast(getString(R.string.share_add_tplinkid_from_qrcode_error));
            }
        }
        decodingPicture = false;
    }

    @Override
    public void onClick(View v) {
        // Only the flashlight button is handled. The label and icon are refreshed from the
        // camera's new flashlight state.
        if (v == getFlashlightButton()) {
            CameraManager.get().toggleFlashlight();
            updateFlashlightButton();
        }
    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        pauseScanning();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        resumeScanning();
    }

    /**
     * Acts only on the first creation after a destroy. If the fragment is hidden, the surface is
     * marked present but the camera stays closed until the next openCamera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (!isHidden()) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once this is false, the next openCamera registers for surfaceCreated instead of opening
        // the camera at once.
        hasSurface = false;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Beeps and vibrates before routing the result. Without a callback and with empty text, the
     * activity finishes without setting a result, so the caller gets its default result code.
     */
    @Override
    public void handleDecodeResult(com.google.zxing.Result result) {
        playBeepAndVibrate();
        String decodeResult = result.getText();
        if (scanCallback != null) {
            scanCallback.onScanResult(result);
        } else {
            if (decodeResult.equals("")) {
                Log.e(TAG, "Can't get anything");
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", decodeResult);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onScanResultIntent(int ret, Intent data) {
        if (scanCallback != null) {
            scanCallback.onReportScanResult(ret, data);
        } else {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onProductUrl(String url) {
        if (scanCallback != null) {
            scanCallback.onProductQuery(url);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            getActivity().startActivity(i);
        }

    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * The flag is set before execute, so onResult always sees it as true for this picture's
     * outcome.
     */
    private void decodePicture(String path) {
        decodingPicture = true;
        decodeTask = new DecodeImageTask();
        decodeTask.setResultListener(this);
        decodeTask.execute(path);
        showLoading(null);
    }

    /**
     * The inactivity timer resumes only when the fragment is visible. The beep is enabled only in
     * normal ringer mode: with silent or vibrate mode, or with no audio service, playBeep is false
     * and no player is created.
     */
    private void resumeScanning() {
        if (isVisible()) {
            inactivityTimer.onResume();
        }
        openCamera();
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioService == null || audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrateEnabled = true;
        updateFlashlightButton();
    }

    private void updateFlashlightButton() {
        // The null check keeps the off state when the camera manager is not available.
        if (CameraManager.get() != null && CameraManager.get().isFlashlightOn()) {
            getFlashlightButton().setImageResource(R.drawable.selector_common_flashlight_on);
            getFlashlightLabel().setText(R.string.device_add_qrcode_close_light);
        } else {
            getFlashlightButton().setImageResource(R.drawable.selector_common_flashlight_off);
            getFlashlightLabel().setText(R.string.device_add_qrcode_open_light);
        }
    }

    /**
     * err stays 1 unless openDriver returns normally. Any IOException or RuntimeException is
     * therefore reported as camera denial, and no handler is created. On success, any previous
     * handler is stopped synchronously before it is replaced.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        int err = 1;
        try {
            CameraManager.get().openDriver(surfaceHolder);

            err = 0;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (RuntimeException rte) {
            rte.printStackTrace();
        }

        if (err != 0) {
            if (scanCallback != null) {
                scanCallback.onCameraDenied();
            }
            Log.e(TAG, "Can't open camera here!");
            return;
        }

        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
    }

    /**
     * The player is created once, while playBeep is true and no player exists yet, and is loaded
     * with the raw beep at volume 0.1. If loading fails, the field is set back to null, so
     * playBeepAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // While this screen is shown, the volume keys adjust the music stream that the beep
            // plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Needs both storage permissions; without them it shows the settings dialog and returns. The
     * chosen image comes back to onActivityResult under request code 902.
     */
    protected void openImagePicker() {
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showSettingPermissionDialog(getString(R.string.permission_go_setting_content_storage3));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Replaces ACTION_PICK with ACTION_GET_CONTENT while keeping the image data URI and the
        // type set above.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, 902);
    }

    /**
     * Without the camera permission it only marks the camera as denied. Otherwise CameraManager is
     * set up again with the current margins on each call before the surface is handled.
     */
    protected void openCamera() {
        // request for camera
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            setCameraDenied(true);
            return;
        }

        setCameraDenied(false);
        CameraManager.init(getActivity().getApplication(), marginTop, marginLeft, marginBottom, marginRight);

        SurfaceHolder surfaceHolder = ((SurfaceView) rootView.findViewById(R.id.preview_surfaceview)).getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called; init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * The vibration lasts 200 ms and is skipped if the vibrator service is unavailable.
     */
    protected void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
    }

    /**
     * The driver is closed only when a handler exists, meaning the camera was opened successfully.
     * The surface callback is removed only when there is no surface yet, the case in which
     * openCamera registered it.
     */
    protected void pauseScanning() {
        inactivityTimer.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
            CameraManager.get().closeDriver();
        }
        if (!hasSurface) {
            ((SurfaceView) rootView.findViewById(R.id.preview_surfaceview)).getHolder().removeCallback(this);
        }
    }

    /**
     * Hooks for subclasses: camera denial display, result display, view setup, layout, viewfinder
     * and flashlight widgets, and picture decode failure.
     */
    protected abstract void setCameraDenied(boolean denied);
    protected abstract void showScanResult(String result);
    protected abstract void initView(View root);

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);
    protected abstract ViewfinderView createViewfinderView(View rootView);
    protected abstract ImageView getFlashlightButton();
    protected abstract TextView getFlashlightLabel();
    protected abstract void onPictureDecodeFailed();
}
