/*
 * Sets item offsets for a StaggeredGridLayoutManager so each span gets equal room while the outer
 * edges take their own margins. getItemOffsets caches the span and item counts, then picks the
 * vertical or horizontal path. Both paths use mutually recursive helpers that split the total
 * cross-axis decoration into a per-span amount. Other layout managers, or a missing adapter, leave
 * the offsets untouched.
 */
package com.galmeto.meshow.room.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int verticalSpacing;
    private int leftEdge;
    private int rightEdge;
    private int topEdge;
    private int bottomEdge;

    protected int spanCount;
    /**
     * Refreshed at the start of every getItemOffsets call. The row checks and offset helpers read
     * these fields, so they must be set before either path runs.
     */
    protected int itemCount;

    public GridSpacingItemDecoration(int spacing, int verticalSpacing, int leftEdge, int rightEdge) {
        this(spacing, verticalSpacing, leftEdge, rightEdge, 0, 0);
    }

    public GridSpacingItemDecoration(int spacing, int verticalSpacing, int leftEdge, int rightEdge, int topEdge, int bottomEdge) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.topEdge = topEdge;
        this.bottomEdge = bottomEdge;
    }

    /**
     * 计算上边到顶部的偏移量
     */
    private int computeTopOffset(int spanIndex, int singleWidth) {
        // Same scheme as the left/right pair, applied to the vertical axis with topEdge,
        // bottomEdge and verticalSpacing.
        return spanIndex == 0 ? this.topEdge : (spanIndex < spanCount / 2 ? verticalSpacing - computeBottomOffset(spanIndex - 1, singleWidth) : singleWidth - computeBottomOffset(spanIndex, singleWidth));
    }

    /**
     * 计算下边到底部的偏移量
     */
    private int computeBottomOffset(int spanIndex, int singleWidth) {
        return spanIndex == spanCount - 1 ? this.bottomEdge : (spanIndex < spanCount / 2 ? singleWidth - computeTopOffset(spanIndex, singleWidth) : verticalSpacing - computeTopOffset(spanIndex + 1, singleWidth));
    }

    /**
     * 计算左边到整个view左边的距离
     */
    private int computeLeftOffset(int spanIndex, int singleWidth) {
        // Spans below spanCount / 2 are solved from the left edge inward and the rest from the
        // right edge, so each span's left plus right equals singleWidth. Example: 3 spans, spacing
        // 12 and edges 18 give singleWidth 20 and left/right of 18/2, 10/10 and 2/18, so
        // neighbours are 12 apart.
        return spanIndex == 0 ? this.leftEdge : (spanIndex < spanCount / 2 ? spacing - computeRightOffset(spanIndex - 1, singleWidth) : singleWidth - computeRightOffset(spanIndex, singleWidth));
    }

    /**
     * 计算右边到整个view右边的距离
     */
    private int computeRightOffset(int spanIndex, int singleWidth) {
        return spanIndex == spanCount - 1 ? this.rightEdge : (spanIndex < spanCount / 2 ? singleWidth - computeLeftOffset(spanIndex, singleWidth) : spacing - computeLeftOffset(spanIndex + 1, singleWidth));
    }

    private void applyHorizontalOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        final int spanIndex = layoutParams.getSpanIndex();
        int position = parent.getChildAdapterPosition(view);
        // Horizontal lists split top and bottom across spans, while along the scroll axis each
        // item gets half of spacing on each side.
        final int singleWidth = (int) ((verticalSpacing * (spanCount - 1) + topEdge + bottomEdge) * 1.0F / spanCount);
        final int topOffset = computeTopOffset(spanIndex, singleWidth);
        final int bottomOffset = computeBottomOffset(spanIndex, singleWidth);
        final int leftOffset = spacing / 2, rightOffset = spacing / 2;
        outRect.top = topOffset;
        outRect.bottom = bottomOffset;
        outRect.left = leftOffset;
        outRect.right = rightOffset;
        // The first and last spanCount adapter positions take leftEdge and rightEdge instead.
        if (isFirstRow(position, spanIndex)) outRect.left = leftEdge;
        if (isLastRow(position, spanIndex)) outRect.right = rightEdge;
    }

    private void applyVerticalOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent) {
        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        final int spanIndex = layoutParams.getSpanIndex();
        int position = parent.getChildAdapterPosition(view);
        // The cross-axis decoration each span carries: all inner gaps plus both edges, divided by
        // spanCount and truncated.
        final int singleWidth = (int) ((spacing * (spanCount - 1) + leftEdge + rightEdge) * 1.0F / spanCount);
        final int leftOffset = computeLeftOffset(spanIndex, singleWidth);
        final int rightOffset = computeRightOffset(spanIndex, singleWidth);
        final int topOffset = verticalSpacing / 2, bottomOffset = verticalSpacing / 2;
        // Position 0 gets no side or top offset and only half of verticalSpacing below it. Every
        // other item gets half of verticalSpacing above and below, so topEdge is not applied on
        // this path.
        if (position == 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = verticalSpacing / 2;
        } else {
            outRect.left = leftOffset;
            outRect.right = rightOffset;
            outRect.top = topOffset;
            outRect.bottom = bottomOffset;
        }
        // The last spanCount positions replace the bottom with bottomEdge, which includes position
        // 0 when there are few items.
        if (isLastRow(position, spanIndex)) outRect.bottom = bottomEdge;
    }

    private boolean isFirstRow(int pos, int spanIndex) {
        return pos < spanCount;
    }

    /**
     * The last spanCount adapter positions, as isFirstRow takes the first.
     */
    private boolean isLastRow(int pos, int spanIndex) {
        // With 10 items and 3 spans, positions 7, 8 and 9 match. With fewer items than spans,
        // every position matches.
        return pos >= (itemCount - spanCount);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) return;
        // The layout-params casts in both paths depend on this check.
        if (!(lm instanceof StaggeredGridLayoutManager)) return;
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) lm;
        spanCount = layoutManager.getSpanCount();
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;
        itemCount = adapter.getItemCount();
        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL)
            applyVerticalOffsets(outRect, view, parent);
        else
            applyHorizontalOffsets(outRect, view, parent);
    }
}
