/*
 * Drives the invitation-sharing sheet, a bottom dialog whose entries either share a fixed download
 * link through a social platform or copy that link to the clipboard. A platform share first checks
 * that the platform's app is installed, showing a toast and stopping if it is not. It then shows a
 * loading indicator and hands the link, title, description and icon to the launcher. The launcher
 * reports back through platformListener, which hides the indicator once sharing starts or fails.
 * The detached flag gates every indicator change made through showProgress and hideProgress.
 */
package app.share;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.util.VmsUtils;

import app.share.action.ShareLauncher;
import d.d.share.callback.ShareCallback;
import app.share.platform.PlatformMapper;
import d.d.share.platform.Platform;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

public class ShareInvitationPresenter {
    private static final String TAG = "a";

    private BaseActivity activity;
    private AppCompatActivity dialog;

    /**
     * Created in the constructor with platformListener as its callback; that field is already set
     * at that point because field initialisers run before the constructor body.
     */
    private ShareLauncher shareHelper;
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareDescription = "";
    /**
     * When true, the indicator helpers do nothing, and showShareDialog takes its fragment manager
     * from the dialog field instead of the activity.
     */
    private boolean detached;

    public ShareInvitationPresenter(BaseActivity activity) {
        shareUrl = "https://app-download.example/appdown/vms";
        this.activity = activity;
        ShareLauncher launcher = new ShareLauncher(this.activity);
        launcher.setShareCallback(platformListener);
        this.shareHelper = launcher;
        shareTitle = this.activity.getString(R.string.share_invitation_url_title);
        shareDescription = this.activity.getString(R.string.share_invitation_url_description);
        this.detached = false;
    }

    private void showProgress() {
        if (detached) {
            return;
        }
        activity.showLoading2(null);
    }

    private void hideProgress() {
        if (detached) {
            return;
        }
        activity.dismissLoading3();
    }

    /**
     * Hides progress as soon as sharing starts, so the indicator is already gone by the time a
     * result arrives; onSuccess only logs.
     */
    private ShareCallback platformListener = new ShareCallback() {
        @Override
        public void onStart(Platform platform) {
            Logger.debug(TAG, "platform start" + platform);
            hideProgress();
        }

        @Override
        public void onSuccess(Platform platform) {
            Logger.debug(TAG, "platform result" + platform);
        }

        // Dismisses loading through the activity directly, so, unlike onStart and onError, it acts
        // even when detached is true.
        @Override
        public void onCancel(Platform platform) {
            Logger.debug(TAG, "platform cancel" + platform);
            activity.dismissLoading3();
        }

        @Override
        public void onError(Platform platform, Throwable t) {
            Logger.debug(TAG, "platform error" + platform);
            hideProgress();
            // The throwable may be null, in which case only the platform is logged.
            if (t != null) {
                String message = t.getMessage();
                Logger.debug(TAG, "throw:" + message);
            }
        }
    };

    /**
     * Each entry dismisses the sheet after acting. A platform entry dismisses it even when shareTo
     * returned early because the app is missing, leaving only the toast.
     */
    public void showShareDialog() {
        CustomLayoutDialog shareDialog = CustomLayoutDialog.newInstance();
        shareDialog
                .setLayoutId(R.layout.dialog_share_for_social_invatition)
                .setLayoutBinder(new LayoutBinder() {
                    @Override
                    public void bindLayout(ViewHolder vh, BaseCustomLayoutDialog dialog) {
                        vh.setOnClickListener(R.id.share_for_social_wechat_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareTo(Platform.WEIXIN);
                                shareDialog.dismiss();
                            }
                        });
                        vh.setOnClickListener(R.id.share_for_social_qq_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareTo(Platform.QQ);
                                shareDialog.dismiss();
                            }
                        });
                        vh.setOnClickListener(R.id.share_for_social_weibo_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareTo(Platform.SINA);
                                shareDialog.dismiss();
                            }
                        });
                        vh.setOnClickListener(R.id.share_for_ding_link_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareTo(Platform.DINGTALK);
                                shareDialog.dismiss();
                            }
                        });
                        // The link entry needs no installed app: it writes shareUrl to the system
                        // clipboard and confirms with a toast.
                        vh.setOnClickListener(R.id.share_for_social_link_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(shareUrl);
                                activity.showTipsToast(activity.getString(R.string.share_invitation_has_copy_to_clipboard));
                                shareDialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setShowBottom(true)
                .show((detached ? dialog : activity).getSupportFragmentManager());

    }

    /**
     * Returns before showing progress when the app is missing, so no indicator is shown without a
     * share being launched.
     */
    public void shareTo(Platform platform) {
        if (!isPlatformInstalled(platform)) {
            return;
        }
        showProgress();
        shareHelper.shareLink(shareUrl, shareTitle, shareDescription, R.drawable.share_invitation_icon, platform);
    }

    /**
     * Only four platforms are recognised, with WEIXIN_CIRCLE sharing the WEIXIN check. Any other
     * platform returns false without a toast, so shareTo does nothing for it.
     */
    public boolean isPlatformInstalled(Platform platform) {
        boolean isInstalled = false;
        if (platform == Platform.WEIXIN || platform == Platform.WEIXIN_CIRCLE) {
            isInstalled = VmsUtils.isWeChatInstalled();
            if (!isInstalled) {
                activity.showTipsToast(activity.getString(R.string.share_social_platform_weixin_not_install));
            }
        } else if (platform == Platform.QQ) {
            // Detection goes by the app's Android package name; a false result shows the toast for
            // that specific platform.
            isInstalled = DisplayUtils.isAppInstalled(activity, "com.tencent.mobileqq");
            if (!isInstalled) {
                activity.showTipsToast(activity.getString(R.string.share_social_platform_qq_not_install));
            }
        } else if (platform == Platform.SINA) {
            isInstalled = DisplayUtils.isAppInstalled(activity, "com.sina.weibo");
            if (!isInstalled) {
                activity.showTipsToast(activity.getString(R.string.share_social_platform_weibo_not_install));
            }
        } else if (platform == Platform.DINGTALK) {
            isInstalled = PlatformMapper.isDingTalkInstalled(activity);
            if (!isInstalled) {
                activity.showTipsToast(activity.getString(R.string.share_social_platform_ding_not_install));
            }
        }
        return isInstalled;
    }
}
