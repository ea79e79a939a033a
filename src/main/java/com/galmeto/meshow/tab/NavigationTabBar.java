/*
 * Builds tabs one at a time with addTab. Each tab is an equal-weight FrameLayout holding a
 * full-size label and a hidden dot. The label and dot lists stay index-aligned with the children,
 * so a tab's index is the same in all three. The selected index, -1 until set, is stored here only
 * for styling. applyStyle recolours a label and sets its top icon from ThemeUtils, and setSelected
 * restyles just the old and new tabs; the index-based setters ignore out-of-range indexes.
 */
package com.galmeto.meshow.tab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of tab buttons under the main screen: one label a tab, its icon from the theme's tab
 * icons (selected and unselected), and a red dot where the tab has something new. A click
 * reports the tab's index to the listener; the bar itself only shows the selection it is given.
 */
public class NavigationTabBar extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    private final List<TextView> labels = new ArrayList<>();
    private final List<View> dots = new ArrayList<>();
    private OnTabClickListener listener;
    /**
     * -1 means no tab is selected, so every tab gets the unselected style.
     */
    private int selected = -1;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** Adds a tab at the end and returns its index. */
    public int addTab(CharSequence text) {
        // The new tab's index is the count before adding, so tabs are numbered 0, 1, 2 in call
        // order; the click lambda captures that number.
        final int index = labels.size();
        FrameLayout item = new FrameLayout(getContext());
        // Width 0 with weight 1 splits the bar evenly, so four tabs each get a quarter.
        LayoutParams itemParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        item.setLayoutParams(itemParams);

        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTextSize(11f);
        item.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        View dot = new View(getContext());
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(0xFFFF2424);
        dot.setBackground(dotShape);
        int dotSize = AppUtil.dpToPx(8);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.topMargin = AppUtil.dpToPx(4);
        // With centred gravity, FrameLayout adds leftMargin to the centred position, so the dot
        // sits 14dp right of the item's centre and 4dp below its top.
        dotParams.leftMargin = AppUtil.dpToPx(14);
        dot.setVisibility(GONE);
        item.addView(dot, dotParams);

        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTabClick(index);
            }
        });
        addView(item);
        labels.add(label);
        dots.add(dot);
        // Called after both lists are appended, because applyStyle reads labels.get(index).
        applyStyle(index);
        return index;
    }

    public int getTabCount() {
        return labels.size();
    }

    /**
     * Takes an int, so it is an overload beside View.setSelected(boolean). Passing -1 or an
     * out-of-range index gives the old tab the unselected style and styles no new tab.
     */
    public void setSelected(int index) {
        int old = selected;
        selected = index;
        if (old >= 0 && old < labels.size()) {
            applyStyle(old);
        }
        if (index >= 0 && index < labels.size()) {
            applyStyle(index);
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setTabText(int index, CharSequence text) {
        if (index >= 0 && index < labels.size()) {
            labels.get(index).setText(text);
        }
    }

    public CharSequence getTabText(int index) {
        return index >= 0 && index < labels.size() ? labels.get(index).getText() : null;
    }

    /**
     * The manager passes -1 for an unknown tab id, which this range check turns into a no-op.
     */
    public void setTabFlag(int index, boolean show) {
        if (index >= 0 && index < dots.size()) {
            dots.get(index).setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** The label's colour and icon follow the theme: the tab colour when selected, grey when not. */
    private void applyStyle(int index) {
        TextView label = labels.get(index);
        boolean isSelected = index == selected;
        label.setTextColor(isSelected ? ThemeUtils.getThemeTabColor() : 0xFF999999);
        int[] icons = isSelected ? ThemeUtils.getTabColors() : ThemeUtils.getTabIndicatorColors();
        // If the theme gives no array, a shorter one, or 0 for this tab, the label keeps whatever
        // icon it had and only its colour changes.
        if (icons != null && index < icons.length && icons[index] != 0) {
            label.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtil.getDrawable(icons[index]), null, null);
        }
    }
}
