package com.galmeto.meshow.room.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

/**
 * Helpers of the moment screens: playing a moment's video and telling when a moment was made.
 */
public class MeshowUtil {

    private static final String TAG = "MeshowUtil";

    /**
     * Plays the video at url in the device's video player, from position (milliseconds), with
     * title as its caption when given.
     */
    public static void playVideo(Context context, int position, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra("position", position);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logWarning(TAG, "no video player for " + url);
        }
    }

    /** How long ago time was, as the moment lists show it. */
    public static String formatTime(Context context, long time) {
        return AppUtil.formatRelativeTime(context, time);
    }
}
