/*
 * Supplies the device-add screens with per-device-type image and text resource ids, and holds the
 * state of the device being added. A single AddDeviceProducer is created lazily by getInstance.
 * Callers first store a bean built from a QR code with setDeviceBeanForAdd; the step-three and
 * voice getters then switch on that bean's devType and fill a fresh holder object with drawable
 * and string ids. A separate device type, set through setDeviceType, drives the word replacement
 * in getTextByResourceId, and showDrawableRes draws any DrawableResource as a static image or an
 * animated GIF according to its type flag.
 */
package com.jaltatia.vms.producer;

import android.content.Context;
import android.util.SparseArray;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAppContext;

import com.jaltatia.foundation.Logger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 针对不同设备做的配置类，面向UI层，
 * 注意 这不是策略类 。
 * 1、当前版本用做添加设备的资源或数据等的生产者
 * 2、当前设备属性的生产者
 */

public class BaseAddDeviceProducer {
    /**
     * Tag for the debug and error lines written by showDrawableRes.
     */
    private static final String  TAG                    = BaseAddDeviceProducer.class.getSimpleName();
    /**
     * Drawable type flags that showDrawableRes checks; a DrawableResource whose type is neither 0
     * nor 1 is silently not drawn.
     */
    public static final  int     DRAWABLE_TYPE_PNG      = 0;
    public static final  int     DRAWABLE_TYPE_GIF      = 1;
    // 0 IPC, 1 NVR, 3 可视主机, 4 门铃摄像机, 7 网络音箱, 8 寻呼话筒
    private static final int[]   CONFIG_SUPPORT_DEVICE_TYPE = new int[] {0, 1, 3, 4, 7, 8};
    /**
     * Lazily created by getInstance and then reused for every later call.
     */
    private static       AddDeviceProducer INSTANCE;

    /**
     * Stays -1 until setDeviceType is called, so getTextByResourceId falls into its default branch
     * and uses the generic device word.
     */
    protected int                                    mDeviceType     = -1;
    protected int                                    mOnboardingState = 0;
    /**
     * Keyed by device type and filled once in the constructor; only keys 0, 3 and 4 are present,
     * so a lookup for any other type gets null from SparseArray.get.
     */
    protected SparseArray<ResourceMap> mResourceMap  = new SparseArray<>();
    /**
     * Null until setDeviceBeanForAdd runs; the step-three and voice getters read devType from it
     * directly, so calling them first throws a NullPointerException.
     */
    private   DeviceBeanForAddUI       mDeviceBeanForAdd   = null;            //从二维码映射出来的设备属性类
    /**
     * Null until setServerBeen has been called; the getter hands back whatever was last stored.
     */
    private   PrivateServerConfigBeen  mServerBeen        = null;

    private static final String DEVICE_NAME_TEXT_DEVICE = "设备";
    private static final String DEVICE_NAME_TEXT_NVR = "录像机";
    private static final String DEVICE_NAME_TEXT_CAMERA_DISPLAY = "可视主机";
    private static final String DEVICE_NAME_TEXT_DOORBELL = "门铃摄像机";
    /**
     * The word that getTextByResourceId searches for in resource text and swaps for the current
     * device's name.
     */
    protected  static final String DEVICE_NAME_TEXT_NEED_BE_REPLACED = "摄像机";
    private static final String DEVICE_NAME_TEXT_NETWORK_SPEAKER = "网络音箱";
    private static final String DEVICE_NAME_TEXT_PAGER_MICROPHONE = "寻呼话筒";

