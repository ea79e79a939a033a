/*
 * setImagesData rebuilds one square CustomImageView per picture, up to nine, loads each from its
 * thumbnail URL or else its full URL, and stores columns and rows. onMeasure sizes every cell to a
 * third of the inner width less two gaps and sums the rows into the height. onLayout places cell i
 * at row i / columns, column i % columns. Measure and layout read only the grid shape from
 * setImagesData, so that call must come first for anything to show.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.meshow.struct.ImageInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

/**
 * Shows up to nine pictures of a moment as square cells, three a row (two a row for four
 * pictures). A tap on a cell hands the whole list and the cell's index to the listener.
 */
public class NineGridlayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private final int gap;
    /**
     * The list is kept as given and is what clicks report, so it may hold more pictures than the
     * nine shown.
     */
    private ArrayList<ImageInfo> images;
    private DynamicImageFrameView.DynamicImageListener listener;
    /**
     * columns and rows change only in setImagesData and are read by measure and layout.
     */
    private int columns = 3;
    private int rows = 0;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setDynamicImageListen(DynamicImageFrameView.DynamicImageListener listener) {
        this.listener = listener;
    }

    public void setImagesData(ArrayList<ImageInfo> images) {
        this.images = images;
        // Old cells are removed before the empty check, so a null or empty list leaves no cells
        // and a height of only the padding.
        removeAllViews();
        if (images == null || images.isEmpty()) {
            rows = 0;
            requestLayout();
            return;
        }
        int count = Math.min(images.size(), MAX_COUNT);
        // Four pictures go two by two instead of three plus one: 5 pictures give 3 columns and (5
        // + 2) / 3 = 2 rows, 4 give 2 columns and 2 rows.
        columns = count == 4 ? 2 : 3;
        rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            // The click reports the images field at click time, which a later setImagesData call
            // may have replaced.
            final int index = i;
            CustomImageView cell = new CustomImageView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageInfo info = images.get(i);
            // A null entry still gets a cell and a click, but nothing is loaded into it.
            if (info != null) {
                // A null or empty thumbnail URL falls back to the full picture URL.
                String url = info.getThumbUrl() != null && !info.getThumbUrl().isEmpty()
                        ? info.getThumbUrl() : info.getUrl();
                ImageLoader.with(getContext()).load(url)
                        .placeholder(com.galmeto.future.R.drawable.kk_dynamic_img_default).into(cell);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Instrumentation calls bracket the listener call.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onImageClick(NineGridlayout.this.images, index);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            addView(cell);
        }
        requestLayout();
    }

    /**
     * An inner width of 300 px with a 3 px gap gives (300 − 6) / 3 = 98 px cells.
     */
    private int cellSize(int width) {
        // the cells of a full row of three fill the width; two a row keep the same cell size
        return (width - getPaddingLeft() - getPaddingRight() - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Clamped at 0 so a width narrower than padding plus gaps gives empty cells instead of a
        // negative size.
        int size = Math.max(cellSize(width), 0);
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // Two rows of 98 px with a 3 px gap give 199 px plus vertical padding; the height spec is
        // not consulted, and the width is taken from the spec in any mode.
        int height = rows == 0 ? 0 : rows * size + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the laid-out width, which matches the measured one when the parent
        // grants it.
        int size = Math.max(cellSize(r - l), 0);
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (size + gap);
            int top = getPaddingTop() + row * (size + gap);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }
}
