package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SVGA player's parser: it reads an animation file from the assets, a web
 * address or a stream on a background thread and hands an SVGAVideoEntity with the file's bytes
 * to the completion on the main thread (onError when the file can't be read). Decoding the frames
 * belongs to the renderer, which is not in this build.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        executor.execute(() -> {
            try (InputStream in = context.getAssets().open(name)) {
                deliver(new SVGAVideoEntity(readAll(in), name), callback);
            } catch (Exception e) {
                fail(callback);
            }
        });
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                try (InputStream in = conn.getInputStream()) {
                    deliver(new SVGAVideoEntity(readAll(in), url.toString()), callback);
                }
            } catch (Exception e) {
                fail(callback);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        executor.execute(() -> {
            try {
                deliver(new SVGAVideoEntity(readAll(in), cacheKey), callback);
            } catch (Exception e) {
                fail(callback);
            } finally {
                if (closeInputStream) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void deliver(SVGAVideoEntity entity, ParseCompletion callback) {
        if (callback != null) {
            main.post(() -> callback.onComplete(entity));
        }
    }

    private static void fail(ParseCompletion callback) {
        if (callback != null) {
            main.post(callback::onError);
        }
    }
}
