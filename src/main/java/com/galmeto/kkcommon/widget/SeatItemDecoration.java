/*
 * Made only through the nested builder, since the constructor is private. getItemOffsets gives
 * each cell left and right offsets that keep every column the same width while the gap between
 * columns equals horizontalSpacing, plus vertical gaps between rows. onDraw fills each child's gap
 * band with the colour. Columns come from position % spanCount, which matches the layout only when
 * every item spans one column.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, drawn in a colour; the grid's outer edge gets a gap too
 * where includeEdge is set.
 */
public class SeatItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;
    private final Paint paint = new Paint();

    private SeatItemDecoration(int horizontalSpacing, int verticalSpacing, int color, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A layout manager that is not a grid counts as one column.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // Each cell's horizontal offsets sum to horizontalSpacing + horizontalSpacing /
            // spanCount; with spacing 30 and 3 columns, column 0 gets 30/10, column 1 gets 20/20
            // and column 2 gets 10/30, so every gap, inner or outer, is 30.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            // Only the first row gets the top edge, while every row gets a bottom gap.
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // Without edges, spacing 30 and 3 columns give column 0 0/20, column 1 10/10 and
            // column 2 20/0, so cells stay equal and inner gaps are 30.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Every row but the first gets a top gap, so gaps only fall between rows.
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A transparent colour, including the builder's default of 0, skips drawing altogether.
        if (paint.getAlpha() == 0) {
            return;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated bounds include the offsets, so the four rectangles below fill the band
            // between them and the child: full-width strips above and below, and side strips
            // between them.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            c.drawRect(bounds.left, bounds.top, bounds.right, child.getTop(), paint);
            c.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            c.drawRect(bounds.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), bounds.right, child.getBottom(), paint);
        }
    }

    /** Collects the gaps and the colour. */
    public static class SeatItemDecorationBuilder {
        private final Context context;
        private int horizontalSpacing;
        private int verticalSpacing;
        private int color;
        private boolean includeEdge;

        public SeatItemDecorationBuilder(Context context) {
            this.context = context;
        }

        /** The same gap across and down. */
        public SeatItemDecorationBuilder setSpacing(int spacing) {
            horizontalSpacing = spacing;
            verticalSpacing = spacing;
            return this;
        }

        public SeatItemDecorationBuilder setHorizontalSpacing(int spacing) {
            horizontalSpacing = spacing;
            return this;
        }

        public SeatItemDecorationBuilder setVerticalSpacing(int spacing) {
            verticalSpacing = spacing;
            return this;
        }

        public SeatItemDecorationBuilder setColorRes(int colorRes) {
            // The colour resource is resolved right away with the builder's context.
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public SeatItemDecorationBuilder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        /**
         * Values never set stay at 0 spacing, a transparent colour and no edges.
         */
        public SeatItemDecoration build() {
            return new SeatItemDecoration(horizontalSpacing, verticalSpacing, color, includeEdge);
        }
    }
}
