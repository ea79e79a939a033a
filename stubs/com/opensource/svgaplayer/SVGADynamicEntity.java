package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SVGA player's replaceable parts: images and texts by key.
 */
public class SVGADynamicEntity {
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String key) {
        images.put(key, bitmap);
    }

    public void setDynamicText(String text, android.text.TextPaint paint, String key) {
        texts.put(key, text);
    }
}
