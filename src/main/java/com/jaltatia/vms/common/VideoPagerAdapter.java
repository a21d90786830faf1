/*
 * Pages a grid of video cells through a ViewPager. Each page is a ConstraintLayout wrapping a
 * GridLayout of rowCount × columnCount cells, and page p holds the cells whose global indices
 * start at p·rows·cols. Cells are cached in a SparseArray keyed by global index. They are created
 * lazily in instantiateItem and reported to the callback, then released and dropped in destroyItem
 * or when the grid spec changes. The callback also names the focused index, whose focusability
 * setFocusable and cell creation leave alone.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.jaltatia.vms.R;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

public class VideoPagerAdapter extends PagerAdapter {
    private Context context;
    private VideoPagerCallback callback;
    private int rowCount;
    private int columnCount;
    private int cellCount;
    private boolean focusable;

    private VideoCellView.VideoCellListener cellFactory;
    /**
     * Maps a global cell index to its live view; only cells of currently instantiated pages are
     * present.
     */
    private SparseArray<VideoCellView> cells;

    private static final String tag = "z";

    public VideoPagerAdapter(Context context, int rowCount, int columnCount, int cellCount,
                             VideoCellView.VideoCellListener cellFactory, VideoPagerCallback callback) {
        this.context = context;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.cellCount = cellCount;
        this.cellFactory = cellFactory;
        this.callback = callback;
        this.cells = new SparseArray<>(this.cellCount);
        this.focusable = true;
    }

    private boolean isSingleCell() {
        return rowCount * columnCount == 1;
    }

    public void changeRowAndColumn(int rowCount, int columnCount, int cellCount) {
        // Releases and drops every cached cell under the old spec, so pages rebuilt afterwards get
        // fresh cells for the new layout.
        for (int i = 0; i <= this.cellCount; i++) {
            if (cells.get(i) != null) {
                cells.get(i).releaseVideoView();
                cells.remove(i);
            }
        }

        Logger.log(tag, "changeRowAndColumn, row = " + rowCount + ", columnCount = " + columnCount
                + ", cellCount = " + cellCount);
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.cellCount = cellCount;

        // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and rebuild
        // every page.
        notifyDataSetChanged();
    }

    public VideoCellView getCell(int index) {
        return cells.get(index);
    }

    /**
     * Gives focus to the cell of the window, so the host's focus handling selects it. Does nothing
     * while that cell is not built.
     */
    public void selectWindow(int index) {
        VideoCellView cell = getCell(index);
        if (cell != null) {
            cell.requestFocus();
        }
    }

    public int getCellsPerPage() {
        return rowCount * columnCount;
    }

    /**
     * Like selectWindow, for a cell held by the caller. A cell this adapter does not cache is
     * ignored.
     */
    public void setCurrentCell(VideoCellView cell) {
        if (cell != null && indexOfCell(cell) >= 0) {
            cell.requestFocus();
        }
    }

    public int getCellCountPerPage() {
        return getCellsPerPage();
    }

    public int getPageCount() {
        return getCount();
    }

    public VideoCellView getCellView(int index) {
        return getCell(index);
    }

    public int getCellIndex(VideoCellView view) {
        return indexOfCell(view);
    }

    public void setGridSpec(int rowCount, int columnCount, int cellCount) {
        changeRowAndColumn(rowCount, columnCount, cellCount);
    }

    public void swapCells(VideoCellView first, VideoCellView second) {
        // Looks both views up in the cache; the swap does nothing unless both are cached.
        int firstIndex = cells.indexOfValue(first);
        int secondIndex = cells.indexOfValue(second);
        if (firstIndex == -1 || secondIndex == -1) {
            return;
        }
        // Exchanges the two global index keys and tells each view its new index, so later lookups
        // by index find the swapped cells.
        int first_key = cells.keyAt(firstIndex);
        int second_key = cells.keyAt(secondIndex);
        cells.put(first_key, second);
        second.setCellIndex(first_key);
        cells.put(second_key, first);
        first.setCellIndex(second_key);
    }

    /**
     * The flag is kept for cells created later, and is applied now to every cached cell except the
     * focused one. With a single-cell grid, existing cells are left as they are.
     */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        if (!isSingleCell()) {
            int focusedIndex = callback.getFocusedIndex();
            for (int i = 0; i < cells.size(); i++) {
                if (cells.keyAt(i) != focusedIndex) {
                    cells.get(cells.keyAt(i)).setCanBeFocusableInTouchMode(focusable);
                }
            }
        }
    }

    /**
     * Linear search by reference; returns the cell's global index key, not its slot in the array,
     * or -1 when absent.
     */
    public int indexOfCell(VideoCellView view) {
        for (int i = 0; i < cells.size(); i++) {
            if (view == cells.get(cells.keyAt(i))) {
                return cells.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // Integer division, so cells that do not fill a whole page get no page: 10 cells in a 2×2
        // grid give 2 pages.
        return cellCount / (rowCount * columnCount);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.log(tag, "####instantiateItem, position = " + position);
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        androidx.gridlayout.widget.GridLayout gridLayout = new androidx.gridlayout.widget.GridLayout(context);
        constraintLayout.setId(R.id.video_pager_constraint);
        gridLayout.setId(R.id.video_pager_gridview);
        gridLayout.setRowCount(rowCount);
        gridLayout.setColumnCount(columnCount);
        // Global index range of this page: in a 2×2 grid, position 1 covers indices 4 through 7.
        int start = position * rowCount * columnCount;
        int end = (position + 1) * rowCount * columnCount - 1;
        for (int i = start; i <= end; i++) {
            VideoCellView cell = cells.get(i);
            // Cached cells are reused. A new cell gets its global index and, outside single-cell
            // mode and unless it is the focused one, the current focusable flag.
            if (cell == null) {
                cell = new VideoCellView(context, isSingleCell(), i, cellFactory);
                if (!isSingleCell() && callback.getFocusedIndex() != i) {
                    cell.setCanBeFocusableInTouchMode(focusable);
                }
                cells.put(i, cell);
                callback.onCellCreated(i);
            }
            androidx.gridlayout.widget.GridLayout.LayoutParams layoutParams =
                    new androidx.gridlayout.widget.GridLayout.LayoutParams();
            // Zero size with weight 1 in both specs makes the cells share the grid's space
            // equally.
            layoutParams.width = 0;
            layoutParams.height = 0;
            // The index within the page gives the slot: in a 2×2 grid, index 6 is slot 2, so row
            // 2/2 = 1 and column 2%2 = 0.
            layoutParams.rowSpec = androidx.gridlayout.widget.GridLayout
                    .spec(i % (rowCount * columnCount) / columnCount, 1, 1.0f);
            layoutParams.columnSpec = androidx.gridlayout.widget.GridLayout
                    .spec(i % (rowCount * columnCount) % columnCount, 1, 1.0f);
            cell.setLayoutParams(layoutParams);
            gridLayout.addView(cell);
        }
        constraintLayout.addView(gridLayout);
        container.addView(constraintLayout);
        // Cloned after the grid is added so the set knows both views. Width and height 0 mean
        // match-constraint, and sides 1 to 4 (left, right, top, bottom) pin the grid to every edge
        // of its parent.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.constrainWidth(gridLayout.getId(), 0);
        constraintSet.constrainHeight(gridLayout.getId(), 0);
        constraintSet.connect(gridLayout.getId(), 1, constraintLayout.getId(), 1);
        constraintSet.connect(gridLayout.getId(), 2, constraintLayout.getId(), 2);
        constraintSet.connect(gridLayout.getId(), 3, constraintLayout.getId(), 3);
        constraintSet.connect(gridLayout.getId(), 4, constraintLayout.getId(), 4);
        // Only in portrait with several cells: the grid keeps a 16:9 ratio and is pushed down by a
        // top margin equal to the top bar height.
        if (!isSingleCell() && !DisplayUtils.isLandscape(context)) {
            //添加视频播放区宽高比例
            constraintSet.setDimensionRatio(gridLayout.getId(), "16:9");
            constraintSet.setMargin(gridLayout.getId(), 3, (int) (DisplayUtils.getTopBarHeight(context) * 0.5f * 2f));
        }
        constraintSet.applyTo(constraintLayout);
        return constraintLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.log(tag, "####destroyItem, position = " + position);
        // Clears the page's views, then releases the cells in the same index range instantiateItem
        // used. A revisited page therefore builds new cells and fires onCellCreated again.
        ConstraintLayout constraintLayout = (ConstraintLayout) object;
        constraintLayout.removeAllViews();
        container.removeView(constraintLayout);
        int start = position * rowCount * columnCount;
        int end = (position + 1) * rowCount * columnCount - 1;
        for (int i = start; i <= end; i++) {
            if (cells.get(i) != null) {
                cells.get(i).releaseVideoView();
                cells.remove(i);
            }
        }
    }

    /**
     * Supplied by the host. getFocusedIndex names the cell whose focusability must not change, and
     * onCellCreated fires for each newly built cell, including rebuilds.
     */
    public interface VideoPagerCallback {
        int getFocusedIndex();

        void onCellCreated(int index);
    }
}
