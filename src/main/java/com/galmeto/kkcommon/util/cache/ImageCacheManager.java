package com.galmeto.kkcommon.util.cache;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The app's image caches, in memory and on disk.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private final Context context;

    private ImageCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    /** Empties the memory cache at once and the disk cache on a background thread. */
    public void clear() {
        Glide.get(context).clearMemory();
        new Thread(() -> Glide.get(context).clearDiskCache(), "image-cache-clear").start();
    }
}
