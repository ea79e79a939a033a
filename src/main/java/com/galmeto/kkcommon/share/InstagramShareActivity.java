/*
 * Reads a ShareInfo from the "share" extra. When contentType is 6 it downloads the video at
 * tagText to the path in description, shows a 0-100 progress dialog, and then passes the file to
 * GenericShare.shareVideo and finishes. Any other content type, a missing extra, a download error
 * or a missing file finishes the screen without sharing. The download callbacks post their dialog
 * and finish work with runOnUiThread. onDestroy dismisses the dialog, cancels the download by its
 * URL and nulls shareInfo, so a success that arrives late does nothing.
 */
package com.galmeto.kkcommon.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;

@NBSInstrumented
public class InstagramShareActivity extends FromWhereActivity {
    public static final String TAG = InstagramShareActivity.class.getSimpleName();
    /**
     * Built lazily by createDialog on the first showDialog call.
     */
    private MaterialDialog progressDialog;

    //分享信息
    private ShareInfo shareInfo;

    private void shareVideoToInstagram() {
        // 6 is the value WhatsAppShare.shareDynamicToWhatsApp sets for video shares, with the URL
        // in tagText and the local path in description.
        if (shareInfo.contentType == 6) {
            Logger.logVerbose(TAG, "share instagram video url = " + shareInfo.tagText);
            // The request is identified by its URL; onDestroy and the dialog's cancel listener
            // pass that URL to cancel.
            DownloadManager.getInstance().download(new DownloadRequest(shareInfo.tagText, shareInfo.description, new DownloadRequest.DownloadCallback() {
                @Override
                public void onSuccess(String url, String fileLocalPath) {
                    File file = new File(fileLocalPath);

                    // If no file exists at the reported path, the dialog closes and the screen
                    // ends without sharing.
                    if (!file.exists()) {
                        dismissDialog();
                        finish();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // shareInfo is null once onDestroy has run, so a download that
                            // finishes after the screen closed starts no share.
                            if (shareInfo == null) {
                                return;
                            }
                            Logger.logVerbose(TAG, "start share");
                            dismissDialog();
                            // Shares the local file path from description, not the remote URL.
                            GenericShare.shareVideo(InstagramShareActivity.this, shareInfo.description);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(String url, long errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            finish();
                        }
                    });

                }

                @Override
                public void onProgress(final int progress) {
                    Logger.logVerbose(TAG, "dialog on progress " + progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog was built with a maximum of 100 in createDialog.
                            progressDialog.setProgress(progress);
                        }
                    });

                }

                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null message leaves the dialog without content text.
                            showDialog(null);
                        }
                    });
                }
            }));
        } else {
            finish();
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden; the success, error and
     * destroy paths all rely on this.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(InstagramShareActivity.class.getName());
        super.onCreate(savedInstanceState);
        // shareInfo is read only here, so an intent delivered later through onNewIntent starts no
        // new share.
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("share");
        if (shareInfo == null) {
            Logger.logVerbose(TAG, "on create share null");
            finish();
        } else {
            shareVideoToInstagram();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (shareInfo != null) {
            // Cancels any running download for this URL; clearing shareInfo afterwards stops the
            // pending success runnable from sharing.
            DownloadManager.getInstance().cancel(shareInfo.tagText);
            shareInfo = null;
        }
    }

    public void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        setIntent(paramIntent);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(InstagramShareActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void createDialog(String message) {
        // The dialog is built only once; later calls reuse it and ignore a new message.
        if (this.progressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.theme(Theme.LIGHT);
            // A determinate progress bar (not indeterminate) with a maximum of 100.
            builder.progress(false, 100);
            // The back key cancels the dialog, which stops the download and closes the screen;
            // touches outside do not.
            builder.cancelable(true);
            builder.canceledOnTouchOutside(false);
            builder.cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadManager.getInstance().cancel(shareInfo.tagText);
                    finish();
                }
            });
            if (message != null) {
                builder.content(message);
            }

            this.progressDialog = builder.build();
        }
    }

    public void showDialog(String message) {
        createDialog(message);
        this.progressDialog.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, InstagramShareActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(InstagramShareActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(InstagramShareActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(InstagramShareActivity.class.getName());
        super.onStop();
    }
}
