/*
 * A TextView styled as a quick-message chip. Only the one-argument constructor applies the
 * styling: 12 dp bold centered text, a fixed color and background, and 15 dp by 6 dp padding. The
 * two constructors that take attrs pass straight to TextView, so instances inflated from layouts
 * keep plain TextView defaults.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;

@SuppressLint("AppCompatCustomView")
public class QuickMessageTextView extends TextView {

    public QuickMessageTextView(Context context) {
        super(context);
        // The size is given in pixels because dpToPx has already scaled the 12 dp value; passing
        // it as SP or DIP would scale it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.dpToPx(12));
        setTextColor(ResourceUtil.getColor(R.color.kk_333333));
        getPaint().setFakeBoldText(true);
        setGravity(Gravity.CENTER);
        setBackground(ResourceUtil.getDrawable(R.drawable.kk_bg_ebedf0));
        setPadding(AppUtil.dpToPx(15), AppUtil.dpToPx(6), AppUtil.dpToPx(15), AppUtil.dpToPx(6));
    }

    public QuickMessageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickMessageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
