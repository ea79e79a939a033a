package com.galmeto.kkcommon.widget.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

/**
 * The app's tab bar: a {@link TabLayout} whose tab text size and indicator width can be set.
 */
public class CommonTabLayout extends TabLayout {

    private float tabTextSize;
    private int indicatorWidth;
    private int indicatorHeight;
    private boolean needSwitchAnimation = true;

    public CommonTabLayout(Context context) {
        super(context);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The tab text size in pixels; 0 keeps the style's. */
    public void setTabTextSize(float px) {
        tabTextSize = px;
        for (int i = 0; i < getTabCount(); i++) {
            applyTextSize(getTabAt(i));
        }
    }

    /** The same as setTabTextColors. */
    public void setTextColors(int normalColor, int selectedColor) {
        setTabTextColors(normalColor, selectedColor);
    }

    /**
     * Whether the indicator should animate from tab to tab. Kept only: the material tab bar always
     * animates its indicator.
     */
    public void setNeedSwitchAnimation(boolean needSwitchAnimation) {
        this.needSwitchAnimation = needSwitchAnimation;
    }

    /** true: the indicator is as wide as the tab's text instead of the whole tab. */
    public void setIndicatorWidthWrapContent(boolean wrapContent) {
        setTabIndicatorFullWidth(!wrapContent);
    }

    /** A fixed indicator width in pixels, centred under the tab; 0 goes back to the tab's width. */
    public void setSelectedTabIndicatorWidth(int width) {
        if (width <= 0 && indicatorWidth > 0) {
            setSelectedTabIndicator(null);
        }
        indicatorWidth = width;
        updateIndicator();
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        super.setSelectedTabIndicatorHeight(height);
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorWidth <= 0) {
            return;
        }
        GradientDrawable bar = new GradientDrawable();
        bar.setShape(GradientDrawable.RECTANGLE);
        bar.setColor(0xFFFFFFFF);
        bar.setCornerRadius(indicatorHeight / 2f);
        LayerDrawable indicator = new LayerDrawable(new android.graphics.drawable.Drawable[]{bar});
        indicator.setLayerGravity(0, Gravity.CENTER);
        indicator.setLayerWidth(0, indicatorWidth);
        if (indicatorHeight > 0) {
            indicator.setLayerHeight(0, indicatorHeight);
        }
        setSelectedTabIndicator(indicator);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTextSize(tab);
    }

    private void applyTextSize(Tab tab) {
        if (tab == null || tabTextSize <= 0 || tab.view == null) {
            return;
        }
        applyTextSize(tab.view);
    }

    private void applyTextSize(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextSize(group.getChildAt(i));
            }
        }
    }
}
