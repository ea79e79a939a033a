/*
 * Runs an upload as a chain of server requests around a file transfer. startUpload asks
 * RequestDispatcher for an upload token and copies its fields into the UploadTask. dispatchByKind
 * then sends the file with the Aliyun VOD or the OBS uploader, chosen by uploadMode. Once the file
 * is up, a cover-info task reports at once. Other tasks go through checkAndRequestUpload, which
 * may first fetch a resource id, and then one confirm request chosen by upload type, whose answer
 * fillUploadResult extends with the file URLs.
 */
package com.galmeto.kkcommon.upload;

import android.text.TextUtils;

import com.galmeto.kkcommon.aliyun.VodUploadListener;
import com.galmeto.kkcommon.aliyun.VodUploader;
import com.galmeto.kkcommon.z.ObsUploader;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.PictureParser;
import com.galmeto.kkcommon.sns.parser.RawJsonParser;
import com.galmeto.kkcommon.sns.parser.ResourceParser;
import com.galmeto.kkcommon.sns.parser.UploadTokenParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CheckResourceRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConfirmByIdRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConfirmPictureRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConfirmUploadRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UploadTokenRequest;
import com.galmeto.kkcommon.util.ImageUtils;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding one OBS uploader for every task; each Aliyun VOD upload gets an
 * uploader of its own.
 */
public class UploadManager {
    public static final String TAG = "a";

    private static volatile UploadManager instance = null;

    /**
     * Used by every OBS upload. uploadObsVideo sets its callback before each upload, so the one on
     * it belongs to the latest OBS task.
     */
    private ObsUploader obsUploader;

    private UploadManager() {
        obsUploader = new ObsUploader();
    }

    /**
     * volatile lets the unlocked first check see a fully built instance; the second check inside
     * the lock stops two threads from each creating one.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    // 获取上传凭证后上传文件
    /** The same as {@link #startUpload(UploadTask)}. */
    public void addTask(UploadTask task) {
        startUpload(task);
    }

    /**
     * Nothing is sent until the token answer arrives. A failed token request reports onFailure
     * with the answer's root JSON and clears the callback, and no transfer starts.
     */
    public void startUpload(UploadTask task) {
        Logger.logVerbose(TAG, "post lll uploadmanager start upload url:" + task.fileName);

        final int uploadType = task.uploadType;
        final String fileName = task.fileName;
        RequestDispatcher.getInstance().submit(new UploadTokenRequest(uploadType, task.fileName, new Callback2<UploadTokenParser>(){
            @Override
            public void onResult2(UploadTokenParser parser) {
                if (parser.isSuccess()) {
                    // Several task fields come from getters with different names: secret from
                    // getBucket, region from getTitle, token from getFileName, accessId from
                    // getVideoId, and policyToken from getAccessKeySecret. The uploaders read them
                    // by the task names, so change both sides together.
                    task.filePath = parser.getFileUrl();
                    task.uploadKey = parser.getUpToken();
                    task.policyUrl = parser.getPolicy();
                    task.domain = parser.getDomain();
                    task.signature = parser.getSignature();
                    task.thumbPath = parser.getThumbUrl();
                    task.secret = parser.getBucket();
                    task.checkMode = parser.getResUpload();
                    task.uploadMode = parser.getECloudType();
                    task.accessKeyId = parser.getAccessKeyId();
                    task.policyToken = parser.getAccessKeySecret();
                    task.extra = parser.getRequestId();
                    task.accessId = parser.getVideoId();
                    task.region = parser.getTitle();
                    task.token = parser.getFileName();

                    // Only feed uploads read the local image's size, with width at index 0 and
                    // height at index 1. Other types keep 0, and fillUploadResult copies both
                    // values into the result either way.
                    if (uploadType == UploadTask.TYPE_FEED) {  // 获取图片宽高
                        int[] size = ImageUtils.getImageSize(fileName);
                        task.picWidth = size[0];
                        task.picHeight = size[1];
                    }

                    dispatchByKind(task);
                } else {
                    if (task.callback != null){
                        task.callback.onFailure(null, parser.getRootJson());
                        task.clearCallback();
                    }
                }
            }
        }));
    }

    /**
     * uploadMode comes from the token answer. Any value other than KIND_ALI (6) or KIND_NCLOUD (5)
     * starts nothing, and the task's listener is never called.
     */
    private void dispatchByKind(UploadTask task) {
        int current = task.uploadMode;
        switch (current) {
            case UploadTask.KIND_ALI:
                uploadAliyunVideo(task);
                break;
            case UploadTask.KIND_NCLOUD:
                uploadObsVideo(task);
                break;
            default: break;
        }
    }

