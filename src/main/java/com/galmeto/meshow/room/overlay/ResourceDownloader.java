/*
 * Downloads zipped entrance resources one at a time and unzips each into a cache folder per URL,
 * then tells the caller where the animation file and an optional mp3 are. downloadEntrance is the
 * entry point. It answers at once from the cache when the files are already there, and otherwise
 * adds a DownloadItem to a FIFO queue. processNext starts a download for the head of the queue,
 * and that download's success or failure callback removes the head and calls processNext again, so
 * the queue drains in order. destroy cancels every queued URL and empties the queue.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.QuadConsumer;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ZipUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * 资源下载器，处理文件下载
 *
 */
public class ResourceDownloader extends BaseRoomView {
    private static final String TAG = ResourceDownloader.class.getSimpleName();
    private Context context;

    /**
     * Pending downloads in arrival order. The head stays in the list while it downloads and is
     * removed only by its own success or failure callback.
     */
    private ArrayList<DownloadItem> queue = new ArrayList<>();
    /**
     * Guards adds, removals and reads of the head of the queue between callers and the download
     * callbacks.
     */
    private Object queueLock = new Object();

    public ResourceDownloader(Context context) {
        this.context = context;
    }

    /**
     * Null items and URLs already in the queue are ignored. An accepted item triggers processNext
     * only when the queue was empty; otherwise the running download's end starts the next one.
     */
    private void enqueueDownload(DownloadItem item) {
        Logger.logDebug(TAG, "addToDownloadQueue downloadItem = " + item);
        if (item == null)
            return;
        // Duplicates are matched by URL alone, so a second request for the same URL is dropped
        // even with a different room or callback, and that callback never runs.
        if (isQueued(item.resUrl))
            return;
        synchronized (queueLock) {
            queue.add(item);
            if (queue.size() == 1) {
                Logger.logDebug(TAG, "addToDownloadQueue call downloadNext");
                processNext();
            }
        }
    }

    /**
     * Cancels every queued URL, including the one in flight, then empties the list. A late success
     * or failure callback then removes nothing, and processNext returns on the empty queue.
     */
    private void clearQueue() {
        Logger.logDebug(TAG, "clear");
        synchronized (queueLock) {
            NullSafe.ifPresent(queue, q -> {
                for (DownloadItem downloadItem : queue) {
                    DownloadManager.getInstance().cancel(downloadItem.resUrl);
                }
            });
            queue.clear();
        }
    }

