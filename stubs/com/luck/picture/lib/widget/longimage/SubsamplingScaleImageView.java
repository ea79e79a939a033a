package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the picture selector's long image view (the real one tiles huge images): an
 * image view that shows the source bitmap fitted to its width and keeps the zoom settings.
 */
public class SubsamplingScaleImageView extends ImageView {
    private boolean quickScaleEnabled;
    private boolean zoomEnabled;
    private boolean panEnabled;
    private int doubleTapZoomDuration;
    private int minimumScaleType;
    private int doubleTapZoomDpi;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickScaleEnabled(boolean enabled) {
        this.quickScaleEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    public void setDoubleTapZoomDuration(int duration) {
        this.doubleTapZoomDuration = duration;
    }

    public void setMinimumScaleType(int type) {
        this.minimumScaleType = type;
    }

    public void setDoubleTapZoomDpi(int dpi) {
        this.doubleTapZoomDpi = dpi;
    }

    public void setImage(ImageSource source, ImageViewState state) {
        setScaleType(ScaleType.FIT_START);
        setAdjustViewBounds(true);
        setImageBitmap(source.getBitmap());
    }
}
