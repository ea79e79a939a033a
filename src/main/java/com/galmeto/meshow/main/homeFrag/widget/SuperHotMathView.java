/*
 * Variant of SuperHotWarpView that inflates a different item layout and forces its own width
 * whenever layout params are set.
 */
package com.galmeto.meshow.main.homeFrag.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;

public class SuperHotMathView extends SuperHotWarpView {

    public SuperHotMathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperHotMathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getView() {

        // Runs from the superclass constructor, which assigns context just before calling getView,
        // so context is ready here.
        return LayoutInflater.from(context).inflate(R.layout.kk_item_super_hot_math, this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever width the caller asks for is overwritten on the passed params object with the
        // device width less 119 dp.
        params.width = AppEnvironment.deviceWidth - AppUtil.dpToPx(119);
        super.setLayoutParams(params);
    }
}
