/*
 * Links one upload started through UploadManager to the app's event bus and to a progress view.
 * startUpload keeps the SnsContact and hands UploadManager an UploadTask with this object as
 * listener. onProgress draws the percentage into the target that the contact supplies. onSuccess
 * and onFailure dispatch a type-206 AppMessage, carrying a PhotoInfo on success and the failure
 * text otherwise. Each outcome, and a finishing activity seen during progress, sets uploadParam to
 * null, after which every later callback returns without effect.
 */
package com.galmeto.kkcommon.upload;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class UploadCallback implements UploadListener {

    private final static String TAG = "c";
    private SnsContact uploadParam = null;
    /**
     * Set only in onProgress; onFailure reads it to close a MaterialDialog target.
     */
    private Object progressTarget;

    private UploadCallback() {
    }

    public static UploadCallback create() {
        return new UploadCallback();
    }

    /**
     * True only for an Activity that is finishing; any other context, and null, gives false.
     */
    private boolean isActivityGone(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) { // 如果收到结果时界面已经不可用了，就直接忽略这个数据
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        if (this.uploadParam == null) return;
        try {
            Logger.logVerbose(this.TAG, "------------>>onSuccess" + jsonObject);
            // TagCode 0 counts as success. A missing TagCode keeps -1 and is reported as a
            // failure, as is a null JSON object.
            int tagCode = -1;
            if (jsonObject != null) {
                if (jsonObject.has("TagCode")) {
                    tagCode = jsonObject.getInt("TagCode");
                }
            }
            String url = "";
            String thumbUrl = "";
            int pictureId = 0;
            if (jsonObject != null) {
                if (tagCode == 0) {
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    if (jsonObject.has("thumbUrl")) {
                        thumbUrl = jsonObject.getString("thumbUrl");
                    }
                    if (jsonObject.has("pictureId")) {
                        pictureId = jsonObject.getInt("pictureId");
                    }
                }

                if (tagCode == 0) {
                    PhotoInfo photo = new PhotoInfo();
                    photo.photoId = pictureId;
                    photo.photoUrl = url;
                    photo.thumbUrl = thumbUrl;
                    EventManager.getInstance().dispatch(new AppMessage(206, 0L, uploadParam.getUploadType(), null, null, photo));
                } else {
                    EventManager.getInstance().dispatch(new AppMessage(206, 103L, uploadParam.getUploadType(), null, null, uploadParam.getContext().getString(R.string.kk_upload_failed)));
                }
            } else {
                EventManager.getInstance().dispatch(new AppMessage(206, 103L, uploadParam.getUploadType(), null, null, uploadParam.getContext().getString(R.string.kk_upload_failed)));
            }
        } catch (Exception e) {
            uploadParam = null;
        } finally {
            // Clears uploadParam on every path, including after an exception, so this upload's
            // later callbacks are ignored.
            uploadParam = null;
        }
    }

    /**
     * Dismisses only a showing dialog. When the dialog's base context is an Activity, it also
     * requires that Activity to be not finishing, and not destroyed on API 17 and up, where
     * Activity.isDestroyed exists. Dialogs on any other context are dismissed directly.
     */
    public void dismissIfSafe(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (dialogContext instanceof Activity) {
                if (Build.VERSION.SDK_INT >= 17) {
                    Activity activity = (Activity) dialogContext;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dismissDialog(dialog);
                    }
                } else {
                    // API 17 以下满足 isFinishing 条件即可
                    if (!((Activity) dialogContext).isFinishing()) {
                        dismissDialog(dialog);
                    }
                }
            } else {
                dismissDialog(dialog);
            }
        }
    }

    /**
     * 进行 Dialog.dismiss() 操作, 忽略其抛出的异常
     */
    public void dismissDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void startUpload(SnsContact param) {  //开始上传
        // Stored before the check, so even a call that throws replaces any earlier parameter.
        this.uploadParam = param;
        if (param == null || param.getContext() == null) {
            throw new RuntimeException("upload task has no context");
        }
        UploadTask ut = new UploadTask(this.uploadParam.getContext(), param.getUploadType(), param.getFileName(), this);
        UploadManager.getInstance().startUpload(ut);
    }

    @Override
    public void onFailure(Throwable throwable, JSONObject errorInfo) {
        Logger.logVerbose(this.TAG, "------------>>onFailure" + throwable);
        if (this.uploadParam == null) return;
        if (this.uploadParam.getContext() != null) {
            EventManager.getInstance().dispatch(new AppMessage(206, 103L, uploadParam.getUploadType(), null, null, uploadParam.getContext().getString(R.string.kk_upload_failed)));
            // Only a MaterialDialog target is closed here, with its progress reset to 0; TextView
            // and ProgressBar targets keep their last value.
            if (progressTarget != null && progressTarget instanceof MaterialDialog) {
                dismissIfSafe(((MaterialDialog) progressTarget));
                ((MaterialDialog) progressTarget).setProgress(0);
            }
        }
        uploadParam = null;
    }

    @Override
    public void onProgress(long complete, long total, JSONObject fileinf) {
        int mPercent = 0;
        // A float ratio, e.g. 512 of 2048 bytes gives 25. When total is 0 the division gives NaN
        // or Infinity, which cast to 0 or Integer.MAX_VALUE.
        mPercent = (int) ((float) complete / (float) total * 100);
        Logger.logVerbose(this.TAG, "------------>>mPercent" + mPercent);
        if(uploadParam == null){
            return;
        }
        // Clearing uploadParam here also turns the coming success or failure callback into a
        // no-op.
        if (isActivityGone(uploadParam.getContext())){
            uploadParam = null;
            return;
        }
        if (this.uploadParam != null && this.uploadParam.getContext() != null && this.uploadParam.getProgressTarget() != null) {
            this.progressTarget = this.uploadParam.getProgressTarget();
            if (this.progressTarget == null) {
                this.uploadParam = null;
                return;
            } else if (this.progressTarget instanceof TextView) {
                if (this.uploadParam == null || this.uploadParam.getContext() == null) return;
                ((TextView) this.progressTarget).setText(this.uploadParam.getContext().getString(R.string.kk_uploading) + mPercent + "%");
            } else if (this.progressTarget instanceof ProgressBar) {
                ((ProgressBar) this.progressTarget).setProgress(mPercent);
            } else if (this.progressTarget instanceof ProgressDialog) {
                // Dialogs move only from 1 to 99 percent. At 100 a MaterialDialog is closed and
                // reset, and a ProgressDialog is left as it is.
                if (mPercent > 0 && mPercent < 100) {
                    ((ProgressDialog) this.progressTarget).setProgress(mPercent);
                }
            } else if (this.progressTarget instanceof MaterialDialog) {
                if (mPercent > 0 && mPercent < 100) {
                    ((MaterialDialog) this.progressTarget).setProgress(mPercent);
                }
                if (mPercent == 100) {
                    dismissIfSafe((MaterialDialog) progressTarget);
                    ((MaterialDialog) this.progressTarget).setProgress(0);
                }
            } else {
                Logger.logInfo(this.TAG, "==>illegal View");
            }
        }

    }

}
