/*
 * Shows a bottom dialog of share targets for a list of local files and sends copies of those files
 * to the chosen target. A click sets shareType and posts shareRunnable. That runnable empties the
 * share temp folder, copies each file into it, adds one URI per copy to uriList, remembers the
 * first copy in shareFile, and then sends message 0. ShareHandler turns that message into
 * launchShareIntent, which either hands shareFile to ShareHelper or starts an explicit image
 * intent at the component chosen by resolveShareComponent. Some target buttons are disabled for
 * multi-file lists, depending on the target and the installed version.
 */
package com.jaltatia.vms.ui.album;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.util.VmsUtils;

import app.share.action.ShareHelper;
import d.d.share.platform.Platform;
import app.share.platform.PlatformMapper;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileShareDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = FileShareDialogFragment.class.getSimpleName();
    /**
     * Filled by shareRunnable with one URI per file that copied successfully, and read by
     * launchShareIntent.
     */
    private ArrayList<Uri> uriList = new ArrayList<>();
    /**
     * Source paths taken from the path_list argument.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    private ImmersionBar immersionBar;
    /**
     * Runs shareRunnable and delivers its completion message; onDestroy clears it.
     */
    private Handler handler = new ShareHandler(this);
    /**
     * A value from 0 to 3, set by startShare from the tapped button and read by
     * resolveShareComponent and launchShareIntent.
     */
    private int shareType;
    /**
     * Copy of the first path, used only for type 3; it is null if that copy failed.
     */
    private File shareFile;

    /**
     * Holds the fragment weakly so a queued message cannot keep a dismissed fragment alive.
     * Message 0 is ignored once the fragment is gone.
     */
    private static class ShareHandler extends Handler {
        private WeakReference<FileShareDialogFragment> fragmentRef;

        ShareHandler(FileShareDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileShareDialogFragment fragment = this.fragmentRef.get();
            if (msg.what == 0 && fragment != null) {
                fragment.launchShareIntent();
            }
        }
    }

    private void setupWindow() {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            // Makes the window full width and content height, pinned to the bottom with a 30% dim
            // behind it.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.3F;
            //设置显示动画
            window.setWindowAnimations(R.style.SharePopDialogAnimation);
            window.setAttributes(params);
            //加此样式可以使layout的背景漏出来
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private Runnable shareRunnable = new Runnable() {
        @Override
        public void run() {
            // Discards earlier copies and results so each share sends only the current selection.
            clearShareCache();
            uriList.clear();
            shareFile = null;
            for (int i = 0; i < pathList.size(); i++) {
                File src = new File(pathList.get(i));
                // Copies keep the source file name, so sources that share a name end up in one
                // temp file.
                File tmpFile = new File(VMSAppConstants.SHARE_TEMP_DIR + "/" + src.getName());
                if (copyFile(pathList.get(i), tmpFile.getAbsolutePath()) >= 0) {
                    // shareFile is set only when the first path copies. A failure at index 0
                    // leaves it null even if later copies succeed.
                    if (i == 0) {
                        shareFile = tmpFile;
                    }
                    // Below API 24 a plain file URI is used. From 24 on, file URIs passed to other
                    // apps are rejected, so the copy is inserted into the media store and its
                    // content URI is shared instead.
                    if (Build.VERSION.SDK_INT < 24) {
                        Uri uri = Uri.fromFile(tmpFile);
                        uriList.add(uri);
                    } else {
                        try {
                            String inserted = MediaStore.Images.Media.insertImage(FileShareDialogFragment.this.getContext().getContentResolver(), tmpFile.getAbsolutePath(), tmpFile.getName(), null);
                            // insertImage returns null on failure and that file is skipped, so
                            // uriList can be shorter than pathList.
                            if (inserted != null) {
                                Uri uri = Uri.parse(inserted);
                                uriList.add(uri);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Completion is signalled even if nothing copied; launchShareIntent then works with an
            // empty list.
            Message m = new Message();
            m.what = 0;
            handler.sendMessage(m);
        }
    };

    private void shareToDingTalk() {
        if (!PlatformMapper.isDingTalkInstalled(getActivity())) {
            ((BaseActivity) getActivity()).showTipsToast(getString(R.string.share_social_platform_ding_not_install));
            return;
        }
        // Only the first copy is sent, which matches this button being disabled when more than one
        // file is passed.
        ShareHelper.shareFile(getActivity(), shareFile, Platform.DINGTALK);
    }

    private void launchShareIntent() {
        // Type 3 skips component resolution and goes through ShareHelper instead.
        if (shareType == 3) {
            shareToDingTalk();
            return;
        }
        ComponentName resolvedComponentName = resolveShareComponent();
        // resolveShareComponent has already shown a toast when the target app is missing.
        if (resolvedComponentName == null) {
            return;
        }
        Intent shareIntent = new Intent();
        // For type 1, when the installed version is 1380 or higher, only the first URI is sent, as
        // a single ACTION_SEND. Every other case sends the whole list with ACTION_SEND_MULTIPLE.
        if (shareType == 1 && DisplayUtils.getAppVersionCode(getContext(), "com.tencent.mm") >= 1380) {
            if (uriList.isEmpty()) {
                return;
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        shareIntent.setComponent(resolvedComponentName);//设置分享的应用包名和类名
        getActivity().startActivity(shareIntent);
    }

    @Override
    public void onClick(View v) {
        // Maps button ids to share types 0–3, which resolveShareComponent and launchShareIntent
        // interpret.
        switch (v.getId()) {
            case R.id.album_share_wechat_friend_iv:
                startShare(0);
                break;
            case R.id.album_share_wechat_moment_iv:
                startShare(1);
                break;
            case R.id.album_share_qq_iv:
                startShare(2);
                break;
            case R.id.album_share_ding_iv:
                startShare(3);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list that newInstance stored under the same key.
        pathList = (ArrayList<String>) getArguments().getSerializable("path_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateShareView(inflater, container);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the dialog goes away, an AlbumDetailActivity host recalculates its orientation. Any
        // queued copy run or completion message is also removed, so launchShareIntent cannot fire
        // after destroy.
        immersionBar.destroy();
        if (getActivity() instanceof AlbumDetailActivity) {
            ((AlbumDetailActivity) getActivity()).updateOrientation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because by now the dialog and its window exist.
        setupWindow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //适配全面屏
        immersionBar = ImmersionBar.with(this, getDialog());
        // In landscape the dialog goes full screen with the system bars hidden; portrait keeps the
        // defaults.
        if (DisplayUtils.isLandscape(getActivity())) {
            immersionBar.reset();
            immersionBar.fullScreen(true);
            immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
            immersionBar.fitsSystemWindows(false);
            immersionBar.init();
        }
    }

    public void clearShareCache() {
        // Creates the folder if needed, then deletes only the plain files in it; subfolders are
        // left in place.
        File tmpDir = new File(VMSAppConstants.SHARE_TEMP_DIR);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        if (tmpDir.isDirectory()) {
            File[] file = tmpDir.listFiles();
            for (File file1 : file) {
                if (file1.isFile()) {
                    file1.delete();
                }
            }
        }
        // Keeps a .nomedia marker in TEMP_DIR; media scanners skip any folder that contains one.
        File mediaFile = new File(VMSAppConstants.TEMP_DIR + "/.nomedia");
        if (!mediaFile.exists()) {
            try {
                mediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ComponentName resolveShareComponent() {
        ComponentName cn = null;
        // Types 0 and 1 target the same package with different activities, and type 2 targets
        // another package. Type 3 and any other value yield null. A missing app shows a toast and
        // also yields null.
        switch (shareType) {
            case 0:
            case 1:
                if (VmsUtils.isWeChatInstalled()) {
                    cn = new ComponentName("com.tencent.mm", (shareType == 1) ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");
                } else {
                    ((BaseActivity) getActivity()).showTipsToast(getString(R.string.share_social_platform_weixin_not_install));
                }
                break;
            case 2:
                if (DisplayUtils.isAppInstalled(getActivity(), "com.tencent.mobileqq")) {
                    cn = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                } else {
                    ((BaseActivity) getActivity()).showTipsToast(getString(R.string.share_social_platform_qq_not_install));
                }
                break;
            default:
                break;
        }
        return cn;
    }

    private void startShare(int type) {
        shareType = type;
        // The copy work runs later on the handler's looper, not inside the click callback.
        handler.post(shareRunnable);
    }

    private View inflateShareView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.dialog_album_share, container, false);
        ImageView shareIv;
        // The version check decides whether the second button may take several files. When it is
        // disabled, it gets a grey icon and no click listener.
        if (DisplayUtils.getAppVersionCode(getContext(), "com.tencent.mm") >= 1380) {
            //微信版本号不低于1380时不能朋友圈分享多张照片
            if (pathList != null && pathList.size() > 1) {
                shareIv = rootView.findViewById(R.id.album_share_wechat_moment_iv);
                shareIv.setImageResource(R.drawable.friends64_disable);
                shareIv.setClickable(false);
                ViewUtils.setClickListeners(this, rootView.findViewById(R.id.album_share_wechat_friend_iv),
                        rootView.findViewById(R.id.album_share_qq_iv));
            } else {
                ViewUtils.setClickListeners(this, rootView.findViewById(R.id.album_share_wechat_friend_iv),
                        rootView.findViewById(R.id.album_share_wechat_moment_iv),
                        rootView.findViewById(R.id.album_share_qq_iv));
            }
        } else {
            ViewUtils.setClickListeners(this, rootView.findViewById(R.id.album_share_wechat_friend_iv),
                    rootView.findViewById(R.id.album_share_wechat_moment_iv),
                    rootView.findViewById(R.id.album_share_qq_iv));
        }
        //钉钉暂不支持多图分享
        shareIv = rootView.findViewById(R.id.album_share_ding_iv);
        // The last button accepts one file only, so it is disabled whenever more than one path is
        // passed.
        if (pathList != null && pathList.size() > 1) {
            shareIv.setImageResource(R.drawable.dingding64_disable);
            shareIv.setClickable(false);
        } else {
            shareIv.setImageResource(R.drawable.dingding64);
            shareIv.setClickable(true);
            ViewUtils.setClickListeners(this, rootView.findViewById(R.id.album_share_ding_iv));
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The no-title feature must be requested before the dialog's content is set, and that
            // happens only after onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return rootView;
    }

    //复制文件到分享临时文件夹
    private int copyFile(String src, String dest) {
        // Returns 0 on success and -1 on any exception; try-with-resources closes both streams in
        // either case. A 2500-byte file is read as 1024, 1024 and 452 bytes before read returns
        // -1.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    public static FileShareDialogFragment newInstance(ArrayList<String> pathList) {
        // Stores the path list as a serializable argument so it survives fragment recreation;
        // onCreate reads it back.
        FileShareDialogFragment fragment = new FileShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("path_list", pathList);
        fragment.setArguments(bundle);
        return fragment;
    }
}
