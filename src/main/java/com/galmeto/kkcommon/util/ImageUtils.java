package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps: a view drawn into one, one saved as a JPEG, one encoded as PNG bytes, and an image
 * file's size.
 */
public class ImageUtils {

    public static Bitmap captureView(View view) {
        int w = view.getWidth() > 0 ? view.getWidth() : Math.max(1, view.getMeasuredWidth());
        int h = view.getHeight() > 0 ? view.getHeight() : Math.max(1, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        return AppUtil.saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String path, int quality) {
        return saveBitmap(bitmap, path, quality);
    }

    /** PNG bytes of the bitmap (ShowFlagActivity reads them back with getByteArrayExtra). */
    public static byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Width and height of an image file, {0, 0} when it can't be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
