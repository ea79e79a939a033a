/*
 * Turns view requests into network work. submitApply sends the filled form through the shared
 * request dispatcher and hands every result to the view's onApplySuccess. uploadImage sets a
 * callback on the picker and opens it, and a valid pick goes to uploadFile. uploadFile queues an
 * upload task and reports the returned URL or a failure to the view, tagged with the same type
 * number the view passed in.
 */
package com.galmeto.meshow.main.hiredtalent;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ApplyHiredTalentInfo;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.meshow.room.http.req.ApplyHiredTalentReq;

import java.util.List;

import org.json.JSONObject;

public class ApplyHiredTalentPresenter extends BasePresenter<ApplyHiredTalentView> {
    /**
     * Every result, including failures, reaches onApplySuccess; the view checks isSuccess itself.
     */
    public void submitApply(ApplyHiredTalentInfo applyHiredTalentInfo) {
        RequestDispatcher.getInstance().sendRequest(new ApplyHiredTalentReq(mContext, result -> {
            getView().onApplySuccess(result);
        }, applyHiredTalentInfo));
    }

    public void uploadImage(int type, PictureChooser mediaPicker) {
        if (mediaPicker == null) {
            return;
        }
        // The callback handles the outcome of this picker session; type is passed back unchanged
        // to tag which image it was. It is set before the picker opens, which shows nothing
        // without one.
        mediaPicker.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onSelect(int size) {

            }

            @Override
            public void onResult(List<LocalMedia> medias) {
                // Only the first picked item is used. A null list, a null first item or an empty
                // cut path each count as a failure for this type.
                if (medias == null || medias.isEmpty()) {
                    getView().onUploadFailed(type);
                    return;
                }

                LocalMedia media = medias.get(0);
                if (media == null) {
                    getView().onUploadFailed(type);
                    return;
                }

                String path = media.getCutPath();
                if (TextUtils.isEmpty(path)) {
                    getView().onUploadFailed(type);
                    return;
                }
                // The upload is queued before the view shows its progress dialog.
                uploadFile(path, type);
                getView().onUploadStart();
            }

            @Override
            public void onCancel() {
                AppUtil.showToastResId(R.string.kk_error_file_not_found);
            }
        });
        mediaPicker.open();
    }

    /**
     * Reports success or failure to the view with the same type it was given.
     */
    public void uploadFile(String path, int type) {
        UploadTask task = new UploadTask(getContext(), 1000, path, new UploadListener() {
            @Override
            public void onProgress(long bytes, long total, JSONObject response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // optString returns an empty string when the response has no url field, and the
                // view's isEmpty check at submit then treats that photo as missing.
                if (response != null) {
                    getView().onUploadSuccess(response.optString("url"), path, type);
                } else {
                    getView().onUploadFailed(type);
                }
            }

            @Override
            public void onFailure(Throwable th, JSONObject errorResponse) {
                getView().onUploadFailed(type);
            }
        });
        UploadManager.getInstance().addTask(task);
    }
}
