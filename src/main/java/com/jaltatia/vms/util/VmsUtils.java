/*
 * Static helpers shared across the VMS app: reading the current project and region from
 * VMSApplication, PreviewProducer or ProjectSelection, checking app events and flag arrays,
 * normalising versions, describing cloud storage state and traffic figures, building QR bitmaps,
 * saving GIFs, and showing dialogs and styled text. The project and region getters share one
 * lookup order. The NBS subsystem selection comes first when that login is active, then a
 * non-empty ID held by PreviewProducer, then the last comma-separated segment of the account's
 * current path. The only mutable state kept here is the wrapping sequence counter and the lazily
 * created single-thread executor; every other method reads app singletons or its arguments.
 */
package com.jaltatia.vms.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.TPProjectRegionTree;
import com.jaltatia.vms.bean.TPProjectTree;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProject;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.main.AppBootActivity;
import com.jaltatia.vms.ui.mine.MineWebViewActivity;
import com.jaltatia.vms.widget.TPRefreshFooter;
import com.jaltatia.vms.widget.TPRefreshHeader;

import app.device.helper.ProjectSelection;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class VmsUtils {

    /**
     * Ascending length bounds read by createQrCode when it picks a version itself. A length in
     * [bounds[i], bounds[i+1]) gives version i+2 for i from 1 to 38, so these 40 entries cover
     * versions 3 to 40.
     */
    private final static int[] qrVersionBounds = {17, 32, 53, 78, 106, 134, 154, 192, 230, 271, 321,
            367, 425, 458, 520, 586, 644, 718, 792, 858,
            929, 1003, 1091, 1171, 1273, 1367, 1465, 1528,
            1628, 1732, 1840, 1952, 2068, 2188, 2303, 2431,
            2563, 2699, 2809, 2953};

    /**
     * Shared counter behind nextSequence; it starts at 1, so the first value handed out is 1.
     */
    private final static AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Sends AppBootActivity an intent with boolean_exit set. With CLEAR_TOP and SINGLE_TOP, if
     * that activity is already in the task, the activities above it are finished and the existing
     * instance receives the intent through onNewIntent instead of a new instance being created.
     */
    public static void exitApp(Context context) {
        Intent exitApp = new Intent(context, AppBootActivity.class);
        exitApp.putExtra("boolean_exit", true);
        exitApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(exitApp);
    }

    /**
     * True only when param0 is -10 and lparam is one of the two listed codes. isRelogEvent uses
     * the same param0 but tests a different lparam, so one event never satisfies both.
     */
    public static boolean isLogoutEvent(VMSAppEvent appEvent) {
        return appEvent.param0 == -10
                && (appEvent.lparam == -51281L || appEvent.lparam == -40401L);
    }

    /**
     * Only the first running task whose base activity is in this app's package decides the answer:
     * true if its top activity class name equals activityName, otherwise false, because the loop
     * breaks after that task. Only two tasks are requested, and a null context or empty name gives
     * false.
     */
    public static boolean isTopActivity(Context context, String activityName) {
        if (context != null && !TextUtils.isEmpty(activityName)) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(2);
            if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
                for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                    if ("com.jaltatia.vms".equals(runningTaskInfo.baseActivity.getPackageName())) {
                        if (activityName.equals(runningTaskInfo.topActivity.getClassName())) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lookup order is the NBS subsystem selection when that login is active, then
     * PreviewProducer's project ID if non-empty, then the last segment of the account's
     * comma-separated project path, so "p1,p2,p3" yields "p3". An empty or null path is returned
     * as it came.
     */
    public static String getCurrentProjectId(){
        if(VMSApplication.instance.getAppContext().isNBSSubSystemLogin()) {
            return ProjectSelection.INSTANCE.getProjectId();
        }else if(TextUtils.isEmpty(PreviewProducer.getInstance().getProjectID())){
            String projectPath = VMSApplication.instance.getAppContext().getAccountContext().getCurrentProjectPath();
            if(!TextUtils.isEmpty(projectPath)){
                String[] projectIds = projectPath.split(",");
                return projectIds[projectIds.length-1];
            }
            return projectPath;
        }else{
            return PreviewProducer.getInstance().getProjectID();
        }
    }

    /**
     * Same order as getCurrentProjectId without the NBS step. A path "r1,r2" yields "r2", and an
     * empty or null path yields "" rather than the path itself.
     */
    public static String getCurrentRegionId(){
        if(TextUtils.isEmpty(PreviewProducer.getInstance().getRegionID())){
            String regionPath = VMSApplication.instance.getAppContext().getAccountContext().getCurrentRegionPath();
            if(!TextUtils.isEmpty(regionPath)){
                String[] regionIds = regionPath.split(",");
                return regionIds[regionIds.length-1];
            }
            return "";
        }else{
            return PreviewProducer.getInstance().getRegionID();
        }
    }

    /**
     * The holder class is initialised only on the first call, so the executor's thread is created
     * lazily. Every caller shares that one thread, and tasks run one at a time in submission
     * order.
     */
    public static final ExecutorService getSingleThreadExecutor() {

        return ExecutorHolder.executor;
    }

    /**
     * Asks the WX API first and falls back to looking the package up by name through DisplayUtils,
     * so either check alone is enough for true.
     */
    public static boolean isWeChatInstalled() {
        if (VMSApplication.instance.getWxApi().isWXAppInstalled()) {
            return true;
        } else {
            return DisplayUtils.isAppInstalled(VMSApplication.instance, "com.tencent.mm");
        }
    }

    /**
     * Requires at least one character, all of them digits, so "" and "-1" fail; normalizeVersion
     * uses this to reject parts such as "2b".
     */
    private static boolean isNumeric(String str) {
        return str.matches("^[0-9]+$");
    }

    /**
     * GMT+8 is a fixed offset with no daylight saving, so results do not depend on the device's
     * zone.
     */
    public static Calendar getGmt8Calendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Creates a new instance per call because SimpleDateFormat is not thread-safe. Locale.ENGLISH
     * keeps month and day names in English whatever the device locale.
     */
    public static SimpleDateFormat getGmt8DateFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return dateFormat;
    }

    /**
     * Mutates the calendar in place and keeps its zone and date, so 14:35:10.500 becomes
     * 00:00:00.000 of the same day in that zone.
     */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static boolean isRelogEvent(VMSAppEvent appEvent) {
        return appEvent.param0 == -10
                && appEvent.lparam == -71554L;
    }

    /**
     * With NBS subsystem login the regionId argument is ignored and the selected region's name is
     * returned. Otherwise the region is looked up in the device context, and "" is returned when
     * it is not found.
     */
    public static String getRegionName(String regionId) {
        if(VMSApplication.instance.getAppContext().isNBSSubSystemLogin()) {
            return ProjectSelection.INSTANCE.getRegionName();
        }else {
            VMSRegion vmsRegion = VMSApplication.instance.getAppContext().getDevContext().getUpdateRegion(regionId);
            if (null != vmsRegion) {
                return vmsRegion.getOriginName();
            }
            return "";
        }
    }

    /**
     * Non-snapshot form: alarmId is passed as null, and the code never reads it because
     * isAlarmSnapshot is false.
     */
    public static void setViewImages(int[] resId, View... views) {
        setViewImages(false, resId, null, views);
    }

    /**
     * Each view's visibility follows isAlarmSnapshot through ViewUtils.setVisible, and each view
     * is cast to ImageView. The image at the same index comes from alarmId in snapshot mode and
     * from resId otherwise, so the chosen array needs at least views.length entries.
     */
    public static void setViewImages(boolean isAlarmSnapshot, int[] resId, int[] alarmId, View... views) {
        for (int viewIndex = 0; viewIndex < views.length; viewIndex++) {
            View view = views[viewIndex];
            ViewUtils.setVisible(isAlarmSnapshot, view);
            if (isAlarmSnapshot) {
                ViewUtils.setImageResource((ImageView) view, alarmId[viewIndex]);
            } else {
                ViewUtils.setImageResource((ImageView) view, resId[viewIndex]);
            }
        }
    }

    /**
     * Callers pass the disabled image, then the unchecked and the checked image of each view. In
     * the enabled branch null views are skipped, and the state arrays are indexed by view
     * position.
     */
    public static void setViewStates(boolean isAlarmSnapshot, boolean isSelected, int[] selectedResId, int[] disSelectedResId, int[] resId, View... views) {
        // In snapshot mode each non-null view is cast to TPSettingCheckBox, given disSelectedResId
        // and resId at its index with 0 as the third drawable, then checked according to
        // isSelected. Outside snapshot mode each view is cast to ImageView and only shows
        // selectedResId at its index.
        for (int viewIndex = 0; viewIndex < views.length; viewIndex++) {
            View view = views[viewIndex];
            ViewUtils.setVisible(isAlarmSnapshot, view);
            if (isAlarmSnapshot) {
                if (view != null) {
                    TPSettingCheckBox checkBox = (TPSettingCheckBox) view;
                    checkBox.setStateDrawables(disSelectedResId[viewIndex], resId[viewIndex], 0);
                    checkBox.setChecked(isSelected);
                }
            } else {
                ViewUtils.setImageResource((ImageView) view, selectedResId[viewIndex]);
            }
        }
    }

    /**
     * Tests only bit 0 of the first element; null or empty arrays give false, {3} gives true and
     * {2} gives false.
     */
    public static boolean isFirstFlagSet(int[] extraFlags) {
        if (extraFlags != null && extraFlags.length != 0 && (extraFlags[0] & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * With NBS login, mode 7 takes its region from getDefaultRegionId and every other mode uses
     * the selected region. Without NBS login the result matches getCurrentRegionId, including ""
     * for an empty path.
     */
    public static String getRegionIdByMode(int fullViewMode) {
        if(VMSApplication.instance.getAppContext().isNBSSubSystemLogin()) {
            if(fullViewMode == 7){
                return VmsUtils.getDefaultRegionId();
            }else {
                return ProjectSelection.INSTANCE.getRegionId();
            }
        }else if (TextUtils.isEmpty(PreviewProducer.getInstance().getRegionID())) {
            String projectRegionStr = VMSApplication.instance.getAppContext().getAccountContext().getCurrentRegionPath();
            if (!TextUtils.isEmpty(projectRegionStr)) {
                String[] regionIds = projectRegionStr.split(",");
                return regionIds[regionIds.length - 1];
            }
            return "";
        } else {
            return PreviewProducer.getInstance().getRegionID();
        }
    }

    /**
     * Admin accounts use the selected region directly. Other accounts get the first entry of the
     * NBS region list for the selected project, or "" when that list is null or empty.
     */
    private static String getDefaultRegionId(){
        if(VMSApplication.instance.getAppContext().getAccountContext().IsAdminAccount()){
            return ProjectSelection.INSTANCE.getRegionId();
        }else{
            ArrayList<String> regionList = VMSApplication.instance.getAppContext().getNBSRegionList(ProjectSelection.INSTANCE.getProjectId());
            if(null != regionList && regionList.size() > 0){
                return regionList.get(0);
            }
            return "";
        }
    }

    /**
     * Always yields exactly three dot-separated numeric parts: missing or non-numeric parts become
     * 0 and parts past the third are dropped. So "1.2" gives "1.2.0", "1.2b.3.4" gives "1.0.3",
     * and null or "" gives "0.0.0".
     */
    public static String normalizeVersion(String version) {
        StringBuilder normalizedVersion = new StringBuilder();
        if (null == version || version.isEmpty()) {
            return "0.0.0";
        } else {
            // split takes a regex, so the dot is escaped. Trailing empty parts are discarded, so
            // "1." splits into one part and normalises to "1.0.0".
            String[] versions = version.split("\\.");
            for (int i = 0; i < 3; i++) {
                if (i < versions.length && isNumeric(versions[i])) {
                    normalizedVersion.append(versions[i]);
                } else {
                    normalizedVersion.append("0");
                }
                if (i < 2) {
                    normalizedVersion.append(".");
                }
            }
            return normalizedVersion.toString();
        }
    }

    /**
     * True when any flag other than bit 0 of the first element is set. {1} gives false, {3} gives
     * true because bit 1 is set, and {1, 0, 4} gives true from its third element; null or empty
     * arrays give false.
     */
    public static boolean hasExtraFlags(int[] extraFlags) {
        if (extraFlags != null && extraFlags.length != 0) {
            if ((extraFlags[0] | 1) != 1) {
                return true;
            }
            for (int i = 1; i < extraFlags.length; i++) {
                if (extraFlags[i] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A host counts as legal only on an exact, case-sensitive match with an entry of
     * R.array.legal_host. A host that differs only in letter case does not match, and an empty
     * array makes every host illegal.
     */
    public static boolean isIllegalHost(Context context, String host) {
        String[] legalHosts = context.getResources().getStringArray(R.array.legal_host);
        for (String legalHost : legalHosts) {
            if (host.equals(legalHost)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取云存储状态信息
     */
    public static String getCloudStorageStatusText(CloudStorageServiceInfo info) {
        Context context = VMSApplication.instance;
        // A null info reads as a failed lookup. State 1 reads as normal use with more than 7
        // remaining days; with 7 or fewer, the day count fills the reminder text, so 3 days gives
        // the reminder with 3. States 5, 2 and 3 map to unpaid, paused and expired, and any other
        // state maps to "".
        if (info == null) {
            return context.getString(R.string.cloud_storage_state_failed);
        } else {
            switch (info.getState()) {
                case 1:
                    if (info.getRemainDay() > 7L) {
                        return context.getString(R.string.preview_cloud_storage_in_normal_use);
                    } else {
                        return String.format(context.getString(R.string.preview_cloud_storage_remind_n_days), info.getRemainDay());
                    }
                case 5:
                    return context.getString(R.string.cloud_storage_state_unpaid);
                case 2:
                    return context.getString(R.string.cloud_storage_state_paused);
                case 3:
                    return context.getString(R.string.cloud_storage_state_expired);
                default:
                    return "";
            }
        }
    }

    /**
     * 是否需要显示云存储提醒
     */
    public static boolean isCloudStorageAlert(CloudStorageServiceInfo info) {
        Context context = VMSApplication.instance;
        // Alerts only for state 1 with 7 or fewer remaining days and for states 2 and 3. The
        // unpaid state 5, other states and a null info give false, even though
        // getCloudStorageStatusText still shows text for state 5.
        if (info == null) {
            return false;
        } else {
            switch (info.getState()) {
                case 1:
                    return info.getRemainDay() <= 7L;
                case 2:
                case 3:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Lock-free: reads the counter, computes its successor and retries if another thread changed
     * the counter in between, so concurrent callers get distinct values until the wrap. Values run
     * from 1 to 0xffffff and then wrap to 1, never 0; the call that returns 0xffffff leaves 1 for
     * the next caller.
     */
    public static int nextSequence() {
        int theSeq;
        int nextSeq;
        do {
            theSeq = sequence.get();
            nextSeq = theSeq + 1;
            if (nextSeq > 0xffffff) {
                nextSeq = 1;
            }
        } while (!sequence.compareAndSet(theSeq, nextSeq));
        return theSeq;
    }

    /**
     * Prompts the user to leave the network the phone has joined; connectedWifiName fills the
     * content string, and the settings button opens the Wi-Fi settings.
     */
    public static void showWifiDisconnectTips(final Activity activity, String tag, String connectedWifiName) {
        showWifiSettingsTips(activity, tag, activity.getString(R.string.onboarding_dis_connect_dev_wifi_title),
                activity.getString(R.string.onboarding_dis_connect_dev_wifi_content, connectedWifiName),
                activity.getString(R.string.onboarding_dis_connect_dev_wifi_connect_btn));
    }

    /**
     * Tells that the scan did not find the device hotspot.
     */
    public static void showWifiNotFoundDialog(final Activity activity, String tag, String ssid) {
        showWifiSettingsTips(activity, tag, activity.getString(R.string.onboarding_dev_wifi_not_found_title),
                activity.getString(R.string.onboarding_dev_wifi_not_found_content),
                activity.getString(R.string.onboarding_dev_wifi_not_found_settings_btn));
    }

    /**
     * Button 1 cancels and button 2 opens the system Wi-Fi settings through DisplayUtils; both
     * buttons dismiss the dialog first.
     */
    private static void showWifiSettingsTips(final Activity activity, String tag, String title, String content, String settingsText) {
        TipsDialog tipsDialog = TipsDialog.newInstance(title, content, false, false)
                .setButtonText(1, activity.getString(R.string.common_cancel))
                .setButtonText(2, settingsText)
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int btnID, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        if (btnID == 2) {
                            DisplayUtils.openWifiSettings(activity);
                        }
                    }
                });
        // The activity must be a BaseActivity, or the cast throws ClassCastException.
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of the dialog not being restored with that state.
        FragmentTransaction beginTransaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
        beginTransaction.add(tipsDialog, tag);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * True when any of up to 20 running tasks has a top activity from packageName. Unlike
     * isTopActivity, it does not stop at the first matching task.
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskList = manager.getRunningTasks(20);

        if (runningTaskList != null && !runningTaskList.isEmpty()) {
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskList) {
                if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for empty content, for content too long for version 40 when the version is
     * chosen here, and when encoding throws WriterException. A version from 2 to 40 is used as
     * given; any other value picks a version by byte length.
     */
    public static Bitmap createQrCode(String qrContent, int width, int height, int version) {
        try {
            if (qrContent == null || "".equals(qrContent) || qrContent.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            String qrContentUTF8 = new String(qrContent.getBytes(), Charset.defaultCharset());
            int qrByteLength = qrContentUTF8.getBytes(Charset.defaultCharset()).length;
            int qrVer = version;
            // Automatic selection: 20 bytes gives version 2, and 40 bytes falls in [32, 53) at
            // index 1 and gives version 3. Lengths of 2953 or more leave the loop with index 39
            // and return null.
            if (version < 2 || version > 40) {
                if (qrByteLength < 32) {
                    qrVer = 2;
                } else {
                    // 根据内容长度选择二维码版本
                    int index;
                    for (index = 1; index < 39; index++) {
                        if (qrByteLength >= qrVersionBounds[index] &&
                                qrByteLength < qrVersionBounds[index + 1]) {
                            qrVer = index + 2;
                            break;
                        }
                    }
                    if (index == 39) {
                        return null;
                    }
                }
            }
            // Low error correction leaves the most room for data at the chosen version, and a
            // margin of 0 adds no quiet zone around the modules.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.QR_VERSION, qrVer);
            hst.put(EncodeHintType.MARGIN, 0);
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            BitMatrix matrix = new QRCodeWriter().encode(qrContentUTF8.toString(),
                    BarcodeFormat.QR_CODE, width, height, hst);
            // Set matrix cells become opaque black and the rest opaque white, written row by row
            // at y * width + x.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a TPProjectTree from the root project list on every call, and returns "" when the ID
     * is not found.
     */
    public static String getProjectName(String projectId){
        TPProjectTree projectTree = new TPProjectTree(VMSApplication.instance.getAppContext().getDevContext().getRootProjectList());
        VMSProject project = projectTree.findNodeByID(projectId, 1);
        if(null != project) {
            return project.getName();
        }else{
            return "";
        }
    }

    /**
     * Uses the project tree when no current project path is set, and the project-region tree
     * otherwise. The lookup for deviceId must succeed first; an empty deviceId then reads the name
     * of node "1" instead.
     */
    public static String getTreeRootName(String deviceId){
        TPTree deviceTree;
        if(TextUtils.isEmpty(VMSApplication.instance.getAppContext().getAccountContext().getCurrentProjectPath())){
            deviceTree = new TPProjectTree(VMSApplication.instance.getAppContext().getDevContext().getRootProjectList());
        }else{
            deviceTree = new TPProjectRegionTree(VMSApplication.instance.getAppContext().getDevContext().getRootProjectRegionList());
        }
        if(null != deviceTree.findNodeByID(deviceId, 1)) {
            if(TextUtils.isEmpty(deviceId)) {
                return deviceTree.findNodeByID("1", 1).getOriginName();
            }else{
                Logger.log("getMessageRootName", "id: "+deviceId);
                return deviceTree.findNodeByID(deviceId, 1).getOriginName();
            }
        }else{
            return "";
        }
    }

    /**
     * Returns "" when the device context has no project region for the ID.
     */
    public static String getProjectRegionName(String projectRegionId){
        VMSProjectRegion projectRegion = VMSApplication.instance.getAppContext().getDevContext().getProjectRegionByID(projectRegionId);
        if(null != projectRegion) {
            return projectRegion.getOriginName();
        }else{
            return "";
        }
    }

    /**
     * The saved select_server_params choice picks the local IP for 0 and the remote IP for 1. Any
     * other value, or an empty chosen IP, falls back to the bean's serverIp.
     */
    public static String getServerIp(Context context){
        String serverIp= "";
        int casefalg = AppSettings.getInt(context, "select_server_params", -1);
        switch (casefalg) {
            case 0:
                serverIp = BaseAddDeviceProducer.getInstance().getServerBeen().localServerIp;
                break;
            case 1:
                serverIp = BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerIp;
                break;
        }
        if(TextUtils.isEmpty(serverIp)){
            serverIp = BaseAddDeviceProducer.getInstance().getServerBeen().serverIp;
        }
        return serverIp;
    }

    /**
     * The port follows the same choice as getServerIp but has no fallback: values other than 0 and
     * 1 give 80, and a chosen port is returned as stored.
     */
    public static int getServerPort(Context context){
        int serverPort= 80;
        int casefalg = AppSettings.getInt(context, "select_server_params", -1);
        switch (casefalg) {
            case 0:
                serverPort = BaseAddDeviceProducer.getInstance().getServerBeen().localServerPort;
                break;
            case 1:
                serverPort = BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerPort;
                break;
            default:
                break;
        }

        return serverPort;
    }

    /**
     * Speed and size are each scaled in steps of 1024: KB below 1048576, MB below 1073741824, and
     * GB from there. For example, a speed of 2097152 gives 2.0 in the MB string; the two texts are
     * joined with R.string.common_point.
     */
    public static void setFlowSpeedAndSize(TextView textView, Context context, double speed, long flowSize) {
        Resources resources = context.getResources();
        String speedText = "";
        if (speed < 1048576.0) {
            speedText = resources.getString(R.string.flow_speed_kb_per_second, speed / 1024.0);
        } else if (speed >= 1048576.0 && speed < 1073741824.0) {
            speedText = resources.getString(R.string.flow_speed_mb_per_second, speed / 1024.0 / 1024.0);
        } else if (speed >= 1073741824.0) {
            speedText = resources.getString(R.string.flow_speed_gb_per_second, speed / 1024.0 / 1024.0 / 1024.0);
        }
        String sizeText = "";
        if (flowSize < 1048576L) {
            sizeText = resources.getString(R.string.flow_size_kb, (double) flowSize / 1024.0);
        } else if (flowSize >= 1048576L && flowSize < 1073741824L) {
            sizeText = resources.getString(R.string.flow_size_mb, (double) flowSize / 1024.0 / 1024.0);
        } else if (flowSize >= 1073741824L) {
            sizeText = resources.getString(R.string.flow_size_gb, (double) flowSize / 1024.0 / 1024.0 / 1024.0);
        }
        ViewUtils.setText(textView, speedText + resources.getString(R.string.common_point) + sizeText);
    }

    /**
     * Returns null when no file of that name exists under ROOT_DIR/GIF, so callers can tell a
     * missing GIF from a saved one.
     */
    public static String getGifPath(String gifName) {
        String gifPath = VMSAppConstants.ROOT_DIR + "/GIF/" + gifName + ".gif";
        File gifFile = new File(gifPath);
        if (gifFile.exists()) {
            return gifPath;
        }
        return null;
    }

    /**
     * save Gif image
     *
     * @throws IOException
     */
    public static String saveGif(String imageName, ByteArrayOutputStream gifStream, int gifWidth, int gifHeight) throws IOException {

        // The result of mkdirs is not checked. If the directory cannot be created, the
        // FileOutputStream below throws.
        File gifDir = new File(VMSAppConstants.ROOT_DIR + "/GIF");
        if (!gifDir.exists()) {
            gifDir.mkdirs();
        }
        // Runs only while .nomedia is absent: it empties the GIF directory, creates the marker and
        // sends a media-mounted broadcast for the files directory. Later calls find the marker and
        // keep existing files. Exceptions here are only printed, so saving continues.
        File nomediafile = new File(VMSAppConstants.ROOT_DIR + "/GIF/.nomedia");
        if (!nomediafile.exists()) {
            try {
                if (gifDir.exists()) {
                    DisplayUtils.cleanDirectory(gifDir);
                }
                if (gifDir.exists() && nomediafile.createNewFile()) {
                    VMSApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + VMSApplication.instance.getFilesDir().getAbsolutePath())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The name goes through DisplayUtils.toSafeFileName, and an existing file of that name is
        // overwritten.
        String gifPath = VMSAppConstants.ROOT_DIR + "/GIF/" + DisplayUtils.toSafeFileName(imageName) + ".gif";

        FileOutputStream fout = new FileOutputStream(gifPath);
        // Both streams are closed in finally even if writing fails, and any IOException then
        // propagates to the caller.
        try {
            gifStream.writeTo(fout);
            gifStream.flush();
            fout.flush();
        } finally {
            gifStream.close();
            fout.close();
        }

        return gifPath;
    }

    /**
     * Nothing here dismisses the dialog: the confirm view only hands the holder and dialog to
     * customizer, so closing the dialog is up to the customizer.
     */
    public static void showLoginTipsDialog(final String title, final String content, final androidx.fragment.app.FragmentManager fragmentManager,
                                           final String tag, final DialogCustomizer customizer) {
        CustomLayoutDialog.newInstance()
                .setLayoutId(R.layout.dialog_login_tips)
                .setLayoutBinder(new LayoutBinder() {
                    @Override
                    public void bindLayout(final ViewHolder holder, final BaseCustomLayoutDialog dialog) {
                        holder.setText(R.id.dialog_login_tips_title_tv, title);
                        holder.setText(R.id.dialog_login_tips_content_tv, content);
                        holder.findView(R.id.dialog_login_tips_confirm_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customizer.customize(holder, dialog);
                            }
                        });
                    }
                })
                .setDimAmount(0.4f)
                .setShowBottom(false)
                .setOutCancel(false)
                .setWidth(270)
                .setHeight(152)
                .show(fragmentManager, tag);
    }

    /**
     * Turns the first occurrence of the user-protocol and privacy-policy strings into links in the
     * highlight colour. Each link opens MineWebViewActivity with a URL read from AppSettings at
     * click time, so a URL saved later applies without rebuilding the text. Strings that are not
     * found are left unstyled.
     */
    public static SpannableString buildAgreementText(final Activity activity, String originalAgreementText) {
        String userProtocol = activity.getString(R.string.account_user_protocol_text);
        int userProtocolStart = originalAgreementText.indexOf(userProtocol);
        String privacyPolicy = activity.getString(R.string.account_privacy_policy_text);
        int privacyPolicyStart = originalAgreementText.indexOf(privacyPolicy);
        final int linkStringColor = activity.getResources().getColor(R.color.theme_highlight_on_bright_bg);
        SpannableString agreementTextSpannable = new SpannableString(originalAgreementText);
        if (userProtocolStart != -1) {
            agreementTextSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String userProtocolUrl = AppSettings.getString(activity, "agreement_user_protocol_url", "http://src.cloud.example/agreement.html");
                    MineWebViewActivity.start(activity, userProtocolUrl, true, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkStringColor);
                }
            }, userProtocolStart, userProtocolStart + userProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (privacyPolicyStart != -1) {
            agreementTextSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String privacyPolicyUrl = AppSettings.getString(activity, "agreement_privacy_policy_url", "http://src.cloud.example/privacyagreement.html");
                    MineWebViewActivity.start(activity, privacyPolicyUrl, true, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkStringColor);
                }
            }, privacyPolicyStart, privacyPolicyStart + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The check-prompt phrase is greyed. When both links exist, the single character just
        // before the privacy-policy link is greyed too, its width taken from the length of "/".
        String checkYouCan = activity.getString(R.string.account_you_can_check);
        int checkYouCanStart = originalAgreementText.indexOf(checkYouCan);
        if (checkYouCanStart != -1) {
            agreementTextSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black_30)), checkYouCanStart, checkYouCanStart + checkYouCan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (userProtocolStart != -1 && privacyPolicyStart != -1) {
                int xiegang = "/".length();
                int lastXgStart = privacyPolicyStart - xiegang;
                agreementTextSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black_30)), lastXgStart, privacyPolicyStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return agreementTextSpannable;
    }

    /**
     * Only the first occurrence of bigTextStr gets the AbsoluteSizeSpan, whose int size is in
     * pixels. When bigTextStr is absent, the text comes back unstyled.
     */
    public static SpannableString createAbsoluteSizeText(String originalText, String bigTextStr, int textSize) {
        SpannableString absoluteSizeText = new SpannableString(originalText);
        int indexOfBigText = originalText.indexOf(bigTextStr);
        if (indexOfBigText == -1) {
            return absoluteSizeText;
        }
        absoluteSizeText.setSpan(new AbsoluteSizeSpan(textSize), indexOfBigText, indexOfBigText + bigTextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return absoluteSizeText;
    }

    /**
     * With auto load-more off, loading more happens only on an explicit pull. Header and footer
     * are new instances on each call, so no two layouts share an indicator view.
     */
    public static void setupRefreshLayout(Context context, RefreshLayout refreshLayout) {
        refreshLayout.setHeaderHeight(60.0f);
        refreshLayout.setFooterHeight(60.0f);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshHeader(new TPRefreshHeader(context));
        refreshLayout.setRefreshFooter(new TPRefreshFooter(context));
    }

    /**
     * Initialization-on-demand holder: the class, and with it the executor, is initialised only on
     * first access, and class initialization guarantees the executor is created once across
     * threads.
     */
    static class ExecutorHolder {
        private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Tests bit number flag, counting from 0: value 8 gives true for flag 3 and false for flag 2.
     */
    public static boolean isBitSet(int value, int flag) {
        return (value & (1 << flag)) > 0;
    }

    /**
     * Returns the opposite of isBitSet for the same value and flag.
     */
    public static boolean isBitClear(int value, int flag) {
        return (value & (1 << flag)) <= 0;
    }

    /**
     * Compares the whole value, so 3 gives false even though bit 0 is set, unlike isFirstFlagSet.
     */
    public static boolean isValueOne(int extraFlag) {
        return extraFlag == 1;
    }

}
