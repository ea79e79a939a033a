package com.galmeto.kkcommon.util;

import android.content.Context;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.EmoticonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's downloaded files: the room emoticons (kept in the emoticon folder, their list kept in
 * the preferences), the download and resource folders, and the temporary files.
 */
public class FileManager {
    private static final String TAG = "FileManager";
    private static final FileManager instance = new FileManager();

    /** Told how an emoticon download ended. */
    public interface DownloadCallback {
        void onDownloadSuccess();

        void onFail();
    }

    /** Told how a download task ended. */
    public interface TaskCallback {
        void onTaskFinished(DownloadTask task, boolean success);
    }

    private List<EmoticonInfo> emoticons;

    public static FileManager getInstance() {
        return instance;
    }

    private static String dir(String path, String fallback) {
        String p = path != null ? path : KKCommonApplication.getAppContext().getCacheDir().getAbsolutePath() + "/" + fallback + "/";
        new File(p).mkdirs();
        return p;
    }

    /** The emoticon folder; an emoticon's file is this path followed by its address's name. */
    public String getPath() {
        return dir(AppEnvironment.emoticonDir, "stEmoticon");
    }

    public String getDownloadDir() {
        return dir(AppEnvironment.cacheDir != null ? AppEnvironment.cacheDir + "download/" : null, "download");
    }

    public String getResourcePath() {
        return dir(AppEnvironment.cacheDir != null ? AppEnvironment.cacheDir + "resource/" : null, "resource");
    }

    public synchronized void saveEmoticons(List<EmoticonInfo> list) {
        emoticons = list != null ? new ArrayList<>(list) : new ArrayList<>();
        prefs().edit().putString("emoticons", GsonUtils.toJson(emoticons)).apply();
    }

    @SuppressWarnings("unchecked")
    public synchronized List<EmoticonInfo> getEmoticons() {
        if (emoticons == null) {
            List<EmoticonInfo> saved = GsonUtils.fromJsonWithType(prefs().getString("emoticons", null),
                    new com.google.gson.reflect.TypeToken<ArrayList<EmoticonInfo>>() {
                    }.getType());
            emoticons = saved != null ? saved : new ArrayList<>();
        }
        return emoticons;
    }

    /** Reads the saved emoticon list ahead of use. */
    public void preload() {
        getEmoticons();
    }

    /** Downloads the emoticon's file into the emoticon folder, unless it is there already. */
    public void downloadEmoticon(EmoticonInfo emoticon, DownloadCallback callback) {
        String url = emoticon.getUrl();
        File file = new File(getPath(), url == null ? "" : url.substring(url.lastIndexOf('/') + 1));
        new Thread(() -> {
            boolean ok = url != null && (file.exists() && file.length() > 0 || AppUtil.downloadFile(url, file.getAbsolutePath()) == 0);
            if (callback == null) {
                return;
            }
            if (ok) {
                callback.onDownloadSuccess();
            } else {
                callback.onFail();
            }
        }, "emoticon-download").start();
    }

    /** Empties the download folder. */
    public void clearTempFiles() {
        File[] files = new File(getDownloadDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                AppUtil.deleteRecursive(f);
            }
        }
        Logger.logDebug(TAG, "temp files cleared");
    }

    private android.content.SharedPreferences prefs() {
        return KKCommonApplication.getAppContext().getSharedPreferences("file_manager", Context.MODE_PRIVATE);
    }
}
