package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.util.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the room's emojis into text and back. An emoji is an image in the assets folder
 * {@link #EMOJI_DIR}; in text it is written as its file name without extension in brackets, such
 * as "[smile]" for "kktv/new_emo_large/smile.png". Parsing puts the image in place of each token
 * whose image exists.
 */
public class EmojiParser {
    private static final String TAG = "EmojiParser";

    public static final String EMOJI_DIR = "kktv/new_emo_large";
    private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+)\\]");

    private static EmojiParser instance;

    private final Context context;
    /** Emoji name to its asset file name. */
    private final Map<String, String> emojis = new HashMap<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private EmojiParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            String[] names = this.context.getAssets().list(EMOJI_DIR);
            if (names != null) {
                for (String name : names) {
                    emojis.put(nameOf(name), name);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "list " + EMOJI_DIR, e);
        }
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser(context);
        }
        return instance;
    }

    public static EmojiParser obtain(Context context) {
        return getInstance(context);
    }

    private static String nameOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public synchronized Set<String> getEmojiNames() {
        return new HashSet<>(emojis.keySet());
    }

    /** The text token of the emoji at this asset path. */
    public CharSequence getEmojiText(String path) {
        return "[" + nameOf(path) + "]";
    }

    /** The text with each known emoji token shown as its image, height pixels high. */
    public CharSequence parseEmoji(int height, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(text)) {
            return builder;
        }
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            Drawable drawable = getDrawable(matcher.group(1), height);
            if (drawable != null) {
                builder.setSpan(new CenteredImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** The text in color, with its emoji tokens shown as images of the text's height. */
    public CharSequence parseText(String text, int color) {
        int height = (int) (16 * context.getResources().getDisplayMetrics().density);
        SpannableStringBuilder builder = (SpannableStringBuilder) parseEmoji(height, text);
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private synchronized Drawable getDrawable(String name, int height) {
        String file = emojis.get(name);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null || bitmap.isRecycled()) {
            try (InputStream is = context.getAssets().open(EMOJI_DIR + "/" + file)) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Logger.logException(TAG, "open " + file, e);
                return null;
            }
            if (bitmap == null) {
                return null;
            }
            bitmaps.put(name, bitmap);
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        int size = height > 0 ? height : bitmap.getHeight();
        int width = bitmap.getHeight() > 0 ? size * bitmap.getWidth() / bitmap.getHeight() : size;
        drawable.setBounds(0, 0, width, size);
        return drawable;
    }
}
