package com.galmeto.kkcommon.util.apng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An animated image shown in a view. Decoding the frames of an animated PNG belongs to a renderer
 * that is not in this build: the drawable shows the image's first frame, and keeps the play state
 * (start, stop, running) and the number of loops it was asked for.
 * decode reads an image from assets://, file://, http(s):// or a plain path off the main thread.
 */
public class AnimatedPngDrawable extends BitmapDrawable implements Animatable {
    private static final String TAG = "AnimatedPngDrawable";
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());

    protected int loops;
    private boolean running;

    public AnimatedPngDrawable(Resources res, Bitmap bitmap, int loops) {
        super(res, bitmap);
        this.loops = loops;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public int getLoops() {
        return loops;
    }

    /** Reads the image and hands its bitmap (null when it can't be read) to done on the main thread. */
    public static void decode(Context context, String uri, Consumer<Bitmap> done) {
        executor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = open(context, uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger.logWarning(TAG, "decode " + uri + " " + e);
            }
            final Bitmap result = bitmap;
            main.post(() -> done.accept(result));
        });
    }

    private static InputStream open(Context context, String uri) throws java.io.IOException {
        if (uri.startsWith("assets://")) {
            return context.getAssets().open(uri.substring("assets://".length()));
        }
        if (uri.startsWith("file://")) {
            return new java.io.FileInputStream(uri.substring("file://".length()));
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            return conn.getInputStream();
        }
        return new java.io.FileInputStream(uri);
    }
}
