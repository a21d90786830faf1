/*
 * Shows one day's cloud-storage records as a grid in which each group gets a full-width title row
 * followed by its event cells, with a side index bar built from the first two characters of each
 * group's date, plus loading, failure and empty states. onCreateView runs initData, which reads
 * the arguments, loads the day's groups from CloudStorageFacade and starts a fresh GifDecodeThread
 * on a new UniqueDeque. It then runs initView, which builds the index bar and a new
 * CloudStorageRecordAdapter sharing those groups, the point list and the decode queue. While
 * scrolling, thumbnail work is paused; once scrolling stops, newly visible cells are refreshed and
 * recorded in visiblePositions. Decoded GIF frames come back through onGifDecoded on the UI
 * thread, image-load events are matched to visible cells by a request id tag, and the host
 * PlaybackListBaseActivity drives reloads and receives play requests when a cell is tapped.
 */
package com.jaltatia.vms.ui.playback.playbacklist;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageRecordGroupInfo;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.AdapterExtraViewProvider;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.common.gif.GifDecodeThread;
import com.jaltatia.vms.ui.playback.IndexBar;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import app.cloud.base.CloudStorageFacade;

import java.util.ArrayList;

/**
 * Acts as the click listener for the refresh icon and as the GifDecodeListener that the decode
 * thread reports decoded frames to.
 */
