/*
 * Draws text cut to a line limit with a trailing ellipsis and a clickable link word, while keeping
 * the uncut text aside. Each outside text change stores the trimmed full text and flags a refresh.
 * The next onDraw lays the text out with a StaticLayout at the content width; if it needs more
 * than getMaxLines lines, it shortens the text until the suffix fits, then sets the spanned result
 * without flagging again. An optional prefix from setTextWithSpan gets its own link span, and
 * listeners hear when the ellipsized state flips and when the link word is tapped.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.widget.TextView} that ellipsizes its text over multiple lines.
 */
public class EllipsizingTextView extends TextView {
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    private String prefixText;
    private String suffixText;
    private LinkSpan linkSpan;
    /**
     * The last state reported to listeners; applyEllipsis fires onEllipsizeChanged only when this
     * changes.
     */
    private boolean ellipsized;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after the superclass constructor, so any value the overridden
        // setMaxLines stored then is reset to -1. Reading super.getMaxLines() here restores it,
        // mapping Integer.MAX_VALUE to -1, the value applyEllipsis treats as no limit.
        maxLineCount = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
    }

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);

        void onLinkClick(View widget);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxLineCount = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        listeners.add(listener);
    }

    /**
     * Set by text and max-line changes and cleared by applyEllipsis; onDraw does the cutting only
     * while it is set.
     */
    private boolean needsRefresh = false;
    /**
     * True while applyEllipsis sets its own text, so onTextChanged does not overwrite fullText
     * with the cut version.
     */
    private boolean isSettingComment = false;
    private String fullText;
    private int maxLineCount = -1; // Default
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    /**
     * Measures with the view's paint, its width minus padding and the stored line spacing, so the
     * line counts match what TextView draws; applyEllipsis runs from onDraw, once the view has a
     * width.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, this.getPaint(), getWidth() - getPaddingLeft()
                - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private void applyEllipsis() {
        boolean oldEllipsized = ellipsized;

        int mMaxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;

        // If we have a max number of lines, check if we need to ellipsize
        if (mMaxLines != -1) {
            Layout layout = buildLayout(workingText);

            if (layout.getLineCount() > mMaxLines) {
                // The suffix is three dots followed by the escaped link word, which later becomes
                // the clickable span.
                String suffix = "...\u5168\u6587";
                // Get the end of the line after our last desired one
                workingText = fullText.substring(0, layout.getLineEnd(mMaxLines - 1));

                // Need to iterate to fit the ellipsis Character at the end of the text
                boolean ellipsisFit = buildLayout(workingText + suffix).getLineCount() <= mMaxLines;
                while (!ellipsisFit && workingText.length() > 0) {
                    try {
                        workingText = workingText.substring(0, workingText.length() - 1);
                    } catch (Exception e) {
                        workingText = workingText.substring(0, 0);
                    }
                    ellipsisFit = buildLayout(workingText + suffix).getLineCount() <= mMaxLines;
                }

                // Add the ellipsis character
                workingText = workingText + suffix;
                ellipsized = true;

            }
        }

        // Only modify the text if it's not the same
        if (!workingText.equals(this.getText())) {
            // Prevent calling setText recursively
            isSettingComment = true;
            try {
                SpannableString spannable = new SpannableString(workingText.toString());

                if (!TextUtils.isEmpty(prefixText) && linkSpan != null) {
                    // The prefix span covers the prefix length, capped at the text length in case
                    // the cut reached into the prefix.
                    spannable.setSpan(linkSpan, 0, prefixText.length() < spannable.length() ? prefixText.length() : spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (ellipsized) {
                    LinkSpan fullTextSpan = new LinkSpan() {
                        @Override
                        public void onClick(final View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget, this);
                            for (EllipsizeListener listener : listeners) {
                                listener.onLinkClick(widget);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    };
                    fullTextSpan.setLinkColor(getResources().getColor(R.color.kk_447fc2));
                    // The span goes on the last occurrence of the link word, which is the appended
                    // suffix even if the text itself contains that word.
                    spannable.setSpan(fullTextSpan, workingText.lastIndexOf("\u5168\u6587"), workingText.lastIndexOf("\u5168\u6587")
                            + "\u5168\u6587".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // This setText re-enters onTextChanged, which skips its update while the flag is
                // set.
                this.setText(spannable);
            } finally {
                isSettingComment = false;
            }
        }

        // Update state and inform listener
        needsRefresh = false;
        // Listeners run only when the state flips between ellipsized and not.
        if (ellipsized != oldEllipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    /**
     * Takes the suffix first, then the prefix, and displays the prefix followed by the suffix,
     * with null parts as empty strings. The link span is stored for applyEllipsis to place over
     * the prefix.
     */
    public void setTextWithSpan(CharSequence suffixText, CharSequence prefixText, LinkSpan linkSpan) {
        if (prefixText != null) {
            this.prefixText = prefixText.toString();
        } else {
            this.prefixText = "";
        }
        if (suffixText != null) {
            this.suffixText = suffixText.toString();
        } else {
            this.suffixText = "";
        }
        this.linkSpan = linkSpan;
        super.setText(this.prefixText + this.suffixText);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    /**
     * Returns the stored limit, -1 for none, which applyEllipsis reads instead of TextView's own
     * value.
     */
    @Override
    public int getMaxLines() {
        return maxLineCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsRefresh) {
            // Turns off TextView's own ellipsizing through the superclass, since the override
            // ignores such calls, so it cannot further alter the text applyEllipsis sets.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!isSettingComment) {
            // This trimmed copy of each outside change is what every later ellipsis pass cuts
            // from.
            fullText = text.toString().trim();
            needsRefresh = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so that buildLayout measures with the same spacing TextView uses.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLineCount = maxLines;
        // Flags a new cut for the next draw.
        needsRefresh = true;
    }

}
