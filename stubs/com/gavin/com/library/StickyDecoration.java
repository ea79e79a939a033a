package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the StickyDecoration library (no served package here): gives the first item of each
 * group a header band with the group's name, and keeps the current group's header pinned at the
 * top of the list. Only the members the app calls.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    /** Names the group of the item at a position; items of one group are adjacent. */
    public interface GroupListener {
        String getGroupName(int position);
    }

    private final GroupListener listener;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int groupHeight = 60;
    private int textSideMargin = 30;

    private StickyDecoration(Builder builder) {
        this.listener = builder.listener;
        this.groupHeight = builder.groupHeight;
        this.textSideMargin = builder.textSideMargin;
        backgroundPaint.setColor(builder.groupBackground);
        textPaint.setColor(builder.groupTextColor);
        textPaint.setTextSize(builder.groupTextSize);
    }

    private String groupName(int position) {
        if (position < 0 || listener == null) {
            return null;
        }
        try {
            return listener.getGroupName(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = groupName(position);
        return name != null && !TextUtils.equals(name, groupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (groupName(position) != null && isFirstInGroup(position)) {
            outRect.top = groupHeight;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String name = groupName(position);
            if (name == null) {
                continue;
            }
            int bottom;
            if (i == 0) {
                // The top header stays pinned until the next group's header pushes it up.
                bottom = Math.max(groupHeight, child.getTop());
                String next = groupName(position + 1);
                if (next != null && !TextUtils.equals(name, next) && child.getBottom() < bottom) {
                    bottom = child.getBottom();
                }
            } else if (isFirstInGroup(position)) {
                bottom = child.getTop();
            } else {
                continue;
            }
            int top = bottom - groupHeight;
            c.drawRect(left, top, right, bottom, backgroundPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = bottom - (groupHeight - (fm.bottom - fm.top)) / 2f - fm.bottom;
            c.drawText(name, left + textSideMargin, baseline, textPaint);
        }
    }

    public static class Builder {
        private final GroupListener listener;
        private int groupBackground = 0xFFF3F5F9;
        private int groupTextColor = 0xFF404040;
        private float groupTextSize = 40;
        private int groupHeight = 60;
        private int textSideMargin = 30;

        private Builder(GroupListener listener) {
            this.listener = listener;
        }

        public static Builder init(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupBackground(int color) {
            this.groupBackground = color;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            this.groupTextColor = color;
            return this;
        }

        public Builder setGroupTextSize(float size) {
            this.groupTextSize = size;
            return this;
        }

        public Builder setGroupHeight(int height) {
            this.groupHeight = height;
            return this;
        }

        public Builder setTextSideMargin(int margin) {
            this.textSideMargin = margin;
            return this;
        }

        public StickyDecoration build() {
            return new StickyDecoration(this);
        }
    }
}
