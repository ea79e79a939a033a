package com.galmeto.kkcommon.util.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * An animated PNG loaded by ApngLoader (see AnimatedPngDrawable).
 */
public class ApngDrawable extends AnimatedPngDrawable {

    public ApngDrawable(Resources res, Bitmap bitmap, int loops) {
        super(res, bitmap, loops);
    }
}
