/*
 * Models one piece of a breaking-news line, either a text run or a bitmap icon. Each piece stores
 * the pixel width a renderer uses to place pieces side by side. The text factories differ only in
 * the color they store.
 */
package com.galmeto.meshow.room.breakingnews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.AppUtil;

public class BreakingNewsElement {
    public int width;
    public int height;
    public int color = Color.WHITE;
    public Object content;
    public ElementType type;

    /**
     * Read on each ofHighlightText call, so changing these public statics affects only elements
     * built afterwards.
     */
    public static int highlightColor = Color.parseColor("#FFD630");
    public static int defaultColor = Color.parseColor("#ffffff");

    public BreakingNewsElement(ElementType elementType) {
        type = elementType;
    }

    public static BreakingNewsElement ofBitmap(Bitmap bitmap) {
        BreakingNewsElement element = new BreakingNewsElement(ElementType.Bitmap);
        // The height is fixed at 13dp and the width keeps the bitmap's aspect ratio. For example,
        // a 40x20 bitmap at a 39px height gets a width of 40 / 20 * 39 = 78.
        element.height = AppUtil.dpToPxWithContext(KKCommonApplication.getInstance(),13);
        element.width = (int) (bitmap.getWidth() * 1.0f / bitmap.getHeight() * element.height);
        element.content = bitmap;
        return element;
    }

    public static BreakingNewsElement ofText(String text, Paint paint) {
        return ofColoredText(text, paint, defaultColor);
    }

    public static BreakingNewsElement ofColoredText(String text, Paint paint, int color) {
        BreakingNewsElement element = new BreakingNewsElement(ElementType.Text);
        element.content = text;
        element.measureWidth(paint);
        element.color = color;
        return element;
    }

    public static BreakingNewsElement ofHighlightText(String text, Paint paint, boolean highlight) {
        return ofColoredText(text, paint, highlight ? highlightColor : defaultColor);
    }

    public void measureWidth(Paint paint) {
        // Valid only for Text elements, since content is cast to String. The float result is
        // truncated to int, and the same paint should draw the text so that widths match.
        width = (int) paint.measureText((String) content);
    }

    public enum ElementType {
        Bitmap, Text,
    }
}
