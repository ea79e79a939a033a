package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Builds styled text piece by piece: append a piece, then set its colour, size or click; the
 * styles apply to the piece appended last. create (or build) ends the text and, when the builder
 * was made for a TextView, shows it there. Image alignment: 0 bottom, 1 baseline, 2 centre.
 */
public class SpanUtils {
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    // the piece appended last and the styles set for it
    private CharSequence pendingText;
    private Integer pendingColor;
    private int pendingSize = -1;
    private ClickableSpan pendingClick;

    public SpanUtils() {
        this(null);
    }

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        flush();
        pendingText = text == null ? "" : text;
        return this;
    }

    /**
     * Appends a resource: its text when it is a string, else its image (a level badge, say),
     * centred on the line.
     */
    public SpanUtils appendText(int resId) {
        if (resId == 0) {
            return this;
        }
        android.content.res.Resources res = AppUtil.getAppContext().getResources();
        try {
            if ("string".equals(res.getResourceTypeName(resId))) {
                return append(res.getString(resId));
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            return this;
        }
        return appendImage(resId, 2);
    }

    public SpanUtils appendLine() {
        return append("\n");
    }

    /** A blank of the given width in px. */
    public SpanUtils appendSpace(int width) {
        flush();
        if (width > 0) {
            android.graphics.drawable.ColorDrawable blank = new android.graphics.drawable.ColorDrawable(0);
            blank.setBounds(0, 0, width, 1);
            appendDrawable(blank, ImageSpan.ALIGN_BOTTOM);
        }
        return this;
    }

    public SpanUtils appendImage(Bitmap bitmap) {
        return appendImage(bitmap, ImageSpan.ALIGN_BOTTOM);
    }

    public SpanUtils appendImage(Bitmap bitmap, int align) {
        flush();
        if (bitmap != null) {
            BitmapDrawable d = new BitmapDrawable(textView != null ? textView.getResources() : AppUtil.getAppContext().getResources(), bitmap);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            appendDrawable(d, align);
        }
        return this;
    }

    public SpanUtils appendImage(Drawable drawable, int align) {
        flush();
        if (drawable != null) {
            if (drawable.getBounds().isEmpty()) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            appendDrawable(drawable, align);
        }
        return this;
    }

    public SpanUtils appendImage(int resId, int align) {
        return appendImage(resId == 0 ? null : ContextCompat.getDrawable(AppUtil.getAppContext(), resId), align);
    }

    private void appendDrawable(Drawable drawable, int align) {
        int start = builder.length();
        builder.append("\u00a0");
        builder.setSpan(new ImageSpan(drawable, align), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpanUtils setForegroundColor(int color) {
        pendingColor = color;
        return this;
    }

    public SpanUtils setColor(int color) {
        return setForegroundColor(color);
    }

    /** Text size in dp. */
    public SpanUtils setFontSize(int size) {
        pendingSize = size;
        return this;
    }

    public SpanUtils setSize(int size) {
        return setFontSize(size);
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        pendingClick = span;
        return this;
    }

    /** Writes the piece appended last, with its styles, into the text. */
    public void flush() {
        if (pendingText == null) {
            return;
        }
        int start = builder.length();
        builder.append(pendingText);
        int end = builder.length();
        if (pendingColor != null) {
            builder.setSpan(new ForegroundColorSpan(pendingColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (pendingSize > 0) {
            builder.setSpan(new AbsoluteSizeSpan(pendingSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (pendingClick != null) {
            builder.setSpan(pendingClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        pendingText = null;
        pendingColor = null;
        pendingSize = -1;
        pendingClick = null;
    }

    public SpannableStringBuilder create() {
        flush();
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    public SpannableStringBuilder build() {
        return create();
    }

    // The short names below are the ones several callers use; each is the method it names.

    /** {@link #with(TextView)}. */
    public static SpanUtils t(TextView textView) {
        return with(textView);
    }

    /** {@link #append(CharSequence)}. */
    public SpanUtils a(CharSequence text) {
        return append(text);
    }

    /** {@link #appendSpace(int)}. */
    public SpanUtils h(int width) {
        return appendSpace(width);
    }

    /** {@link #appendImage(int, int)}. */
    public SpanUtils c(int resId, int align) {
        return appendImage(resId, align);
    }

    /** {@link #setForegroundColor(int)}. */
    public SpanUtils p(int color) {
        return setForegroundColor(color);
    }

    /** {@link #setClickSpan(ClickableSpan)}. */
    public SpanUtils m(ClickableSpan span) {
        return setClickSpan(span);
    }

    /** {@link #create()}. */
    public SpannableStringBuilder l() {
        return create();
    }
}
