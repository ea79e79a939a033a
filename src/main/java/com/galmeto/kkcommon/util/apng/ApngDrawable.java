package com.galmeto.kkcommon.util.apng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galmeto.kkcommon.util.Logger;

import java.io.InputStream;
import java.util.function.IntUnaryOperator;

/**
 * An animated PNG loaded by ApngLoader (see AnimatedPngDrawable).
 */
public class ApngDrawable extends AnimatedPngDrawable {

    public ApngDrawable(Resources res, Bitmap bitmap, int loops) {
        super(res, bitmap, loops);
    }

    private IntUnaryOperator sizeTransform;

    /** Reads an image from the app's assets; one that can't be read gives a drawable with no bitmap. */
    public static ApngDrawable fromAsset(Context context, String path) {
        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.logWarning("ApngDrawable", "fromAsset " + path + " " + e);
        }
        return new ApngDrawable(context.getResources(), bitmap, 0);
    }

    /** Maps the width the drawable is given to the width it is drawn at, around the same centre. */
    public void setSizeTransform(IntUnaryOperator sizeTransform) {
        this.sizeTransform = sizeTransform;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (sizeTransform == null || bounds.width() <= 0) {
            super.draw(canvas);
            return;
        }
        float scale = sizeTransform.applyAsInt(bounds.width()) / (float) bounds.width();
        int save = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
