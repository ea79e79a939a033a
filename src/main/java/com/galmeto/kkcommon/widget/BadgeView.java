/*
 * Draws a count on a rounded red background and attaches itself over a target view. bindTarget
 * places target and badge in one FrameLayout, reusing the parent when it already is one holding
 * only the target, and otherwise wrapping the target in a new frame. setBadgeNumber decides the
 * text and visibility. The padding, margin, offset and text size setters take values in dp or sp,
 * or in raw pixels.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A count badge at the top right corner of another view. Bound to its target, it puts itself and
 * the target in a frame; a count of 0 hides it unless zero is to show, and a count above 99 shows
 * as "99+".
 */
public class BadgeView extends AppCompatTextView {
    /**
     * One drawable is kept and reused, so setBackgroundColor changes the colour without losing the
     * rounded shape.
     */
    private final GradientDrawable background = new GradientDrawable();
    private boolean showZero;
    private int badgeNumber;

    public BadgeView(Context context) {
        super(context);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(0xFFFF3B30);
        // A 9 dp radius on a badge at least 16 dp high gives fully round ends.
        background.setCornerRadius(dp(9));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dp(16));
        setMinHeight((int) dp(16));
        int padding = (int) dp(4);
        setPadding(padding, 0, padding, 0);
        // Hidden until a count is set.
        setVisibility(GONE);
    }

    private float dp(float value) {
        // Converts dp to pixels: at density 3, dp(16) is 48 px.
        return value * getResources().getDisplayMetrics().density;
    }

    private float size(float value, boolean isDp) {
        return isDp ? dp(value) : value;
    }

    /** Puts the badge over the target's top right corner. */
    public BadgeView bindTarget(View target) {
        // A target without a parent group is left alone, and the badge is not moved.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return this;
        }
        // Detaching first lets a badge move to a new target. Rebinding to the same target also
        // works, because afterward the frame holds only the target again and is reused, not
        // nested.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame;
        // A FrameLayout holding only the target can carry the badge as it is.
        if (parent instanceof FrameLayout && parent.getChildCount() == 1) {
            frame = (FrameLayout) parent;
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            // The new frame takes the target's index and layout params, so the parent lays it out
            // where the target was, and the target fills the frame.
            parent.removeView(target);
            frame = new FrameLayout(getContext());
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(frame, index, targetParams);
        }
        // Keeps the frame from cutting off a badge that setOffset pushes past its edge.
        frame.setClipChildren(false);
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    public BadgeView attachTo(View target) {
        return bindTarget(target);
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
        // Re-applies the current count so the change shows at once.
        setBadgeNumber(badgeNumber);
    }

    public void setBadgeNumber(int number) {
        badgeNumber = number;
        // Only 0 hides. A negative count is shown as its text, for example "-1".
        if (number == 0 && !showZero) {
            setVisibility(GONE);
            return;
        }
        // 100 shows "99+", and 99 shows "99".
        setText(number > 99 ? "99+" : String.valueOf(number));
        setVisibility(VISIBLE);
    }

    public void setBadgeCount(int count) {
        setBadgeNumber(count);
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgePadding(float padding, boolean isDp) {
        int p = (int) size(padding, isDp);
        setPadding(p, 0, p, 0);
    }

    /** The gap between the badge and the target's corner. */
    public void setBadgeMargin(float margin, boolean isDp) {
        // Has effect only once the badge sits in a layout with margins, such as the frame from
        // bindTarget; called before that, it does nothing.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            lp.topMargin = (int) size(margin, isDp);
            lp.rightMargin = (int) size(margin, isDp);
            setLayoutParams(lp);
        }
    }

    public void setOffset(float offset, boolean isDp) {
        // A positive offset moves the badge right and up: 4 dp at density 2 is 8 px right and 8 px
        // up.
        setTranslationX(size(offset, isDp));
        setTranslationY(-size(offset, isDp));
    }

    public void setBadgeTextSize(float textSize, boolean isSp) {
        if (isSp) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        } else {
            // The size is taken as raw pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        setBackground(background);
    }

    /** Hides the badge and clears its count. */
    public void hide(boolean animate) {
        // The count is cleared too, so a later setShowZero(true) shows "0".
        badgeNumber = 0;
        setVisibility(GONE);
    }
}
