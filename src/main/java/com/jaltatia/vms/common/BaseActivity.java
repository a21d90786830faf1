/*
 * Base activity that sets up a shared page frame (title bar plus a content area), status-bar
 * styling and app-level event and push handling for every screen. onCreate registers this activity
 * with the app context, a connectivity receiver and the push manager, and onDestroy undoes each of
 * these. Push messages reach showPushMessage either through handleMessage, which only shows them
 * while the activity is started and attached, or from broadcast events that handleBroadcastEvent
 * turns into banners. On public cloud, messages arriving within 10 seconds of a shown banner are
 * queued, and flushPushRunnable merges them into one banner. Subclasses customise behaviour by
 * overriding the protected hooks and colour getters.
 */
package com.jaltatia.vms.common;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.applibs.util.TPByteArrayBuffer;
import com.jaltatia.foundation.dialog.LoadingDialog;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.dialog.ToastDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAccountContext;
import com.jaltatia.vms.core.VMSAlbumContext;
import com.jaltatia.vms.core.VMSAlertMessageContext;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.VMSDeviceListContext;
import com.jaltatia.vms.service.PushMsgHandler;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.account.AccountPublicCloudActivity;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.main.AppBootActivity;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;
import com.jaltatia.vms.util.DialogCustomizer;
import com.jaltatia.vms.util.VmsUtils;
import app.device.helper.NbsNavigator;
import app.device.helper.ProjectSelection;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, PushMsgHandler {

	private static final String TAG = "TAG_BaseActivity";

	/**
	 * Created in onCreate before applyStatusBarStyle runs. setFullScreen, applyStatusBarStyle and
	 * setStatusBarTint each configure it and then call init, and onDestroy destroys it.
	 */
	protected ImmersionBar immersionBar;

	// 标题栏UI
	protected TitleBar titleBar;
    /**
     * Stays null when this is an AppBootActivity, because onCreate skips the lookup in that case;
     * onDestroy checks for null before unregistering.
     */
    protected VMSAppContext appContext;
    /**
     * Container inside activity_base that setContentLayout fills with the subclass layout.
     */
    protected LinearLayout contentLayout;
    /**
     * When false, showLoginDialog still stops the alert message context but shows no dialog.
     */
    protected boolean loginDialogEnabled = true;
    /**
     * One ToastDialog is created lazily and reused by every showTips variant, then dismissed in
     * onDestroy.
     */
    private ToastDialog customDialog;

    private View inflatedView;

	// 加载UI
	private LoadingDialog loadingDialog = null;

	/**
	 * Set in onStart and cleared in onStop; handleMessage needs both this and attached to be true
	 * before it shows a banner.
	 */
	protected boolean started;
	protected boolean attached;

	/**
	 * The banner currently shown. showPushMessage moves it to previousPushNotifier before creating
	 * the next one, so the old banner can be hidden once the new one is up.
	 */
	protected PushPopup pushNotifier;
	protected PushPopup previousPushNotifier;

	/**
	 * Created lazily by showPushMessage and filled only while pushQueued is true;
	 * flushPushRunnable empties it.
	 */
	private List<PushMsgBean> pendingPushMsgs;
	/**
	 * True from the moment a public-cloud banner is shown until flushPushRunnable runs 10 seconds
	 * later; while it is true, new messages are queued instead of shown.
	 */
	private boolean pushQueued = false;
	/**
	 * Created on the thread that constructs the activity, so flushPushRunnable runs on that
	 * thread; onDestroy removes every pending callback.
	 */
	private Handler handler = new Handler();
	// merges the push messages queued during the delay into a single banner
	private Runnable flushPushRunnable = new Runnable() {
		@Override
		public void run() {
			pushQueued = false;
			if(pendingPushMsgs == null) return;

			int total = pendingPushMsgs.size();
			if(total <= 0) return;

			// The first queued bean is reused as the merged banner. Its own device ID is also
			// added to the set in the loop below, because it is still in the list.
			PushMsgBean fakeBean = pendingPushMsgs.get(0);
			// Example: if three messages were queued, the title becomes the generic message title
			// and the text is formatted with the count 3; with one message, its own title and text
			// are kept.
			if(total > 1) {
				fakeBean.mstrPushTitle = getString(R.string.message_title);
				fakeBean.mstrPushMsg = getApplication().getString(R.string.message_you_get_multiple_messages, total);
			}

			if(fakeBean.mDeviceIDSet == null) {
				fakeBean.mDeviceIDSet = new TreeSet<>();
			}

			for(PushMsgBean bean : pendingPushMsgs) {
				fakeBean.mDeviceIDSet.add(bean.mstrDeviceID);
				Logger.verbose(TAG, "By PushRunnable:\n"+bean.toString());
			}
			// pushQueued is already false here, so showPushMessage shows the merged banner at once
			// and opens a new 10-second window. The list is cleared only afterwards.
			showPushMessage(fakeBean);
			pendingPushMsgs.clear();
		}
	};

	/**
	 * Uri.parse is given the string as-is, so callers must pass a full URI such as a tel: scheme.
	 * ACTION_DIAL only opens the dialer with the number filled in.
	 */
	protected void dialPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse(phone);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Delegates to dialPhone, so it also only opens the dialer and places no call.
	 */
	protected void callPhone(String phone) {
		dialPhone(phone);
	}

	/**
	 * Returns whether setPermissionTipsKnown has stored a flag for this exact key. It is false
	 * until then.
	 */
	public boolean isPermissionTipsKnown(String key) {
		return AppSettings.getBoolean(this, key, false);
	}

	/**
	 * Stores true under the key; nothing in this class sets it back to false.
	 */
	public void setPermissionTipsKnown(String key) {
		AppSettings.putBoolean(this, key, true);
	}

	/**
	 * With full set, it turns off fits-system-windows, resets the bar, hides the status and
	 * navigation bars and re-inits. Otherwise it restores the normal style through
	 * applyStatusBarStyle. Both branches log and skip the ImmersionBar part when the bar has no
	 * params yet.
	 */
	protected void setFullScreen(boolean full) {
	    if (full) {
            DisplayUtils.setFitsSystemWindows(this, false);
            if (immersionBar != null && immersionBar.getBarParams() != null) {
                immersionBar.reset();
                immersionBar.fullScreen(true);
                immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
                immersionBar.fitsSystemWindows(false);
                immersionBar.init();
            } else {
                Logger.error(TAG, "ImersionBar is null or in invalid status(lack mBarParams).");
            }
            // Before KitKat the window flag is set or cleared directly as well as through
            // ImmersionBar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            DisplayUtils.setFitsSystemWindows(this, shouldUseLightStatusBar());
            applyStatusBarStyle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
	}

	/**
	 * Keeps one LoadingDialog per activity, so every show and dismiss call works on the same
	 * instance.
	 */
	private LoadingDialog getOrCreateLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.newInstance(null);
		}

		return loadingDialog;
	}

	/**
	 * Passes 0 to setLoadingIcon, where showLoadingWithDelay passes its delay argument.
	 */
	public void showLoading2(String content) {
		loadingDialog = getOrCreateLoadingDialog();
		loadingDialog.setLoadingText(content);
		loadingDialog.setLoadingIcon(0);
		showLoadingDialog();
	}

	public void showNonCancelableLoading(String content) {
		loadingDialog = getOrCreateLoadingDialog();
		loadingDialog.setLoadingText(content);
		loadingDialog.setLoadingIcon(0);
		showLoadingDialog();
		// getDialog is null until the fragment has created its dialog, so the dim flag is cleared
		// only if it already exists.
		Dialog dialog = loadingDialog.getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}
	}

	public void showLoadingWithDelay(String content,int delay) {
		loadingDialog = getOrCreateLoadingDialog();
		loadingDialog.setLoadingText(content);
		loadingDialog.setLoadingIcon(delay);
		showLoadingDialog();
	}

	/**
	 * The dialog's cancelable field is used here as a shown marker. It is false before the first
	 * show and is set to true after show, so repeated calls do not add the fragment twice;
	 * dismissLoading3 sets it back to false.
	 */
	private void showLoadingDialog() {
		if (!loadingDialog.cancelable) {
			loadingDialog.show(getSupportFragmentManager(), LoadingDialog.TAG);
			loadingDialog.cancelable = true;
		}
	}

	/**
	 * Only dismisses while the marker says the dialog is shown. dismissAllowingStateLoss allows
	 * this after the activity has saved its state.
	 */
	public void dismissLoading3() {
		if (loadingDialog != null && loadingDialog.cancelable) {
			loadingDialog.cancelable = false;
			loadingDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public boolean handleClick(PushMsgBean bean) {
        NbsNavigator.openNbsHome(this);
		return true;
	}

	/**
	 * Forwards each CONNECTIVITY_ACTION broadcast to the onConnectivityChanged hook, which is
	 * empty here.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onConnectivityChanged();
		}
	}

	public void onConnectivityChanged() {

	}

	/**
	 * Chooses a floating window or an activity-bound popup for the banner, shows it, then hides
	 * the banner it replaced. On public cloud it also opens the 10-second merge window.
	 */
	public void  showPushMessage(PushMsgBean pushMsgBean) {
        boolean pubCloud = AlarmMessageUtils.isPublicCloud();
		// While a merge window is open, the message is only queued; flushPushRunnable shows it
		// later.
		if (pubCloud && pushQueued) {
			if (pendingPushMsgs == null) {
				pendingPushMsgs = new ArrayList<>();
			}
			pendingPushMsgs.add(pushMsgBean);
            return;
		}

		if (pushNotifier != null) {
			previousPushNotifier = pushNotifier;
		}
		// The floating window, built with the application context, is used only when notifications
		// are enabled, the device needs no overlay workaround, and overlay permission is granted
		// on Android O and later. In every other case the popup attached to this activity is used.
		if (NotificationManagerCompat.from(this).areNotificationsEnabled() &&
			!needsOverlayWorkaround() &&
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
						Settings.canDrawOverlays(this))) {
			pushNotifier = new FloatingPushWindow(getApplicationContext());
		} else {
			pushNotifier = new PopupPushWindow(this, false);
		}
		pushNotifier.show(pushMsgBean, new PushPopup.PushClickListener() {
			@Override
			public void onPushClicked(PushMsgBean bean) {
				handleClick(bean);
			}
		});
		// The new banner is shown before the old one is hidden, and the reference is cleared
		// afterwards.
		if (previousPushNotifier != null) {
			previousPushNotifier.hide();
			previousPushNotifier = null;
		}

        // Each shown public-cloud banner posts another flush 10 seconds later, including banners
        // that were shown by a flush.
        if (pubCloud) {
			pushQueued = true;
			handler.postDelayed(flushPushRunnable, 10000);
        }
	}

	public void onMessagesLoaded() {}

	public void onPushSuppressed() {}

	public void dismissPreviousPush() {
		if (previousPushNotifier != null) {
			previousPushNotifier.dismiss();
		}
	}

	/**
	 * True only for one manufacturer whose model contains a given substring, and only when the
	 * device is older than Android O or overlay permission is already granted. When it is true,
	 * showPushMessage always uses the popup.
	 */
	public boolean needsOverlayWorkaround() {
		return Build.MANUFACTURER.equalsIgnoreCase("xiaomi") &&
		    Build.MODEL.contains("Redmi Note") &&
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Settings.canDrawOverlays(this));
	}

	/**
	 * Uses immersionBar directly, so it must be called after onCreate.
	 */
	public void setStatusBarTint(int color, boolean dark) {
		immersionBar.statusBarColor(color);
		immersionBar.statusBarDarkFont(dark, 0.4f);
		immersionBar.init();
	}

	/**
	 * The cancel button only closes the dialog, while the back button finishes this activity.
	 */
	public void showBatchManageDialog() {
		CustomLayoutDialog.newInstance()
				.setLayoutId(R.layout.message_batch_manage_dialog)
				.setConvertListener(new LayoutBinder() {
					@Override
					public void bindLayout(ViewHolder viewHolder, final BaseCustomLayoutDialog dialog) {
						viewHolder.setText(R.id.msg_batch_manage_dialog_tv,
								getString(R.string.message_sub_batch_manage_dialog_content));
						viewHolder.findView(R.id.msg_batch_manage_cancel_tv).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						viewHolder.findView(R.id.msg_batch_manage_back_tv).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
					}
				})
				.setDimAmount(0.4F)
				.setShowBottom(false)
				.setWidth(270)
				.setHeight(140)
				.show(getSupportFragmentManager(), "TAG_BaseActivity");
	}

	public void showPermissionDialog(String content) {
		TipsDialog setPermissionDialog = TipsDialog.newInstance(getString(R.string.permission_title), content, false, false)
				.setButtonText(1, getString(R.string.common_cancel))
				.setButtonText(2, getString(R.string.permission_go_setting))
				.setSelectListener(new TipsDialog.SelectListener() {
					@Override
					public void onSelect(int id, TipsDialog dialog) {
						// Button 2 opens the app's system settings. Button 1 calls the
						// onPermissionSettingsOpen hook. Either way the dialog is dismissed
						// afterwards.
						switch (id) {
							case 2: {
								openSystemSettings();
								break;
							}
							case 1: {
								onPermissionSettingsOpen();
								break;
							}
							default:
								break;
						}
						dialog.dismiss();
					}
				});
		setPermissionDialog.show(getSupportFragmentManager(), "TAG_BaseActivity");
	}

	public void showPermissionRequest(String perms) {
		TipsDialog setPermissionDialog = TipsDialog.newInstance(getString(R.string.permission_title2),
				VmsUtils.buildAgreementText(this, perms), false, false)
				.setButtonText(2, getString(R.string.permission_require_confirm))
				.setSelectListener(new TipsDialog.SelectListener() {
					@Override
					public void onSelect(int id, TipsDialog dialog) {
						// Here the dialog is dismissed first, and only button 2 calls
						// onPermissionConfirmed.
						dialog.dismiss();
						switch (id) {
							default:
								break;

							case 2: {
								onPermissionConfirmed();
								break;
							}
						}
					}
				});
		setPermissionDialog.show(getSupportFragmentManager(), "TAG_BaseActivity");
	}

    protected void onPermissionSettingsOpen() {}
    protected void onPermissionConfirmed() {}

	protected void openSystemSettings() {
		DisplayUtils.openAppSettings(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The boot activity gets no app context and registers no event listener; every other
        // activity registers appEventHandler here.
        if (!(this instanceof AppBootActivity)) {
    		appContext = VMSApplication.instance.getAppContext();
            appContext.registerEventListener(appEventHandler);
        }

		// The base layout must be set before the content and title bar views are looked up below.
		setContentView(R.layout.activity_base);

		immersionBar = ImmersionBar.with(this);
		applyStatusBarStyle();

		contentLayout = findViewById(R.id.layout_base_content);

		titleBar = findViewById(R.id.title_bar);

		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new ConnectivityReceiver();

		// Both registrations are undone in onDestroy. The push manager can call handleMessage from
		// this point on.
		registerReceiver(connectivityReceiver, intentFilter);
		VMSApplication.instance.getPushManager().addHandler(this);
	}

	@Override
	public boolean handleMessage(PushMsgBean bean) {
		if(started && attached) {
			showPushMessage(bean);
			return true;
		}
		return false;
	}

	/**
	 * Subclasses override these four hooks. applyStatusBarStyle passes shouldFullScreenStatus to
	 * statusBarDarkFont and shouldUseLightStatusBar to fitsSystemWindows.
	 */
	protected boolean shouldFullScreenStatus() {
		return true;
	}
	protected int getStatusBarColorRes() {
		return R.color.white;
	}
	protected int getNavBarColorRes() {
		return R.color.black;
	}
	protected boolean shouldUseLightStatusBar() {
		return true;
	}

	public void startPushService() {
		// start the push service only if it is not running yet
		if (VMSApplication.instance.isInForeground() == false) {
			// The guard checks isInForeground, so the service is started only when that returns
			// false.
			Logger.info(TAG, "App public cloud logined, start Push Service !");
			VMSApplication.instance.startPushService(); // 启动推送服务
		}
	}

	/**
	 * Resets the bar and rebuilds it from the overridable colour and flag hooks, with the keyboard
	 * in adjust-resize mode.
	 */
	protected void applyStatusBarStyle() {
		if (immersionBar != null && immersionBar.getBarParams() != null) {
			immersionBar.reset();
			immersionBar.fullScreen(false);
			immersionBar.statusBarColor(getStatusBarColorRes());
			immersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			immersionBar.statusBarDarkFont(shouldFullScreenStatus(), 0.4f);
			immersionBar.navigationBarColor(getNavBarColorRes());
			immersionBar.fitsSystemWindows(shouldUseLightStatusBar());
			immersionBar.init();
		} else {
			Logger.error(TAG, "ImersionBar is null or in invalid status(lack mBarParams).");
		}
	}

	protected boolean hasNotch() {
		return DisplayUtils.hasNotch(this);
	}

	// 公有云 停止 Push Service
	public void stopPushService() {
		// 应用正在运行,判断Push Service时候正在运行,如果是 停止该服务; 否则忽略;
		if (VMSApplication.instance.isInForeground() == true) {
			Logger.info(TAG, "App public cloud log out , cancel all notification");
            VMSApplication.instance.stopPushService();

			// Cancels every notification this app has posted, then clears the push manager's
			// state.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			VMSApplication.instance.getPushManager().clear();
		}
	}


	protected void showTokenExpiredDialog() {
        // Only the activity currently on top shows the dialog, so a broadcast received by several
        // activities does not stack up dialogs.
        if (!VmsUtils.isTopActivity(this, this.getClass().getName())) {
            return;
        }
		String title = getString(R.string.common_hint);
		String content = getString(R.string.common_token_expired);

		// An existing dialog with this tag is reused. executePendingTransactions makes an earlier
		// show visible to isAdded, so the dialog is not added twice.
		TipsDialog tipsDialog = (TipsDialog) getSupportFragmentManager().findFragmentByTag("TAG_TOKEN_EXPIRED_DIALOG");
		if (tipsDialog == null) {
			tipsDialog = TipsDialog.newInstance(title, content, false, false)
					.setButtonText(2, getString(R.string.common_confirm))
					.setSelectListener(new TipsDialog.SelectListener() {
						@Override
						public void onSelect(int id, TipsDialog tipsDialog) {
							// On confirm, cloud login stops the push service and opens the public
							// account screen; otherwise the private account screen opens with
							// clear-top. Either way this activity then finishes.
							tipsDialog.dismiss();

							// 启动账号列表界面
							if (appContext.AppConfigIsLoginCloud() > 0) {
                                stopPushService();
								AccountPublicCloudActivity.launch(BaseActivity.this);
							} else {
                                AccountPrivateCloudActivity.launchClearTop(BaseActivity.this);
							}

							finish();
						}
					});
		}
		getSupportFragmentManager().executePendingTransactions();
		if (!tipsDialog.isAdded()) {
			tipsDialog.show(getSupportFragmentManager(), "TAG_TOKEN_EXPIRED_DIALOG");
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors onCreate: the tips dialog, the app event listener, the bar, pending
		// handler work (including a scheduled flush), the connectivity receiver and the push
		// handler registration.
		if(customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
        if (appContext != null ) {
            appContext.unregisterEventListener(appEventHandler);
        }
		if (immersionBar != null) immersionBar.destroy();
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);

        unregisterReceiver(connectivityReceiver);
        VMSApplication.instance.getPushManager().removeHandler(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// When notifications are disabled, a previous banner that is still set is dismissed on
		// pause.
		if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			dismissPreviousPush();
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// started and attached together decide whether handleMessage shows a message.
		started = true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Cleared in onDetachedFromWindow; handleMessage needs it together with started.
		attached = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	/**
	 * These getters read appContext, so they require an activity other than the boot activity.
	 */
	protected VMSDeviceListContext getDeviceListContext(){
		return appContext.getDevContext();
	}

	protected VMSAlbumContext getAlbumContext(){
		return appContext.getAlbumContext();
	}

	protected VMSAccountContext getAccountContext(){
		return appContext.getAccountContext();
	}

	protected VMSAlertMessageContext getAlertMessageContext(){
		return appContext.getAlertMessageContext();
	}

	/**
	 * The layout is inflated without a parent, so its root gets no layout params from the XML;
	 * MATCH_PARENT is set explicitly. If onCreate has not yet set contentLayout, the view is
	 * inflated but not attached.
	 */
	public void setContentLayout(int layoutId) {
		inflatedView = ((LayoutInflater) getSystemService(Context
				.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		inflatedView.setLayoutParams(params);

		if (contentLayout != null) {
			contentLayout.addView(inflatedView);
		}
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	protected ViewModelProvider createViewModelProvider() {
		return new ViewModelProvider(this);
	}

	/**
	 * Receives app broadcast events on the main thread and passes them to handleBroadcastEvent,
	 * which subclasses can override.
	 */
	private VMSAppEvent.AppBroadcastEventHandler appEventHandler = new VMSAppEvent.AppBroadcastEventHandler() {
		@Override
		public void onEventMainThread(final VMSAppEvent.AppBroadcastEvent appEvent) {
			handleBroadcastEvent(appEvent);
		}
	};

	private ConnectivityReceiver connectivityReceiver;
	private IntentFilter intentFilter;
	/**
	 * Dispatches on param0. Code 1 goes to the token-expired flow. Codes 7, 8 and 9 show login
	 * tips with their own texts, and code 7 formats param1 into the content. Codes 3 and 5 raise
	 * alarm banners. Codes 2, 4 and 10 call onMessagesLoaded. Any other code is ignored.
	 */
	protected void handleBroadcastEvent(VMSAppEvent.AppBroadcastEvent appEvent) {
		Logger.debug(TAG, "Activity: " + this.getClass().getSimpleName() + " handleBroadcastEvent() 收到的广播消息: " + appEvent.toString());
		switch (appEvent.param0) {
			case 1:
				showLoginDialog(true, null, null);
                break;
			case 7:
                showLoginDialog(false,
                        getString(R.string.login_tips_login_over_limit_title),
						getString(R.string.login_tips_login_over_limit_content, appEvent.param1));
				break;
            case 8:
                showLoginDialog(false, getString(R.string.common_hint),
						getString(R.string.login_tips_no_login_time_content));
				break;
            case 9:
                showLoginDialog(false, getString(R.string.common_hint),
						getString(R.string.login_tips_permission_update));
				break;

			case 3:
			case 5:{
				long messageNumber = appEvent.param1;
				// param1 is the message count: above 1 builds a multi-event banner, exactly 1 a
				// single one, and 0 or less does nothing. On public cloud, onPushSuppressed is
				// called instead of showing a banner.
				if(messageNumber > 1) {
				    if (AlarmMessageUtils.isPublicCloud() == true) {
				        onPushSuppressed();
					} else {
						Logger.debug(TAG, "多起事件, messageNumber: " + messageNumber + ",  messageList.size(): ");
						showAlarmNotification(false, appEvent);
					}
				} else if (messageNumber == 1) {
				    if (AlarmMessageUtils.isPublicCloud() == true) {
				        onPushSuppressed();
				    } else {
						showAlarmNotification(true, appEvent);
					}
				}
			}
			break;

			case 2:
			case 4:
			case 10: {
				Logger.debug(TAG, "Activity: "+this.getClass().getSimpleName()+"  收到 [从数据库提取消息完成] 广播:  event.id: "
                        + appEvent.id + "\n Message Number: " + appEvent.param1 + ", Message Start Time: " + appEvent.lparam);
				onMessagesLoaded();
			} break;
			default:
				break;
		}
	}

	/**
	 * Compares the globally selected project ID with the message's project ID using equals on the
	 * selected ID.
	 */
	private boolean isCurrentProject(final AlertMessageBean bean) {
		return ProjectSelection.INSTANCE.getProjectId().equals(bean.getStrProjectId());
	}

	private void showAlarmNotification(boolean single, VMSAppEvent.AppBroadcastEvent appEvent) {
		if (single == true) {
			// The event buffer begins with the database record ID as a long, which is used to load
			// the stored message. If no message is found, nothing is shown.
			TPByteArrayBuffer tpByteArrayBuffer = new TPByteArrayBuffer(appEvent.buffer);
			long usDBRecordID = tpByteArrayBuffer.getLong();
			AlertMessageBean alertMessageBean = appContext.getAlertMessageContext().getTheMessageById(usDBRecordID);
			if (alertMessageBean != null) {
				// if NBS is logged in and the message was not produced by the current project, do not show the notification
				if( appContext.isNBSSubSystemLogin() && !isCurrentProject(alertMessageBean)  )
					return ;
				PushMsgBean pushMsgBean = new PushMsgBean();
				// The title and the alarm text in the message both prefer the custom alarm content
				// and fall back to the alarm name when it is empty.
				pushMsgBean.mstrPushTitle = TextUtils.isEmpty(alertMessageBean.getCustomAlarmContent())
                        ? alertMessageBean.getStrAlarmName() : alertMessageBean.getCustomAlarmContent();

                // The NBS-login state picks the format string. Both are filled with the object
                // name, the alarm text, the date and the time.
                String pushMsg = getResources().getString(appContext.isNBSSubSystemLogin() ? R.string.message_in_nbs_app_banner_content : R.string.message_in_app_banner_content,
                        alertMessageBean.getStrAlarmObjectName(),
						TextUtils.isEmpty(alertMessageBean.getCustomAlarmContent())
                                ? alertMessageBean.getStrAlarmName() : alertMessageBean.getCustomAlarmContent(),
                        alertMessageBean.toTimeYearMonthDay(), alertMessageBean.toTimeHourMinuteSecond());

				pushMsgBean.mstrPushMsg = pushMsg;
				pushMsgBean.setAlarmType(alertMessageBean.getiAlarmNameType());
				pushMsgBean.setIconId(alertMessageBean.getIconId());
				
				if(pushMsgBean.mDeviceIDSet == null) {
					pushMsgBean.mDeviceIDSet = new TreeSet<>();
				}
				pushMsgBean.mDeviceIDSet.add(alertMessageBean.getStrAlarmSourceId());
				// An icon download is requested only when no built-in icon exists for the alarm
				// type (lookup returns -1) and no cached icon file exists at its path.
				if(AlarmMessageUtils.getAlarmIconRes(alertMessageBean.getiAlarmNameType()) == -1 && !new File(VMSApplication.instance.getAppContext().getMessageTypeIconPath(pushMsgBean.getIconId())).exists()) {
					appContext.reqDownloaderMessageTypeIcon(alertMessageBean.getIconId());
				}
				// Goes through handleMessage, so it is dropped while the activity is stopped or
				// detached.
				handleMessage(pushMsgBean);
				Logger.debug(TAG, "messageNumber: 1, 单起事件 ");
                final String log = alertMessageBean.toString();
				Logger.verbose(TAG, "收到的广播消息: " + log);
				}
		} else{
			// lparam carries the start time; every unread message from that time on is counted.
			long startTime = appEvent.lparam;
			ArrayList<AlertMessageBean> messageList = appContext.getAlertMessageContext().getUnreadMessagesFromTime(startTime);
			if(messageList != null && messageList.size() > 0) {
				Logger.debug(TAG, "多起事件  messageList.size(): " + messageList.size());
				int nIPCAlarmNumber = 0;
				int nNVRAlarmNumber = 0;
				int nSERVERAlarmNumber = 0;
				int nNbsSubSysAlarmNumber = 0;
				// Counts by trigger source type. Speaker and pager messages count only for the
				// currently selected project, and other types are not counted. Example: two IPC
				// messages and one NVR message give counts of 2 and 1, so the text gets the IPC
				// and NVR tokens.
				for (AlertMessageBean itemBean : messageList) {
                    final String type = itemBean.getTriggerSourceType();
					if("IPC".equals(type)) {
						nIPCAlarmNumber ++;
					} else if ("NVR".equals(type)) {
						nNVRAlarmNumber ++;
					} else if ("SERVER".equals(type)) {
						nSERVERAlarmNumber++;
					} else if ("networkSpeaker".equals(type)  // Nbs sub system's speaker  message
							|| "Pager".equals(type)){      // Nbs sub system's Pager  message
						//    need filter out the non selected project's  messages
						if( isCurrentProject(itemBean) ){
							nNbsSubSysAlarmNumber++;
						}
					}
					final String log = itemBean.toString();
					Logger.verbose(TAG, "收到的广播消息: " + log);
				}

                // If every count is zero, for example when only other-project speaker messages
                // arrived, no banner is shown.
                if (nNbsSubSysAlarmNumber == 0 && nIPCAlarmNumber == 0 && (nNVRAlarmNumber == 0 && nSERVERAlarmNumber == 0)){  // no message from a counted source
                    return;
                }

				// Starts from a fixed prefix and appends one token for each source type that has a
				// non-zero count.
				final StringBuilder tipsSb = new StringBuilder("TP-LINK");
				if (nIPCAlarmNumber > 0) {
					tipsSb.append(" IPC");
				}
				if (nNVRAlarmNumber > 0) {
					tipsSb.append(" NVR");
				}
				if (nSERVERAlarmNumber > 0) {
					tipsSb.append(" 服务器");
				}
				if(nNbsSubSysAlarmNumber>0){
					tipsSb.append(" 网络广播");
				}
				String pushTitle = "多起事件";

				// The time shown comes from the last message in the list.
				AlertMessageBean itemBean = messageList.get(messageList.size() - 1);

				PushMsgBean pushMsgBean = new PushMsgBean();
				pushMsgBean.mstrPushTitle = pushTitle;
				pushMsgBean.mstrPushMsg = tipsSb + "发出多起事件报警。\n" + itemBean.toTimeYearMonthDay() + " " + itemBean.toTimeHourMinuteSecond();
				
				if(pushMsgBean.mDeviceIDSet == null) {
					pushMsgBean.mDeviceIDSet = new TreeSet<>();
				}
				
				// Device IDs are taken from every message in the list, including those that were
				// not counted.
				for(AlertMessageBean alertMessageBean : messageList) {
					pushMsgBean.mDeviceIDSet.add(alertMessageBean.getStrAlarmSourceId());
				}
				handleMessage(pushMsgBean);
			} 
		} 
	}



    private void showLoginDialog(boolean autoLogin, String title, String summary) {
        // The alert message context is stopped before the loginDialogEnabled check, so it stops
        // even when no dialog is shown.
        getAlertMessageContext().stop();

        // autoLogin true goes to the token-expired dialog. Otherwise the tips dialog's customizer
        // routes to the public or private account screen depending on the cloud-login setting.
        if (loginDialogEnabled) {
            if (autoLogin) {
                showTokenExpiredDialog();
            } else {
                VmsUtils.showLoginTipsDialog(title, summary, getSupportFragmentManager(),
                        "TAG_BaseActivity", new DialogCustomizer() {
                            @Override
                            public void customize(ViewHolder viewHolder, BaseCustomLayoutDialog dialog) {
                                if (appContext.AppConfigIsLoginCloud() > 0) {
                                    stopPushService();
                                    AccountPublicCloudActivity.launch(BaseActivity.this);
                                } else {
                                    AccountPrivateCloudActivity.launchClearTop(BaseActivity.this);
                                }
                            }
                        });
            }
        }
    }

	/**
	 * Anchors the toast to the first child of the content frame, which is the activity_base root
	 * set in onCreate.
	 */
	public void showTips(String msg, boolean error) {
		showTipsView(msg, 2000, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), error);
	}

	public void showTipsToast(String msg) {
		showTipsView(msg, 2000, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), false);
	}

	public void showTipsToastOn(String msg, int duration, View parent) {
		showTipsView(msg, duration, parent, false);
	}

	public void showTipsToastFor(String msg, int duration) {
		showTipsView(msg, duration, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), false);
	}

	/**
	 * Reuses the one lazily created ToastDialog for every toast.
	 */
	public void showTipsView(String msg, int duration, View parent, boolean error) {
		if(customDialog == null) {
			customDialog = new ToastDialog(this, false);
		}
		customDialog.show(msg, duration, parent, error);
	}
}
