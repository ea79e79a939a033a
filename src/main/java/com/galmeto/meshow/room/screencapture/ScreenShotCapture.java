/*
 * Points a mirrored virtual display from the projection at an ImageReader sized to the screen,
 * then waits on the given handler for a frame. The listener turns that frame into a bitmap, writes
 * it as a png and then closes the image, the display and the reader before delivering the path.
 * The display is kept in a one-element array because the listener is set up before the display
 * exists, and it still has to release the display.
 */
package com.galmeto.meshow.room.screencapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.overlay.ScreenRecordController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Takes one picture of the screen through the granted media projection and saves it as a png in
 * the app's cache; the callback gets its path, or null when it fails.
 */
public class ScreenShotCapture {
    private static final String TAG = "ScreenShotCapture";

    private final ScreenRecordController.RecordCallback callback;
    private final Handler handler;

    public ScreenShotCapture(ScreenRecordController.RecordCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @SuppressLint("WrongConstant")
    public void capture(Context context, MediaProjection projection) {
        if (projection == null) {
            deliver(null);
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // RGBA_8888 gives four bytes per pixel, which is the layout the ARGB_8888 bitmap copies
        // from; the reader holds at most two images.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay[] display = new VirtualDisplay[1];
        reader.setOnImageAvailableListener(r -> {
            String path = null;
            Image image = null;
            try {
                image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // A row in the buffer can be longer than the image's own pixels. For example, a
                // stride of 4352 with width 1080 at 4 bytes per pixel leaves 4352 − 4320 = 32
                // bytes of padding per row.
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                // The padding becomes extra columns (32 / 4 = 8, so a bitmap 1088 wide), so that
                // copyPixelsFromBuffer reads the buffer row for row.
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // Cuts the padding columns off, leaving exactly the screen's width.
                Bitmap shot = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                File dir = new File(context.getCacheDir(), "capture");
                // When the folder can't be made, no file is written and the callback receives a
                // null path.
                if (dir.exists() || dir.mkdirs()) {
                    File file = new File(dir, "capture_" + System.currentTimeMillis() + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    path = file.getAbsolutePath();
                }
            } catch (Exception e) {
                Logger.logError(TAG, "capture failed " + e);
            } finally {
                if (image != null) {
                    image.close();
                }
                if (display[0] != null) {
                    display[0].release();
                }
                // The reader is closed and its listener removed, so frames that arrive later start
                // no second capture.
                reader.setOnImageAvailableListener(null, null);
                reader.close();
            }
            deliver(path);
        }, handler);
        try {
            // Creating the display starts frames flowing into the reader, which fires the listener
            // above.
            display[0] = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        } catch (Exception e) {
            Logger.logError(TAG, "capture failed " + e);
            // The listener never runs when no display could be made, so the reader is closed and
            // null is delivered here.
            reader.close();
            deliver(null);
        }
    }

    private void deliver(String path) {
        if (callback != null) {
            callback.onCaptureResult(path);
        }
    }
}