    /**
     * Starts the head item without removing it, so isQueued still reports its URL while the
     * download runs. It does nothing on an empty queue.
     */
    private void processNext() {
        Logger.logDebug(TAG, "downloadNext downloadNext");
        synchronized (queueLock) {
            if (queue.size() == 0)
                return;
            DownloadItem downloadItem = queue.get(0);
            // Leftover zip and extracted files from an earlier attempt are deleted first, so
            // isResourceCached cannot find a stale or partial file during this download.
            File zipFile = new File(zipPath(downloadItem.resUrl));
            if (zipFile.exists()) {
                zipFile.delete();
            }
            File unZipDir = new File(unzipDir(downloadItem.resUrl));
            if (unZipDir.exists()) {
                deleteDir(unZipDir);
            }
            Logger.logDebug(TAG, "downloadNext downloadNext downloadItem.resUrl = " + downloadItem.resUrl
                            + " downloadItem.roomId = " + downloadItem.roomId +
                            " downloadItem.callback = " + downloadItem.callback +
                            " zipFile.getAbsolutePath() = " + zipFile.getAbsolutePath() +
                            " unZipDir.getAbsolutePath() = " + unZipDir.getAbsolutePath()
            );
            DownloadRequest task = new DownloadRequest(
                        context,
                        downloadItem.resUrl,
                        zipPath(downloadItem.resUrl),
                        new DownloadRequest.DownloadCallback() {
                            @Override
                            public void onProgress(int progress) {
                                Logger.logDebug(TAG, "NewDownloadTask.Callback onProgress()  progress = " + progress);
                            }

                            @Override
                            public void onSuccess(String url, String downloadFilePath) {
                                // The zip is located by the path the download reports, not by
                                // recomputing zipPath.
                                File zipFile = new File(downloadFilePath);
                                Logger.logDebug(TAG, "NewDownloadTask.Callback onSuccess call downloadFilepath = " + downloadFilePath
                                                + " zipFile.exists() = " + zipFile.exists());
                                //并且调用解压
                                if (zipFile.exists()) {
                                    // The zip sits inside the extraction folder (see zipPath), so
                                    // the extracted files land beside it, in the folder that
                                    // findResourcePath later scans.
                                    String zipDir = zipFile.getParent() + File.separator;
                                    String unzippedDir = unzipDir(downloadItem.resUrl);
                                    String zipFileName = zipFile.getName();
                                    // The callback fires only when unzipping succeeds and a file
                                    // with the expected extension is found. Otherwise the caller
                                    // hears nothing, just as after a failed download.
                                    if (ZipUtils.unzip(zipDir, unzippedDir, zipFileName)) {
                                        if (downloadItem.callback != null) {
                                            if (isResourceCached(downloadItem.resourceType, downloadItem.resUrl)) {
                                                downloadItem.callback.accept(downloadItem.roomId,
                                                        downloadItem.resourceType,
                                                        findResourcePath(downloadItem.resourceType, downloadItem.resUrl),
                                                        isAudioCached(downloadItem.resourceType, downloadItem.resUrl)
                                                                ? findAudioPath(downloadItem.resourceType, downloadItem.resUrl)
                                                                : "");
                                            }
                                        }
                                    }
                                }
                                // Success and failure both remove the head and advance, so one bad
                                // URL does not stall the rest of the queue.
                                synchronized (queueLock) {
                                    queue.remove(downloadItem);
                                    Logger.logDebug(TAG, "NewDownloadTask.Callback onSuccess call downloadNext");
                                    processNext();
                                }
                            }

                            @Override
                            public void onFailure(String url, long errorCode) {
                                synchronized (queueLock) {
                                    queue.remove(downloadItem);
                                    Logger.logDebug(TAG, "NewDownloadTask.Callback onFailed call downloadNext");
                                    processNext();
                                }
                            }

                            @Override
                            public void onStart() {
                                Logger.logDebug(TAG, "NewDownloadTask.Callback onStart()");
                            }
                        });
            DownloadManager.getInstance().start(task);
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes only empty
     * directories.
     */
    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        Logger.logDebug(TAG, "onNewRoom");
    }

    @Override
    public void destroy() {
        Logger.logDebug(TAG, "destroy");
        super.destroy();
        clearQueue();
    }

    @Override
    public void hideAll() {
        super.hideAll();
    }

    /**
     * Returns false whenever the audio setting is off, even if an mp3 was extracted.
     */
    public boolean isAudioCached(Car.MediaFormat format, String url) {
        if (!CommonSetting.getInstance().isAudioEnabled()) return false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String audioPath = findAudioPath(format, url);
        return new File(audioPath).exists();
    }

    public boolean isResourceCached(Car.MediaFormat format, String url) {
        if (TextUtils.isEmpty(url))
            return false;
        String resPath = findResourcePath(format, url);
        return new File(resPath).exists();
    }

    /**
     * The callback receives the room id, the format, the animation path, and the mp3 path or ""
     * when there is no audio. Nothing happens when the entrance setting is off.
     */
    public void downloadEntrance(long roomId, Car.MediaFormat resourceType, String url, QuadConsumer<Long, Car.MediaFormat, String, String> callback) {
        Logger.logDebug(TAG, "downloadEntrance url = " + url + " callback = " + callback);
        if (!CommonSetting.getInstance().isEntranceEnabled())
            return;
        // A room id of zero or less, or an empty URL, is ignored before any cache lookup.
        if (roomId <= 0 || TextUtils.isEmpty(url))
            return;
        // On a cache hit the callback runs at once, on the caller's thread, and nothing is queued.
        if (isResourceCached(resourceType, url)) {
            if (callback != null)
                callback.accept(roomId, resourceType, findResourcePath(resourceType, url), isAudioCached(resourceType, url) ? findAudioPath(resourceType, url) : "");
            return;
        }
        enqueueDownload(new DownloadItem(roomId, resourceType, url, callback));
    }

    /**
     * The folder name is the URL's hashCode, which can be negative. For example, a hash of -987
     * gives entranceCacheDir + "-987/".
     */
    public String unzipDir(String resUrl) {
        if (TextUtils.isEmpty(resUrl))
            return "";
        return AppEnvironment.entranceCacheDir + resUrl.hashCode() + File.separator;
    }

    /**
     * For the hash -987 this gives entranceCacheDir + "-987/-987.zip", inside the extraction
     * folder.
     */
    public String zipPath(String resUrl) {
        if (TextUtils.isEmpty(resUrl))
            return "";
        return unzipDir(resUrl) + resUrl.hashCode() + ".zip";
    }

    /**
     * The mp4 format never gets a separate audio path. Any other non-null format takes the first
     * .mp3 in the folder listing, or "" if there is none.
     */
    public String findAudioPath(Car.MediaFormat format, String url) {
        if (TextUtils.isEmpty(url) || format == null) return "";
        if (format == Car.MediaFormat.mp4) return "";
        File destDir = new File(unzipDir(url));
        String filePath = "";
        if (destDir.exists()) {
            File[] audioFiles = destDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".mp3");
                }
            });
            if (audioFiles != null && audioFiles.length > 0) {
                filePath = audioFiles[0].getPath();
            }
        }
        return filePath;
    }

    /**
     * svga maps to .svga and mp4 to .mp4. Any other format returns "" without touching the disk.
     * When several files match, the first one in the listing wins.
     */
    public String findResourcePath(Car.MediaFormat format, String url) {
        if (format == null || TextUtils.isEmpty(url)) return "";
        String ext = "";
        if (format == Car.MediaFormat.svga) {
            ext = ".svga";
        } else if (format == Car.MediaFormat.mp4) {
            ext = ".mp4";
        }
        if (TextUtils.isEmpty(ext)) return "";
        File destDir = new File(unzipDir(url));
        String filePath = "";
        if (destDir.exists()) {
            String extension = ext;
            File[] aniFiles = destDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(extension);
                }
            });
            if (aniFiles != null && aniFiles.length > 0) {
                filePath = aniFiles[0].getPath();
            }
        }
        return filePath;
    }

    /**
     * Scans the whole list and returns true if any item has an equal URL. An empty URL always
     * returns false.
     */
    public boolean isQueued(String url) {
        if (TextUtils.isEmpty(url)) return false;
        boolean isQueued = false;
        for (DownloadItem downloadItem : queue) {
            if (url.equals(downloadItem.resUrl)) {
                isQueued = true;
            }
        }
        return isQueued;
    }

    /**
     * One queued request. It holds the room and callback to answer once the URL's zip has been
     * downloaded and unpacked.
     */
    static class DownloadItem {
        long roomId;
        Car.MediaFormat resourceType;
        String resUrl;
        QuadConsumer<Long, Car.MediaFormat, String, String> callback;

        public DownloadItem(long roomId, Car.MediaFormat resourceType, String resUrl, QuadConsumer<Long, Car.MediaFormat, String, String> callback) {
            this.roomId = roomId;
            this.resourceType = resourceType;
            this.resUrl = resUrl;
            this.callback = callback;
        }
    }
}
