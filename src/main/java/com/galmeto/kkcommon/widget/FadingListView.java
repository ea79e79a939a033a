package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose top edge fades out, as the room's chat list is drawn over the video; the bottom
 * edge stays sharp.
 */
public class FadingListView extends ListView {

    public FadingListView(Context context) {
        this(context, null);
    }

    public FadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength((int) (40 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
