package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.struct.ChatItem;

/**
 * Lays its children out left to right, wrapping to a new line when a child no longer fits, and
 * shows at most lineCount lines; children past the last line are not shown. Subclasses fill it
 * with comment labels, inflated through layoutInflater, and hand taps to flowClickListener.
 */
public class FlowLineLayout extends ViewGroup {
    /** Space between two labels and between two lines. */
    private final int spacing;
    protected int lineCount = 1;
    protected LayoutInflater layoutInflater;
    /** Where a subclass adds its floating animations; null when none was given. */
    protected RelativeLayout animationParent;
    protected OnFlowClickListener flowClickListener;

    public FlowLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setLineNum(int lineNum) {
        this.lineCount = lineNum;
        requestLayout();
    }

    public void setAnimationBase(RelativeLayout animationParent) {
        this.animationParent = animationParent;
    }

    public void setOnFlowClickListener(OnFlowClickListener listener) {
        this.flowClickListener = listener;
    }

    /**
     * The extra right margin of one child; isFinalView is true for the last child.
     */
    protected int getViewRightMargin(View view, boolean isFinalView) {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        int lines = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth() + getViewRightMargin(child, i == count - 1);
            if (lines == 0 || (lineWidth > 0 && lineWidth + childWidth > maxWidth)) {
                if (lines == lineCount) {
                    break;
                }
                height += lines > 0 ? lineHeight + spacing : 0;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth - spacing);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        boolean full = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int fullWidth = childWidth + getViewRightMargin(child, i == count - 1);
            if (full || lines == 0 || (x > getPaddingLeft() && x + fullWidth > maxRight)) {
                if (full || lines == lineCount) {
                    // past the last line: this one and all after it are laid out empty
                    full = true;
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                if (lines > 0) {
                    y += lineHeight + spacing;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += fullWidth + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    /**
     * Told of a tap on one label, with the ChatItem that the label shows.
     */
    public interface OnFlowClickListener {
        void onFlowClick(ChatItem item);
    }
}
