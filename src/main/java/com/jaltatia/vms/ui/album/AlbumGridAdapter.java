/*
 * Presents album media from an AlbumDataSource as one flat RecyclerView list in which every
 * section is preceded by a header row, so the list holds the item count plus the section count. A
 * (section, item) pair travels as a Point, with x as the section and y as the item. It maps to a
 * flat position through the data source's list index plus one row per header seen so far, and maps
 * back by stepping down through sections. The caller's selectedItems list decides which media rows
 * show a check mark, and notifyItemSelected refreshes only that mark through a payload.
 */
package com.jaltatia.vms.ui.album;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import com.jaltatia.vms.common.ThumbnailLoader;
import d.d.f.api.ImageLoaderProxy;
import com.jaltatia.foundation.DisplayUtils;

import java.util.List;

public class AlbumGridAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * One instance serves as both the click and the long-click listener for every media row, and
     * finds the row's Point in the view tag set by bind.
     */
    static abstract class GridItemClickListener implements View.OnClickListener, View.OnLongClickListener {

    }

    /**
     * The adapter itself is the payload marker: a change notified with it makes the payload bind
     * refresh only the check mark.
     */
    final protected Object payloadTag = this;
    private GridItemClickListener clickListener;
    private AlbumDataSource api;
    private List<Point> selectedItems;

    private class MediaViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        ImageView checkedView;
        LinearLayout videoLayout;
        TextView videoTimeView;

        void bind(Point point, GridItemClickListener clickListener, boolean checked) {
            boolean isPhoto = api.localAlbumReqIsPhoto(point.x, point.y);
            videoLayout.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
            if (!isPhoto) {
                videoTimeView.setText(DisplayUtils.formatDuration(api.localAlbumReqGetDuration(point.x, point.y)));
            }
            // Tagging the row with its Point lets the shared listener tell which item was tapped.
            itemView.setTag(point);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(clickListener);
            int screenWidth = DisplayUtils.getScreenSize(VMSApplication.instance)[0];
            // Each cell is a square of the screen width divided by the span count, for example
            // 1080 px over 4 columns gives 270 px.
            int gridItemSize = screenWidth / VMSApplication.instance.getResources().getInteger(R.integer.album_grid_list_grid_span_num);

            coverView.setMaxWidth(gridItemSize);
            coverView.setMaxHeight(gridItemSize);

            // Fisheye covers keep their aspect ratio inside the cell; other covers are stretched
            // to fill it.
            if (api.localAlbumIsFishMedia(point.x, point.y)) {
                coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            ImageLoaderProxy.getInstance().loadWithFetcher(VMSApplication.instance, api.localAlbumReqGetPath(point.x, point.y), coverView,
                    new ThumbnailLoader(), null);
            setChecked(checked);
        }

        void setChecked(boolean checked) {
            checkedView.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        private MediaViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.album_grid_list_item_cover_iv);
            checkedView = itemView.findViewById(R.id.album_grid_list_item_checked_iv);
            videoLayout = itemView.findViewById(R.id.album_grid_list_item_video_layout);
            videoTimeView = itemView.findViewById(R.id.album_grid_list_item_video_time_tv);
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.album_grid_list_section_title_tv);
            TextView titleHintView = itemView.findViewById(R.id.album_grid_list_section_title_hint_tv);
        }

        public void bind(int section) {
            setDate(section);
        }

        public void setDate(int section) {
            // The date is packed as YYYYMMdd: dividing by 10000 gives the year, the remainder over
            // 100 gives the month, and the last two digits give the day, so 12345678 splits into
            // 1234, 56 and 78.
            int date = api.localAlbumReqGetSectionDate(section);
            titleView.setText(String.format(VMSApplication.instance.getString(R.string.album_list_section_title_date_format),
                    date / 10000, (date % 10000) / 100, date % 100));
        }
    }

    AlbumGridAdapter(GridItemClickListener clickListener, AlbumDataSource api, List<Point> selectedItems) {
        this.clickListener = clickListener;
        this.api = api;
        this.selectedItems = selectedItems;
    }

    /**
     * Transform point(section, item) to global position
     *
     * @return Global position begin from 0.
     */
    private int toGlobalPosition(int section, int item) {
        // Adds one header row for each section up to and including this one. With sections of 3
        // and 2 items, headers sit at 0 and 4, and item (1, 0) has list index 3, giving 3 + 1 + 1
        // = 5; one less than a section's first-item position is its header.
        return api.localAlbumTransformMediaListIndex(section, item) + section + 1;
    }

    /**
     * Transform global position to point(section, item)
     *
     * @return Point of Section and Item
     */
    private Point getPointForPosition(int position) {
        // The list index equal to the position, capped at the last item, never lies before the
        // wanted item, so its section is an upper bound, and the loop steps back to the first
        // section whose first item is at or before the position. In the example, position 5 gives
        // (1, 0), but header 4 gives (0, 3), one past section 0's end, and position 0 would throw.
        int[] point = api.localAlbumTransformMediaListIndex(Math.min(position,
                api.localAlbumReqGetNumberOfItemInAllSections() - 1));
        int row = point[0];
        while (row >= 0) {
            int c = toGlobalPosition(row, 0);
            if (c <= position) {
                return new Point(row, position - c);
            }
            row--;
        }
        throw new IllegalStateException("Could not find related position " + position
                + " total num " + api.localAlbumReqGetNumberOfItemInAllSections());
    }

    private boolean isSectionHeader(int position) {
        int row;

        if (position >= api.localAlbumReqGetNumberOfItemInAllSections()) {
            row = api.localAlbumReqGetNumberOfSection() - 1;
        } else {
            row = api.localAlbumTransformMediaListIndex(position)[0];
        }

        while (row >= 0) {
            // listIndex(row, 0) + row is the header position of that row: for position 4, section
            // 1's header is 3 + 1 = 4, so it is a header, while position 6 also lands in section 1
            // but does not equal 4.
            if (api.localAlbumTransformMediaListIndex(row, 0) + row <= position) {
                break;
            }
            row--;
        }
        return api.localAlbumTransformMediaListIndex(row, 0) + row == position;
    }

    @Override
    public void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // Only payloads equal to payloadTag do anything, and they refresh just the check mark of
        // media rows; no payload at all means a full bind.
        if (payloads != null && payloads.size() != 0) {
            for (Object o : payloads) {
                if (o.equals(payloadTag)) {
                    if (viewHolder instanceof MediaViewHolder) {
                        Point point = getPointForPosition(position);
                        ((MediaViewHolder) viewHolder).setChecked(selectedItems.contains(point));
                    }
                }
            }
        } else {
            onBindViewHolder(viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // These values match getContentItemViewType: 1 for headers and 2 for media rows.
        switch (viewType) {
            // media item
            case 2: {
                View itemView = layoutInflater.inflate(R.layout.album_grid_list_itemview, parent, false);
                return new MediaViewHolder(itemView);
            }
            // section title
            case 1: {
                View itemView = layoutInflater.inflate(R.layout.album_grid_list_section_title, parent, false);
                return new SectionViewHolder(itemView);
            }
            default:
                throw new IllegalStateException("Unknown type");
        }
    }

    @Override
    public int getContentItemCount() {
        return api.localAlbumReqGetNumberOfItemInAllSections() + api.localAlbumReqGetNumberOfSection();
    }

    @Override
    public int getContentItemViewType(int position) {
        return isSectionHeader(position) ? 1 : 2;
    }

    void scrollToItem(int section) {
        // Notifies a change on the section's header row, one before its first item.
        notifyItemChanged(toGlobalPosition(section, 0) - 1);
    }

    void notifyItemSelected(Point point) {
        notifyItemChanged(toGlobalPosition(point.x, point.y), payloadTag);
    }

    @Override
    public void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MediaViewHolder) {
            Point point = getPointForPosition(position);
            ((MediaViewHolder) viewHolder).bind(point, clickListener, selectedItems.contains(point));
        } else if (viewHolder instanceof SectionViewHolder) {
            // A header's own position resolves to the previous section, so the next position, the
            // section's first item, is used instead.
            Point point = getPointForPosition(position + 1);
            ((SectionViewHolder) viewHolder).bind(point.x);
        }
    }

}
