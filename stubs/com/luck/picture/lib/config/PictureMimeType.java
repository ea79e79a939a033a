package com.luck.picture.lib.config;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Stand-in for the picture selector's media types: image 1, video 2, and MIME type checks.
 */
public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static boolean eqImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean eqVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    /** The MIME type of an image path by its extension, image/jpeg when unknown. */
    public static String getImageMimeType(String path) {
        String type = byExtension(path);
        return type != null && type.startsWith("image") ? type : "image/jpeg";
    }

    /** The MIME type of a video file by its extension, video/mp4 when unknown. */
    public static String getMimeType(File file) {
        String type = file == null ? null : byExtension(file.getName());
        return type != null ? type : "video/mp4";
    }

    private static String byExtension(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
    }
}
