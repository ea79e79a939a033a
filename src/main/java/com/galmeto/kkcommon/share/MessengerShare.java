/*
 * Each share builds an ACTION_SEND intent and passes it to start, which sends it straight to
 * Messenger with no chooser. start sets the Messenger package and adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an Activity. If Messenger is missing, the exception is only logged and the
 * caller gets no signal.
 */
package com.galmeto.kkcommon.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.kkcommon.util.Logger;

import java.io.File;

/**
 * Shares text, a link or an image to Messenger; where Messenger is missing nothing is sent.
 */
public class MessengerShare {
    private static final String TAG = "MessengerShare";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    /** Shares text. */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    /**
     * The link goes out as plain text through shareText, with no separate link type.
     */
    public static void shareLink(Context context, String url) {
        shareText(context, url);
    }

    public static void shareImage(Context context, String imagePath) {
        // A null path or a missing file logs a warning and returns without starting anything.
        if (imagePath == null || !new File(imagePath).exists()) {
            Logger.logWarning(TAG, "no image to share: " + imagePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // With the package pinned, only Messenger can resolve the intent, so a device without it
        // throws ActivityNotFoundException below instead of offering other apps.
        intent.setPackage(MESSENGER_PACKAGE);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(TAG, "Messenger is not installed", e);
        }
    }
}
