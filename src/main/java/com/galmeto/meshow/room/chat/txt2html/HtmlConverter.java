package com.galmeto.meshow.room.chat.txt2html;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Turns the HTML text of a room message into styled text.
 */
public class HtmlConverter {

    /**
     * The styled text of html, its images from imageGetter (null: none), in color (an RGB value)
     * where the HTML sets no colour of its own. Null or empty html gives "".
     */
    public static CharSequence convert(String html, Html.ImageGetter imageGetter, int color) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        // The higher priority puts this span first, so the colours of the HTML drawn after it win.
        text.setSpan(new ForegroundColorSpan(0xFF000000 | color), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (1 << Spanned.SPAN_PRIORITY_SHIFT));
        return text;
    }
}
