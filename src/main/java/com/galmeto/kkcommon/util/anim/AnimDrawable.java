package com.galmeto.kkcommon.util.anim;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.galmeto.kkcommon.util.apng.AnimatedPngDrawable;

/**
 * An animated image loaded by AnimImageLoader (see AnimatedPngDrawable).
 */
public class AnimDrawable extends AnimatedPngDrawable {

    public AnimDrawable(Resources res, Bitmap bitmap, int loops) {
        super(res, bitmap, loops);
    }
}
