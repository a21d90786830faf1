/*
 * Card under a device preview that shows the cloud-storage service status for one device and a
 * grid of its latest cloud events, and opens cloud playback when an event or the header is tapped.
 * It sends asynchronous requests through the app context (service info, event list, today's event
 * count, one day's events) and stores each returned request id in a field. The shared event
 * handler matches arriving events against those ids, resets the matching id to Integer.MIN_VALUE
 * and redraws through refresh. A positive id means a request is in flight: it blocks duplicate
 * requests and tells refresh to show the spinner, while the failed flags make refresh show the
 * retry layout. Callers set the device id before refreshing and call release when the card is
 * discarded, so the card's and the adapter's handlers are unregistered.
 */
package com.jaltatia.vms.ui.preview.listinfocard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.AdapterExtraViewProvider;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.ui.playback.playbacklist.CloudStoragePlaybackActivity;
import com.jaltatia.vms.ui.preview.CloudStorageRecordAdapter;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * In landscape initView leaves every child view field null, so the handler skips refresh there and
 * the loading, failed and list helpers return without touching views.
 */
public class PreviewInfoListCardLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = PreviewInfoListCardLayout.class.getSimpleName();
    /**
     * Routes each app event by comparing its id with the four pending request ids; an event
     * matching none is ignored. In every branch param0 of 0 means success, and on failure param1
     * is the code passed to getErrorMessage.
     */
    private VMSAppEvent.AppEventHandler mAppEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Playback is launched only after the one-day query for the chosen timestamp succeeds;
            // the loading dialog shown by reqEventListOneDay is dismissed in both outcomes.
            if (mOneDayRequestId == event.id) {
                dismissLoading();
                // Resetting to Integer.MIN_VALUE lets reqEventListOneDay accept the next tap,
                // since it refuses while this id is positive.
                mOneDayRequestId = Integer.MIN_VALUE;
                if (event.param0 == 0) {
                    //reqQuery event of one day success
                    startCloudPlayback(mSelectedTimeStamp, mIsUserSelected);
                } else {
                    //reqQuery event of one day failed
                    showToast(mAppContext.getErrorMessage(event.param1));
                }
            } else if (mEventListRequestId == event.id) {
                // Cleared before redrawing so refresh(false) no longer sees a pending request and
                // shows the list or the failure instead of the spinner.
                mEventListRequestId = Integer.MIN_VALUE;
                if (event.param0 != 0) // reqQuery cloud event list failed
                {
                    mEventRequesting = false;
                    mEventListFailed = true;
                    showLoadFailed();
                    showToast(mAppContext.getErrorMessage(event.param1));
                } else     // reqQuery cloud event list success
                {
                    mEventRequesting = false;
                    mEventListFailed = false;
                    showEventList();
                }
                // refresh(false) picks the layout from the flags just set: failure shows the
                // header with the retry layout, success (loading layout now hidden) rebuilds the
                // list through updateEventList.
                if (!isLandscape())
                    refresh(false);
            } else if (mServiceInfoRequestId == event.id) {
                mServiceInfoRequestId = Integer.MIN_VALUE;
                if (event.param0 != 0) // reqGetCloudStorageInfo
                {
                    //failed
                    mServiceInfoFailed = true;
                    showLoadFailed();
                    // An lparam of -82401 suppresses only the toast; the retry layout is still
                    // shown.
                    if (event.lparam != -82401) {
                        showToast(mAppContext.getErrorMessage(event.param1));
                    }
                } else // reqGetCloudStorageInfo
                {
                    //success
                    mServiceInfoFailed = false;
                    if (!isLandscape()) {
                        // With service info now available, refresh(true, false) skips another
                        // service-info request and instead sends the event-count and event-list
                        // requests, or hides the card if the app context still has no info.
                        refresh(true, false);
                    }
                }
            } else if (event.id == mCloudEventCountRequestId) {
                mCloudEventCountRequestId = Integer.MIN_VALUE;
                if (event.param0 == 0) {
                    // Kept so later refreshes can redisplay the count; on failure the previous
                    // value stays and only the text falls back to the default.
                    mCloudEventCount = event.param1;
                    // Writes the count into the localized text right away, without waiting for a
                    // refresh.
                    ViewUtils.setText(mPreviewCloudStorageVideoInfoCount, getContext().getString(R.string.preview_cloud_storage_video_info, mCloudEventCount));
                } else {
                    showToast(mAppContext.getErrorMessage(event.param1));
                    ViewUtils.setText(mPreviewCloudStorageVideoInfoCount, getContext().getString(R.string.preview_cloud_storage_video_info_default));
                }
            }
        }
    };

    /**
     * Project and region are resolved in setDeviceId and only passed on to the playback screen.
     */
    String mProjectId;
    String mRegionId;
    /**
     * Keys the service-info, event-list and thumbnail-cache lookups.
     */
    String mDeviceId;

    private ViewGroup mPreviewCloudStorageVideoInfoLayout;
    private TextView mPreviewCloudStorageVideoInfoCount;
    private ViewGroup mPreviewCloudStorageMoreLayout;
    private RecyclerView mPreviewCloudStorageEventListRv;
    private TextView mPreviewCloudStorageServiceInfo;
    private TextView mPreviewCloudStorageServiceDateInfo;
    private TextView mPreviewCloudStorageMoreSetting;
    private TextView mPreviewCloudStorageMoreSettingWithBg;
    private TextView mPreviewCloudStorageTv;

    private CloudStorageRecordAdapter mCloudStorageRecordAdapter;

    private VMSAppContext mAppContext;
    private WindowController mWindowController;
    /**
     * Handed to each new CloudStorageRecordAdapter; setGifDecodeQueue must run before
     * updateEventList builds an adapter, or the adapter receives null.
     */
    private UniqueDeque<GifDecodeBean> mGifDecodeQueue;

    /**
     * Remembered between the tap and the one-day reply so startCloudPlayback knows which moment to
     * open and whether a specific event was tapped (true) or the header or list area (false).
     */
    private boolean mIsUserSelected = false;
    private long mSelectedTimeStamp;

    private View mCloudStorageEventLoadingLayout;

    /**
     * Request id fields hold the id returned by the app context while a request is pending and a
     * non-positive value otherwise; refresh and the req methods test for a positive value.
     */
    private int mServiceInfoRequestId;
    private boolean mServiceInfoFailed;
    private int mEventListRequestId;
    /**
     * Integer.MIN_VALUE until a count reply succeeds; any negative value is displayed as the
     * default text.
     */
    private int mCloudEventCount;

    private int mOneDayRequestId;
    /**
     * Not set in initData, so it starts at 0; both 0 and Integer.MIN_VALUE are non-positive, so
     * reqCloudEventCount treats either as idle.
     */
    private int mCloudEventCountRequestId;
    private boolean mEventListFailed;
    private boolean mEventRequesting;

    /**
     * Order matters: initData must set mAppContext and the idle request ids before inflateView and
     * the handler registration use them.
     */
    public PreviewInfoListCardLayout(Context context) {
        super(context);
        initData();
        inflateView();
        mAppContext.registerEventListener(mAppEventHandler);
    }

    /**
     * Same set-up as the one-argument constructor, used when the card is inflated from XML.
     */
    public PreviewInfoListCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        inflateView();
        mAppContext.registerEventListener(mAppEventHandler);
    }

    /**
     * Removes both handlers from the app context: the card's, registered in the constructor, and
     * the current adapter's, registered in updateEventList.
     */
    public void release() {
        if (mCloudStorageRecordAdapter != null && mCloudStorageRecordAdapter.getAppEventHandler() != null) {
            mAppContext.unregisterEventListener(mCloudStorageRecordAdapter.getAppEventHandler());
        }
        mAppContext.unregisterEventListener(mAppEventHandler);
    }

    /**
     * getActivity returns null when the context is not a BaseActivity, which makes this a no-op.
     */
    private void dismissLoading() {
        if (getActivity(this) != null) {
            getActivity(this).dismissLoading3();
        }
    }

    //----------------------api----------------------//

    public void setDeviceId(String devId) {
        // Falls back to the current project and region when the device is not in the region tree,
        // so playback still receives ids.
        VMSDevice dev = mAppContext.getDevContext().getDeviceFromRegionTree(devId);
        if (dev != null) {
            mProjectId = dev.getProjectID();
            mRegionId = dev.getRegionID();
        } else {
            mProjectId = VmsUtils.getCurrentProjectId();
            mRegionId = VmsUtils.getCurrentRegionId();
        }

        this.mDeviceId = devId;
    }

    public void setGifDecodeQueue(UniqueDeque<GifDecodeBean> dequeue) {
        mGifDecodeQueue = dequeue;
    }

    /**
     * Bounds use the adapter's content count, so positions outside the event rows, such as the
     * empty-state view, are ignored.
     */
    public void refreshItem(int position) {
        if (mCloudStorageRecordAdapter != null) {
            if (position >= 0 && position < mCloudStorageRecordAdapter.getContentItemCount()) {
                mCloudStorageRecordAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Toggles only the inner relative layout; the card's own visibility is left as it is.
     */
    public void setItemViewVisible(boolean visibility) {
        View view = findViewById(R.id.preview_cloud_storage_layout);
        view.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Convenience overload that, when forcing, also requests service info.
     */
    public void refresh(boolean force) {
        refresh(force, true);
    }

    /**
     * A forced refresh clears the failure flags and starts a request chain: service info first,
     * whose reply calls refresh(true, false), which then requests the event count and event list.
     * An unforced refresh only redraws from current state: pending or failed service info shows
     * the spinner or retry layout alone; a pending or failed event list also shows the header and
     * count; otherwise the full card is drawn and the list rebuilt.
     */
    public void refresh(boolean force, boolean needReqGetCloudStorageInfo) {
        CloudStorageServiceInfo serviceInfo = getCurServiceInfo();
        if (force) {
            mServiceInfoFailed = false;
            mEventListFailed = false;
            if (serviceInfo == null) {
                // With no service info the whole card is hidden until the service-info reply
                // arrives.
                ViewUtils.setVisibility(GONE, this, mPreviewCloudStorageEventListRv, mPreviewCloudStorageMoreLayout, mPreviewCloudStorageVideoInfoLayout, mCloudStorageEventLoadingLayout);
                if (needReqGetCloudStorageInfo)
                    reqGetCloudStorageInfo();
                return;
            }

            if (needReqGetCloudStorageInfo) {
                reqGetCloudStorageInfo();
                return;
            } else {
                // Ids are reset first so the duplicate guards in reqCloudEventCount and
                // reqEventList don't swallow this forced request.
                mCloudEventCountRequestId = Integer.MIN_VALUE;
                reqCloudEventCount();
                mEventListRequestId = Integer.MIN_VALUE;
                reqEventList();
            }
        } else {
            // Example: right after reqGetCloudStorageInfo returns id 42 this branch hides the list
            // and header and shows the spinner; after a failed request the id is Integer.MIN_VALUE
            // and the failed flag selects the retry layout.
            if (mServiceInfoRequestId > 0 || mServiceInfoFailed) {
                ViewUtils.setVisibility(GONE, mPreviewCloudStorageEventListRv, mPreviewCloudStorageMoreLayout, mPreviewCloudStorageVideoInfoLayout, mCloudStorageEventLoadingLayout);
                if (mServiceInfoRequestId > 0)
                    showLoadingProgress();
                else
                    showLoadFailed();
                return;
            } else if (mEventListRequestId > 0 || mEventListFailed) {
                ViewUtils.setVisibility(GONE, mPreviewCloudStorageEventListRv);
                ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageVideoInfoLayout);
                if (mEventListRequestId > 0)
                    showLoadingProgress();
                else
                    showLoadFailed();
                // A negative count, including the initial Integer.MIN_VALUE, means no count reply
                // has succeeded yet.
                if (mCloudEventCount < 0)
                    ViewUtils.setText(mPreviewCloudStorageVideoInfoCount, String.format(getContext().getString(R.string.preview_cloud_storage_video_info_default)));
                else
                    ViewUtils.setText(mPreviewCloudStorageVideoInfoCount, String.format(getContext().getString(R.string.preview_cloud_storage_video_info), mCloudEventCount));
                updateServiceInfo();
                return;
            }
        }

        ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageMoreLayout);
        updateServiceInfo();
        if (mCloudEventCount < 0)
            ViewUtils.setText(mPreviewCloudStorageVideoInfoCount, String.format(getContext().getString(R.string.preview_cloud_storage_video_info_default)));
        else
            ViewUtils.setText(mPreviewCloudStorageVideoInfoCount, String.format(getContext().getString(R.string.preview_cloud_storage_video_info), mCloudEventCount));
        // The list is rebuilt only on unforced refreshes with the loading layout hidden; in a
        // forced refresh it is left to the reply of the event-list request just sent.
        if (mCloudStorageEventLoadingLayout != null && mCloudStorageEventLoadingLayout.getVisibility() == GONE && !force) {
            updateEventList();
        } else {
            // Keeps the header visible above the spinner or retry layout.
            if (mCloudStorageEventLoadingLayout != null && mCloudStorageEventLoadingLayout.getVisibility() == VISIBLE) {
                ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageVideoInfoLayout);
            }
        }
    }

    //----------------------inner----------------------//

    private void initView() {
        // Every view field is nulled so no reference from a previous inflation is kept for
        // landscape.
        if (isLandscape()) {
            mPreviewCloudStorageVideoInfoLayout = null;
            mPreviewCloudStorageMoreLayout = null;
            mPreviewCloudStorageEventListRv = null;
            mCloudStorageEventLoadingLayout = null;
            mPreviewCloudStorageVideoInfoCount = null;
            mPreviewCloudStorageServiceInfo = null;
            mPreviewCloudStorageServiceDateInfo = null;
            mPreviewCloudStorageMoreSetting = null;
            mPreviewCloudStorageMoreSettingWithBg = null;
            mPreviewCloudStorageTv = null;
            return;
        }

        RelativeLayout layout = findViewById(R.id.preview_cloud_storage_layout);
        mPreviewCloudStorageVideoInfoLayout = findViewById(R.id.preview_cloud_storage_video_info_layout);
        mPreviewCloudStorageMoreLayout = findViewById(R.id.preview_cloud_storage_more_layout);
        mPreviewCloudStorageEventListRv = findViewById(R.id.preview_cloud_storage_video_list_rv);
        mCloudStorageEventLoadingLayout = findViewById(R.id.preview_cloud_storage_loading_layout);
        mPreviewCloudStorageVideoInfoCount = findViewById(R.id.preview_cloud_storage_video_info);
        mPreviewCloudStorageServiceInfo = findViewById(R.id.preview_cloud_storage_service_info);
        mPreviewCloudStorageServiceDateInfo = findViewById(R.id.preview_cloud_storage_service_date_info);
        mPreviewCloudStorageMoreSetting = findViewById(R.id.preview_cloud_storage_more_setting);
        mPreviewCloudStorageMoreSettingWithBg = findViewById(R.id.preview_cloud_storage_more_setting_with_bg);
        mPreviewCloudStorageTv = findViewById(R.id.preview_cloud_storage_tv);
        // Header, more-layout and list all route to onClick, which handles only the header and
        // list ids.
        ViewUtils.setOnClickListener(this, mPreviewCloudStorageVideoInfoLayout, mPreviewCloudStorageMoreLayout, mPreviewCloudStorageEventListRv);
        // The refresh icon in the failure layout retries only the event list, not the service
        // info.
        ViewUtils.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reqEventList();
            }
        }, mCloudStorageEventLoadingLayout.findViewById(R.id.loading_refresh_iv));

    }

    private void initData() {
        mAppContext = VMSApplication.instance.getAppContext();
        mWindowController = VMSApplication.instance.getAppContext().getPreviewWindowController();
        // Integer.MIN_VALUE marks each request as idle.
        mServiceInfoRequestId = Integer.MIN_VALUE;
        mEventListRequestId = Integer.MIN_VALUE;
        mOneDayRequestId = Integer.MIN_VALUE;
        mServiceInfoFailed = false;
        mEventListFailed = false;
        // Unknown count, shown as the default text until a reply succeeds.
        mCloudEventCount = Integer.MIN_VALUE;
    }

    private void inflateView() {
        // Attaches the inflated layout to this card so findViewById in initView finds its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_list_info_card, this, true);
        initView();
    }

    /**
     * Null and an empty list both count as empty; each call fetches and sorts the list again.
     */
    private boolean isLatestEventListEmpty() {
        if (getCloudStorageLatestEventList() == null || getCloudStorageLatestEventList().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Sorts the list returned by the app context newest first, so index 0 is the latest event;
     * example: start times 100, 300, 200 become 300, 200, 100. onImageLoadEvent and
     * startCloudPlayback rely on this order.
     */
    private ArrayList<CloudStorageEvent> getCloudStorageLatestEventList() {
        ArrayList<CloudStorageEvent> latestEventList = mAppContext.cloudStorageGetLatestEventList(mDeviceId);
        if (latestEventList != null && latestEventList.size() > 0) {
            // newest event first
            Collections.sort(latestEventList, new Comparator<CloudStorageEvent>() {
                @Override
                public int compare(CloudStorageEvent event, CloudStorageEvent otherEvent) {
                    // Arguments are swapped relative to natural order to sort descending;
                    // Long.compare cannot overflow as a subtraction cast to int could.
                    return Long.compare(otherEvent.getStartTimeStamp(), event.getStartTimeStamp());
                }
            });
        }
        return latestEventList;
    }

    private boolean isLandscape() {
        return DisplayUtils.isLandscape(getContext());
    }

    /**
     * A positive id means pending; otherwise the non-positive return is itself an error code
     * turned into the toast text, and the id is reset so a later refresh may retry.
     */
    private void reqGetCloudStorageInfo() {
        mServiceInfoRequestId = mAppContext.reqGetCloudStorageInfo(mDeviceId);
        if (mServiceInfoRequestId > 0) {
            showLoadingProgress();
            mServiceInfoFailed = false;
        } else {
            String errorMessage = mAppContext.getErrorMessage(mServiceInfoRequestId);
            mServiceInfoRequestId = Integer.MIN_VALUE;
            showToast(errorMessage);
            showLoadFailed();
            mServiceInfoFailed = true;
        }
    }

    /**
     * Shows the failure child of the loading layout and hides the spinner child and the list;
     * showLoadingProgress swaps the same pair the other way.
     */
    private void showLoadFailed() {
        if (!isLandscape()) {
            ViewUtils.setVisibility(VISIBLE, mCloudStorageEventLoadingLayout, mCloudStorageEventLoadingLayout.findViewById(R.id.loading_fail_layout));
            ViewUtils.setVisibility(GONE, mPreviewCloudStorageEventListRv, mCloudStorageEventLoadingLayout.findViewById(R.id.loading_progress_bar_layout));
        }
    }

    /**
     * Hides the loading layout entirely and shows the list.
     */
    private void showEventList() {
        if (!isLandscape()) {
            ViewUtils.setVisibility(GONE, mCloudStorageEventLoadingLayout);
            ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageEventListRv);
        }
    }

    /**
     * Reads the service info the app context holds for mDeviceId; null makes callers hide the card
     * or skip their request.
     */
    private CloudStorageServiceInfo getCurServiceInfo() {
        int selectedWindow = mWindowController.getSelectedWindow();
        return mAppContext.getCloudStorageInfo(mDeviceId);
    }

    private void showLoadingProgress() {
        if (!isLandscape()) {
            ViewUtils.setVisibility(VISIBLE, mCloudStorageEventLoadingLayout, mCloudStorageEventLoadingLayout.findViewById(R.id.loading_progress_bar_layout));
            ViewUtils.setVisibility(GONE, mPreviewCloudStorageEventListRv, mCloudStorageEventLoadingLayout.findViewById(R.id.loading_fail_layout));
        }
    }

    /**
     * Defaults are set first (product name, end date, suffix hidden) and the switch then overrides
     * them by state: 1 or 2 may show a remaining-days suffix, 3 replaces the date line, 5 hides
     * the whole card, and any other state keeps the defaults.
     */
    private void updateServiceInfo() {
        CloudStorageServiceInfo serviceInfo = getCurServiceInfo();
        if (serviceInfo == null)
            return;
        int serviceState = serviceInfo.getState();

        // Example: state 3 with no latest events gives true, hiding the more-layout and switching
        // the title; state 3 with events gives false and, below, moves the more-layout to the top
        // through updateLayoutRules.
        boolean busyUsing = serviceState == 5 || (serviceState == 3 && isLatestEventListEmpty()) || serviceState == 0;
        mPreviewCloudStorageTv.setText(busyUsing ? R.string.cloud_storage : R.string.cloud_records);
        ViewUtils.setVisibility(busyUsing ? GONE : VISIBLE, mPreviewCloudStorageMoreLayout);
        updateLayoutRules(!isLatestEventListEmpty() && serviceState == 3, true);
        ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageVideoInfoLayout, mPreviewCloudStorageServiceDateInfo);
        // An empty string hides the suffix view; the switch may set it again.
        setInfoSuffix("");
        ViewUtils.setText(mPreviewCloudStorageServiceInfo, serviceInfo.getProductName());
        // The end timestamp is formatted with the formatter VmsUtils.getGmt8DateFormat builds from
        // the localized pattern.
        String date = DisplayUtils.formatTimestamp(VmsUtils.getGmt8DateFormat(getContext().getString(R.string.preview_cloud_storage_expire_date_format)), serviceInfo.getServiceEndTimeStamp());
        setServiceDateInfo(getContext().getString(R.string.preview_cloud_storage_expire_info_suffix, date), R.color.black_40);
        switch (serviceState) {
            case 1:
                // Example in state 1: 5 remaining days shows the service label, a days suffix and
                // the renew prompt; 30 days shows the product name and the normal-use text.
                // Exactly 7 counts as the short case.
                if (serviceInfo.getRemainDay() <= 7) {
                    ViewUtils.setText(mPreviewCloudStorageServiceInfo, getContext().getString(R.string.preview_cloud_storage_service));
                    setInfoSuffix(String.format(getContext().getString(R.string.preview_cloud_storage_remind_n_days), serviceInfo.getRemainDay()));
                    showMoreSetting(getContext().getString(R.string.preview_cloud_storage_goto_renew));
                } else {
                    setServiceInfo(serviceInfo.getProductName(), R.color.black_80);
                    showMoreSetting(getContext().getString(R.string.preview_cloud_storage_in_normal_use));
                }
                ViewUtils.setVisibility(VISIBLE, this);
                break;

            case 2:
                ViewUtils.setText(mPreviewCloudStorageServiceInfo, getContext().getString(R.string.preview_cloud_storage_service));
                // Same 7-day threshold as state 1: at most 7 days shows the days count and renew,
                // more than 7 shows the disabled text and reopen.
                setInfoSuffix(serviceInfo.getRemainDay() <= 7 ? String.format(getContext().getString(R.string.preview_cloud_storage_remind_n_days), serviceInfo.getRemainDay()) : getContext().getString(R.string.preview_cloud_storage_service_disable));
                showMoreSetting(getContext().getString(serviceInfo.getRemainDay() > 7 ? R.string.preview_cloud_storage_goto_reopen : R.string.preview_cloud_storage_goto_renew));
                ViewUtils.setVisibility(VISIBLE, this);
                break;

            case 3:
                ViewUtils.setText(mPreviewCloudStorageServiceInfo, getContext().getString(R.string.preview_cloud_storage_service));
                setInfoSuffix(getContext().getString(R.string.preview_cloud_storage_service_expire));
                showMoreSetting(getContext().getString(R.string.preview_cloud_storage_goto_renew));
                setServiceDateInfo(getContext().getString(R.string.preview_cloud_storage_will_not_upload_any_more), R.color.black_40);
                break;

            case 5:
                // Hides the whole card, matching the state-5 check in updateEventList.
                ViewUtils.setVisibility(GONE, this);
                break;

            // Other states, including 0, keep the defaults set above.
            default:
                break;
        }
    }

    private void setServiceInfo(String productName, int resId) {
        ViewUtils.setText(mPreviewCloudStorageServiceInfo, productName);
        ViewUtils.setTextColor(mPreviewCloudStorageServiceInfo, getResources().getColor(resId));
    }

    /**
     * Swaps the vertical order of the info block and the more-layout in their RelativeLayout: true
     * puts the more-layout at top-left with the info block below it, false the reverse. Each
     * branch removes the opposite BELOW rule so the two views never reference each other in a
     * cycle, which RelativeLayout cannot resolve.
     */
    private void updateLayoutRules(boolean isExpire, boolean isGaussVisible) {
        LinearLayout layout = findViewById(R.id.preview_cloud_storage_list_info_layout);
        RelativeLayout.LayoutParams layout1LayoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        RelativeLayout.LayoutParams layout2LayoutParams = (RelativeLayout.LayoutParams) mPreviewCloudStorageMoreLayout.getLayoutParams();
        if (isExpire) {
            layout2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout2LayoutParams.removeRule(RelativeLayout.BELOW);

            layout1LayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout1LayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout1LayoutParams.addRule(RelativeLayout.BELOW, R.id.preview_cloud_storage_more_layout);
        } else {
            layout2LayoutParams.addRule(RelativeLayout.BELOW, R.id.preview_cloud_storage_list_info_layout);
            layout2LayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout2LayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            layout1LayoutParams.removeRule(RelativeLayout.BELOW);
            layout1LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout1LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        // Setting the params again requests a new layout pass with the changed rules.
        mPreviewCloudStorageMoreLayout.setLayoutParams(layout2LayoutParams);
        layout.setLayoutParams(layout1LayoutParams);
    }

    /**
     * Shows the plain tip view and hides the variant with background.
     */
    private void showMoreSetting(String tip) {
        ViewUtils.setText(mPreviewCloudStorageMoreSetting, tip);
        mPreviewCloudStorageMoreSetting.setVisibility(VISIBLE);
        mPreviewCloudStorageMoreSettingWithBg.setVisibility(GONE);
    }

    private int getSelectedWindowIndex() {
        return mWindowController.getSelectedWindow();
    }

    /**
     * The card is hidden with no service info, in state 5, or in state 3 with no events; otherwise
     * a fresh adapter replaces the old one, its image-load handler is swapped in the app context,
     * and an empty-state view is supplied when the list is empty.
     */
    private void updateEventList() {
        CloudStorageServiceInfo serviceInfo = getCurServiceInfo();
        if (serviceInfo == null || serviceInfo.getState() == 5 || (isLatestEventListEmpty() && serviceInfo.getState() == 3)) {
            ViewUtils.setVisibility(GONE, this);
        } else {
            ViewUtils.setVisibility(VISIBLE, this);
            ArrayList<CloudStorageEvent> events = getCloudStorageLatestEventList();
            ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageVideoInfoLayout, mPreviewCloudStorageEventListRv);
            ViewUtils.setVisibility(VISIBLE, mPreviewCloudStorageVideoInfoCount, findViewById(R.id.preview_cloud_storage_divider_view));
            int margin = DisplayUtils.dp2px(12, getContext());
            mPreviewCloudStorageEventListRv.setPadding(margin, 0, margin, margin);
            // The old adapter's handler is removed before it is replaced, so only the new
            // adapter's handler stays registered.
            if (mCloudStorageRecordAdapter != null && mCloudStorageRecordAdapter.getAppEventHandler() != null) {
                mAppContext.unregisterEventListener(mCloudStorageRecordAdapter.getAppEventHandler());
            }
            // A null list is replaced by an empty one; a tap records the event's start time as a
            // user choice before querying that day, and image-load events go to onImageLoadEvent.
            mCloudStorageRecordAdapter = new CloudStorageRecordAdapter(mDeviceId, events == null ? new ArrayList<CloudStorageEvent>() : events, new CloudStorageRecordAdapter.RecordListener() {
                @Override
                public void onCloudEventClick(CloudStorageEvent selectedEvent) {
                    mSelectedTimeStamp = selectedEvent.getStartTimeStamp();
                    mIsUserSelected = true;
                    reqEventListOneDay(selectedEvent.getStartTimeStamp());
                }

                @Override
                public void onAppEvent(VMSAppEvent.AppEvent event) {
                    onImageLoadEvent(event);
                }
            }, mGifDecodeQueue);

            // An empty list chooses between two empty-state views: a state banner for states 0, 3
            // or 5 on a device that isn't shared, otherwise a plain hint.
            if (isLatestEventListEmpty()) {
                // Captured as an effectively final local so the binder below can read it.
                int state = getCurServiceInfo().getState();
                if ((state == 0 || state == 3 || state == 5) && !mWindowController.isSharedDevice(getSelectedWindowIndex())) {
                    ViewUtils.setVisibility(GONE, mPreviewCloudStorageVideoInfoCount, findViewById(R.id.preview_cloud_storage_divider_view));
                    mCloudStorageRecordAdapter.setExtraViewProvider(new AdapterExtraViewProvider() {

                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cloud_storage_preview_empty_list_with_state, parent, false);
                            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                            return new AdapterExtraViewProvider.EmptyStateViewHolder(view);
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder) {
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                            // Width is the screen width minus four 12dp margins; example: a 1080
                            // px screen at 3x density gives margin 36 and width 1080 - 144 = 936.
                            layoutParams.width = DisplayUtils.getScreenSize(getActivity(PreviewInfoListCardLayout.this))[0] - 4 * margin;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            viewHolder.itemView.setLayoutParams(layoutParams);

                            ImageView image = viewHolder.itemView.findViewById(R.id.preview_cloud_storage_banner);
                            switch (state) {
                                case 0:
                                    image.setImageResource(R.drawable.preview_banner_unprobation);
                                    break;

                                case 3:
                                    image.setImageResource(R.drawable.preview_banner_expired);
                                    break;

                                case 5:
                                    image.setImageResource(R.drawable.preview_banner_unprobation);
                                    break;

                                default:
                                    break;
                            }
                            ViewUtils.setOnClickListener(PreviewInfoListCardLayout.this, image);
                        }
                    });
                } else {
                    mCloudStorageRecordAdapter.setExtraViewProvider(new AdapterExtraViewProvider() {
                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_cloud_list_empty_view, parent, false);
                            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                            return new AdapterExtraViewProvider.EmptyStateViewHolder(view);
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder) {
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                            layoutParams.width = DisplayUtils.getScreenSize(getActivity(PreviewInfoListCardLayout.this))[0] - 4 * margin;
                            // Fixed 129dp height rather than wrapping content as the banner view
                            // does.
                            layoutParams.height = DisplayUtils.dp2px(129, getContext());
                            viewHolder.itemView.setLayoutParams(layoutParams);

                            ImageView imageView = viewHolder.itemView.findViewById(R.id.preview_cloud_list_empty_view_iv);
                            TextView textView = viewHolder.itemView.findViewById(R.id.preview_cloud_list_empty_view_tv);
                            imageView.setVisibility(VISIBLE);
                            ViewUtils.setText(textView, getContext().getString(R.string.empty_latest_cloud_list_hint));
                        }
                    });
                }
            }

            // Span count comes from an integer resource.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), getResources().getInteger(R.integer.preview_cloud_storage_list_grid_span_num));
            mPreviewCloudStorageEventListRv.setLayoutManager(gridLayoutManager);
            final int dividerSize = getResources().getDimensionPixelOffset(R.dimen.cloud_storage_list_grid_padding);
            // The previous decoration is removed before adding a new one; RecyclerView sums
            // offsets from all decorations, so each rebuild would otherwise widen the gaps.
            if (mPreviewCloudStorageEventListRv.getItemDecorationCount() > 0) {
                mPreviewCloudStorageEventListRv.removeItemDecoration(mPreviewCloudStorageEventListRv.getItemDecorationAt(0));
            }
            mPreviewCloudStorageEventListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Half the gap on each side sums to a full gap between neighbouring cells;
                    // example: a 16 px dimension gives 8 px left and right and 16 px below each
                    // cell.
                    outRect.set(dividerSize / 2, 0, dividerSize / 2, dividerSize);
                }
            });
            mPreviewCloudStorageEventListRv.setAdapter(mCloudStorageRecordAdapter);
            // Registered after the old handler was removed above, keeping one adapter handler
            // registered at a time.
            if (mCloudStorageRecordAdapter.getAppEventHandler() != null) {
                mAppContext.registerEventListener(mCloudStorageRecordAdapter.getAppEventHandler());
            }
        }
    }

    /**
     * Null or empty hides the suffix view; any other text shows it.
     */
    private void setInfoSuffix(String formatTime) {
        TextView textView = findViewById(R.id.preview_cloud_storage_info_suffix_tv);
        if (formatTime == null || formatTime.isEmpty()) {
            ViewUtils.setVisibility(GONE, textView);
        } else {
            ViewUtils.setVisibility(VISIBLE, textView);
            ViewUtils.setText(textView, formatTime);
        }
    }

    private void setServiceDateInfo(String dateInfo, int resId) {
        ViewUtils.setText(mPreviewCloudStorageServiceDateInfo, dateInfo);
        ViewUtils.setTextColor(mPreviewCloudStorageServiceDateInfo, getResources().getColor(resId));
    }

    @Override
    public void onClick(View v) {
        // Header and list taps open playback at the newest event's start time, or at the current
        // time from VmsUtils.getGmt8Calendar when there are none; mIsUserSelected false marks that
        // no specific event was picked.
        switch (v.getId()) {
            case R.id.preview_cloud_storage_video_info_layout:
            case R.id.preview_cloud_storage_video_list_rv:
                ArrayList<CloudStorageEvent> events = getCloudStorageLatestEventList();
                if (events != null && !events.isEmpty()) {
                    mSelectedTimeStamp = events.get(0).getStartTimeStamp();
                } else {
                    mSelectedTimeStamp = VmsUtils.getGmt8Calendar().getTimeInMillis();
                }
                mIsUserSelected = false;
                reqEventListOneDay(mSelectedTimeStamp);
                break;
        }
    }

    /**
     * Asks for today's event count; skipped while a count request is pending or no service info
     * exists. For a device that isn't shared in state 0 or 5 nothing is requested and the list
     * view is shown instead.
     */
    public void reqCloudEventCount() {
        if (mCloudEventCountRequestId > 0) {
            return;
        }

        CloudStorageServiceInfo serviceInfo = getCurServiceInfo();
        if (serviceInfo == null)
            return;

        if (!mWindowController.isSharedDevice(getSelectedWindowIndex()) && (serviceInfo.getState() == 0 || serviceInfo.getState() == 5)) {
            showEventList();
            mCloudEventCountRequestId = Integer.MIN_VALUE;
            return;
        }

        // Today's date formatted with the count-date pattern resource.
        String date = VmsUtils.getGmt8DateFormat(getContext().getString(R.string.cloud_storage_get_event_count_of_date_format)).format(VmsUtils.getGmt8Calendar().getTime());

        // The device id is taken from the selected window, not from mDeviceId.
        mCloudEventCountRequestId = mAppContext.cloudStorageReqGetEventCountOfDate(mWindowController.getDeviceId(getSelectedWindowIndex()), date);

        // A non-positive id is an error code; it stays in the field, and being non-positive it
        // does not block the next request.
        if (mCloudEventCountRequestId <= 0) {
            showToast(mAppContext.getErrorMessage(mCloudEventCountRequestId));
        }
    }

    /**
     * Requests the latest event list only for states other than 0 and 5; those states clear the
     * pending and failed flags and show the list view directly so no spinner stays up.
     */
    public void reqEventList() {
        //重复请求则返回
        if (mEventListRequestId > 0)
            return;

        CloudStorageServiceInfo serviceInfo = getCurServiceInfo();
        if (serviceInfo == null)
            return;

        if (serviceInfo.getState() != 0 && serviceInfo.getState() != 5) {
            // A positive id shows the spinner until the handler's reply; a non-positive return is
            // converted to its message before the field is reset to Integer.MIN_VALUE.
            mEventListRequestId = mAppContext.cloudStorageReqGetEventList(mDeviceId, true);
            if (mEventListRequestId > 0) {
                mEventListFailed = false;
                showLoadingProgress();
            } else {
                String errorMessage = mAppContext.getErrorMessage(mEventListRequestId);
                mEventListRequestId = Integer.MIN_VALUE;
                mEventListFailed = true;
                showLoadFailed();
                showToast(errorMessage);
            }
            return;
        } else {
            showEventList();
            mEventListRequestId = Integer.MIN_VALUE;
            mEventListFailed = false;
        }
    }

    /**
     * Only one one-day query runs at a time; the handler launches playback when it succeeds.
     */
    private void reqEventListOneDay(long timeStamp) {
        if (mOneDayRequestId > 0) {
            return;
        }

        Calendar calendar = DisplayUtils.getCalendarByTimestamp(timeStamp);
        // Passes the calendar time for the timestamp plus a date built from its year, month and
        // day fields, with the month as Calendar's zero-based value; the device id comes from the
        // selected window.
        mOneDayRequestId = mAppContext.cloudStorageReqGetEventListOneDay(mWindowController.getDeviceId(getSelectedWindowIndex()), calendar.getTimeInMillis(), DisplayUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
        if (mOneDayRequestId > 0) {
            showLoading("");
        } else {
            // On failure the id stays non-positive, so the next tap can try again.
            showToast(mAppContext.getErrorMessage(mOneDayRequestId));
        }
    }

    /**
     * Tips are dropped when the context isn't a BaseActivity.
     */
    private void showToast(String prompt) {
        if (getActivity(this) != null) {
            getActivity(this).showTipsToast(prompt);
        }
    }

    /**
     * Finds the visible row whose view tag matches the event id and updates only that row: param0
     * 5 shows the cached thumbnail, 6 shows the failure state, and param1 is passed through to the
     * adapter.
     */
    private void onImageLoadEvent(VMSAppEvent.AppEvent event) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) mPreviewCloudStorageEventListRv.getLayoutManager();
        // Example: first visible position 2 and last 7 give 6 children to scan.
        int visibleCount = gridLayoutManager.findLastVisibleItemPosition() - gridLayoutManager.findFirstVisibleItemPosition() + 1;
        View view;
        for (int i = 0; i < visibleCount; i++) {
            view = mPreviewCloudStorageEventListRv.getChildAt(i);
            int currTag = 0;
            // Views without this tag are compared as 0.
            if (view.getTag(67108863) != null) {
                currTag = (Integer) view.getTag(67108863);
            }
            if (event.id != currTag) {
                continue;
            }
            Logger.d(TAG, "onImageLoadComplete: requestId = " + currTag + "; event.param0 = " + event.param0);
            CloudStorageRecordAdapter.RecordViewHolder recordViewHolder = (CloudStorageRecordAdapter.RecordViewHolder) mPreviewCloudStorageEventListRv.getChildViewHolder(view);

            switch (event.param0) {
                // cloud thumbnail load complete
                case 5: {
                    // The adapter position indexes the freshly sorted list, newest first, to pick
                    // which event's thumbnail to read from the downloader cache.
                    int position = gridLayoutManager.getPosition(view);
                    ArrayList<CloudStorageEvent> list = getCloudStorageLatestEventList();
                    CloudThumbnailInfo cloudThumbnailInfo = mAppContext.downloaderGetCachedCloudThumb(mDeviceId, list.get(position).getStartTimeStamp());
                    mCloudStorageRecordAdapter.showThumbnail(recordViewHolder, cloudThumbnailInfo, event.param1);
                    break;
                }

                case 6: {
                    mCloudStorageRecordAdapter.showLoadFailed(recordViewHolder, event.param1);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Opens cloud playback locked to a single page with window switching, settings and sharing
     * off. The newest event's start time, or the current time, is passed along with the chosen
     * timestamp and the user-selected flag.
     */
    private void startCloudPlayback(long timeStamp, boolean isUserSelected) {
        VideoConfigureBean videoConfigureBean = new VideoConfigureBean();
        videoConfigureBean.setSupportSwitchWindowNum(false);
        videoConfigureBean.setSupportSetting(false);
        videoConfigureBean.setSupportShare(false);
        videoConfigureBean.setLockInSinglePage(true);
        // The channel comes from the selected preview window.
        int channelId = mWindowController.getChannelId(getSelectedWindowIndex());
        ArrayList<CloudStorageEvent> cloudStorageEvents = getCloudStorageLatestEventList();
        long startTimeStamp = cloudStorageEvents != null && !cloudStorageEvents.isEmpty() ? cloudStorageEvents.get(0).getStartTimeStamp() : VmsUtils.getGmt8Calendar().getTimeInMillis();
        CloudStoragePlaybackActivity.launch(getActivity(this), mProjectId, mRegionId, new String[]{mDeviceId}, new int[]{channelId}, startTimeStamp, timeStamp, 0L, isUserSelected, true, videoConfigureBean);
    }

    /**
     * The dialog shown here is closed by dismissLoading when the one-day reply arrives.
     */
    private void showLoading(String id) {
        if (getActivity(this) != null) {
            getActivity(this).showLoading2(id);
        }
    }

    /**
     * Returns null when the view's context is not a BaseActivity, such as a wrapping context.
     */
    private BaseActivity getActivity(View view) {
        Context cxt = view.getContext();
        if (cxt instanceof BaseActivity) {
            return (BaseActivity) cxt;
        } else {
            return null;
        }
    }
}