public class PlaybackListFragment extends BaseFragment
        implements View.OnClickListener, GifDecodeListener {

    public static final String TAG = PlaybackListFragment.class.getSimpleName();

    /**
     * Group list handed to the adapter by reference at construction; updateDay and reloadForDevice
     * replace it and must pass the new list on, or the adapter keeps showing the old day.
     */
    private ArrayList<CloudStorageRecordGroupInfo> recordGroups = new ArrayList<>();
    /**
     * Shared with the adapter at construction and emptied on each initData, so it starts empty for
     * every new view.
     */
    private ArrayList<Point> itemPoints = new ArrayList<>();
    /**
     * Adapter positions whose thumbnails were already refreshed at the last scroll stop; the idle
     * handler skips these, and updateVisiblePositions drops any that leave the screen so they
     * refresh again when they return.
     */
    private ArrayList<Integer> visiblePositions = new ArrayList<>();

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private IndexBar indexBar;
    private PopupWindow indicatorPopup;

    private RelativeLayout loadingLayout;
    private LinearLayout loadFailLayout;
    private RoundProgressBar progressBar;

    private CloudStorageRecordAdapter adapter;
    private GifDecodeThread decodeThread;
    /**
     * Queue shared between the adapter and decodeThread; a new one is made in initData and must
     * exist before initRecyclerView builds the adapter with it.
     */
    private UniqueDeque<GifDecodeBean> decodeQueue;

    /**
     * Makes hideTabBarAbove run once per scroll instead of on every state change; reset to false
     * when scrolling stops.
     */
    private boolean tabBarHidden;
    private String deviceId;
    private long currentTime;
    private View rootView;
    /**
     * 0 is the plain day list, which gets a footer and the title-bar position shift; 1 and 2 put
     * the adapter in event-list mode.
     */
    private int recordListType;
    /**
     * Pixel distance from the top that scrollToItem and index-bar jumps leave above the target;
     * set to 44dp in portrait by initRecyclerView, or by setGridOffset.
     */
    private int scrollOffset;

    private ActivityCallback activityCallback;

    /**
     * Must run before initView, because the adapter built there takes recordGroups, itemPoints and
     * decodeQueue from the state set here.
     */
    private void initData() {
        itemPoints.clear();

        if (getArguments() != null) {
            boolean isEditMode = getArguments().getBoolean("is_edit_mode", false);
            recordListType = getArguments().getInt("record_list_type", 0);
            deviceId = getArguments().getString("device_id", "");
            currentTime = getArguments().getLong("current_time", VmsUtils.getGmt8Calendar().getTimeInMillis());
            // Groups come from the facade's cache for the chosen day; without arguments the
            // previous list is kept, which is empty on first creation.
            recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(currentTime);

        } else {
            recordListType = 0;
        }
        tabBarHidden = false;
        // A previous thread survives if the view is recreated on the same fragment instance;
        // cancelling and interrupting it first keeps two decoders from running on separate queues.
        if (decodeThread != null) {
            decodeThread.cancelPending();
            decodeThread.interrupt();
        }
        decodeQueue = new UniqueDeque<>();
        decodeThread = new GifDecodeThread(decodeQueue, this);
        decodeThread.start();
    }

    /**
     * Loading views go first so that showListContent, called from initLoadingViews, can hide the
     * loading layout before the list is built.
     */
    private void initView() {
        initLoadingViews();
        initRecyclerView();
    }

    /**
     * Reads recordGroups, so it must run after the groups are loaded; in landscape the bar gets a
     * translucent rounded background with a 12dp radius.
     */
    private void initIndexBar() {
        indexBar = rootView.findViewById(R.id.cloud_storage_list_index_bar);
        populateIndexList();
        if (DisplayUtils.isLandscape(getActivity())) {
            indexBar.setNormalIndexTextColor(R.color.white_80);
            Drawable drawable = DisplayUtils.createRoundedBackground(DisplayUtils.dpToPx(12, getActivity()), getResources().getColor(R.color.black_20));
            indexBar.setBackground(drawable);
        } else {
            indexBar.setNormalIndexTextColor(R.color.black_60);
        }
        // Press opens the indicator popup, moving the finger updates its text and position and
        // scrolls the list, and release dismisses it.
        indexBar.setOnIndexChangeListener(new IndexBar.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(String index, int yPos) {
                if (indicatorPopup != null && indicatorPopup.isShowing()) {
                    showIndicatorPopup(index, yPos, false);
                }
                // Each group whose date starts with the selected two characters triggers a scroll,
                // so when several groups share a prefix the last matching group sets the final
                // position.
                if (recyclerView != null && !recordGroups.isEmpty()) {
                    for (CloudStorageRecordGroupInfo groupInfo : recordGroups) {
                        if (groupInfo.getDate().substring(0, 2).equals(index)) {
                            int groupIndex = recordGroups.indexOf(groupInfo);
                            // Counts the items before the group's first item, adds the group index
                            // for the preceding title rows, and maps the result to a display
                            // position.
                            int eventIndex = adapter.countItemsBefore(groupIndex, 0) + recordGroups.indexOf(groupInfo);
                            recyclerView.scrollToPosition(adapter.toDisplayPosition(eventIndex));
                            // The plain scroll brings the row on screen; the offset scroll then
                            // places it scrollOffset pixels below the top.
                            layoutManager.scrollToPositionWithOffset(adapter.toDisplayPosition(eventIndex), scrollOffset);
                        }
                    }
                }
            }

            @Override
            public void onIndexPressed(String index, int yPos) {
                // A new focusable popup is built on every press; onIndexReleased nulls the field
                // so later index changes do nothing until the next press.
                indicatorPopup = new PopupWindow(LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_index_bar_indicator_popup_window, null),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                // An empty background drawable is set so that the outside-touchable setting can
                // dismiss the popup when touched outside it.
                indicatorPopup.setBackgroundDrawable(new BitmapDrawable());
                indicatorPopup.setTouchable(true);
                indicatorPopup.setOutsideTouchable(true);
                showIndicatorPopup(index, yPos, true);
            }

            @Override
            public void onIndexReleased() {
                if (indicatorPopup != null && indicatorPopup.isShowing()) {
                    indicatorPopup.dismiss();
                    indicatorPopup = null;
                }
            }
        });
    }

    /**
     * The loading layout is forced to fill its parent and colored for the current orientation; the
     * view starts in the list-content state, and only the refresh icon is clickable.
     */
    private void initLoadingViews() {
        loadingLayout = rootView.findViewById(R.id.cloud_storage_list_loading_layout);
        rootView.findViewById(R.id.loading_progress_bar_layout).setVisibility(View.VISIBLE);
        progressBar = loadingLayout.findViewById(R.id.loading_progress_bar);
        loadFailLayout = loadingLayout.findViewById(R.id.loading_fail_layout);
        ImageView refreshIV = rootView.findViewById(R.id.loading_refresh_iv);
        TextView refreshTV = rootView.findViewById(R.id.loading_refresh_tv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        loadingLayout.setLayoutParams(layoutParams);

        if (DisplayUtils.isLandscape(getActivity())) {
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.preview_focusing_bg_in_land));
            progressBar.setProgressColor(getResources().getColor(R.color.white));
            refreshIV.setImageResource(R.drawable.drop_refresh_dark);
            refreshTV.setTextColor(getResources().getColor(R.color.white));
        } else {
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.white));
            progressBar.setProgressColor(getResources().getColor(R.color.playback_time_axis_background_land));
            refreshIV.setImageResource(R.drawable.drop_refresh);
            refreshTV.setTextColor(getResources().getColor(R.color.black_40));
        }

        showListContent();
        ViewUtils.setOnClickListener(PlaybackListFragment.this, new View[]{
                loadingLayout.findViewById(R.id.loading_refresh_iv)});
    }

    /**
     * Also called from reloadForDevice, so every step must tolerate running again on an existing
     * RecyclerView: the old adapter's event handler is unregistered, a new adapter is built, and
     * old decorations are removed before adding one.
     */
    private void initRecyclerView() {
        initIndexBar();
        recyclerView = rootView.findViewById(R.id.downloading_list_view);
        recyclerView.setTag(TAG);
        int padding = DisplayUtils.dpToPx(16, getActivity());
        recyclerView.setPadding(padding, 0, padding, 0);

        if (adapter != null && adapter.getEventHandler() != null) {
            mVMSAppContext.unregisterEventListener(adapter.getEventHandler());
        }
        // Types 1 and 2 both mean event-list mode; any other value, including 0, builds the
        // grouped day grid.
        boolean isEventListMode = recordListType == 2 || recordListType == 1;
        adapter = new CloudStorageRecordAdapter(new CloudEventClickListener(),
                recordGroups,
                itemPoints,
                deviceId,
                isEventListMode,
                decodeQueue);
        // Footer height is 44dp in landscape and 88dp in portrait, only for the day list with at
        // least one group.
        if (recordListType == 0 && !recordGroups.isEmpty()) {
            if (DisplayUtils.isLandscape(getActivity())) {
                setFooter(DisplayUtils.dpToPx(44, getActivity()));
            } else {
                setFooter(DisplayUtils.dpToPx(88, getActivity()));
            }
        }

        if (getActivity() instanceof PlaybackListBaseActivity) {
            setExtraViewProvider(((PlaybackListBaseActivity) getActivity()).getTitleConfig());
        }

        // Supplies the full-size empty view, whose text and icon come from the host activity when
        // it is a PlaybackListBaseActivity and from defaults otherwise.
        adapter.setExtraViewProvider(new AdapterExtraViewProvider() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View emptyStateView = inflater.inflate(R.layout.layout_cloud_storage_download_list_empty_view,
                        parent, false);
                emptyStateView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                return new AdapterExtraViewProvider.EmptyStateViewHolder(emptyStateView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder) {
                String emptyText;
                if (getActivity() instanceof PlaybackListBaseActivity) {
                    emptyText = getString(((PlaybackListBaseActivity) getActivity()).getEmptyTextRes());
                } else {
                    emptyText = getString(R.string.current_day_has_no_records);
                }
                TextView emptyViewTV = viewHolder.itemView.findViewById(R.id.download_list_empty_view_tv);
                ImageView emptyViewIV = viewHolder.itemView.findViewById(R.id.download_list_empty_view_iv);

                ViewUtils.setText(emptyViewTV, emptyText);
                if (DisplayUtils.isLandscape(getActivity())) {
                    ViewUtils.setTextColor(emptyViewTV, getResources().getColor(R.color.white_80));
                } else {
                    ViewUtils.setTextColor(emptyViewTV, getResources().getColor(R.color.black_28));
                }

                ViewUtils.setVisibility(View.VISIBLE, new View[]{emptyViewIV});

                if (getActivity() instanceof PlaybackListBaseActivity) {
                    ViewUtils.setImageResource(emptyViewIV, ((PlaybackListBaseActivity) getActivity()).getEmptyIconRes());
                } else {
                    ViewUtils.setImageResource(emptyViewIV, R.drawable.cloud_video_empty_icon);
                }

            }
        });

        // Scroll state drives both thumbnail loading and the host's tab bar; onScrolled keeps the
        // index bar in step with the top visible group.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // Nothing is done while there are no groups, or when the spread between the first
                // and last completely visible positions equals the adapter's content item count.
                if (!recordGroups.isEmpty() && (lastCompletelyVisibleItem - firstCompletelyVisibleItem != adapter.getContentItemCount())) {
                    // 0 is RecyclerView's idle state, so this branch runs when scrolling stops.
                    if (newState == 0) {
                        adapter.setThumbnailPaused(false);
                        Point pointer = null;
                        int visibleItemCount = layoutManager.findLastVisibleItemPosition()
                                - layoutManager.findFirstVisibleItemPosition() + 1;
                        int adapterPosition = 0;
                        // Child indexes 0 to visibleItemCount - 1 are walked; an
                        // IllegalStateException or IndexOutOfBoundsException from one child is
                        // logged with the current counters and that child is skipped, so the rest
                        // are still handled.
                        for (int i = 0; i < visibleItemCount; i++) {
                            try {
                                View visibleItem = recyclerView.getChildAt(i);
                                if (recyclerView.getChildViewHolder(visibleItem) instanceof CloudStorageRecordAdapter.GridItemViewHolder) {
                                    adapterPosition = recyclerView.getChildAdapterPosition(visibleItem);
                                    if (getActivity() instanceof PlaybackListBaseActivity
                                            && ((PlaybackListBaseActivity) getActivity()).hasTitleBar()) {
                                        // When the host has a title bar and this is the day list,
                                        // the adapter position is shifted down by one before
                                        // mapping it to a group and item point.
                                        if (recordListType == 0) {
                                            pointer = adapter.getPointForPosition(adapterPosition - 1);
                                        } else {
                                            pointer = adapter.getPointForPosition(adapterPosition);
                                        }
                                    } else {
                                        pointer = adapter.getPointForPosition(adapterPosition);
                                    }
                                    // Only cells not refreshed at the previous stop and with a
                                    // valid point are refreshed, so cells already on screen are
                                    // not loaded again.
                                    if (!visiblePositions.contains(adapterPosition)
                                            && pointer != null
                                            && recyclerView.getChildViewHolder(visibleItem)
                                            instanceof CloudStorageRecordAdapter.GridItemViewHolder) {
                                        adapter.refreshThumbnailView(
                                                visibleItem,
                                                (CloudStorageRecordAdapter.GridItemViewHolder) recyclerView.getChildViewHolder(visibleItem),
                                                adapter.getEventAt(pointer)
                                        );
                                    }
                                }
                            } catch (IllegalStateException e) {
                                Logger.error(TAG, "java.lang.IllegalStateException, ChildCount = "
                                        + recyclerView.getChildCount()
                                        + "; VisibleListPosition = " + i
                                        + "; AdapterPosition = " + adapterPosition
                                        + "; pointer = " + pointer
                                );

                            } catch (IndexOutOfBoundsException e) {
                                Logger.error(TAG, "java.lang.IndexOutOfBoundsException, ChildCount = "
                                        + recyclerView.getChildCount()
                                        + "; VisibleListPosition = " + i
                                        + "; AdapterPosition = " + adapterPosition
                                        + "; pointer = " + pointer
                                );
                            }
                        }

                        // Rebuilt from the current children so the next stop skips exactly the
                        // cells handled now.
                        visiblePositions.clear();
                        for (int i = 0; i < visibleItemCount; i++) {
                            View visibleItem = recyclerView.getChildAt(i);
                            int pos = recyclerView.getChildAdapterPosition(visibleItem);
                            visiblePositions.add(pos);
                        }
                        tabBarHidden = false;
                        if (getActivity() instanceof PlaybackListBaseActivity) {
                            ((PlaybackListBaseActivity) getActivity()).showTabBarAbove();
                        }
                    } else {
                        // During drag or fling, thumbnail work is paused, the tab bar is hidden
                        // once, and positions that scrolled away are forgotten.
                        adapter.setThumbnailPaused(true);

                        if (!tabBarHidden) {
                            if (getActivity() instanceof PlaybackListBaseActivity) {
                                ((PlaybackListBaseActivity) getActivity()).hideTabBarAbove();
                            }

                            tabBarHidden = true;
                        }
                        updateVisiblePositions();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // to refresh indexBar
                if (!recordGroups.isEmpty()) {
                    int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Element 0 of the adapter's index pair is used as the group index, whose date
                    // prefix becomes the selected index-bar entry.
                    int index = adapter.getIndexPairForItem(firstCompletelyVisibleItem)[0];
                    String currentGroupDate = recordGroups.get(index).getDate();
                    String index2select = currentGroupDate.substring(0, 2);
                    indexBar = rootView.findViewById(R.id.cloud_storage_list_index_bar);
                    indexBar.setSelectedIndex(index2select);
                }
                updateVisiblePositions();
            }
        });
        recyclerView.setAdapter(adapter);
        // Span count comes from resources; GroupSpanSizeLookup gives grid cells one span and every
        // other row the full width.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.cloud_storage_list_grid_span_num));
        layoutManager.setSpanSizeLookup(new GroupSpanSizeLookup(layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        // With no view cache, a view that leaves the screen goes straight to the recycled pool and
        // is rebound when it comes back.
        recyclerView.setItemViewCacheSize(0);
        int gridPadding = getResources().getDimensionPixelOffset(R.dimen.cloud_storage_grid_list_grid_padding);
        // Removing all decorations first keeps repeated calls from stacking offsets on every item.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // Each side gets half the padding, so neighbouring cells are a full padding apart;
                // with 8px padding each edge gets 4px and the gap between two cells is 8px.
                outRect.set(gridPadding / 2, gridPadding / 2, gridPadding / 2, gridPadding / 2);
            }

        });

        // On channel 0 the list jumps to the position just after the last content item; the
        // showEvent call below can then move it again to the host's current event.
        if (recyclerView != null && CloudStorageFacade.getInstance().getChannel() == 0) {
            int pos = adapter.getContentItemCount();
            scrollToListPosition(pos);
        }

        if (getActivity() instanceof PlaybackListBaseActivity) {
            CloudStorageEvent event = CloudStorageFacade.getInstance().getEventNearTime(((PlaybackListBaseActivity) getActivity()).getCurrentEventStartTime(), false);
            if (!DisplayUtils.isLandscape(getActivity())) {
                scrollOffset = DisplayUtils.dpToPx(44, getActivity());
            }
            // Selects the event nearest the host's current event start and scrolls to it, since
            // the call marks it as coming from playback.
            showEvent(event, true);
        }

        // Register event handler
        if (adapter.getEventHandler() != null) {
            // Registered after the adapter exists so image-load events reach the current adapter;
            // onDestroy and the next initRecyclerView unregister it.
            mVMSAppContext.registerEventListener(adapter.getEventHandler());
        }
    }

    /**
     * Keeps only those remembered positions that are still among the visible children, so a cell
     * that scrolled off is treated as new on the next stop.
     */
    private void updateVisiblePositions() {
        if (layoutManager == null || visiblePositions == null) {
            return;
        }
        ArrayList<Integer> availablePositions = new ArrayList<>();
        int itemCount = layoutManager.findLastVisibleItemPosition()
                - layoutManager.findFirstVisibleItemPosition() + 1;
        for (int i = 0; i < itemCount; i++) {
            View item = recyclerView.getChildAt(i);
            int adapterPos = recyclerView.getChildAdapterPosition(item);
            if (visiblePositions.contains(adapterPos)) {
                availablePositions.add(adapterPos);
            }
        }
        visiblePositions.clear();
        visiblePositions.addAll(availablePositions);
    }

    /**
     * The index entries are the first two characters of each group date, in group order, including
     * duplicates.
     */
    private void populateIndexList() {
        ArrayList<String> list = new ArrayList<String>();
        for (CloudStorageRecordGroupInfo groupInfo : recordGroups) {
            String index = groupInfo.getDate().substring(0, 2);
            list.add(index);
        }
        indexBar.setIndexList(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The refresh icon shows the loading state and asks the host to query the day again; the
     * fragment does not itself switch back to the list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loading_refresh_iv) {
            showLoading();
            if (getActivity() instanceof PlaybackListBaseActivity) {
                ((PlaybackListBaseActivity) getActivity()).queryRecordsForDay();
            }
        }
    }

    /**
     * The host is asked to query the day once the view is built, except when it is a
     * CloudStoragePlaybackActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_storage_downloading_list, container, false);
        initData();
        initView();
        if (getActivity() instanceof PlaybackListBaseActivity
                && !(getActivity() instanceof CloudStoragePlaybackActivity)) {
            ((PlaybackListBaseActivity) getActivity()).queryRecordsForDay();
        }
        return rootView;
    }

    /**
     * Unregisters the adapter's handler and stops the decode thread; the queue reference is
     * dropped so nothing new is handed to the stopped thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter.getEventHandler() != null) {
            mVMSAppContext.unregisterEventListener(adapter.getEventHandler());
        }
        if (decodeThread != null) {
            decodeThread.cancelPending();
            decodeThread.interrupt();
            decodeThread = null;
        }
        if (decodeQueue != null) {
            decodeQueue = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the loading overlay and shows the list and index bar; the view ids are looked up again
     * on each call.
     */
    public void showListContent() {
        ViewUtils.setVisibility(View.GONE, new View[]{loadingLayout});
        ViewUtils.setVisibility(View.VISIBLE, new View[]{
                rootView.findViewById(R.id.downloading_list_view),
                rootView.findViewById(R.id.cloud_storage_list_index_bar)});
    }

    /**
     * Failure state: overlay and failure layout visible, progress bar gone, list and index bar
     * invisible but still taking their space.
     */
    public void showLoadFailed() {
        ViewUtils.setVisibility(View.VISIBLE, new View[]{loadingLayout, loadFailLayout});
        ViewUtils.setVisibility(View.GONE, new View[]{progressBar});
        ViewUtils.setVisibility(View.INVISIBLE, new View[]{
                rootView.findViewById(R.id.downloading_list_view),
                rootView.findViewById(R.id.cloud_storage_list_index_bar)
        });
    }

    /**
     * Loading state: overlay and progress bar visible, failure layout gone, list and index bar
     * invisible.
     */
    public void showLoading() {
        ViewUtils.setVisibility(View.VISIBLE, new View[]{loadingLayout, progressBar});
        ViewUtils.setVisibility(View.GONE, new View[]{loadFailLayout});
        ViewUtils.setVisibility(View.INVISIBLE, new View[]{
                rootView.findViewById(R.id.downloading_list_view),
                rootView.findViewById(R.id.cloud_storage_list_index_bar)
        });
    }

    /**
     * Takes a content index and maps it through toDisplayPosition, unlike scrollToItem, which
     * takes a display position as is.
     */
    public void scrollToListPosition(int target) {
        recyclerView.scrollToPosition(adapter.toDisplayPosition(target));
    }

    /**
     * Returns silently for a negative target, such as the -1 from findEventListPosition when no
     * event matches.
     */
    public void scrollToItem(int target) {
        if (recyclerView == null || layoutManager == null || target < 0) {
            return;
        }
        recyclerView.scrollToPosition(target);
        layoutManager.scrollToPositionWithOffset(target, scrollOffset);
    }

    /**
     * Only in portrait for the day list, this swaps the decoration at index 0 for one that pushes
     * the first title row down by offset pixels, gives grid cells the usual half padding, and
     * gives other rows no offset.
     */
    public void setGridOffset(int offset) {
        scrollOffset = offset;
        int gridPadding = getResources().getDimensionPixelOffset(R.dimen.cloud_storage_grid_list_grid_padding);
        if (!DisplayUtils.isLandscape(getActivity()) && recordListType == 0) {
            // Depends on initRecyclerView having left exactly one decoration at index 0 to
            // replace.
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) == 0
                            && parent.getChildViewHolder(view) instanceof CloudStorageRecordAdapter.GroupTitleViewHolder) {
                        outRect.set(0, offset, 0, 0);
                    } else if (parent.getChildViewHolder(view) instanceof CloudStorageRecordAdapter.GridItemViewHolder) {
                        outRect.set(gridPadding / 2, gridPadding / 2, gridPadding / 2, gridPadding / 2);
                    }
                }
            });
            int pos = 0;
            // Position 0 is notified so the first row is laid out again with the new top offset.
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Has an effect only for the day list or in portrait; the footer collapses to zero height
     * while there are no groups.
     */
    public void setFooter(final int height) {
        if (recordListType == 0 || !DisplayUtils.isLandscape(getActivity())) {
            adapter.setFooterViewProvider(new AdapterExtraViewProvider() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    View footerView = inflater.inflate(R.layout.layout_cloud_storage_list_footer_view,
                            parent, false);
                    footerView.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            !recordGroups.isEmpty() ? height : 0));
                    return new AdapterExtraViewProvider.FooterViewHolder(footerView);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder) {
                    TextView textView = viewHolder.itemView.findViewById(R.id.cloud_event_count_of_day_tv);
                    if (recordListType == 0) {
                        ViewUtils.setVisibility(View.VISIBLE, new View[]{textView});
                        // The day list footer shows the adapter's total item count through the
                        // format string; other list types hide the text.
                        String footerText = String.format(getString(R.string.cloud_storage_event_count_of_day_format),
                                adapter.getTotalItemCount());

                        ViewUtils.setText(textView, footerText);
                        if (DisplayUtils.isLandscape(getActivity())) {
                            ViewUtils.setTextColor(textView, getResources().getColor(R.color.white));
                        } else {
                            ViewUtils.setTextColor(textView, getResources().getColor(R.color.black_40));
                        }
                    } else {
                        ViewUtils.setVisibility(View.GONE, new View[]{textView});
                    }
                    // Height is reapplied on every bind, so a footer created before groups arrived
                    // grows once groups exist.
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            !recordGroups.isEmpty() ? height : 0));
                }
            });
            // The footer sits right after the last content item, so that index is mapped to a
            // display position and refreshed.
            int pos = adapter.toDisplayPosition(adapter.getContentItemCount());
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Posts to the UI thread because adapter notifications must run there; nothing happens after
     * the fragment is detached or while the facade reports no playback.
     */
    @Override
    public void onGifDecoded(GifDecodeBean gifDecodeBean) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gifDecodeBean != null && adapter != null && CloudStorageFacade.getInstance().isPlayback()) {
                        adapter.notifyThumbnailChanged(gifDecodeBean.getCurrentPosition());
                    }
                }
            });
        }
    }

    /**
     * The argument keys here must match the ones initData reads.
     */
    public static PlaybackListFragment newInstance(boolean isEditMode, int listType, String deviceId, long currentTime) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit_mode", isEditMode);
        bundle.putInt("record_list_type", listType);
        bundle.putString("device_id", deviceId);
        bundle.putLong("current_time", currentTime);
        PlaybackListFragment fragment = new PlaybackListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds the whole list, index bar and adapter for the new device and day, but keeps the
     * existing decode thread and queue.
     */
    public void reloadForDevice(String deviceId, long currentTime) {
        this.currentTime = currentTime;
        this.deviceId = deviceId;
        recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(this.currentTime);
        initRecyclerView();
    }

    /**
     * Always marks the event as selected; only calls from playback scroll to it, while a tap in
     * the list just marks it.
     */
    public void showEvent(CloudStorageEvent event, boolean fromPlayback) {
        adapter.setSelectedEvent(event);
        if (event != null && fromPlayback) {
            scrollToItem(findEventListPosition(event));
        }
    }

    /**
     * Matches by start timestamp and returns the first hit in group order, or -1 when no item has
     * that timestamp.
     */
    public int findEventListPosition(CloudStorageEvent event) {
        for (CloudStorageRecordGroupInfo group : recordGroups) {
            for (CloudStorageEvent eventItem : group.getItemInfos()) {
                if (event.getStartTimeStamp() == eventItem.getStartTimeStamp()) {
                    int groupIndex = recordGroups.indexOf(group);
                    int itemIndex = group.getItemInfos().indexOf(eventItem);
                    // The result is items before, plus one per preceding group, plus one. For
                    // example, group 1, item 2 with countItemsBefore returning 5 gives 5 + 1 + 1 =
                    // 7 before toDisplayPosition maps it.
                    int eventIndex = adapter.countItemsBefore(groupIndex, itemIndex) + groupIndex + 1;
                    return adapter.toDisplayPosition(eventIndex);
                }
            }
        }
        return -1;
    }

    /**
     * Refreshes data in place without rebuilding the RecyclerView: the index bar is refilled and
     * the adapter receives the new list.
     */
    public void updateDay(long currentDay) {
        currentTime = currentDay;
        recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(currentTime);
        populateIndexList();
        adapter.setRecordGroups(recordGroups);
    }

    /**
     * Reads the shown day's records again and shows the list.
     */
    public void reload() {
        updateDay(currentTime);
        showListContent();
    }

    /**
     * Finds the visible cell whose tagged request id equals the event id and applies the result
     * there; it returns at once when nothing is visible, and also when the matching view is a
     * group title.
     */
    private void handleImageLoadEvent(final VMSAppEvent event) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstItemPosition == -1) {
            return;
        }
        int visibleItemCount = layoutManager.findLastVisibleItemPosition()
                - firstItemPosition + 1;
        for (int i = 0; i < visibleItemCount; i++) {
            View itemView = recyclerView.getChildAt(i);

            // tag key under which the item view keeps its image request id
            int requestId = 0;
            if (itemView.getTag(67108863) != null) {
                requestId = (int) itemView.getTag(67108863);
            }
            if (event.id == requestId) {
                Logger.d(TAG, "onImageLoadComplete: requestId = " + requestId
                        + "; event.param0 = " + event.param0
                );
                // In case it is group view, return
                if (recyclerView.getChildViewHolder(itemView) instanceof CloudStorageRecordAdapter.GroupTitleViewHolder) {
                    return;
                }
                CloudStorageRecordAdapter.GridItemViewHolder itemViewHolder = (CloudStorageRecordAdapter.GridItemViewHolder)
                        recyclerView.getChildViewHolder(itemView);
                // param0 5 loads the thumbnail into the cell with param1; 6 passes param1 to
                // showLoadFailure; any other value is ignored.
                switch (event.param0) {
                    case 5:
                        Point pointer;
                        if (getActivity() instanceof PlaybackListBaseActivity
                                && ((PlaybackListBaseActivity) getActivity()).hasTitleBar()) {
                            if (recordListType == 0) {
                                // Same one-row shift as in the idle handler: with a host title bar
                                // and the day list, the layout position is reduced by one before
                                // mapping.
                                pointer = adapter.getPointForPosition(layoutManager.getPosition(itemView) - 1);
                            } else {
                                pointer = adapter.getPointForPosition(layoutManager.getPosition(itemView));
                            }
                        } else {
                            pointer = adapter.getPointForPosition(layoutManager.getPosition(itemView));
                        }
                        CloudStorageEvent fileInfo = recordGroups.get(pointer.x).getItemInfos().get(pointer.y);
                        adapter.loadThumbnail(itemViewHolder, fileInfo, event.param1);
                        break;
                    case 6:
                        adapter.showLoadFailure(itemViewHolder, event.param1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * x is 84dp left of the bar: in landscape from the second screen-size value minus the bar
     * width, in portrait from the bar's left edge. y adds the bar's top to the touch offset and
     * subtracts half of 48dp; with yPos 100, bar top 300 and 48dp as 96px, y is 100 + 300 - 48 =
     * 352.
     */
    private void showIndicatorPopup(String index, int yPos, boolean showAtLocation) {
        int[] location = new int[2];

        indexBar.getLocationOnScreen(location);

        int xPos;
        if (DisplayUtils.isLandscape(getActivity())) {
            xPos = DisplayUtils.getScreenSize(getActivity())[1] - indexBar.getWidth()
                    - DisplayUtils.dpToPx(84, getActivity());
        } else {
            xPos = location[0] - DisplayUtils.dpToPx(84, getActivity());
        }

        yPos = yPos + location[1] - DisplayUtils.dpToPx(48, getActivity()) / 2;

        View indicatorView = indicatorPopup.getContentView();
        TextView indicatorTV = indicatorView.findViewById(R.id.index_bar_indicator_tv);
        indicatorTV.setText(index);
        if (showAtLocation) {
            indicatorPopup.showAtLocation(indexBar,
                    Gravity.START | Gravity.TOP,
                    xPos,
                    yPos);
        } else {
            // Passing -1 for width and height moves the open popup without changing its size.
            indicatorPopup.update(xPos, yPos, -1, -1);
        }
    }

    public void setExtraViewProvider(AdapterExtraViewProvider provider) {
        adapter.setCustomViewProvider(provider);
    }

    /**
     * Only the first callback is kept; later calls are ignored while one is set.
     */
    public void setActivityCallback(final ActivityCallback provider) {
        if (activityCallback == null) {
            activityCallback = provider;
        }
    }

    public interface ActivityCallback{
        void onAction();
    }

    /**
     * Routes adapter app events to handleImageLoadEvent, and turns a cell tap into selection and
     * playback.
     */
    private class CloudEventClickListener extends CloudStorageRecordAdapter.PlaybackItemListener {

        @Override
        public void onAppEvent(VMSAppEvent event) {
            handleImageLoadEvent(event);
        }

        @Override
        public void onClick(View v) {
            // The tag holds a Point whose x is the group index and y the item index within that
            // group.
            Point pointer = (Point) v.getTag(R.id.album_grid_item_initial_pos_key);
            if (getActivity() instanceof PlaybackListBaseActivity) {
                if (activityCallback != null) {
                    activityCallback.onAction();
                }

                CloudStorageEvent event = recordGroups.get(pointer.x).getItemInfos().get(pointer.y);
                showEvent(event, false);

                ((PlaybackListBaseActivity) getActivity()).playRecord(recordGroups.get(pointer.x).getItemInfos().get(pointer.y));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no further handling follows it.
            return true;
        }
    }

    /**
     * View type 2 takes one span as a grid cell; title, footer and empty rows take the whole row.
     * With a span count of 3, three cells share a row beneath each full-width title.
     */
    private class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private GridLayoutManager layoutManager;

        GroupSpanSizeLookup(GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            if (adapter.getItemViewType(position) == 2) {
                return 1;
            } else {
                return layoutManager.getSpanCount();
            }
        }
    }

}
