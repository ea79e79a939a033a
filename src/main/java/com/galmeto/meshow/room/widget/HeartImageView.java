package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One floating heart of a {@link PeriscopeLayout}; the layout sets its picture and moves it.
 */
public class HeartImageView extends ImageView {

    public HeartImageView(Context context) {
        super(context);
    }

    public HeartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
