package com.galmeto.kkcommon.util.imageviewer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for full-screen photos: the photo is fitted inside the view, centred.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the photo as loaded; null clears the view. */
    public void setOriginBitmap(android.graphics.Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Shows a newer copy of the photo; null clears the view. */
    public void updateBitmap(android.graphics.Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
