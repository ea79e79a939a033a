/*
 * A LinearLayoutManager whose smoothScrollToPosition uses its own LinearSmoothScroller. The
 * scroller moves at a fixed 11.2 ms per pixel and settles with the target view centred in the
 * RecyclerView. Each call builds a new scroller and stores it in smoothScroller.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * Holds the most recently started scroller and is replaced on every smoothScrollToPosition
     * call.
     */
    RecyclerView.SmoothScroller smoothScroller;

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        smoothScroller = new SpeedScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SpeedScroller extends LinearSmoothScroller {
        SpeedScroller(Context context) {
            super(context);
        }

        // 返回：滑过1px时经历的时间(ms)。
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The speed is the same at every screen density. A 100-pixel travel is timed at about
            // 1120 ms.
            return 11.2F;
            // 返回滑动一个pixel需要多少毫秒
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the view's centre to the box's centre, so the target ends
            // up centred. With box 0..1000 and view 1200..1300, the result is 500 - 1250 = -750.
            // The snapPreference argument is not used here.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * When the target view appears, the base class queues the final adjustment step that
         * brings it to the offset given by calculateDtToFit.
         */
        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            super.onTargetFound(targetView, state, action);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }


        @Nullable
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {

            // The scroll direction toward the target comes from the outer layout manager.
            return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
