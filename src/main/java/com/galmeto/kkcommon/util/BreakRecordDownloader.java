/*
 * Fetches the current user's break-record animation URLs from the server and downloads each one
 * into the app cache as an .svga file, with one fixed path per record kind. fetchBreakRecords
 * submits the request, and its response handler calls downloadRecord for each non-empty URL.
 * buildRecordPath maps a record name to a file path, and getRecordFile uses the same mapping, so
 * callers look up the file the download wrote. A file already on disk is not downloaded again, so
 * a new URL for the same kind does not replace it.
 */
package com.galmeto.kkcommon.util;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetBreakRecordVideoReq;

import java.io.File;
import java.util.Objects;

/**
 * 破纪录下载器
 *
 */
public class BreakRecordDownloader {

    private static final String TAG = "l1";

    /**
     * Returns before queueing when the target file exists. requireNonNull throws if svgaName is
     * null or empty, because buildRecordPath returns null then.
     */
    private static void downloadRecord(String url, String svgaName) {
        if (new File(Objects.requireNonNull(buildRecordPath(svgaName))).exists())
            return;
        // The callback only logs; no state here records whether the download succeeded.
        DownloadManager.getInstance().addTask(new DownloadRequest(url, buildRecordPath(svgaName), new DownloadRequest.DownloadCallback() {
            @Override
            public void onStart() {
                Logger.logVerbose(TAG, "Download Start");
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String url, String filePath) {
                Logger.logVerbose(TAG, "Download Success");
            }

            @Override
            public void onFailure(String url, long errNo) {
                Logger.logVerbose(TAG, "Download Failed");
            }
        }));
    }

    /**
     * Only the exact names breakDailyRecord and breakTotalRecord get their own folders, and any
     * other name falls through to love. For example, "loveRecord" becomes CACHE_PATH +
     * "breakRecord/love/loveRecord.svga", with no separator added after CACHE_PATH.
     */
    private static String buildRecordPath(String record) {
        if (TextUtils.isEmpty(record))
            return null;
        if (record.equals("breakDailyRecord")) {
            return getBaseDir() + "breakRecord/daily/" + record + ".svga";
        } else if (record.equals("breakTotalRecord")) {
            return getBaseDir() + "breakRecord/total/" + record + ".svga";
        }
        return getBaseDir() + "breakRecord/love/" + record + ".svga";
    }

    public static BreakRecordDownloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String getBaseDir() {
        return AppEnvironment.CACHE_PATH;
    }

    /**
     * Throws NullPointerException for a null or empty name instead of returning a file.
     */
    public File getRecordFile(String record) {
        return new File(Objects.requireNonNull(buildRecordPath(record)));
    }

    public void fetchBreakRecords() {
        RequestDispatcher.getInstance().submit(new GetBreakRecordVideoReq(CommonSetting.getInstance().getUserId(), response -> {
            if (response.isSuccess() && response.getData() != null && response.getData().value != null) {
                // Each entry in the response list can supply up to three URLs, and each is passed
                // with the fixed name that picks its folder.
                for (GetBreakRecordVideoReq.BreakRecordVideoValue record : response.getData().value) {
                    if (!TextUtils.isEmpty(record.breakDailyRecord)) {

                        downloadRecord(record.breakDailyRecord, "breakDailyRecord");
                    }
                    if (!TextUtils.isEmpty(record.breakTotalRecord)) {

                        downloadRecord(record.breakTotalRecord, "breakTotalRecord");
                    }
                    if (!TextUtils.isEmpty(record.loveRecord)) {

                        downloadRecord(record.loveRecord, "loveRecord");
                    }
                }
            }
        }));
    }

    private static class SingletonHolder {
        public static BreakRecordDownloader INSTANCE = new BreakRecordDownloader();
    }
}
