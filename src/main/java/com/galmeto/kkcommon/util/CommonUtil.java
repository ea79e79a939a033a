package com.galmeto.kkcommon.util;

import android.content.Context;

import java.io.File;

/**
 * Helpers of the moment publishing screens.
 */
public class CommonUtil {

    public static void showToast(String text) {
        AppUtil.showToastMessage(text);
    }

    /** A topic title as it is shown before a moment's text: between hashes. */
    public static String formatTitle(String title) {
        return AppUtil.wrapWithHashes(title);
    }

    /** A picture of a local video to show for it: a frame saved in the cache (the path itself when none). */
    public static String getImageUrl(Context context, String videoPath) {
        File thumb = new File(context.getCacheDir(), "thumb_" + Integer.toHexString(String.valueOf(videoPath).hashCode()) + ".jpg");
        if (thumb.exists()) {
            return thumb.getAbsolutePath();
        }
        String saved = AppUtil.saveVideoThumbnail(videoPath, thumb.getAbsolutePath());
        return saved != null ? saved : videoPath;
    }
}