    /**
     * Holds the same string id that getPrepareDeviceTitle returns directly.
     */
    private static final int CONFIG_TITLE_PREPARE_DEVICE = R.string.device_add_smartconfig_one_up_title;
    private static final int CONFIG_TITLE_ADD_DEVICE = R.string.device_add_smartconfig_three_guide_title;


    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test under the class lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AddDeviceProducer getInstance() {

        if (null == INSTANCE) {
            synchronized (BaseAddDeviceProducer.class) {

                if (null == INSTANCE) {
                    INSTANCE = new AddDeviceProducer();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Groups the two step-one lookup tables used for one device type; each setter returns this, so
     * the constructor can build and fill an instance in one chained expression.
     */
    public class ResourceMap {
        /**
         * Keyed by LED type: 0 no network LED, 1 green, 2 red, per the constructor's own comment.
         */
        private SparseArray<SmartConfigStepOneResource> smartConfigStepOneLedMap;
        /**
         * Keyed by the values 1000, 8 and 7, which the constructor puts in; any other key returns
         * null.
         */
        private SparseArray<SmartConfigStepOneResource> smartConfigStepOneOnboardMap;

        public ResourceMap() {
        }

        public SparseArray<SmartConfigStepOneResource> getSmartConfigStepOneLedMap() {
            return smartConfigStepOneLedMap;
        }

        public SparseArray<SmartConfigStepOneResource> getSmartConfigStepOneOnboardMap() {
            return smartConfigStepOneOnboardMap;
        }

        public ResourceMap setSmartConfigStepOneLedMap(SparseArray<SmartConfigStepOneResource>
                                                               smartConfigStepOneLedMap) {
            this.smartConfigStepOneLedMap = smartConfigStepOneLedMap;
            return this;
        }

        public ResourceMap setSmartConfigStepOneOnboardMap(SparseArray<SmartConfigStepOneResource>
                                                                   smartConfigStepOneOnboardMap) {
            this.smartConfigStepOneOnboardMap = smartConfigStepOneOnboardMap;
            return this;
        }
    }

    /**
     * Step-one guide content: an image id with its drawableType flag, plus guide, confirm and
     * error text ids. The entry stored under 1000 passes -1 for notOkContent instead of a string
     * id, so code reading it cannot assume a valid id.
     */
    public class SmartConfigStepOneResource {
        public int drawable;
        public int guideContent;
        public int okContent;
        public int notOkContent;
        public int drawableType;

        public SmartConfigStepOneResource(int drawable, int guideContent, int okContent,
                                          int notOkContent, int drawableType) {
            this.drawable = drawable;
            this.guideContent = guideContent;
            this.okContent = okContent;
            this.notOkContent = notOkContent;
            this.drawableType = drawableType;
        }
    }

    /**
     * Step-three images and texts for the Wi-Fi, server-config and add stages. Every field starts
     * as null or 0, and each filler method sets only the fields it needs, so a field can stay at
     * its default. A 0 is not a usable resource id, and a null drawable is only logged by
     * showDrawableRes.
     */
    public class SmartConfigStepThreeResource {
        public DrawableResource connectWifidrawable;
        public int              connectWifiTv;
        public int              connectWifiFailTv;
        public int              connectWifiSuccessTv;
        public DrawableResource connectWifiFailDrawable;
        public DrawableResource sendServerConfigDrawable;
        public int              sendServerConfigTv;
        public int              sendServerConfigFailTv;
        public int              sendServerConfigSuccessTv;
        public DrawableResource sendServerConfigFailDrawable;
        public DrawableResource deviceAddDrawable;
        public int              deviceAddTv;
        public int              deviceAddFailTv;
        public int              deviceAddSuccessTv;
        public DrawableResource deviceAddFailDrawable;
        public int              guideTitle;
        public int              addFailReason;
        public int              connectWifiFailForLedTv;
        public int              ledWifiFailTv;
        public int              lefWifiSuccessTv;
    }


    /**
     * Plain value holder for the private server addresses and ports; setServerBeen replaces the
     * whole object on each call.
     */
    public class PrivateServerConfigBeen {
        public String serverIp;
        public String localServerIp;
        public String remoteServerIp;
        public int    localServerPort;
        public int    remoteServerPort;

        public PrivateServerConfigBeen(String serverIp, String localServerIp, String remoteServerIp,
                                       int localServerPort, int remoteServerPort) {
            this.serverIp = serverIp;
            this.localServerIp = localServerIp;
            this.remoteServerIp = remoteServerIp;
            this.localServerPort = localServerPort;
            this.remoteServerPort = remoteServerPort;
        }
    }

    /**
     * Inner, non-static class, so it can only be created with a producer instance;
     * setDeviceBeanForAdd is where this file does that.
     */
    public class DeviceBeanForAddUI {
        public String  qrcode;                      //二维码
        public boolean manual;                    //是否手动添加
        public int     listType;
        public int     devType;                    //设备类型
        public int     onboardingState;            //用于绑定时候 是 有线 还是 无线的标示
        public int     voiceSupport;            //语音点播
        public int     ledSupport;                 //配网灯
        public boolean oldQRcode;
        public int     bindState;
        public int     onlineState;
        public String  wifiSSID;                   //wifi名称
        public String  wifiPwd;                    //wifi密码
        public String  wifiBssid;                  //BSSID
        public int     wifiAuth;                   //加密类型
        public int     devPort;                    //设备端口
        public String  devPwd;                     //设备密码
        public boolean wired;                      //是否目前是有线配网的状态
        public int     connectWifiTime;            //连接wifi的时间
        public boolean retry;
        public boolean directAdd;

        /**
         * Fills device properties from the application context's onboarding calls and sets the
         * remaining fields to starting values for a new add attempt.
         */
        public DeviceBeanForAddUI(String qrcode, boolean manual, int listType) {
            this.qrcode = qrcode;
            this.manual = manual;
            this.listType = listType;

            VMSAppContext appContext = VMSApplication.instance.getAppContext();

            // Must come first: the following getters take no QR code argument and read from the
            // code stored here. Reordering them would read the previously stored code.
            appContext.onboardSetQRCode(qrcode, manual);
            devType = appContext.onboardGetDeviceTypeByQRCode();
            ledSupport = appContext.onboardGetLedTypeByQRCode();
            onboardingState = appContext.onboardGetOnboardingTypeByQRCode();
            voiceSupport = appContext.onboardGetSpeakerTypeByQRCode();
            int qrCodeCheckRet = appContext.onboardCheckQRCode(qrcode);
            // A check result of 2 marks the code as old; every other result leaves oldQRcode
            // false.
            oldQRcode = (qrCodeCheckRet == 2);
            bindState = 0;
            onlineState = 0;
            wifiSSID = "";
            wifiPwd = "";
            wifiBssid = "";
            wifiAuth = 0;
            // Same port value that getOnboardPort returns.
            devPort = 80;
            devPwd = "DEVICE_DEFAULT_PASSWORD";
            retry = false;
            connectWifiTime = 0;
            // Onboarding states 2 and 6 count as wired; for example a state of 2 sets wired true,
            // and 1 sets it false.
            wired = (onboardingState == 2 || onboardingState == 6);
        }
    }

    /**
     * Returned by getVoiceConfigResource; both fields stay null for device types it does not
     * handle.
     */
    public class VoiceConfigResource {
        public DrawableResource voiceSendResource;
        public DrawableResource voiceSendFailResource;
    }

    /**
     * Pairs a drawable id with DRAWABLE_TYPE_PNG or DRAWABLE_TYPE_GIF so showDrawableRes knows how
     * to load it.
     */
    public class DrawableResource {
        public int res;
        public int type;

        public DrawableResource(int res, int type) {
            this.res = res;
            this.type = type;
        }
    }

    /**
     * Protected so that instances come from getInstance or from a subclass; it builds the step-one
     * tables once.
     */
    protected BaseAddDeviceProducer() {
        SparseArray<SmartConfigStepOneResource> onboardMap = new SparseArray<>();
        // Entry under the key 1000: the reonboard guide text and a confirm text, with -1 for the
        // error text.
        onboardMap.put(1000, new SmartConfigStepOneResource(
                R.drawable.device_add_by_smartconfig_step1_wireless_none,
                R.string.device_add_reonboard_one_content, R.string.device_add_reonboard_ont_confirm,
                -1, DRAWABLE_TYPE_PNG));
        onboardMap.put(8, new SmartConfigStepOneResource(
                R.drawable.step1_wireless_videoscreen,
                R.string.device_add_camera_display_one_guide_content,
                R.string.device_add_smartconfig_one_ok_common,
                R.string.device_add_smartconfig_one_error_common, DRAWABLE_TYPE_PNG));
        onboardMap.put(7, new SmartConfigStepOneResource(
                R.drawable.door_ipc_step1,
                R.string.device_add_smartconfig_one_guide_doorbell,
                R.string.device_add_smartconfig_one_ok_doorbell,
                R.string.device_add_smartconfig_one_error_doorbell, DRAWABLE_TYPE_PNG));

        // 0 无配网灯, 1 绿灯, 2 红灯
        SparseArray<SmartConfigStepOneResource> ledMap = new SparseArray<>();
        ledMap.put(0, new SmartConfigStepOneResource(
                R.drawable.device_add_by_smartconfig_step1_wireless_none,
                R.string.device_add_wired_one_guide_content,
                R.string.device_add_smartconfig_one_ok_common,
                R.string.device_add_smartconfig_one_error_common, DRAWABLE_TYPE_PNG));
        // Green and red LED entries use GIF images, while the no-LED entry above uses a PNG.
        ledMap.put(1, new SmartConfigStepOneResource(
                R.drawable.device_add_by_smartconfig_step1_wireless_green,
                R.string.device_add_smartconfig_one_down_rg_title,
                R.string.device_add_smartconfig_one_ok,
                R.string.device_add_smartconfig_one_error,
                DRAWABLE_TYPE_GIF));
        ledMap.put(2, new SmartConfigStepOneResource(
                R.drawable.device_add_by_smartconfig_step1_wireless_red,
                R.string.device_add_smartconfig_one_guide_content_red,
                R.string.device_add_smartconfig_one_red_ok,
                R.string.device_add_smartconfig_one_red_error,
                DRAWABLE_TYPE_GIF));

        // One ResourceMap object shared by three device types, so changing a table through one
        // type's entry changes it for all three.
        ResourceMap ipc = new ResourceMap().setSmartConfigStepOneLedMap(ledMap)
                                           .setSmartConfigStepOneOnboardMap(onboardMap);
        // Types 0, 3 and 4 map to the shared tables; types 1, 7 and 8 have no entry and get null.
        mResourceMap.put(0, ipc);
        mResourceMap.put(3, ipc);
        mResourceMap.put(4, ipc);
    }

    public DeviceBeanForAddUI getDeviceBeanForAdd() {
        return mDeviceBeanForAdd;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public SparseArray<ResourceMap> getResourceMap() {
        return mResourceMap;
    }

    public PrivateServerConfigBeen getServerBeen() {
        return mServerBeen;
    }

    /**
     * Builds a new holder on each call and lets the devType filler set its fields, so callers
     * never share or change an earlier result.
     */
    public SmartConfigStepThreeResource getSmartConfigStepThreeResource() {
        SmartConfigStepThreeResource resource = new SmartConfigStepThreeResource();

        // Needs setDeviceBeanForAdd to have run first, otherwise mDeviceBeanForAdd is null here.
        switch (mDeviceBeanForAdd.devType) {
            case 1: // NVR
                setSmartConfigStepThreeResourceForNVR(resource);
                break;
            case 3: // 可视主机
                setSmartConfigStepThreeResourceForCameraDisplay(resource);
                break;
            case 4: // 门铃摄像机
                setSmartConfigStepThreeResourceForDoorbellCamera(resource);
                break;
            case 7: // 网络音箱
                setSmartConfigStepThreeResourceForNetworkSpeaker(resource);
                break;
            case 8: // 寻呼话筒
                setSmartConfigStepThreeResourceForPager(resource);
                break;
            // Reached for type 0 and for any unlisted value, such as 5 or -1, which all get the
            // IPC resources.
            default:
                //ipc
                setSmartConfigStepThreeResourceForIPC(resource);
                break;
        }

        return resource;
    }

    /**
     * 如果设备不支持声音配网，返回的资源字段为null
     */
    public VoiceConfigResource getVoiceConfigResource() {
        // New holder each call; types other than 0, 1, 3 and 4 return it with both fields null.
        VoiceConfigResource resource = new VoiceConfigResource();

        switch (mDeviceBeanForAdd.devType) {
            // NVR (1) falls through and receives the same voice images as IPC (0).
            case 0:
            case 1:
                setVoiceConfigResourceForIPC(resource);
                break;
            case 3:
                setVoiceConfigResourceForCameraDisplay(resource);
                break;
            case 4:
                setVoiceConfigResourceForDoorBell(resource);
                break;
        }

        return resource;
    }

    /**
     * Replaces any earlier bean, and through the bean constructor also stores this QR code in the
     * application context.
     */
    public void setDeviceBeanForAdd(String qrcode, boolean manual, int listType) {
        mDeviceBeanForAdd = new DeviceBeanForAddUI(qrcode, manual, listType);
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public void setOnboardingState(int onboardingState) {
        mOnboardingState = onboardingState;
    }

    /**
     * Builds a new server config object from the five values, dropping the previous one.
     */
    public void setServerBeen(String serverIp, String localServerIp, String remoteServerIp,
                              int localServerPort, int remoteServerPort) {
        mServerBeen = new PrivateServerConfigBeen(serverIp, localServerIp, remoteServerIp,
                localServerPort, remoteServerPort);

    }

    /**
     * Draws a DrawableResource into the view. A null view or resource, such as the NVR's null
     * connectWifidrawable, is only logged and leaves the view unchanged.
     */
    public void showDrawableRes(GifImageView gif, DrawableResource res) {
        if(gif == null || res == null) {
            Logger.debug(TAG, "gif is null ? " + (gif == null) + ": res is null ? " + (res == null));
            return;
        }
        // PNG ids go straight to setImageResource; GIF ids are decoded into a GifDrawable so they
        // animate; any other type leaves the view as it was.
        switch (res.type) {
            case DRAWABLE_TYPE_PNG:
                gif.setImageResource(res.res);
                break;
            case DRAWABLE_TYPE_GIF:
                try {
                    // Loads the GIF from the application's resources rather than from the view's
                    // context.
                    GifDrawable drawableComplete = new GifDrawable(VMSApplication.instance.getResources(),
                            res.res);
                    gif.setImageDrawable(drawableComplete);
                } catch (IOException e) {
                    // On a decode failure only a localized message is logged; the view keeps
                    // whatever image it showed before.
                    Logger.error(TAG, VMSApplication.instance
                                               .getString(R.string.device_add_find_gif_error));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否支持当前类型设备
     */
    public boolean supportDeviceType(int deviceType) {
        // Linear scan over the supported list; with the default list, 4 returns true and 5 returns
        // false.
        int[] types = getSupportDeviceType();
        for (int type : types) {
            if (type == deviceType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Protected hook so a subclass can return a different list; supportDeviceType always reads
     * through this method.
     */
    protected int[] getSupportDeviceType() {
        return CONFIG_SUPPORT_DEVICE_TYPE;
    }

    /**
     * Camera display: sets Wi-Fi and add images and texts, but leaves every send-server-config
     * field at null or 0.
     */
    private void setSmartConfigStepThreeResourceForCameraDisplay(SmartConfigStepThreeResource
                                                                         resource) {
        resource.connectWifidrawable = new DrawableResource(
                R.drawable.step3_videoscreen_connect_wifi, DRAWABLE_TYPE_GIF);
        // No failure images for this type, so showDrawableRes only logs when asked to draw them.
        resource.connectWifiFailDrawable = null;
        resource.deviceAddDrawable = new DrawableResource(R.drawable.step3_videoscreen_add,
                DRAWABLE_TYPE_GIF);
        resource.deviceAddFailDrawable = null;
        resource.connectWifiTv = R.string.camera_display_connect_wifi;
        resource.connectWifiFailTv = R.string.camera_display_connect_wifi_fail;
        resource.connectWifiSuccessTv = R.string.camera_display_connect_wifi_success;
        resource.deviceAddTv = R.string.camera_display_add_dev;
        resource.deviceAddFailTv = R.string.camera_display_add_dev_fail;
        resource.deviceAddSuccessTv = R.string.camera_display_add_dev_success;
        // A direct add picks the direct-add guide title, otherwise the normal one; directAdd
        // starts false in the bean.
        resource.guideTitle = mDeviceBeanForAdd.directAdd ?
                              R.string.device_direct_add_smartconfig_three_guide_title :
                              R.string.device_add_smartconfig_three_guide_title;
        resource.connectWifiFailForLedTv = 0;
        resource.ledWifiFailTv = 0;
        resource.lefWifiSuccessTv = 0;
        resource.addFailReason = 0;

    }

    /**
     * Doorbell camera: animated GIFs for the in-progress stages and static PNGs for failures; the
     * send-server-config fields are left at null or 0.
     */
    private void setSmartConfigStepThreeResourceForDoorbellCamera(SmartConfigStepThreeResource
                                                                          resource) {
        resource.connectWifidrawable = new DrawableResource(
                R.drawable.door_connectwifi, DRAWABLE_TYPE_GIF);
        resource.connectWifiFailDrawable = new DrawableResource(
                R.drawable.door_connect_wifi_fail, DRAWABLE_TYPE_PNG);
        resource.deviceAddDrawable = new DrawableResource(R.drawable.door_add, DRAWABLE_TYPE_GIF);
        resource.deviceAddFailDrawable = new DrawableResource(R.drawable.door_add_fail,
                DRAWABLE_TYPE_PNG);
        resource.connectWifiTv = R.string.doorbell_connecting_wifi;
        resource.connectWifiFailTv = R.string.doorbell_connect_wifi_fail;
        resource.connectWifiSuccessTv = R.string.doorbell_connect_wifi_success;
        resource.deviceAddTv = R.string.doorbell_adding;
        resource.deviceAddFailTv = R.string.doorbell_add_fail;
        resource.deviceAddSuccessTv = R.string.doorbell_add_success;
        resource.guideTitle = mDeviceBeanForAdd.directAdd ?
                              R.string.device_direct_add_smartconfig_three_guide_title :
                              R.string.device_add_smartconfig_three_guide_title;
        resource.connectWifiFailForLedTv = 0;
        resource.ledWifiFailTv = 0;
        resource.lefWifiSuccessTv = 0;
        resource.addFailReason = 0;

    }

    /**
     * IPC and default filler: the Wi-Fi failure image and LED texts depend on the bean's
     * ledSupport, and the other fields are the same for every LED type.
     */
    private void setSmartConfigStepThreeResourceForIPC(SmartConfigStepThreeResource resource) {
        resource.connectWifidrawable = new DrawableResource(
                R.drawable.device_add_by_smartconfig_step3_wireless_gif, DRAWABLE_TYPE_GIF);

        //是否为配网灯配网，如果是的话，区别提示文字
        switch (mDeviceBeanForAdd.ledSupport) {
            // Green LED: green failure GIF and green LED hint texts; addFailReason stays 0.
            case 1: // 绿灯
                resource.connectWifiFailDrawable = new DrawableResource(
                        R.drawable.device_add_smartconfig_three_error_green, DRAWABLE_TYPE_GIF);
                resource.connectWifiFailForLedTv = R.string.device_add_smartconfig_three_green_tip;
                resource.ledWifiFailTv = R.string.device_add_smartconfig_three_green_light_err;
                resource.lefWifiSuccessTv = R.string.device_add_smartconfig_three_green_no_err;
                resource.addFailReason = 0;
                break;
            // Red LED: red failure GIF and red hint texts, and the only branch that sets
            // addFailReason to 1.
            case 2: // 红灯
                resource.connectWifiFailDrawable = new DrawableResource(
                        R.drawable.device_add_smartconfig_three_error_red, DRAWABLE_TYPE_GIF);
                resource.connectWifiFailForLedTv = R.string.device_add_smartconfig_three_error_red_tips;
                resource.ledWifiFailTv = R.string.device_add_smartconfig_three_red_tips_ok;
                resource.lefWifiSuccessTv = R.string.device_add_smartconfig_three_red_tips_error;
                resource.addFailReason = 1;
                break;
            // No LED, or an unknown ledSupport value: no failure image and every LED text set to
            // 0.
            default:
                resource.connectWifiFailDrawable = null;
                resource.connectWifiFailForLedTv = 0;
                resource.ledWifiFailTv = 0;
                resource.lefWifiSuccessTv = 0;
                resource.addFailReason = 0;
                break;
        }

        resource.connectWifiTv = R.string.device_add_smartconfig_three_loading;
        resource.connectWifiFailTv = R.string.device_add_smartconfig_three_error;
        resource.connectWifiSuccessTv = R.string.device_add_smartconfig_three_ok;
        resource.guideTitle = mDeviceBeanForAdd.directAdd ?
                              R.string.device_direct_add_smartconfig_three_guide_title :
                              R.string.device_add_smartconfig_three_guide_title;
        // The send-server-config stage reuses the same progress and failure GIFs as the device-add
        // stage below.
        resource.sendServerConfigDrawable = new DrawableResource(
                R.drawable.device_add_by_smartconfig_step3_add_gif, DRAWABLE_TYPE_GIF);
        resource.sendServerConfigFailDrawable = new DrawableResource(
                R.drawable.device_add_by_smartconfig_step3_add__fail_gif, DRAWABLE_TYPE_GIF);
        resource.sendServerConfigTv = R.string.device_add_send_server_config_loading;
        resource.sendServerConfigFailTv = R.string.device_add_send_server_config_fail;
        resource.sendServerConfigSuccessTv = R.string.device_add_send_server_config_success;

        resource.deviceAddDrawable = new DrawableResource(
                R.drawable.device_add_by_smartconfig_step3_add_gif, DRAWABLE_TYPE_GIF);
        resource.deviceAddFailDrawable = new DrawableResource(
                R.drawable.device_add_by_smartconfig_step3_add__fail_gif, DRAWABLE_TYPE_GIF);
        resource.deviceAddTv = R.string.device_add_smartconfig_three_loading_online;
        resource.deviceAddFailTv = R.string.onboarding_device_add_three_error;
        resource.deviceAddSuccessTv = R.string.device_add_smartconfig_three_ok_online;
    }

    /**
     * Network speaker: GIFs for progress and PNGs for failures; the send-server-config stage
     * reuses the device-add images.
     */
    private void setSmartConfigStepThreeResourceForNetworkSpeaker(SmartConfigStepThreeResource
                                                                          resource) {
        resource.connectWifidrawable = new DrawableResource(
                R.drawable.step2_wireless_speaker, DRAWABLE_TYPE_GIF);
        resource.connectWifiFailDrawable = new DrawableResource(
                R.drawable.network_speaker_step2_wireless_err, DRAWABLE_TYPE_PNG);
        resource.deviceAddDrawable = new DrawableResource(R.drawable.step3_app_speaker,
                DRAWABLE_TYPE_GIF);
        resource.deviceAddFailDrawable = new DrawableResource(R.drawable.network_speaker_step3_app_err,
                DRAWABLE_TYPE_PNG);
        resource.sendServerConfigDrawable = new DrawableResource(
                R.drawable.step3_app_speaker, DRAWABLE_TYPE_GIF);
        resource.sendServerConfigFailDrawable = new DrawableResource(R.drawable.network_speaker_step3_app_err,
                DRAWABLE_TYPE_PNG);
        // Shares these texts with the pager filler below; only the images differ between the two
        // types.
        resource.connectWifiTv = R.string.device_add_nbs_device_three_loading;
        resource.connectWifiFailTv = R.string.device_add_nbs_device_smartconfig_three_error;
        resource.connectWifiSuccessTv = R.string.device_add_device_three_ok;
        resource.sendServerConfigTv = R.string.device_add_send_server_config_loading;
        resource.sendServerConfigFailTv = R.string.device_add_send_server_config_fail;
        resource.sendServerConfigSuccessTv = R.string.device_add_send_server_config_success;
        resource.deviceAddTv = R.string.device_add_device_three_loading_online;
        resource.deviceAddFailTv = R.string.onboarding_nbs_device_add_three_error;
        resource.deviceAddSuccessTv = R.string.device_add_device_three_ok_online;
        resource.guideTitle = mDeviceBeanForAdd.directAdd ?
                              R.string.device_direct_add_smartconfig_three_guide_title :
                              R.string.device_add_smartconfig_three_guide_title;
        resource.connectWifiFailForLedTv = 0;
        resource.ledWifiFailTv = 0;
        resource.lefWifiSuccessTv = 0;
        resource.addFailReason = 0;
    }

    /**
     * Pager: same text ids as the network speaker, with pager-specific images.
     */
    private void setSmartConfigStepThreeResourceForPager(SmartConfigStepThreeResource resource) {
        resource.connectWifidrawable = new DrawableResource(R.drawable.step2_wireless_pager,
                DRAWABLE_TYPE_GIF);
        resource.connectWifiFailDrawable = new DrawableResource(R.drawable.step2_wireless_error_pager,
                DRAWABLE_TYPE_PNG);
        resource.deviceAddDrawable = new DrawableResource(R.drawable.step3_app_pager,
                DRAWABLE_TYPE_GIF);
        resource.deviceAddFailDrawable = new DrawableResource(R.drawable.step3_error_pager,
                DRAWABLE_TYPE_PNG);
        resource.sendServerConfigDrawable = new DrawableResource(
                R.drawable.step3_app_pager, DRAWABLE_TYPE_GIF);
        resource.sendServerConfigFailDrawable = new DrawableResource(R.drawable.step3_error_pager,
                DRAWABLE_TYPE_PNG);
        resource.connectWifiTv = R.string.device_add_nbs_device_three_loading;
        resource.connectWifiFailTv = R.string.device_add_nbs_device_smartconfig_three_error;
        resource.connectWifiSuccessTv = R.string.device_add_device_three_ok;
        resource.sendServerConfigTv = R.string.device_add_send_server_config_loading;
        resource.sendServerConfigFailTv = R.string.device_add_send_server_config_fail;
        resource.sendServerConfigSuccessTv = R.string.device_add_send_server_config_success;
        resource.deviceAddTv = R.string.device_add_device_three_loading_online;
        resource.deviceAddFailTv = R.string.onboarding_nbs_device_add_three_error;
        resource.deviceAddSuccessTv = R.string.device_add_device_three_ok_online;
        resource.guideTitle = mDeviceBeanForAdd.directAdd ?
                              R.string.device_direct_add_smartconfig_three_guide_title :
                              R.string.device_add_smartconfig_three_guide_title;
        resource.connectWifiFailForLedTv = 0;
        resource.ledWifiFailTv = 0;
        resource.lefWifiSuccessTv = 0;
        resource.addFailReason = 0;
    }

    /**
     * NVR: no Wi-Fi stage images and no Wi-Fi progress or failure texts, but a Wi-Fi success text
     * is still set.
     */
    private void setSmartConfigStepThreeResourceForNVR(SmartConfigStepThreeResource resource) {
        resource.connectWifidrawable = null;
        resource.connectWifiFailDrawable = null;
        resource.deviceAddDrawable = new DrawableResource(R.drawable.nvr_add_3, DRAWABLE_TYPE_GIF);
        resource.deviceAddFailDrawable = new DrawableResource(R.drawable.device_add_nvr_3_error,
                DRAWABLE_TYPE_PNG);
        resource.sendServerConfigDrawable = new DrawableResource(
                R.drawable.nvr_add_3, DRAWABLE_TYPE_GIF);
        resource.sendServerConfigFailDrawable = new DrawableResource(R.drawable.device_add_nvr_3_error,
                DRAWABLE_TYPE_PNG);
        // 0 means no text id for these two Wi-Fi texts.
        resource.connectWifiTv = 0;
        resource.connectWifiFailTv = 0;
        resource.connectWifiSuccessTv = R.string.device_add_nvr_three_ok;
        resource.sendServerConfigTv = R.string.device_add_send_server_config_loading;
        resource.sendServerConfigFailTv = R.string.device_add_send_server_config_fail;
        resource.sendServerConfigSuccessTv = R.string.device_add_send_server_config_success;
        resource.deviceAddTv = R.string.device_ad_nvr_three_loading_online;
        resource.deviceAddFailTv = R.string.onboarding_nvr_add_three_error;
        resource.deviceAddSuccessTv = R.string.device_add_nvr_three_ok_online;
        resource.guideTitle = mDeviceBeanForAdd.directAdd ?
                              R.string.device_direct_add_smartconfig_three_guide_title :
                              R.string.device_add_smartconfig_three_guide_title;
        resource.connectWifiFailForLedTv = 0;
        resource.ledWifiFailTv = 0;
        resource.lefWifiSuccessTv = 0;
        resource.addFailReason = 0;
    }

    /**
     * Used for both IPC and NVR; the failure image is the same GIF the IPC step-three add-failure
     * stage uses.
     */
    private void setVoiceConfigResourceForIPC(VoiceConfigResource resource) {
        resource.voiceSendResource = new DrawableResource(R.drawable.device_add_voice_config,
                DRAWABLE_TYPE_GIF);
        resource.voiceSendFailResource = new DrawableResource(
                R.drawable.device_add_by_smartconfig_step3_add__fail_gif, DRAWABLE_TYPE_GIF);
    }

    /**
     * Camera display voice images: an animated send image and a static failure image.
     */
    private void setVoiceConfigResourceForCameraDisplay(VoiceConfigResource resource) {
        resource.voiceSendResource = new DrawableResource(R.drawable.step3_sound_videoscreen,
                DRAWABLE_TYPE_GIF);
        resource.voiceSendFailResource = new DrawableResource(R.drawable.step3_error_videoscreen,
                DRAWABLE_TYPE_PNG);
    }

    /**
     * The doorbell shares the camera display's failure PNG and has its own send GIF.
     */
    private void setVoiceConfigResourceForDoorBell(VoiceConfigResource resource) {
        resource.voiceSendResource = new DrawableResource(R.drawable.door_voice_config,
                DRAWABLE_TYPE_GIF);
        resource.voiceSendFailResource = new DrawableResource(R.drawable.step3_error_videoscreen,
                DRAWABLE_TYPE_PNG);
    }

    /**
     * Fixed true in this class; a subclass can override it.
     */
    public boolean hasAudioConfig() {
        return true;
    }

    /**
     * Fixed prepare-device title id, equal to CONFIG_TITLE_PREPARE_DEVICE.
     */
    public int getPrepareDeviceTitle() {
        return R.string.device_add_smartconfig_one_up_title;
    }

    public int getAutoScanTitle() {
        return R.string.onboarding_device_add_auto_scan_guide_title;
    }

    /**
     * Fixed port 80, matching the bean's starting devPort.
     */
    public int getOnboardPort() {
        return 80;
    }

    /**
     * Fixed true in this class.
     */
    public boolean supportDeviceAddByType() {
        return true;
    }

    // 将文案中的“摄像机”替换为当前设备类型的名称
    public String getTextByResourceId(Context context, int resourcesId){
        // Loads the string through the caller's context, so text follows that context's locale.
        String text = context.getString(resourcesId);
        // Switches on mDeviceType from setDeviceType, not on the bean's devType; the two are set
        // separately and can differ.
        switch (mDeviceType){
            case 1: // NVR
                text = text.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED, DEVICE_NAME_TEXT_NVR);
                break;
            case 3: // 可视主机
                text = text.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED, DEVICE_NAME_TEXT_CAMERA_DISPLAY);
                break;
            case 4: // 门铃摄像机
                // String.replace makes a single pass, so the inserted name, which itself contains
                // the searched word, is not replaced again.
                text = text.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED, DEVICE_NAME_TEXT_DOORBELL);
                break;
            case 7: // 网络音箱
                text = text.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED, DEVICE_NAME_TEXT_NETWORK_SPEAKER);
                break;
            case 8: // 寻呼话筒
                text = text.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED, DEVICE_NAME_TEXT_PAGER_MICROPHONE);
                break;
            // Covers type 0 and any unlisted value; with mDeviceType still -1, the searched word
            // becomes the generic device word.
            default:
                text = text.replace(DEVICE_NAME_TEXT_NEED_BE_REPLACED, DEVICE_NAME_TEXT_DEVICE);
                break;
        }
        return text;
    }
}