    /**
     * Picks the confirm request once a resource id is known. Type 0 and TYPE_WALLPAPER use
     * ConfirmUploadRequest, TYPE_AVATAR uses ConfirmByIdRequest, and every other type, e.g.
     * TYPE_FEED (3), ends in requestUploadInfo.
     */
    private void dispatchByType(UploadTask task) {
        int current = task.uploadType;
        switch (current) {
            case 0:
            case UploadTask.TYPE_WALLPAPER:
                requestConfirmUpload(task);
                break;

            case UploadTask.TYPE_AVATAR:
                requestConfirmById(task);
                break;

            default:
                requestUploadInfo(task);
                break;
        }
    }

    /**
     * A transfer needs a non-empty filePath, uploadKey and fileName; if any is missing, the upload
     * fails with null JSON and the callback is cleared.
     */
    private void uploadAliyunVideo(final UploadTask task) {
        Logger.logVerbose(TAG, "upload ali video");
        if (TextUtils.isEmpty(task.filePath) || TextUtils.isEmpty(task.uploadKey) || TextUtils.isEmpty(task.fileName)) {
            if (task.callback != null){
                task.callback.onFailure(null, null);
            }
            task.clearCallback();
            return;
        }
        VodUploadListener vodUploadListener = new VodUploadListener() {
            @Override
            public void onUploadSucceed(JSONObject uploadInfo) {
                // TYPE_COVER_INFO (17) skips the server confirmation and passes the uploader's own
                // info to the listener as the success JSON.
                if (task.uploadType != UploadTask.TYPE_COVER_INFO) {
                    checkAndRequestUpload(task);
                } else {
                    if (task.callback != null) {
                        task.callback.onSuccess(uploadInfo);
                    }
                    task.clearCallback();
                }
            }

            @Override
            public void onUploadProgress(long complete, long total) {
                Logger.logDebug("UploadFile", "position=" + complete + " length=" + total);
                // Rebuilt on each tick from the token fields. url is domain plus filePath with no
                // separator added, and thumbUrl is built the same way from thumbPath.
                JSONObject fileinf = new JSONObject();
                try {
                    fileinf.put("thumbUrl", task.domain + task.thumbPath);
                    fileinf.put("url", task.domain + task.filePath);
                    fileinf.put("fileName", task.fileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (task.callback != null) {
                    task.callback.onProgress(complete, total, fileinf);
                }
            }

            @Override
            public void onUploadFailed(JSONObject jsonObject) {
                if (task.callback != null){
                    task.callback.onFailure(null, jsonObject);
                }
                task.clearCallback();
            }
        };
        VodUploader taskUploader = new VodUploader();
        taskUploader.setListener(vodUploadListener);
        taskUploader.upload(task.fileName, task.uploadKey, task.filePath, task.token, task.region, task.accessId);
    }

    /**
     * Same checks and follow-up as the VOD path, but through the shared OBS uploader; its int
     * progress counts are widened to long for the listener.
     */
    private void uploadObsVideo(final UploadTask task) {
        if (TextUtils.isEmpty(task.filePath) || TextUtils.isEmpty(task.uploadKey) || TextUtils.isEmpty(task.fileName)) {
            if (task.callback != null){
                task.callback.onFailure(null, null);
            }
            task.clearCallback();
            return;
        }

        ObsUploader.UploadCallback callback = new ObsUploader.UploadCallback() {
            @Override
            public void onSuccess(JSONObject uploadInfo) {
                if (task.uploadType != UploadTask.TYPE_COVER_INFO) {
                    checkAndRequestUpload(task);
                } else {
                    if (task.callback != null) {
                        task.callback.onSuccess(uploadInfo);
                    }
                    task.clearCallback();
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                if (task.callback != null){
                    task.callback.onFailure(null, jsonObject);
                }
                task.clearCallback();
            }

            @Override
            public void onProgress(int complete, int total) {
                Logger.logDebug("UploadFile", "position=" + complete + " length=" + total);
                JSONObject fileinf = new JSONObject();
                try {
                    fileinf.put("thumbUrl", task.domain + task.thumbPath);
                    fileinf.put("url", task.domain + task.filePath);
                    fileinf.put("fileName", task.fileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (task.callback != null) {
                    task.callback.onProgress(complete, total, fileinf);
                }
            }
        };
        obsUploader.setCallback(callback);
        obsUploader.upload(task.fileName, task.secret, task.uploadKey, task.filePath, task.accessKeyId, task.policyToken);
    }

    /**
     * A task with no listener stops here without a report. A task with uploadMode 0 or an empty
     * filePath fails with null JSON. With checkMode RES_UPLOAD_FOR_CHECK_RES (1), the server must
     * return a resource id before dispatchByType picks the confirm request; any other checkMode
     * goes straight to the picture request.
     */
    private void checkAndRequestUpload(final UploadTask task) {
        // 验证接口
        if (task == null || task.callback == null || task.uploadMode == 0 || TextUtils.isEmpty(task.filePath)){
                if (task != null && task.callback != null){
                    task.callback.onFailure(null, null);
                }
            return;
        }

        if (task.checkMode == UploadTask.RES_UPLOAD_FOR_CHECK_RES) {
            RequestDispatcher.getInstance().submit(new CheckResourceRequest(task.uploadMode, task.uploadType, task.filePath, new Callback2<ResourceParser>(){
                @Override
                public void onResult2(ResourceParser parser) throws Exception {
                    if (parser.isSuccess()) {
                        int resId = parser.getResId();
                        // A successful answer with resId 0 or below still counts as a failure and
                        // is reported with the answer's JSON.
                        if (resId > 0) {
                            task.resourceId = resId;
                            dispatchByType(task);
                        } else {
                            if (task.callback != null){
                                task.callback.onFailure(null, parser.getJson());
                            }
                            task.clearCallback();
                        }
                    } else {
                        if (task.callback != null){
                            task.callback.onFailure(null, parser.getJson());
                        }
                        task.clearCallback();
                    }
                }
            }));
        } else {
            requestUploadInfo(task);
        }
    }

    /**
     * Confirms by upload type and file path only, so no resource id is needed. On success, the
     * server's JSON becomes the base of the result.
     */
    private void requestUploadInfo(final UploadTask task) {
        RequestDispatcher.getInstance().submit(new ConfirmPictureRequest(task.uploadType, task.filePath, new Callback2<PictureParser>(){
            @Override
            public void onResult2(PictureParser parser) throws Exception {
                JSONObject result = parser.getJsonObject();
                if (parser.isSuccess()) {
                    fillUploadResult(task, result);
                } else {
                    if (task.callback != null){
                        task.callback.onFailure(null, result);
                    }
                    task.clearCallback();
                }

            }
        }));
    }

    /**
     * Sends the resource id from checkAndRequestUpload with the file path. A failed answer reaches
     * the listener with that answer's JSON.
     */
    private void requestConfirmById(final UploadTask task) {
        RequestDispatcher.getInstance().submit(new ConfirmByIdRequest(task.resourceId, task.filePath, new Callback2<RawJsonParser>(){
            @Override
            public void onResult2(RawJsonParser parser) throws Exception {
                if (parser.isSuccess()) {
                    fillUploadResult(task, parser.getJsonObject());
                } else {
                    if (task.callback != null){
                        task.callback.onFailure(null, parser.getJsonObject());
                    }
                }
            }
        }));
    }

    // 确认上传
    private void requestConfirmUpload(final UploadTask task) {
        // Sends resource id, upload type and file path; a success goes through fillUploadResult
        // like the other confirm requests.
        RequestDispatcher.getInstance().submit(new ConfirmUploadRequest(task.resourceId, task.uploadType, task.filePath, new Callback2<RawJsonParser>(){
            @Override
            public void onResult2(RawJsonParser parser) throws Exception {
                if (parser.isSuccess()) {
                    fillUploadResult(task, parser.getJsonObject());
                } else {
                    if (task.callback != null) {
                        task.callback.onFailure(null, parser.getJsonObject());
                    }
                }
            }
        }));
    }

    /**
     * 上传完成后填充 taskresult
     */
    private void fillUploadResult(final UploadTask task, JSONObject result) {
        // Adds keys to the server's answer in place: url and thumbUrl are the domain joined to
        // each path, and shortUrl is the bare path. For example, domain "D/" and filePath "a.jpg"
        // give url "D/a.jpg" and shortUrl "a.jpg". The listener then receives this same object
        // through onSuccess.
        Logger.logDebug(TAG,"updateCommon ConfirmUpload onSuccess ");
        Logger.logDebug("UploadFile", "updateCommon ConfirmUpload onSuccess ");
        try {
            result.put("url", task.domain + task.filePath);
            result.put("thumbUrl", task.domain + task.thumbPath);
            result.put("shortUrl", task.filePath);
            result.put("domain", task.domain);
            result.put("picWidth", task.picWidth);
            result.put("picHeight", task.picHeight);
        } catch (JSONException e) {
            if (task.callback != null) {
                task.callback.onFailure(null, null);
            }
            e.printStackTrace();
        }

        if (task.callback != null) {
            task.callback.onSuccess(result);
        }

        task.clearCallback();
    }
}
