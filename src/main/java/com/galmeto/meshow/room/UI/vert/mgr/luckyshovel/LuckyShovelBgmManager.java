/*
 * Gives callers a local path to the room's background music file through queued callbacks.
 * requestBgm queues the caller and fetches track metadata from the API only when none is cached.
 * checkFile then compares the file on disk with the expected MD5 and either reports success or
 * starts one download, after which the file is checked again with no further download. Every
 * outcome goes through notifyResults, which answers all queued callbacks together and empties the
 * queue. One process-wide instance holds the cached metadata and the downloading flag.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.okhttp.bean.LuckRoomBgmBean;
import com.galmeto.kkcommon.sns.download.HttpDownloader;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理锄头玩法的bgm直播间背景音乐
 */
public class LuckyShovelBgmManager {
    private final static String TAG = "d0";
    public static LuckyShovelBgmManager getInstance() {
        return LuckyShovelBgmManager.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the single instance is created when this nested class is first loaded, which
     * happens on the first getInstance call.
     */
    private static class InstanceHolder {
        public static LuckyShovelBgmManager instance = new LuckyShovelBgmManager();
    }

    private LuckyShovelBgmManager() {
        callbacks = new ArrayList<>();
        downloading = false;
    }

    /**
     * Pending callers; each is answered once by notifyResults and then removed.
     */
    private List<BiConsumer<DownloadResult, String>> callbacks;
    /**
     * First entry from the API, cached so later requests go straight to the file check without a
     * network call.
     */
    private LuckRoomBgmBean.ValueBean bgmInfo;
    /**
     * True while a download is running; startDownload returns early while it is set.
     */
    private boolean downloading;

    /**
     * Stops any running download and drops pending callbacks without answering them.
     */
    public void release() {
        cancelDownload();
        if ( callbacks != null ) {
            callbacks.clear();
        }
    }

    /**
     * Metadata counts as usable only when both the URL and the checksum are non-empty.
     */
    private boolean isBgmInfoValid() {
        return bgmInfo != null && !TextUtils.isEmpty(bgmInfo.url) && !TextUtils.isEmpty(bgmInfo.md5sum);
    }

    private String getBgmFilePath() {
        return AppEnvironment.luckyRoomBgmDir + "lucky_shovel.mp3";
    }

    //用于通知结果，并清空回调
    private void notifyResults(boolean isSuccess) {
        Logger.d(TAG, "notifyResult isSuccess = " + isSuccess + " mCallbackMap.size() = " + callbacks.size());
        if ( callbacks != null && callbacks.size() > 0 ) {
            for (BiConsumer<DownloadResult, String> c : callbacks) {
                // On failure each callback gets an empty string instead of the file path.
                c.accept(isSuccess ? DownloadResult.success : DownloadResult.failed, isSuccess ? getBgmFilePath() : "");
            }
            callbacks.clear();
        }
    }

    /**
     * 可请求下载资源，资源存在，则直接回调，资源不存在，异步下载，下载后回调
     */
    public void requestBgm(BiConsumer<DownloadResult, String> callback) {
        Logger.d(TAG, "checkDownload isValueBeanValid() = " + isBgmInfoValid() + " callback = " + callback);
        // A null callback is not queued, but the check and any download still run.
        if ( callback != null ) {
            callbacks.add(callback);
        }
        // With valid cached metadata the API call is skipped.
        if ( isBgmInfoValid() ) {
            checkFile(callback, true);
        } else {
            // Every error path below ends in notifyResults(false), so queued callers are always
            // answered.
            KkApiClient.getInstance().getLuckRoomBgm("luckyShovelBGM", new ResponseCallback<LuckRoomBgmBean>() {
                @Override
                public void onError(long errCode, String errMsg) {
                    notifyResults(false);
                }

                @Override
                public void onSuccess(LuckRoomBgmBean response) {
                    //目前只取第一个
                    List<LuckRoomBgmBean.ValueBean> beans = response.value;
                    if ( null == beans ||  beans.size() <= 0 ) {
                        notifyResults(false);
                        return;
                    }
                    // Only index 0 is used; any further entries are ignored.
                    LuckRoomBgmBean.ValueBean beach = response.value.get(0);
                    if ( null == beach) {
                        notifyResults(false);
                        return;
                    }
                    // Cached so that later requestBgm calls skip this fetch.
                    bgmInfo = beach;
                    checkFile(callback, true);
                }
            });
        }
    }

    private void cancelDownload() {
        Logger.d(TAG, "cancelDoload");
        // A download can only be cancelled when a URL is known, and the flag is reset only in that
        // case.
        if ( bgmInfo != null && !TextUtils.isEmpty(bgmInfo.url) ) {
            HttpDownloader.getInstance().cancel(bgmInfo.url);
            downloading = false;
        }
    }

    /**
     * 再次检查文件是否存在，并检查md5值
     */
    private void checkFile(BiConsumer<DownloadResult, String> callback, boolean needAutoDownload) {
        Logger.d(TAG, "checkFile callback = " + callback + " needAutoDownload = " + needAutoDownload);
        if ( isBgmInfoValid() ) {
            File file = new File(getBgmFilePath());
            // A file with a different checksum is treated the same as a missing one.
            if ( file.exists() && AppUtil.fileMd5(file).equals(bgmInfo.md5sum)) {
                Logger.d(TAG, "checkFile success");
                notifyResults(true);
            } else {
                Logger.d(TAG, "checkFile failed and startDownload");
                if ( needAutoDownload ) {
                    startDownload(bgmInfo.url, callback);
                } else {
                    notifyResults(false);
                }
            }
        } else {
            notifyResults(false);
        }
    }

    /**
     * 同一时刻，只启动一个下载
     */
    synchronized private void startDownload(String url, BiConsumer<DownloadResult, String> callback) {
        Logger.d(TAG, "startDownload url = " + url + " isDownloading = " + downloading + " getBgmFilePath() = " + getBgmFilePath() + " callback1 = " + callback);
        // A second request returns without notifying; its callback is already queued and is
        // answered when the running download finishes.
        if ( downloading ) {
            return;
        }
        if ( TextUtils.isEmpty(url)) {
            notifyResults(false);
            return;
        }
        downloading = true;
        File file = new File(getBgmFilePath());
        // Removes any old file, because the download writes to the same path.
        if (file.exists()) {
            file.delete();
        }
        HttpDownloader.getInstance().download(url, getBgmFilePath(), new HttpDownloader.DownloadListener() {

            @Override
            public void onSuccess(String downloadUrl, String downloadFilepath) {
                Logger.d(TAG, "startDownload download onSuccess downloadUrl = " + downloadUrl + " downloadFilepath = " + downloadFilepath);
                // Re-verifies the downloaded file with no auto-download, so a bad checksum reports
                // failure.
                checkFile(callback, false);
                downloading = false;
            }

            @Override
            public void onProgress(String downloadUrl, int progress) {
                Logger.d(TAG, "startDownload onDownloading onProgress progress = " + progress);
            }

            @Override
            public void onFailed(String downloadUrl) {
                Logger.d(TAG, "startDownload download onFailed downloadUrl = " + downloadUrl);
                //失败
                notifyResults(false);
                downloading = false;
            }
        });
    }

    /**
     * Passed to callbacks together with the path; success comes with the file path, failure with
     * an empty string.
     */
    public enum DownloadResult {
        failed,
        success
    }
}
