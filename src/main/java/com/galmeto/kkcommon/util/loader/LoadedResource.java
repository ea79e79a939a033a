package com.galmeto.kkcommon.util.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.galmeto.kkcommon.util.apng.AnimatedPngDrawable;

/**
 * An animated image as AnimatedPngLoader loaded it, with the address it came from.
 */
public class LoadedResource extends AnimatedPngDrawable {
    private final String uri;

    public LoadedResource(Resources res, Bitmap bitmap, int loops, String uri) {
        super(res, bitmap, loops);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
