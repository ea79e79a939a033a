/*
 * Process-wide holder of a test file and a download request that clear() cancels together. The
 * instance is created lazily on the first getInstance call through the holder class, which the JVM
 * initializes once.
 */
package com.galmeto.meshow.push.overlay;

import android.text.TextUtils;

import com.galmeto.kkcommon.okhttp.bean.PushTestFileBean;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.sns.download.DownloadTaskManager;
import com.paytm.pgsdk.PaytmLog;

public class PushNetworkQualityTester {

    private DownloadRequest downloadTask;
    private PushTestFileBean.ValueBean testFile;

    private PushNetworkQualityTester() {}

    private static class SingletonHolder {
        public static PushNetworkQualityTester instance = new PushNetworkQualityTester();
    }

    public static PushNetworkQualityTester getInstance() {
        return SingletonHolder.instance;
    }


    private void cancelDownloads() {
        PaytmLog.debug("PushNetworkQualityTestingHelper", "cancelDoload");
        // Cancels by URL through the shared download manager only when a test file with a
        // non-empty URL is held.
        if (testFile != null && !TextUtils.isEmpty(testFile.url)) {
            DownloadTaskManager.getInstance().cancelTask(testFile.url);
        }
        // The held request is cancelled once; one already cancelled is left alone.
        if (downloadTask != null && !downloadTask.isCanceled()) {
            downloadTask.cancel();
        }
    }

    synchronized public void cancelPushTest() {
        PaytmLog.debug("PushNetworkQualityTestingHelper", "cancelPushTest");
    }

    public void clear() {
        PaytmLog.debug("PushNetworkQualityTestingHelper", "clear");
        cancelPushTest();
        cancelDownloads();
    }
}
