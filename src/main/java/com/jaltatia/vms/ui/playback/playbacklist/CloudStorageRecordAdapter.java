/*
 * Feeds a RecyclerView with cloud-storage recording events split into dated groups, laying out
 * each group as one title row followed by one grid cell per event. Every row position is mapped to
 * a (group, event) pair by walking the group sizes, and that mapping drives view types, binding,
 * selection and the failure retry click. Grid cells fill their cover through an ItemLoader that
 * looks up a cached thumbnail in CloudStorageFacade and requests a download when none is valid.
 * With a cached thumbnail, it either loads a cached GIF or queues a decode request into the shared
 * deque. Updates to the check icon, the selection frame or the thumbnail are sent as payloads, so
 * only that part of a cell is redrawn.
 */
package com.jaltatia.vms.ui.playback.playbacklist;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageRecordGroupInfo;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.util.VmsUtils;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import app.cloud.base.CloudStorageFacade;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows are addressed in adapter positions that count one title per group; for groups sized 3 and 2
 * the title rows sit at 0 and 4 and the events at 1-3 and 5-6.
 */
public class CloudStorageRecordAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    public static final String TAG = "a";
    /**
     * Payload markers passed to notifyItemChanged; Object.equals compares identity, so
     * onBindContentViewHolder acts on a payload only when it is one of these very objects.
     */
    private final Object checkedPayload = new Object();
    private final Object selectedPayload = new Object();
    private final Object thumbnailPayload = new Object();
    private VMSAppEvent.AppEventHandler eventHandler;

    /**
     * Queue that receives a GifDecodeBean when a cached thumbnail has no GIF on disk yet; the
     * adapter only adds to it.
     */
    private UniqueDeque<GifDecodeBean> decodeCallback;

    private PlaybackItemListener clickListener;

    private boolean isFishEyeDevice;

    /**
     * Set equal to isFromCloudList in the constructor and read only by the inactive mask in
     * GridItemViewHolder.bind.
     */
    private boolean pendingCoverVisible = false;
    private boolean isFromCloudList;
    /**
     * When true, bindItem neither requests nor loads thumbnails and leaves the loading icon up;
     * rebindItem does not look at it.
     */
    private boolean thumbnailPaused = false;

    /**
     * The adapter keeps the list it is given rather than a copy, so changes made by the caller
     * show at the next bind; setRecordGroups swaps it and redraws everything.
     */
    private ArrayList<CloudStorageRecordGroupInfo> recordGroups = new ArrayList<>();
    /**
     * Points of (group index, event index) for checked cells, held by reference from the caller
     * and tested with contains on every bind.
     */
    private ArrayList<Point> selectedPoints = new ArrayList<>();
    /**
     * Compared by start timestamp when drawing the selection frame, so a different object for the
     * same recording still shows as selected.
     */
    private CloudStorageEvent selectedEvent = null;

    private ItemLoader itemLoader;

    /**
     * A row standing before the title and event rows. This list shows none, so it stays null and
     * no position is shifted for it.
     */
    private View headerView;

    public CloudStorageRecordAdapter(PlaybackItemListener clickListener,
                                     ArrayList<CloudStorageRecordGroupInfo> recordGroups,
                                     ArrayList<Point> checkedPoints,
                                     String devId,
                                     boolean isFromDownloadsUI,
                                     UniqueDeque<GifDecodeBean> decodeCallback) {
        super();
        this.clickListener = clickListener;
        this.recordGroups = recordGroups;
        this.selectedPoints = checkedPoints;
        this.isFromCloudList = isFromDownloadsUI;
        pendingCoverVisible = isFromCloudList;
        // A device that cannot be found is treated as not fisheye, which decides the scale type
        // and background in loadThumbnail.
        DeviceBean devBean = VMSApplication.instance.getAppContext().getDevContext().devGetDeviceBeanById(devId);
        this.isFishEyeDevice = devBean != null && devBean.isSupportFishEye();
        // createItemLoader is public and called during construction, so an override runs before
        // decodeCallback and the event handler are set.
        itemLoader = createItemLoader();
        this.decodeCallback = decodeCallback;

        initEventHandler();
    }

    private void initEventHandler() {
        // Wraps clickListener so every app event this handler receives is passed on unchanged;
        // getEventHandler returns it for registration.
        eventHandler = new VMSAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(VMSAppEvent.AppEvent event) {
                clickListener.onAppEvent(event);
            }
        };
    }

    /**
     * 判断给定位置是否是标题位置
     */
    private boolean isTitlePosition(int position) {
        if (headerView != null) {
            position--;
        }
        int groupIndex;
        // A position at or past the event count can still be a valid row, because that count
        // leaves out the title rows.
        if (position >= getTotalItemCount()) {
            groupIndex = recordGroups.size() - 1;
        } else {
            int[] indexPair = getGroupPosition(position);
            groupIndex = indexPair[0];
        }
        // The title of group g sits at countItemsBefore(g,0)+g; starting from the reported group,
        // step back until that title is not after position, then test equality. Sizes 3 and 2:
        // position 4 gives group 1 with title 3+1 = 4, so true; position 5 is past the 5 events,
        // starts at group 1, and 4 != 5 gives false.
        while (groupIndex >= 0 && countItemsBefore(groupIndex, 0) + groupIndex > position) {
            groupIndex--;
        }
        if (countItemsBefore(groupIndex, 0) + groupIndex == position) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts events only, without title rows; getContentItemCount adds those.
     */
    public int getTotalItemCount() {
        int count = 0;
        for (CloudStorageRecordGroupInfo group : recordGroups) {
            count += group.getItemInfos().size();
        }
        return count;
    }

    /**
     * Redraws only the cover of the row at eventPosition through the thumbnail payload, which
     * reloads from the cached thumbnail with image type 1.
     */
    public void notifyThumbnailChanged(int eventPosition) {
        notifyItemChanged(eventPosition, thumbnailPayload);
    }

    private void bindGridItem(View itemView, final GridItemViewHolder itemViewHolder, final CloudStorageEvent event) {
        // Clears the download response tag left by an earlier binding of this recycled view before
        // bindItem may set a new one.
        itemView.setTag(R.id.thumbnail_time_stamp, null);
        bindLoaderView(itemView, itemViewHolder, event);

        // Retry on a failed cover works only for reason -15, which showLoadFailure also shows with
        // the default image. It reloads the cover and, if the event is still in the list, forwards
        // the click with the event's point as tag, so the listener treats it like a cell click.
        itemViewHolder.coverFailedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason tag is written by showLoadFailure, and the int cast needs it set
                // before this click.
                int errcode = (int) itemViewHolder.coverFailedImage.getTag(R.id.thumbnail_load_failed_reason);
                if (errcode == -15) {
                    bindLoaderView(itemView, itemViewHolder, event);
                    if (findEventPosition(event) >= 0) {
                        v.setTag(R.id.album_grid_item_initial_pos_key, getPointForPosition(findEventPosition(event)));
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    public void setThumbnailPaused(boolean thumbnailPaused) {
        this.thumbnailPaused = thumbnailPaused;
    }

    /**
     * Adds itemNum to the sizes of all groups before groupPosition, giving an event index that
     * ignores titles; sizes 3 and 2 with (1, 1) give 1 + 3 = 4.
     */
    public int countItemsBefore(int groupPosition, int itemNum) {
        int count = itemNum;
        for (int i = 0; i < groupPosition; i++) {
            count += recordGroups.get(i).getItemInfos().size();
        }
        return count;
    }

    @Override
    public int getContentItemCount() {
        // Each group contributes its events plus one title row; sizes 3 and 2 give 5 + 2 = 7 rows.
        int totalCount = getTotalItemCount();
        return totalCount + recordGroups.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // Type 1 is a group title and type 2 an event cell; onCreateContentViewHolder inflates by
        // these same values.
        if (isTitlePosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    public VMSAppEvent.AppEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Walks a running total of group size plus title until it passes position; the event index is
     * then the size minus the overshoot, which is -1 on a title row and 0 on the first event.
     */
    public int[] getGroupPosition(int position) {
        int itemNumber = position;
        int groupNumber = -1;

        int groupPosition = 0;
        int totalCount = 0;
        for (int i = 0; i < recordGroups.size(); ++i) {
            totalCount += (recordGroups.get(i).getItemInfos().size() + 1);
            if (totalCount > itemNumber) {
                groupNumber = i;
                break;
            }
            groupPosition = i;
        }
        // Sizes 3 and 2, position 5: the total reaches 4, then 7, so group 1 and index 2-(7-5) =
        // 0. Past the last row no group is found, giving the last group index with event 0, or
        // group 0 when the list is empty.
        itemNumber = groupNumber >= 0 ? (recordGroups.get(groupNumber).getItemInfos().size() - (totalCount - itemNumber)) : 0;
        groupNumber = groupNumber < 0 ? groupPosition : groupNumber;
        return new int[]{groupNumber, itemNumber};
    }


    /*遍历查找事件，返回包含标题行在内的位置*/
    private int findEventPosition(CloudStorageEvent target) {
        // Null yields -1, which setSelectedEvent relies on when nothing was selected before.
        if (target == null) {
            return -1;
        }

        CloudStorageEvent event;
        for (int i = 0; i < recordGroups.size(); i++) {
            for (int j = 0; j < recordGroups.get(i).getItemInfos().size(); j++) {
                event = recordGroups.get(i).getItemInfos().get(j);
                // Matches by start timestamp, not identity, and returns the first match in list
                // order.
                if (event.getStartTimeStamp() == target.getStartTimeStamp()) {
                    int itemCount = toAdapterPosition(i, j);
                    return itemCount;
                }
            }
        }
        return -1;
    }

    private int toAdapterPosition(int groupPosition, int itemNum) {
        // Adds the group index for the titles of earlier groups and one for this group's own
        // title: (1, 0) with sizes 3 and 2 gives 1 + 3 + 0 + 1 = 5.
        return groupPosition + countItemsBefore(groupPosition, itemNum) + 1;
    }

    /**
     * The list position of a position counted without the header row: one further on while a
     * header row stands first.
     */
    public int toDisplayPosition(int position) {
        return headerView != null ? position + 1 : position;
    }

    public ItemLoader createItemLoader() {
        return new CloudThumbnailItemLoader();
    }

    /**
     * Title rows have event index -1 and are rejected with an exception, so only event rows may be
     * passed here.
     */
    public Point getPointForPosition(int position) {
        int[] pair = getGroupPosition(position);
        if (pair == null || pair.length < 2 || pair[0] < 0 || pair[1] < 0) {
            throw new IllegalStateException("Could not find related position " + position + " total num " + getTotalItemCount());
        }
        return new Point(pair[0], pair[1]);
    }

    /**
     * A second mapping from adapter position to group and event index, counted down group by
     * group; a position at the end of a group lands on that group's last event.
     */
    public int[] getIndexPairForItem(int adapterPosition) {
        int adjustedPosition = headerView != null ? (adapterPosition - 1) : adapterPosition;

        int groupNumber = 0;
        int itemNumber = 0;
        // After the increment a group of size n covers values 1..n+1, 1 being its title. Sizes 3
        // and 2, position 5: it becomes 6, drops by 4 to 2 in group 1, giving event 2-2 = 0. A
        // title gives -1, and a position past the end leaves 0, 0.
        adjustedPosition++;
        for (int i = 0; i < recordGroups.size(); ++i) {
            if ((adjustedPosition - recordGroups.get(i).getItemInfos().size() - 1) < 0) {
                groupNumber = i;
                itemNumber = adjustedPosition - 2;
                break;
            }
            adjustedPosition -= (recordGroups.get(i).getItemInfos().size() + 1);
            if (adjustedPosition == 0) {
                groupNumber = i;
                itemNumber = recordGroups.get(i).getItemInfos().size() - 1;
                break;
            }
        }
        return new int[]{groupNumber, itemNumber};
    }

    public void setRecordGroups(ArrayList<CloudStorageRecordGroupInfo> arrayList) {
        // Takes the new list by reference and rebinds every row, since the positions of all titles
        // and events may shift.
        this.recordGroups = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View itemView;

        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.listitem_cloud_storage_downloading_title_item, parent, false);
                viewHolder = new GroupTitleViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.cloud_storage_record_grid_list_itemview, parent, false);
                viewHolder = new GridItemViewHolder(itemView);
                break;
            default:
                // Only the two types from getContentItemViewType exist.
                throw new IllegalStateException("Unknown type");
        }
        return viewHolder;
    }

    private void bindLoaderView(View itemView, GridItemViewHolder itemViewHolder, CloudStorageEvent event) {
        itemLoader.bindItem(itemView, itemViewHolder, event);
    }

    public void setSelectedEvent(CloudStorageEvent event) {
        // Reference comparison: passing the same object again does nothing, while an equal
        // recording in another object still redraws both rows.
        if (event == selectedEvent) {
            return;
        }
        // The old selection's row is found before the field changes; with no previous selection
        // findEventPosition gives -1 and that notify is skipped.
        int oldSelectedIndex = toDisplayPosition(findEventPosition(selectedEvent));
        selectedEvent = event;
        if (oldSelectedIndex >= 0) {
            notifyItemChanged(oldSelectedIndex, selectedPayload);
        }

        // Both old and new rows get only the selection payload, so their covers are not reloaded.
        if (findEventPosition(event) >= 0) {
            notifyItemChanged(toDisplayPosition(findEventPosition(event)), selectedPayload);
        }
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Without payloads the row is bound in full through super.onBindViewHolder; otherwise each
        // payload updates one part of the cell, and several may arrive together.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Iterator<Object> iter = payloads.iterator();
            while (iter.hasNext()) {
                Object payload = iter.next();

                if (payload.equals(checkedPayload) && holder instanceof GridItemViewHolder) {
                    // Checked state is read again from selectedPoints, so the list must be changed
                    // before notifying with this payload.
                    Point point = getPointForPosition(position);
                    ((GridItemViewHolder) holder).setCheckedVisible(selectedPoints.contains(point));
                }

                if (payload.equals(selectedPayload) && holder instanceof GridItemViewHolder) {
                    Point point = getPointForPosition(position);
                    CloudStorageEvent event = recordGroups.get(point.x).getItemInfos().get(point.y);
                    ((GridItemViewHolder) holder).setSelectedVisible(selectedEvent != null && selectedEvent.getStartTimeStamp() == event.getStartTimeStamp());
                }

                if (payload.equals(thumbnailPayload) && holder instanceof GridItemViewHolder) {
                    Point point = getPointForPosition(position);
                    CloudStorageEvent event = recordGroups.get(point.x).getItemInfos().get(point.y);
                    // Reloads the cover from the cached thumbnail only; no download is requested
                    // on this path.
                    itemLoader.loadThumbnail(((GridItemViewHolder) holder), event, 1);
                }
            }
        }
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof GridItemViewHolder) {
            // The point found here is both the click tag and the key for the checked test.
            Point itemPoint = getPointForPosition(i);
            GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) viewHolder;
            gridItemViewHolder.bind(itemPoint, clickListener, selectedPoints.contains(itemPoint));
            CloudStorageEvent event;
            event = recordGroups.get(itemPoint.x).getItemInfos().get(itemPoint.y);
            bindGridItem(viewHolder.itemView, gridItemViewHolder, event);
        } else if (viewHolder instanceof GroupTitleViewHolder) {
            // The row after a title is its group's first event, so its point names the group whose
            // date this title shows.
            Point itemPoint = getPointForPosition(i + 1);//标题行count+1
            GroupTitleViewHolder groupTitleViewHolder = (GroupTitleViewHolder) viewHolder;
            TextView statusTV = groupTitleViewHolder.titleText;
            statusTV.setText(recordGroups.get(itemPoint.x).getDate());
            groupTitleViewHolder.updateColors();
            // The cast requires status_tv to sit in a RelativeLayout; its left margin is reset to
            // 0 on every bind.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusTV.getLayoutParams();
            layoutParams.leftMargin = 0;
            statusTV.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds the date text of a title row; its colors are set at bind time from the current
     * night-mode state.
     */
    public static class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public GroupTitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.status_tv);
        }

        public void updateColors() {
            // Checked at each bind, so a title picks up a mode change the next time it is bound.
            boolean isNightMode = DisplayUtils.isNightMode(VMSApplication.instance);
            if (isNightMode) {
                titleText.setTextColor(VMSApplication.instance.getResources().getColor(R.color.white));
            } else {
                titleText.setTextColor(VMSApplication.instance.getResources().getColor(R.color.black_80));
            }
            itemView.setBackgroundColor(VMSApplication.instance.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Non-static because bind reads the adapter's groups, selection and list flags.
     */
    public class GridItemViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        ImageView coverLoadingImage;
        ImageView coverFailedImage;

        LinearLayout videoLayout;

        ImageView checkedImage;
        ImageView uncheckedImage;
        ImageView selectedRectImage;


        private GridItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.album_grid_list_item_cover_iv);
            coverLoadingImage = itemView.findViewById(R.id.album_grid_list_item_cover_loading_iv);
            coverFailedImage = itemView.findViewById(R.id.album_grid_list_item_cover_failed_iv);
            checkedImage = itemView.findViewById(R.id.album_grid_list_item_checked_iv);
            uncheckedImage = itemView.findViewById(R.id.album_grid_list_item_unchecked_iv);
            selectedRectImage = itemView.findViewById(R.id.album_grid_list_item_selected_rect_iv);

            videoLayout = itemView.findViewById(R.id.album_grid_list_item_video_layout);
        }

        /**
         * Sets everything that depends on the event except the thumbnail, which bindGridItem loads
         * afterwards through the item loader.
         */
        public void bind(Point point, PlaybackItemListener clickListener, boolean isChecked) {
            CloudStorageEvent event = recordGroups.get(point.x).getItemInfos().get(point.y);
            itemView.setTag(R.id.album_grid_item_initial_pos_key, point);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(clickListener);
            videoLayout.setVisibility(View.GONE);

            /*锁定正方形列表的尺寸*/
            int cellWidth = (DisplayUtils.getScreenSize(VMSApplication.instance)[0]
                    - DisplayUtils.dpToPx(32, VMSApplication.instance))
                    / VMSApplication.instance.getResources().getInteger(R.integer.cloud_storage_list_grid_span_num);
            // Cell width is the screen width minus 32dp, split over the span count; a 1080px
            // screen at 3x density with 3 columns gives (1080-96)/3 = 328px for both maximums,
            // which keeps the cover square.
            coverImage.setMaxWidth(cellWidth);
            coverImage.setMaxHeight(cellWidth);

            // Until the event's cover is marked loaded only the loading drawable is shown; a
            // loaded cover is read from coverImgpath without cross fade or disk cache.
            if (!event.coverLoaded) {
                coverImage.setBackground(VMSApplication.instance.getResources().getDrawable(R.drawable.msg_pic_loading));
            } else {
                ImageOptions imageOption = new ImageOptions();
                imageOption.setCrossFade(false);
                imageOption.setDiskCache(false);
                ImageLoaderProxy.getInstance().load(VMSApplication.instance, event.coverImgpath,
                        coverImage, imageOption);
            }
            setCheckedVisible(isChecked);
            // The unchecked icon shows whenever isFromCloudList is true, whether or not the cell
            // is checked.
            setUncheckedVisible(isFromCloudList);
            setSelectedVisible(selectedEvent != null && selectedEvent.getStartTimeStamp() == event.getStartTimeStamp());

            View maskLayer = itemView.findViewById(R.id.inactive_cover_layer);
            // The inactive mask shows only when pendingCoverVisible is false, isFromCloudList is
            // true and the cell is unchecked.
            maskLayer.setVisibility(!pendingCoverVisible && isFromCloudList && !isChecked ? View.VISIBLE : View.GONE);

            TextView timeStampTV = itemView.findViewById(R.id.album_grid_list_item_timestamp_tv);
            timeStampTV.setVisibility(View.VISIBLE);

            // A formatter is built on every bind from the hh-mm pattern resource; the start
            // timestamp is passed as a Long, which SimpleDateFormat reads as milliseconds.
            SimpleDateFormat sdf = VmsUtils.getGmt8DateFormat(VMSApplication.instance.getString(R.string.cloud_storage_timestamp_hh_mm_format));

            timeStampTV.setText(sdf.format(Long.valueOf(event.getStartTimeStamp())));

        }

        public void setCheckedVisible(boolean visible) {
            this.checkedImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setSelectedVisible(boolean selected) {
            this.selectedRectImage.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public void setUncheckedVisible(boolean isFromCloudList) {
            this.uncheckedImage.setVisibility(isFromCloudList ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One object serves cell clicks, long clicks, retry clicks and the app events forwarded by the
     * adapter's event handler.
     */
    public static abstract class PlaybackItemListener implements View.OnClickListener, View.OnLongClickListener {
        public abstract void onAppEvent(VMSAppEvent appEvent);
    }

    /**
     * Each method here raises a NullPointerException through throw null; createItemLoader returns
     * CloudThumbnailItemLoader, which overrides all three.
     */
    public class ItemLoader {

        public void bindItem(View itemView, GridItemViewHolder viewHolder, CloudStorageEvent event) {
            throw null;
        }

        public void loadThumbnail(GridItemViewHolder gridItemViewHolder, CloudStorageEvent event, int imgType) {
            throw null;
        }

        public void rebindItem(View itemView, GridItemViewHolder viewHolder, CloudStorageEvent event) {
            throw null;
        }
    }

    public class CloudThumbnailItemLoader extends ItemLoader {

        @Override
        public void loadThumbnail(GridItemViewHolder gridItemViewHolder, CloudStorageEvent event, int imgType) {
            CloudThumbnailInfo thumbnailInfo = (CloudStorageFacade.getInstance()).getCachedThumbnail(event.getStartTimeStamp());
            // Without a cached thumbnail the cell is left as it is, so the loading icon set by
            // bindItem stays.
            if (thumbnailInfo == null) {
                return;
            }
            // Only image type 1 is handled; any other type does nothing.
            switch (imgType) {
                case 1:
                    // Fisheye images are fitted whole on a background built from 2dp and black;
                    // other devices stretch the image to fill the cell.
                    if (isFishEyeDevice) {
                        gridItemViewHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        gridItemViewHolder.coverImage.setBackground(DisplayUtils.createBackgroundDrawable(DisplayUtils.dpToPx(2, VMSApplication.instance), VMSApplication.instance.getResources().getColor(R.color.black)));
                    } else {
                        gridItemViewHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        gridItemViewHolder.coverImage.setBackground(VMSApplication.instance.getResources().getDrawable(R.drawable.msg_pic_loading));
                    }
                    String gifCachePath = VmsUtils.getGifPath(DisplayUtils.toCacheKey(thumbnailInfo.getPath()));
                    // No GIF on disk for this thumbnail's cache key yet: a decode request carrying
                    // the holder's current adapter position and type 1 goes to the shared deque,
                    // and the loading icon stays.
                    if (gifCachePath == null || gifCachePath.isEmpty()) {
                        decodeCallback.add(new GifDecodeBean(thumbnailInfo.getPath(), "", gridItemViewHolder.getAdapterPosition(), 1));
                    } else {
                        ImageOptions imageOption = new ImageOptions();
                        imageOption.setCrossFade(false);
                        imageOption.setDiskCache(false);
                        imageOption.setThumbnail(true);
                        ImageLoaderProxy.getInstance().load(VMSApplication.instance, gifCachePath,
                                gridItemViewHolder.coverImage, imageOption);
                        // hideOverlays makes the cover INVISIBLE, so it must run before the cover
                        // is made visible again.
                        hideOverlays(gridItemViewHolder);
                        gridItemViewHolder.coverImage.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void rebindItem(View itemView, GridItemViewHolder viewHolder, CloudStorageEvent event) {
            // Works like bindItem but ignores thumbnailPaused and keeps the current overlays;
            // refreshThumbnailView calls it for a cell already on screen.
            CloudThumbnailInfo thumbnailInfo = (CloudStorageFacade.getInstance()).getCachedThumbnail(event.getStartTimeStamp());
            // A download is requested when the cached thumbnail is missing or invalid, yet an
            // invalid one is still loaded below.
            if (thumbnailInfo == null || !thumbnailInfo.isValid()) {
                setThumbnailTag(itemView, event);
            }
            if (thumbnailInfo != null) {
                loadThumbnail(viewHolder, event, 1);
            }
        }

        @Override
        public void bindItem(View itemView, GridItemViewHolder viewHolder, CloudStorageEvent event) {
            // Starts from a plain loading state: cover hidden, failure icon gone, loading icon
            // shown.
            hideOverlays(viewHolder);
            viewHolder.coverLoadingImage.setVisibility(View.VISIBLE);
            CloudThumbnailInfo thumbnailInfo = (CloudStorageFacade.getInstance()).getCachedThumbnail(event.getStartTimeStamp());
            // While paused nothing is requested or loaded, and the loading icon remains until a
            // later bind or refresh.
            if ((thumbnailInfo == null || !thumbnailInfo.isValid()) && (!thumbnailPaused)) {
                setThumbnailTag(itemView, event);
            }
            if (thumbnailInfo != null && (!thumbnailPaused)) {
                loadThumbnail(viewHolder, event, 1);
            }
        }

        private void setThumbnailTag(View itemView, CloudStorageEvent event) {
            // The int result of downloadThumbnail is kept on the view under the thumbnail
            // timestamp tag key; bindGridItem clears it at each bind.
            int response = CloudStorageFacade.getInstance().downloadThumbnail(event);
            itemView.setTag(R.id.thumbnail_time_stamp, response);
        }
    }

    public void refreshThumbnailView(View itemView,
                                     GridItemViewHolder viewHolder, CloudStorageEvent event) {
        itemLoader.rebindItem(itemView, viewHolder, event);
    }

    public void loadThumbnail(GridItemViewHolder gridItemViewHolder, CloudStorageEvent event, int imgType) {
        itemLoader.loadThumbnail(gridItemViewHolder, event, imgType);
    }

    /**
     * 展示缩略图加载失败UI
     */
    public void showLoadFailure(GridItemViewHolder holder, int reason) {
        // Logs the reason, swaps the overlays for the failure icon and stores the reason for the
        // retry click in bindGridItem, which acts only on -15.
        Logger.d(TAG, "onLoadFail # failReason: " + reason);
        hideOverlays(holder);
        holder.coverFailedImage.setVisibility(View.VISIBLE);
        holder.coverFailedImage.setTag(R.id.thumbnail_load_failed_reason, reason);
        // -25, -24 and -19 get their own images; -15 and every other reason get the default failed
        // image.
        switch (reason) {
            case -15:
                holder.coverFailedImage.setImageResource(R.drawable.load_cloud_cover_failed_default);
                break;
            case -25:
                holder.coverFailedImage.setImageResource(R.drawable.message_download_pic_not_exist_error);
                break;
            case -24:
                holder.coverFailedImage.setImageResource(R.drawable.message_download_sdcard_error);
                break;
            case -19:
                holder.coverFailedImage.setImageResource(R.drawable.message_download_device_offline_error);
                break;
            default:
                holder.coverFailedImage.setImageResource(R.drawable.load_cloud_cover_failed_default);
                break;
        }
    }

    /**
     * 隐藏遮罩相关控件
     */
    private void hideOverlays(GridItemViewHolder holder) {
        // INVISIBLE keeps the cover's space in the layout, while the loading and failure icons are
        // removed entirely with GONE.
        holder.coverImage.setVisibility(View.INVISIBLE);
        holder.coverLoadingImage.setVisibility(View.GONE);
        holder.coverFailedImage.setVisibility(View.GONE);
    }

    public CloudStorageEvent getEventAt(Point point) {
        // No bounds check: the point must come from getPointForPosition on the current groups.
        return recordGroups.get(point.x).getItemInfos().get(point.y);
    }
}
