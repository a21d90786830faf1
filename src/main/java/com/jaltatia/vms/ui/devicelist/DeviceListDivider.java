/*
 * Draws a drawable divider below the items of a vertical RecyclerView. getItemOffsets reserves
 * dividerHeight under items, extra top space for the first item and bottomOffset for the last.
 * onDraw paints the drawable into that reserved strip. The last item's divider depends on
 * shouldDrawDivider, which is false only for a BaseRecyclerAdapter that has a footer.
 */
package com.jaltatia.vms.ui.devicelist;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.common.BaseRecyclerAdapter;

public class DeviceListDivider extends RecyclerView.ItemDecoration {


    /**
     * ItemView之间的分割线资源
     */
    private Drawable divider;
    /**
     * 分割线的高度
     */
    private int dividerHeight;

    /**
     * Extra top space, given only to the item at adapter position 0.
     */
    private int topOffset;

    private int bottomOffset;


    public DeviceListDivider(Drawable divider) {
        this(divider, 0, 0);
    }

    public DeviceListDivider(Drawable divider, int topOffset, int bottomOffset) {
        this.divider = divider;
        // The height is read once here, so divider must be non-null and later changes to the
        // drawable's size are not picked up.
        dividerHeight = divider.getIntrinsicHeight();
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    //重写getItemOffsets，告诉ItemView偏移多少
    @Override
    public void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With dividerHeight 2 and topOffset 8, the first of several items gets top 8 and bottom
        // 2, and middle items get only bottom 2. A first item whose view type is 2147483646 gets
        // no bottom gap.
        if (position != parent.getAdapter().getItemCount() - 1) {
            if(position != 0 || parent.getAdapter().getItemViewType(position) != 2147483646) {
                outRect.bottom = dividerHeight;
            }

            if(position == 0) {
                outRect.top = topOffset;
            }
        }else {
            // 最后一个位置
            if(position == 0) {
                outRect.top = topOffset;
            }
            // The last item's bottom gap is bottomOffset, plus the divider height when a divider is drawn.
            outRect.bottom = bottomOffset;
            if (shouldDrawDivider(parent)){
                outRect.bottom += dividerHeight;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // onDraw paints before the item views, so the divider lies beneath them in the gap
        // reserved by getItemOffsets.
        if (divider != null) {
            drawVertical(canvas, parent);
        }

    }


    public void drawVertical(Canvas canvas, RecyclerView parent) {
        // Dividers span the RecyclerView's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Each divider starts at the child's bottom plus its bottom margin and spans the padded
        // width. The last adapter item is skipped while the adapter has a footer.
        for (int i = 0; i <= childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1 && !shouldDrawDivider(parent)) {
                continue;
            }
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            //item的底部加上bottomMargin，作为divider的top
            final int top = child.getBottom() + layoutParams.bottomMargin;
            //bottom根据divide的height，知道bottom
            final int bottom = top + dividerHeight;
            // For a child with bottom 300, bottomMargin 0 and a 2px divider, the bounds run from
            // top 300 to bottom 302.
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * The method is protected so subclasses can change the rule. An adapter that is not a
     * BaseRecyclerAdapter always gets the last divider.
     */
    protected boolean shouldDrawDivider(RecyclerView parent) {
        if (!(parent.getAdapter() instanceof BaseRecyclerAdapter)) {
            return true;
        }

        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter)parent.getAdapter();

        return !adapter.hasFooter();
    }

}
