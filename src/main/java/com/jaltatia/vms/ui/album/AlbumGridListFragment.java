/*
 * Shows the local album as a sectioned grid and runs the selection and delete flow on it. Loading
 * and deleting are requests to the album data source; their ids are kept, and album events coming
 * back through albumEventHandler are matched against them. A matching load event redraws the grid,
 * and a successful delete triggers a reload. The selection lives in selectedItems, a list the
 * adapter reads too, so each change to it is followed by an adapter notification and by
 * onSelectionChanged. onSelectionChanged keeps the operation buttons and the host's title bar in
 * step. Edit mode ends through the host's toggle, a back press, a successful delete, or an album
 * that has become empty.
 */
package com.jaltatia.vms.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Local album tab of AlbumActivity: photos and videos in a grid, one section per day. A tap opens
 * the item in AlbumDetailActivity; in edit mode (the title bar's Select, or a long press) taps pick
 * items, which can then be shared (photos only) or deleted. The activity's title bar follows the
 * edit and selection state through setEditState, setAllSelected and updateSelectButton.
 */
public class AlbumGridListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag, also used as the fragment tag of the delete confirmation dialog.
     */
    private static final String TAG = "AlbumGridListFragment";

    /** Request code AlbumDetailActivity.start uses; its result 1 means a file was deleted. */
    private static final int REQUEST_ALBUM_DETAIL = 902;

    private AlbumDataSource albumData;
    private AlbumGridAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyHintView;
    private View operationBar;
    private View shareView;
    private View deleteView;

    /**
     * Selected items as (section, item) points, shared with the adapter.
     */
    private final List<Point> selectedItems = new ArrayList<>();
    private boolean editMode = false;

    /**
     * Ids returned by the latest load and delete requests, -1 before any request is made. Incoming
     * album events are matched against them.
     */
    private int loadRequestId = -1;
    private int deleteRequestId = -1;

    /**
     * Album requests answer with album events: a finished load redraws the grid, a finished
     * delete reports and reloads.
     */
    private final VMSAppEvent.AlbumEventHandler albumEventHandler = new VMSAppEvent.AlbumEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AlbumEvent event) {
            // Only the latest load counts: an answer to an older load carries a different id and
            // is ignored, unless it happens to equal the delete id.
            if (event.id == loadRequestId) {
                refreshGrid();
            } else if (event.id == deleteRequestId) {
                // Cleared first, so a second event with the same id is not handled again.
                deleteRequestId = -1;
                dismissLoading();
                // A param0 of 0 means success here. Leaving edit mode also clears the selection,
                // and the album then reloads.
                if (event.param0 == 0) {
                    showToast(getString(R.string.album_delete_success));
                    setEditMode(false);
                    loadAlbum();
                } else {
                    showToast(getString(R.string.album_delete_fail));
                }
            }
        }
    };

    private final AlbumGridAdapter.GridItemClickListener itemClickListener = new AlbumGridAdapter.GridItemClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter tags item views with their (section, item) point; a view without a tag
            // is ignored.
            Point point = (Point) v.getTag();
            if (point == null) {
                return;
            }
            if (editMode) {
                toggleItem(point);
            } else {
                AlbumDetailActivity.start(getActivity(), AlbumGridListFragment.this, point);
            }
        }

        /**
         * Outside edit mode a long press enters it with the pressed item selected.
         */
        @Override
        public boolean onLongClick(View v) {
            Point point = (Point) v.getTag();
            if (point == null || editMode) {
                return false;
            }
            // Edit mode is set first because onSelectionChanged, which toggleItem calls, only
            // updates the title bar while in edit mode.
            setEditMode(true);
            toggleItem(point);
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, paired with the removal in onDestroy. An event
        // that arrives before onCreateView finds the adapter null, and refreshGrid returns.
        albumData = getAlbumContext();
        mVMSAppContext.registerEventListener(albumEventHandler);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_grid_list, container, false);
        recyclerView = rootView.findViewById(R.id.album_grid_list_recyclerview);
        emptyHintView = rootView.findViewById(R.id.album_grid_list_empty_hint_tv);
        operationBar = rootView.findViewById(R.id.album_operation_bar);
        shareView = rootView.findViewById(R.id.album_grid_operationbar_share_iv);
        deleteView = rootView.findViewById(R.id.album_grid_operationbar_delete_iv);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // The adapter holds the same selectedItems list, so it must be notified after every change
        // to that list.
        adapter = new AlbumGridAdapter(itemClickListener, albumData, selectedItems);
        if (getActivity() instanceof AlbumActivity) {
            adapter.setFooterViewProvider(((AlbumActivity) getActivity()).getOrCreateLoadingDialog());
        }
        final int spanCount = getResources().getInteger(R.integer.album_grid_list_grid_span_num);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        // Media items (view type 2) take one cell; section titles and the footer take a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span sizes are decided per adapter position: with 4 columns, a full-width row
                // spans 4 cells and each media item 1.
                return adapter.getItemViewType(position) == 2 ? 1 : spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Each resume starts a new load and replaces loadRequestId, so only the newest load's
        // event redraws the grid.
        loadAlbum();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVMSAppContext.unregisterEventListener(albumEventHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM_DETAIL && resultCode == 1) {
            loadAlbum();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareView) {
            shareSelected();
        } else if (v == deleteView) {
            confirmDeleteSelected();
        }
    }

    /**
     * The title bar's Select / Cancel.
     */
    public void toggleEditMode() {
        setEditMode(!editMode);
    }

    /**
     * The title bar's select all / deselect all: selects every item unless all are selected
     * already, in which case the selection is cleared.
     */
    public void toggleSelectAll() {
        // Outside edit mode the select-all action does nothing.
        if (!editMode) {
            return;
        }
        // Decided before the list is cleared, since isAllSelected compares against the list's
        // size.
        boolean selectAll = !isAllSelected();
        selectedItems.clear();
        if (selectAll) {
            int sections = albumData.localAlbumReqGetNumberOfSection();
            for (int section = 0; section < sections; section++) {
                int items = albumData.localAlbumReqGetNumberOfItemInSection(section);
                for (int item = 0; item < items; item++) {
                    selectedItems.add(new Point(section, item));
                }
            }
        }
        // Every position is notified with the adapter's payloadTag, since the selected state of
        // any row may have changed.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), adapter.payloadTag);
        onSelectionChanged();
    }

    /**
     * In edit mode a back press leaves it. Returns whether the press was used.
     */
    public boolean onBackPressed() {
        if (editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    private void loadAlbum() {
        if (albumData == null) {
            return;
        }
        // refreshGrid runs at once with whatever data is held now, and again when this load's
        // event arrives.
        loadRequestId = albumData.localAlbumReqLoadData();
        refreshGrid();
    }

    /**
     * Redraws the grid from the album data. A selection that no longer fits the data is dropped.
     */
    private void refreshGrid() {
        if (adapter == null) {
            return;
        }
        int total = albumData.localAlbumReqGetNumberOfItemInAllSections();
        // Drops points past the new section count or past their section's length; for example, (2,
        // 5) is dropped when section 2 now has 5 items.
        if (!selectedItems.isEmpty()) {
            List<Point> stillThere = new ArrayList<>();
            int sections = albumData.localAlbumReqGetNumberOfSection();
            for (Point point : selectedItems) {
                if (point.x < sections && point.y < albumData.localAlbumReqGetNumberOfItemInSection(point.x)) {
                    stillThere.add(point);
                }
            }
            selectedItems.clear();
            selectedItems.addAll(stillThere);
        }
        adapter.notifyDataSetChanged();
        emptyHintView.setVisibility(total > 0 ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        AlbumActivity host = getAlbumActivity();
        if (host != null) {
            host.setFooterVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
            host.updateSelectButton(total > 0);
        }
        // An empty album leaves edit mode. setEditMode ends in onSelectionChanged too, so either
        // branch updates the buttons exactly once.
        if (editMode && total == 0) {
            setEditMode(false);
        } else {
            onSelectionChanged();
        }
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // Only leaving edit mode clears the selection. Outside edit mode the list is already
        // empty, since items are added only while editing.
        if (!edit && !selectedItems.isEmpty()) {
            selectedItems.clear();
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), adapter.payloadTag);
        }
        operationBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        AlbumActivity host = getAlbumActivity();
        if (host != null) {
            // When leaving, isAllSelected is false because the list was just cleared.
            host.setEditState(edit, isAllSelected());
            if (!edit) {
                // After leaving, the Select button is enabled only if the album has any items.
                host.updateSelectButton(albumData.localAlbumReqGetNumberOfItemInAllSections() > 0);
            }
        }
        onSelectionChanged();
    }

    private void toggleItem(Point point) {
        // Point equality compares coordinates, so a second tap on an item removes the point the
        // first tap added.
        if (!selectedItems.remove(point)) {
            selectedItems.add(point);
        }
        adapter.notifyItemSelected(point);
        onSelectionChanged();
    }

    /**
     * The operation buttons need a selection; the title bar's select-all label follows whether
     * everything is selected.
     */
    private void onSelectionChanged() {
        boolean hasSelection = !selectedItems.isEmpty();
        shareView.setEnabled(hasSelection);
        deleteView.setEnabled(hasSelection);
        AlbumActivity host = getAlbumActivity();
        if (host != null && editMode) {
            host.setAllSelected(isAllSelected());
            host.updateTitleBar(true);
        }
    }

    private boolean isAllSelected() {
        int total = albumData.localAlbumReqGetNumberOfItemInAllSections();
        // Compares counts only: with 3 items, 3 selected points mean all are selected. An empty
        // album never counts as all selected.
        return total > 0 && selectedItems.size() == total;
    }

    /**
     * Only photos can be shared: a selection with a video is refused with a tip.
     */
    private void shareSelected() {
        // Paths are collected in selection order. The first video found stops the whole share
        // before any dialog opens.
        ArrayList<String> paths = new ArrayList<>();
        for (Point point : selectedItems) {
            if (!albumData.localAlbumReqIsPhoto(point.x, point.y)) {
                showToast(getString(R.string.album_cannot_share_video));
                return;
            }
            paths.add(albumData.localAlbumReqGetPath(point.x, point.y));
        }
        // An empty selection gives no paths, and nothing opens.
        if (paths.isEmpty()) {
            return;
        }
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved;
        // the dialog is then not restored with that state.
        getParentFragmentManager().beginTransaction()
                .add(FileShareDialogFragment.newInstance(paths), FileShareDialogFragment.TAG)
                .commitAllowingStateLoss();
    }

    private void confirmDeleteSelected() {
        if (selectedItems.isEmpty()) {
            return;
        }
        // Button 2 is confirm and button 1 is cancel. onSelect dismisses the dialog first and
        // deletes only on 2.
        TipsDialog.newInstance(getString(R.string.common_hint),
                getString(R.string.album_file_detail_delete_content), false, false)
                .setButtonText(2, getString(R.string.common_confirm))
                .setButtonText(1, getString(R.string.common_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            deleteSelected();
                        }
                    }
                }).show(getParentFragmentManager(), TAG);
    }

    /**
     * Sends the selection as parallel section and item arrays; a negative id means the request
     * was not sent.
     */
    private void deleteSelected() {
        // Points become two parallel arrays: (0,1) and (2,0) give sections [0,2] and items [1,0].
        int[] sections = new int[selectedItems.size()];
        int[] items = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            sections[i] = selectedItems.get(i).x;
            items[i] = selectedItems.get(i).y;
        }
        // The loading indicator stays until the delete event arrives, or is removed at once if the
        // returned id is negative.
        showLoading("");
        deleteRequestId = albumData.localAlbumReqDeleteItems(sections, items);
        Logger.debug(TAG, "delete " + selectedItems.size() + " items, request " + deleteRequestId);
        if (deleteRequestId < 0) {
            dismissLoading();
            showToast(getString(R.string.album_delete_fail));
        }
    }

    private AlbumActivity getAlbumActivity() {
        Activity activity = getActivity();
        return activity instanceof AlbumActivity ? (AlbumActivity) activity : null;
    }
}
