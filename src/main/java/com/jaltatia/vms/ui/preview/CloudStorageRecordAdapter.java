/*
 * Shows up to six cloud-storage events for one device as grid cells, each with a cover thumbnail
 * and a relative GMT+8 timestamp. Binding a cell calls requestThumbnail, which shows a loading
 * image and takes any cached thumbnail from the app's downloader. When no thumbnail is cached, or
 * the cached one is invalid, it starts a download and keeps the task id in a view tag.
 * showThumbnail and showLoadFailed are public and take a holder, so a thumbnail or an error code
 * can be applied to a cell later. A failed cell keeps its error code in a tag, and tapping it
 * retries only for -15. Thumbnails with no ready GIF path are queued as decode requests on the
 * shared deque passed in, and app events reach the listener through the handler from
 * getAppEventHandler.
 */
package com.jaltatia.vms.ui.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.util.ArrayList;
import java.util.Calendar;

public class CloudStorageRecordAdapter extends BaseRecyclerAdapter<CloudStorageRecordAdapter.RecordViewHolder> {

    private String deviceId;

    private ArrayList<CloudStorageEvent> events;

    /**
     * Set once in the constructor and false when no device bean is found for the id; showThumbnail
     * uses it to pick the scale type and the cover background.
     */
    private boolean isFishEye;

    private RecordListener listener;

    private VMSAppEvent.AppEventHandler appEventHandler;

    /**
     * Shared queue that receives GIF decode requests from showThumbnail; when it is null, such
     * requests are dropped.
     */
    private UniqueDeque<GifDecodeBean> callback;

    public CloudStorageRecordAdapter(String deviceId, ArrayList<CloudStorageEvent> events, RecordListener listener, UniqueDeque<GifDecodeBean> callback) {
        this.deviceId = deviceId;
        this.events = events;
        this.listener = listener;

        DeviceBean deviceBean = VMSApplication.instance.getAppContext().getDevContext().devGetDeviceBeanById(deviceId);
        this.isFishEye = null != deviceBean && deviceBean.isSupportFishEye();
        initEventHandler();
        this.callback = callback;

    }

