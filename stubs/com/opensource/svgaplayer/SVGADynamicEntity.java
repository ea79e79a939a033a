package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the SVGA player's replaceable parts: images, texts and drawers by key.
 */
public class SVGADynamicEntity {
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, Function2<Canvas, Integer, Boolean>> drawers = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String key) {
        images.put(key, bitmap);
    }

    public void setDynamicText(String text, android.text.TextPaint paint, String key) {
        texts.put(key, text);
    }

    public void setDynamicText(android.text.StaticLayout layout, String key) {
        texts.put(key, layout.getText().toString());
    }

    /** A drawer called with the canvas and the frame for the part named key. */
    public void setDynamicDrawer(Function2<Canvas, Integer, Boolean> drawer, String key) {
        drawers.put(key, drawer);
    }
}
