/*
 * Each public method builds an ACTION_SEND intent and passes it to start, which wraps it in a
 * chooser so the user picks the app. Image and video shares go through shareFile, which first
 * checks that the file exists. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity. When no app can take the intent, start logs the error and the caller gets no result
 * back.
 */
package com.galmeto.kkcommon.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.kkcommon.util.Logger;

import java.io.File;

/**
 * Shares text, an image or a video through the system's share sheet.
 */
public class GenericShare {
    private static final String TAG = "GenericShare";

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    public static void shareImage(Context context, String imagePath) {
        shareFile(context, imagePath, "image/*");
    }

    public static void shareVideo(Context context, String videoPath) {
        shareFile(context, videoPath, "video/*");
    }

    private static void shareFile(Context context, String path, String type) {
        // A null path or a file that is not on disk only logs a warning and returns, so no share
        // sheet opens.
        if (path == null || !new File(path).exists()) {
            Logger.logWarning(TAG, "no file to share: " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        start(context, intent);
    }

    static void start(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application. The flag goes on the chooser because the chooser is the intent
        // that is started.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Logger.logException(TAG, "no app to share with", e);
        }
    }
}