    /**
     * Builds the handler returned by getAppEventHandler; each event it receives on the main thread
     * goes to listener with no null check, so a null listener would throw when an event arrives.
     */
    private void initEventHandler() {
        appEventHandler = new VMSAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(VMSAppEvent.AppEvent event) {
                listener.onAppEvent(event);
            }
        };
    }

    @Override
    public int getContentItemViewType(int position) {
        return 0;
    }

    @Override
    public int getContentItemCount() {
        // Caps the grid at six cells: with ten events only the first six in list order are shown,
        // and with four events all four are.
        return Math.min(events.size(), 6);
    }

    @Override
    public RecordViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(VMSApplication.instance)
                .inflate(R.layout.cloud_storage_record_grid_list_itemview, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecordViewHolder holder, final int position) {

        // Cell width is the screen width minus 48dp of padding, divided by the span count from
        // resources. For example, a 1080px screen at density 3 with a span of 2 gives (1080 - 144)
        // / 2 = 468px, and the 16:9 height cap becomes 468 * 9 / 16 = 263px after truncation.
        int screenWidthInPx = DisplayUtils.getScreenSize(VMSApplication.instance)[0];
        int itemViewMaxWidth = (screenWidthInPx - DisplayUtils.dpToPx(48, VMSApplication.instance)) / VMSApplication.instance.getResources().getInteger(R.integer.preview_cloud_storage_list_grid_span_num);
        holder.coverImage.setMaxWidth(itemViewMaxWidth);
        holder.coverImage.setMaxHeight((int) (itemViewMaxWidth * 9d / 16d));
        // Starts the thumbnail request and wires the retry tap before the cell-wide click listener
        // below is set.
        bindItemClick(holder.itemView, holder, events.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCloudEventClick(events.get(position));
            }
        });

        TextView timestampTv = holder.itemView.findViewById(R.id.album_grid_list_item_timestamp_tv);
        timestampTv.setVisibility(View.VISIBLE);

        // The current date comes from a GMT+8 calendar and is compared field by field with the
        // event's calendar to choose the label.
        Calendar currentCalendar = VmsUtils.getGmt8Calendar();
        Calendar calendar = DisplayUtils.getCalendar(events.get(position).getStartTimeStamp());
        Context context = VMSApplication.instance;
        long startTimeStamp = events.get(position).getStartTimeStamp();
        // An event from an earlier year shows the full year-month-day pattern; an event in a
        // different month shows month-day.
        if ((currentCalendar.get(Calendar.YEAR)) > calendar.get(Calendar.YEAR)) {
            setTimestampText(timestampTv, context.getString(R.string.cloud_storage_timestamp_yyyy_mm_dd_format), startTimeStamp);

        } else if (currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            // Within the same month, a gap of one or two days gets fixed text with no time, and
            // the same day gets the today pattern. For example, today the 15th and the event on
            // the 13th give 15 - 13 = 2 and the day-before-yesterday text.
            if (currentCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                timestampTv.setText(context.getString(R.string.cloud_storage_timestamp_yesterday_format));
            } else if (currentCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 2) {
                timestampTv.setText(context.getString(R.string.cloud_storage_timestamp_the_day_before_yesterday_format));
            } else if ((currentCalendar.get(Calendar.DAY_OF_MONTH)) == calendar.get(Calendar.DAY_OF_MONTH)) {
                setTimestampText(timestampTv, context.getString(R.string.cloud_storage_timestamp_today_format), startTimeStamp);
            } else {
                setTimestampText(timestampTv, context.getString(R.string.cloud_storage_timestamp_mm_dd_format), startTimeStamp);
            }
        } else {
            setTimestampText(timestampTv, context.getString(R.string.cloud_storage_timestamp_mm_dd_format), startTimeStamp);
        }
    }

    /**
     * Formats the epoch-millisecond start time with a GMT+8 formatter built from the given
     * pattern, so the shown time matches the calendar used for the comparisons.
     */
    private void setTimestampText(TextView view, String format, long startTimeStamp) {
        view.setText(VmsUtils.getGmt8DateFormat(format).format(startTimeStamp));
    }

    public VMSAppEvent.AppEventHandler getAppEventHandler() {
        return appEventHandler;
    }


    /**
     * Clears any download task id left on a recycled view before requestThumbnail may store a new
     * one, then wires the retry tap on the failed image.
     */
    private void bindItemClick(final View view, final RecordViewHolder holder, final CloudStorageEvent event) {
        VMSApplication.instance.getAppContext();
        // 67108863: 缩略图下载任务ID的tag
        view.setTag(67108863, null);
        requestThumbnail(view, holder, event);
        holder.failedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 50331647: 错误码的tag，-15 时重新请求封面
                int errorCode = ((Integer) holder.failedImage.getTag(50331647)).intValue();

                if (errorCode == -15) {
                    requestThumbnail(view, holder, event);
                    if (listener != null) {
                        listener.onCloudEventClick(event);
                    }
                }
            }
        });
    }

    /**
     * Hides the cover with INVISIBLE, so it keeps its layout space, and removes the loading and
     * failed images; callers then turn on the view they need.
     */
    private void resetItemViews(RecordViewHolder holder) {
        holder.coverImage.setVisibility(View.INVISIBLE);
        holder.loadingImage.setVisibility(View.GONE);
        holder.failedImage.setVisibility(View.GONE);
    }

    /**
     * The fisheye or plain styling is applied on every call, but the image itself is loaded only
     * when info is non-null and state is 1.
     */
    public void showThumbnail(RecordViewHolder holder, CloudThumbnailInfo cloudThumbnailInfo, int state) {
        if (isFishEye) {
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.coverImage.setBackground(DisplayUtils.createRoundRectDrawable(DisplayUtils.dpToPx(2, VMSApplication.instance), VMSApplication.instance.getResources().getColor(R.color.black)));
        } else {
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.coverImage.setBackground(VMSApplication.instance.getResources().getDrawable(R.drawable.msg_pic_loading));
        }


        if (cloudThumbnailInfo != null && state == 1) {
            String formatPath = DisplayUtils.formatPath(cloudThumbnailInfo.getPath());
            String realPath = VmsUtils.getGifPath(formatPath);
            // With no usable GIF path, this queues a decode request with the raw path and the
            // holder's adapter position and leaves the loading image showing.
            if (null == realPath || realPath.isEmpty()) {
                if (null != callback) {
                    callback.add(new GifDecodeBean(cloudThumbnailInfo.getPath(), "", holder.getAdapterPosition(), 1));
                }
            } else {
                ImageOptions options = new ImageOptions();
                options.setDiskCache(true);
                // No fade; the loader then also skips the memory cache.
                options.setCrossFade(false);
                ImageLoaderProxy.getInstance().load(VMSApplication.instance, realPath, holder.coverImage, options);

                // The cover is switched on only after the load is issued, replacing the loading
                // image.
                resetItemViews(holder);
                holder.coverImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the code on failedImage for the retry tap and picks an icon; -15 and any code not
     * listed share the default failed icon.
     */
    public void showLoadFailed(RecordViewHolder holder, int errorCode) {
        resetItemViews(holder);
        holder.failedImage.setVisibility(View.VISIBLE);
        holder.failedImage.setTag(50331647, errorCode);

        switch (errorCode) {
            case -15:
                holder.failedImage.setImageResource(R.drawable.load_cloud_cover_failed_default);
                break;

            case -19:
                holder.failedImage.setImageResource(R.drawable.message_download_device_offline_error);
                break;
            case -25:
                holder.failedImage.setImageResource(R.drawable.message_download_pic_not_exist_error);
                break;
            case -24:
                holder.failedImage.setImageResource(R.drawable.message_download_sdcard_error);
                break;

            default:
                holder.failedImage.setImageResource(R.drawable.load_cloud_cover_failed_default);
                break;
        }

    }

    /**
     * Shows the loading image, then looks up the downloader's cache by device id and event start
     * time.
     */
    private void requestThumbnail(final View view, RecordViewHolder holder, final CloudStorageEvent event) {
        VMSAppContext ctx = VMSApplication.instance.getAppContext();
        resetItemViews(holder);
        holder.loadingImage.setVisibility(View.VISIBLE);

        CloudThumbnailInfo cloudThumbnailInfo = ctx.downloaderGetCachedCloudThumb(deviceId, event.getStartTimeStamp());
        // A missing or invalid cache entry starts a download and records its task id on the view.
        // An invalid entry is still passed to showThumbnail below, so both steps can happen for
        // the same cell.
        if (cloudThumbnailInfo == null || !cloudThumbnailInfo.isValid()) {
            int taskId = ctx.downloaderReqLoadCloudThumb(deviceId, event.getStartTimeStamp(), 0, 0);
            view.setTag(67108863, taskId);
        }

        if (null != cloudThumbnailInfo) {
            showThumbnail(holder, cloudThumbnailInfo, 1);
        }
    }


    public interface RecordListener {
        void onCloudEventClick(CloudStorageEvent event);

        void onAppEvent(VMSAppEvent.AppEvent event);
    }

    /**
     * Binds the three cover image views and hides the check and video layouts of the shared grid
     * item layout.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        ImageView loadingImage;
        ImageView failedImage;

        private RecordViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.album_grid_list_item_cover_iv);
            loadingImage = view.findViewById(R.id.album_grid_list_item_cover_loading_iv);
            failedImage = view.findViewById(R.id.album_grid_list_item_cover_failed_iv);
            ImageView selectedRectIv = view.findViewById(R.id.album_grid_list_item_selected_rect_iv);
            TextView timestampTv = view.findViewById(R.id.album_grid_list_item_timestamp_tv);

            view.findViewById(R.id.album_grid_list_check_layout).setVisibility(View.GONE);
            view.findViewById(R.id.album_grid_list_item_video_layout).setVisibility(View.GONE);
        }
    }

}
