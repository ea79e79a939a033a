/*
 * Pushes its content down by a top padding equal to a fraction of the device width, 0.75 by
 * default. The constructor reads the fraction from XML and writes the computed padding straight
 * into the View's internal top-padding field. Later setPadding calls keep that offset by adding it
 * to whatever top value is passed in. setPercent recomputes the offset and requests a new layout.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.lang.reflect.Field;

public class PercentLayout extends RelativeLayout {

    private String TAG = PercentLayout.class.getSimpleName();
    private float percent;
    /**
     * Offset in pixels; for example, a 1080-pixel-wide device with percent 0.75 gives 810.
     */
    private int paddingTop;

    public PercentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.PercentLayout);
        percent = a.getFloat(R.styleable.PercentLayout_percent, 0.75f);
        a.recycle();
        applyPaddingTop();
        setBackgroundColor(0);
    }

    private void applyPaddingTop() {
        paddingTop = (int) (AppEnvironment.deviceWidth * percent);
        Logger.logDebug(TAG, "mNewPaddingTop ==> " + paddingTop);
        try {
            // The hidden mPaddingTop field is set by reflection. If lookup or access fails, the
            // trace is printed and the padding keeps its previous value.
            Field paddingTopField = View.class.getDeclaredField("mPaddingTop");
            paddingTopField.setAccessible(true);
            paddingTopField.setInt(this, paddingTop);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The computed value is added to the top padding, and bottom is passed through as given.
        super.setPadding(left, paddingTop + top, right, bottom);
    }

    public void setPercent(float p) {
        // An unchanged value returns early, which avoids a relayout.
        if (p == percent) return;
        percent = p;
        applyPaddingTop();
        this.requestLayout();
    }
}
