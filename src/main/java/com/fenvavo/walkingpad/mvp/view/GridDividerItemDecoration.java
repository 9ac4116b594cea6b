/*
 * Draws grid dividers for a RecyclerView. getItemOffsets reserves a strip to the right of and
 * below each cell, and onDraw paints those same strips. Both decide from the adapter position and
 * the span count through the shared hasRight and hasBottom rules. A layout manager other than
 * GridLayoutManager counts as one column, so only lines below rows appear.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin lines between the cells of a grid: one right of every cell but the last in its row and
 * one below every cell but those in the last row.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public GridDividerItemDecoration(Context context) {
        // Half a dp, at least one pixel; a light line for the dark history screen.
        size = Math.max(1, (int) (context.getResources().getDisplayMetrics().density * 0.5f));
        paint.setColor(Color.parseColor("#33ffffff"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = spanCount(parent);
        outRect.set(0, 0, hasRight(position, spanCount) ? size : 0,
                hasBottom(position, spanCount, state.getItemCount()) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (hasRight(position, spanCount)) {
                // The vertical line runs one size past the cell's bottom, so it fills the corner
                // where it meets the line below.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size,
                        child.getBottom() + size, paint);
            }
            if (hasBottom(position, spanCount, state.getItemCount())) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + size, paint);
            }
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private static boolean hasRight(int position, int spanCount) {
        // With 3 spans, positions 2, 5 and 8 end their rows and get no right line; with one span
        // no position gets one.
        return position % spanCount != spanCount - 1;
    }

    private static boolean hasBottom(int position, int spanCount, int itemCount) {
        // The row count rounds up. For example, 7 items in 3 spans make 3 rows, so positions 0 to
        // 5 get a bottom line and position 6 does not.
        int rows = (itemCount + spanCount - 1) / spanCount;
        return position / spanCount < rows - 1;
    }
}
