/*
 * Downloads voice party theme video files with OkDownload into a shared cache directory. Each
 * result is reported through a TriConsumer of theme id, end cause and local path. One process-wide
 * instance keeps a map of in-flight tasks by task id and a UnifiedListenerManager that dispatches
 * their callbacks. The file name comes from the resource URL, so one URL always maps to one file,
 * and a completed file is reported at once without a new task. getThemeStatus checks that same
 * file location without starting anything.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.UnifiedListenerManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.TriConsumer;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.paytm.pgsdk.PaytmLog;

import java.util.concurrent.ConcurrentHashMap;

public class VoicePartyThemeDownloader {
    private static final String TAG = "i1";

    // 正在下载任务列表
    private ConcurrentHashMap<Integer, DownloadTask> downloadingTasks = new ConcurrentHashMap<>();
    /**
     * Dispatches task callbacks for all downloads. Its listeners are removed automatically when a
     * task ends.
     */
    private UnifiedListenerManager downloadDispatcher = new UnifiedListenerManager();

    private static final class InstanceHolder {
        /**
         * Built the first time getInstance runs, through the holder idiom.
         */
        private static VoicePartyThemeDownloader INSTANCE = new VoicePartyThemeDownloader();
    }

    // 根据资源地址构建文件名称
    public static String buildFileName(String resourceUrl) {
        // An empty or null URL yields an empty name.
        if (TextUtils.isEmpty(resourceUrl)) {
            return "";
        }
        // Only the URL's hashCode is used. For example, "a" has hash 97 and becomes "97.mp4"; a
        // negative hash keeps its minus sign.
        return resourceUrl.hashCode() + ".mp4";
    }

    public static VoicePartyThemeDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private VoicePartyThemeDownloader() {

    }

    public static String getDownloadDir() {
        // Full paths are built by concatenating this string with the file name, so no separator is
        // inserted.
        return AppEnvironment.hatCacheDir;
    }

    public void downloadTheme(VoicePartyThemeInfo themeInfo, TriConsumer<Integer, EndCause, String> downloadListener) {
        PaytmLog.debug(TAG, "downloadTheme themeInfo = " + themeInfo + "  downloadListener = " + downloadListener);
        // Themes without a resource URL are ignored and no callback fires.
        if (themeInfo == null || TextUtils.isEmpty(themeInfo.resourceUrl)) {
            return;
        }
        // 已经下载过该文件，则不再启动下载
        StatusUtil.Status status = StatusUtil.getStatus(themeInfo.resourceUrl, getDownloadDir(), buildFileName(themeInfo.resourceUrl));
        PaytmLog.debug(TAG, "downloadTheme status = " + status);
        // A finished file is reported synchronously on the caller's thread, with a COMPLETED cause
        // and its path.
        if (status == StatusUtil.Status.COMPLETED) {
            NullSafe.ifPresent(downloadListener, d -> d.accept(themeInfo.id, EndCause.COMPLETED, VoicePartyThemeDownloader.getDownloadDir() + VoicePartyThemeDownloader.buildFileName(themeInfo.resourceUrl)));
            return;
        }

        DownloadTask.Builder builder = new DownloadTask.Builder(themeInfo.resourceUrl, getDownloadDir(), buildFileName(themeInfo.resourceUrl));
        // Callbacks arrive on the UI thread with progress at most every 100 ms. A task whose file
        // is already complete passes without downloading again.
        builder.setAutoCallbackToUIThread(true);
        builder.setMinIntervalMillisCallbackProcess(100);
        builder.setPassIfAlreadyCompleted(true);
        DownloadTask task = builder.build();
        // Each call gets its own listener carrying that call's theme id and callback.
        ThemeDownloadListener thisListener = new ThemeDownloadListener(themeInfo.id, downloadListener) {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
                PaytmLog.debug(TAG, "downloadTheme taskStart task = " + task);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                PaytmLog.debug(TAG, "downloadTheme taskEnd task = " + task + " cause = " + cause + " realCause = " + realCause + " getCallback() = " + getCallback());
                // ConcurrentHashMap.contains tests stored values, here the task object. Removal is
                // then by task id.
                if (VoicePartyThemeDownloader.this.downloadingTasks.contains(task)) {
                    VoicePartyThemeDownloader.this.downloadingTasks.remove(task.getId());
                }

                // The path comes from getDownloadDir() plus task.getFilename(), not from buildFileName.
                NullSafe.ifPresent(getCallback(), d -> d.accept(getThemeId(), cause, VoicePartyThemeDownloader.getDownloadDir() + task.getFilename()));
                // The callback is dropped after it fires, so the listener reports at most once.
                clearCallback();
            }
        };
        // When an equal task is already stored, this listener is attached to it instead of
        // enqueuing the task again.
        if (downloadingTasks.contains(task)) {
            PaytmLog.debug(TAG, "downloadTheme mDownloadingList has contains this task");
            downloadDispatcher.attachListener(task, thisListener);
        } else {
            PaytmLog.debug(TAG, "downloadTheme mDownloadingList not contains this task and start download");
            downloadingTasks.put(task.getId(), task);
            // A new task is recorded by id, marked for listener auto-removal at its end, and then
            // enqueued.
            downloadDispatcher.addAutoRemoveListenersWhenTaskEnd(task.getId());
            downloadDispatcher.enqueueTaskWithUnifiedListener(task, thisListener);
        }
    }

    /**
     * 检查主题资源的下载状态
     *
     * @param themeInfo 主题信息
     * @return 对应任务的状态
     */
    public StatusUtil.Status getThemeStatus(VoicePartyThemeInfo themeInfo) {
        // Without a resource URL the status is UNKNOWN.
        if (themeInfo == null || TextUtils.isEmpty(themeInfo.resourceUrl)) {
            return StatusUtil.Status.UNKNOWN;
        }
        // Uses the same URL, directory and file name as downloadTheme, so both agree on the file.
        return StatusUtil.getStatus(themeInfo.resourceUrl, getDownloadDir(), buildFileName(themeInfo.resourceUrl));
    }

    /**
     * Listener base that carries a theme id and a one-shot callback. Subclasses implement the task
     * events.
     */
    public static abstract class ThemeDownloadListener extends com.liulishuo.okdownload.core.listener.DownloadListener2 {

        private int themeId;
        private TriConsumer<Integer, EndCause, String> callback;

        public ThemeDownloadListener(int themeId, TriConsumer<Integer, EndCause, String> callback) {
            this.themeId = themeId;
            this.callback = callback;
        }

        public TriConsumer<Integer, EndCause, String> getCallback() {
            return callback;
        }

        public int getThemeId() {
            return themeId;
        }

        /**
         * After this call, getCallback returns null and later reports are skipped.
         */
        public void clearCallback() {
            this.callback = null;
        }
    }
}
