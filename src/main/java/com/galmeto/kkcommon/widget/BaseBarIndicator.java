package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a sliding indicator that follows a pager. Subclasses inflate their tabs in
 * {@link #initView()}, put them in {@link #tabViews} with {@link #tabClickListener} as their click
 * listener, and set {@link #indicatorView}.
 */
public abstract class BaseBarIndicator extends FrameLayout {

    /** Gets the index of a tapped tab. */
    public interface TabClickCallBack {
        void onTabClick(int position);
    }

    /** The indicator's place: the selected tab and the scroll offset toward the next. */
    protected static class IndicatorState {
        int position;
        float offset;

        void reset() {
            position = 0;
            offset = 0f;
        }
    }

    protected final IndicatorState indicatorState = new IndicatorState();
    protected final List<View> tabViews = new ArrayList<>();
    protected ImageView indicatorView;
    protected int indicatorColor;
    protected int textColor = 0xFF999999;
    protected int selectedTextColor = 0xFF333333;
    protected int indicatorWidth;
    private TabClickCallBack tabClickCallBack;

    protected final View.OnClickListener tabClickListener = v -> {
        int index = tabViews.indexOf(v);
        if (index < 0) {
            return;
        }
        setSelectedTab(index);
        if (tabClickCallBack != null) {
            tabClickCallBack.onTabClick(index);
        }
    };

    public BaseBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /** Inflates the tabs and the indicator. */
    public abstract void initView();

    /** Hears each scroll of the pager, after the indicator moved. */
    public abstract void onScrolled(int position, float positionOffset, float positionOffsetPixels);

    /** How many tabs the bar has. */
    public abstract int getItemNum();

    public void setTabClickCallBack(TabClickCallBack callBack) {
        tabClickCallBack = callBack;
    }

    /** The indicator's width in pixels; 0 makes it as wide as a tab. */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        if (indicatorView != null && width > 0) {
            ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
            lp.width = width;
            indicatorView.setLayoutParams(lp);
        }
        moveIndicator();
    }

    public void setIndicatorBg(int resId) {
        if (indicatorView != null) {
            indicatorView.setImageResource(resId);
        }
    }

    /** The text colours of the selected tab and of the others. */
    public void setTabTextColors(int selectedColor, int normalColor) {
        selectedTextColor = selectedColor;
        textColor = normalColor;
        updateTabs();
    }

    /** Follows the pager's scroll. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicatorState.position = position;
        indicatorState.offset = positionOffset;
        moveIndicator();
        onScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onScroll(int position, float positionOffset, int positionOffsetPixels) {
        onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void setSelectedTab(int position) {
        if (position < 0 || position >= getItemNum()) {
            return;
        }
        indicatorState.position = position;
        indicatorState.offset = 0f;
        updateTabs();
        moveIndicator();
    }

    public void setCurrentTab(int position) {
        setSelectedTab(position);
    }

    private void updateTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            tab.setSelected(i == indicatorState.position);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == indicatorState.position ? selectedTextColor : textColor);
            }
        }
    }

    private void moveIndicator() {
        if (indicatorView == null || getItemNum() <= 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getItemNum();
        float width = indicatorWidth > 0 ? indicatorWidth : tabWidth;
        indicatorView.setTranslationX((indicatorState.position + indicatorState.offset) * tabWidth
                + (tabWidth - width) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        moveIndicator();
    }
}
