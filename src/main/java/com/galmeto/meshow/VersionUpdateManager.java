/*
 * Runs the update flow through one instance for the whole process. checkVersion sends the request
 * and records whether the user asked for it; onCheckVersionResult then shows a toast, does
 * nothing, or offers a confirm dialog. Agreeing runs download, which stores the package url and
 * path, and install opens that stored path later. These fields are the state shared between the
 * steps, so isApkUrl and install only know the most recent download started in this process.
 */
package com.galmeto.meshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.sns.download.DownloadResult;
import com.galmeto.kkcommon.sns.parser.VersionCheckParser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.FileManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.http.HttpManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Checks for a newer version of the app and fetches it. The check goes out through HttpManager
 * (answer 10007002, handed back by the main screen to onCheckVersionResult). A newer version is
 * offered in a dialog; agreeing downloads its package, and the finished download is announced as
 * message 202 with a DownloadResult, on which the main screen calls install.
 */
public class VersionUpdateManager {
    private static final String TAG = "VersionUpdateManager";
    /** The message a finished (or failed) package download is announced with. */
    public static final int MSG_DOWNLOAD_DONE = 202;

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final VersionUpdateManager instance = new VersionUpdateManager();

    /**
     * Held weakly so a finished activity can still be freed; it is only a fallback for results
     * that arrive with no activity.
     */
    private WeakReference<Activity> host;
    /**
     * Set by each check and consumed by the next result; if two checks overlap, the first result
     * uses the later flag and the second result sees false.
     */
    private boolean manualCheck;
    private String apkUrl;
    private String apkPath;

    public static VersionUpdateManager getInstance() {
        return instance;
    }

    private VersionUpdateManager() {
    }

    public void attach(Activity activity) {
        host = new WeakReference<>(activity);
    }

    public void detach(Activity activity) {
        // Compared by identity, so a screen that is destroyed after a newer screen has attached
        // does not clear the newer one.
        if (host != null && host.get() == activity) {
            host = null;
        }
    }

    /** manual: asked for by the user, who is then told of every outcome. */
    public void checkVersion(boolean manual, Context context) {
        manualCheck = manual;
        Logger.logDebug(TAG, "checkVersion manual=" + manual);
        // The answer does not come back here but reaches onCheckVersionResult later, which is why
        // manualCheck is set before the request.
        HttpManager.getInstance().checkVersion(DeviceInfo.getInstance().ipSource, AppUtil.getVersionCode(), 0);
    }

    public void onCheckVersionResult(Activity activity, long returnCode, VersionCheckParser parser) {
        // Read and reset before anything else, so every result, early returns included, uses up
        // the flag once.
        boolean manual = manualCheck;
        manualCheck = false;
        if (activity == null) {
            activity = host != null ? host.get() : null;
        }
        // A non-zero code or a missing parser ends the flow; only a manual check tells the user,
        // with the error text for that code.
        if (returnCode != 0L || parser == null) {
            Logger.logWarning(TAG, "version check failed rc=" + returnCode);
            if (manual && activity != null) {
                AppUtil.showToastText(activity, ErrorCodes.getErrorMessage(returnCode));
            }
            return;
        }
        final String url = parser.getLatestVersionUrl();
        // Nothing is offered when the server's version is not higher than the installed one
        // (server 120, installed 120 stops here) or when no url came with it.
        if (parser.getLatestVersionCode() <= AppUtil.getVersionCode() || TextUtils.isEmpty(url)) {
            if (manual && activity != null) {
                AppUtil.showToastByResId(activity, com.galmeto.future.R.string.kk_version_is_latest);
            }
            return;
        }
        // The dialog needs a live activity; without one the newer version is dropped with no
        // message, even for a manual check.
        if (activity == null || !AppUtil.isActivityAlive(activity)) {
            return;
        }
        // The description is used when present; the version name is shown only when the
        // description is empty.
        String message = !TextUtils.isEmpty(parser.getLatestVersionDesc()) ? parser.getLatestVersionDesc()
                : parser.getLatestVersionName();
        final int versionCode = parser.getLatestVersionCode();
        // The listener dismisses the dialog and starts the download with the url and version code
        // captured above.
        AppUtil.showAlertWithListener(activity, message, (dialog, which) -> {
            dialog.dismiss();
            download(url, versionCode);
        });
    }

    private void download(final String url, int versionCode) {
        apkUrl = url;
        // The file name carries the version code, so version 120 goes to meshow_120.apk; the
        // directory is joined by plain concatenation, so its path must end with a separator.
        apkPath = FileManager.getInstance().getDownloadDir() + "meshow_" + versionCode + ".apk";
        Logger.logDebug(TAG, "download " + url + " to " + apkPath);
        DownloadManager.getInstance().start(new DownloadRequest(url, apkPath, new DownloadRequest.DownloadCallback() {
            @Override
            public void onSuccess(String downloadUrl, String filePath) {
                // A success is sent with return code 0 and the file path.
                EventManager.getInstance().dispatch(new AppMessage(MSG_DOWNLOAD_DONE, 0L, 0, null, null,
                        new DownloadResult(downloadUrl, filePath)));
            }

            @Override
            public void onError(String downloadUrl, long errorCode) {
                Logger.logWarning(TAG, "download failed " + errorCode);
                // A failure uses the same message type with the download's error code as the
                // return code and a null path, so listeners check the code before they use the
                // path.
                EventManager.getInstance().dispatch(new AppMessage(MSG_DOWNLOAD_DONE, errorCode, 0, null, null,
                        new DownloadResult(downloadUrl, null)));
            }
        }));
    }

    /** Whether url is the package this manager downloads. */
    public boolean isApkUrl(String url) {
        // Compared with the url of the latest download only; a null url or no download at all
        // gives false.
        return url != null && url.equals(apkUrl);
    }

    /** Hands the downloaded package to the system installer. */
    public void install(Activity activity) {
        // Gives up when there is no activity, no download was started in this process, or the file
        // is no longer on disk.
        if (activity == null || apkPath == null || !new File(apkPath).exists()) {
            Logger.logWarning(TAG, "no package to install: " + apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start the installer is logged and not passed on to the caller.
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.logWarning(TAG, "installer not started: " + e);
        }
    }
}
