package com.galmeto.kkcommon.util;

import com.bumptech.glide.Glide;

/**
 * The images kept in memory for lists: cleared when a long list goes away.
 */
public class MemoryCache {

    public static void clear() {
        Glide.get(AppUtil.getAppContext()).clearMemory();
    }
}
