package com.galmeto.kkcommon.util;

import com.bumptech.glide.Glide;

/**
 * Frees what a closed room leaves in memory: its images and the background player.
 */
public class ResourceReleaser {

    public static void release() {
        Glide.get(AppUtil.getAppContext()).clearMemory();
        PlayerUtil.release();
    }
}
