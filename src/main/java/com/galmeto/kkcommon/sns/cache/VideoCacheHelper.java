package com.galmeto.kkcommon.sns.cache;

import com.galmeto.kkcommon.KKCommonApplication;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Finds the cached copy of a video: the file named by the MD5 of its address in the app's
 * "video" cache folder.
 */
public class VideoCacheHelper {

    private File getCacheFile(String url) {
        File dir = new File(KKCommonApplication.getInstance().getCacheDir(), "video");
        return new File(dir, md5(url));
    }

    /**
     * The cached file's path, or null when the address is empty or the video is not cached.
     */
    public String getCachedPath(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = getCacheFile(url);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
