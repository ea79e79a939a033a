/*
 * Drives a single skill video slot inside the given layout. Tapping the preview opens the gallery
 * for one video, onActivityResult validates the pick and starts an upload, and the upload
 * callbacks switch the slot between its empty, uploading and uploaded views. The host activity
 * must forward results to onActivityResult. After a successful upload, remoteKey holds the server
 * key for getRemoteKey and localPath holds the file for playback. isUploading reports whether a
 * transfer is in progress.
 */
package com.galmeto.meshow.main.skill.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.galmeto.future.R;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.GlideImageEngine;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SkillVideoUploader {
    private static final String TAG = "b0";
    private VideoUploadListener listener;
    private Handler handler;
    private View rootView;
    private Context context;
    private ImageView playView;
    private ImageView previewView;
    private ImageView deleteView;
    private ImageView uploadView;
    private ProgressBar progressBar;
    /**
     * The most recent upload task, kept so cancelUpload can reach it.
     */
    private UploadTask request;
    private boolean uploading;
    private String localPath;
    private String remoteKey;

    public SkillVideoUploader(View view, Context context) {
        rootView = view;
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        bindViews();
    }

    public void setListener(VideoUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the callback on the current task, if any; the uploading flag, the views and remoteKey
     * are not reset here.
     */
    public void cancelUpload() {
        if (request != null) {
            request.clearCallback();
        }
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled pickers are ignored; request code 32 matches the
        // one passed by openVideoGallery.
        if (resultCode != -1) return;
        switch (requestCode) {
            case 32:
                List<LocalMedia> selectors = PictureSelector.obtainMultipleResult(data);
                if (selectors == null || selectors.isEmpty()) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                LocalMedia localMedia = selectors.get(0);
                if (localMedia == null) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                boolean isVideo = PictureMimeType.eqVideo(localMedia.getMimeType());
                if (!isVideo) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                String filePath;
                // From Android Q on, the picker's path is parsed as a Uri and resolved through
                // AppUtil to a file path; earlier versions use the path as given.
                if (SdkVersionUtils.checkedAndroid_Q()) {
                    filePath = AppUtil.getVideoPathFromUri(context, Uri.parse(localMedia.getPath()));
                } else {
                    filePath = localMedia.getPath();
                }
                if (TextUtils.isEmpty(filePath)) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                // An oversize file only shows a toast: the listener is not notified and the slot
                // stays as it was.
                if (isOversize(filePath)) {
                    AppUtil.showToastMessage(context.getString(R.string.kk_upload_video_limit_file_size));
                    return;
                }
                Logger.logVerbose(TAG, "onActivityResult path == " + filePath);
                // Shows the upload overlay and progress bar and disables the preview so it cannot
                // reopen the gallery mid-transfer; the picked file becomes the thumbnail before
                // the upload starts.
                uploadView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                previewView.setEnabled(false);
                uploading = true;
                AvatarImageLoader.loadImage(context, filePath, previewView);
                startUpload(filePath);
                break;
            default:
                break;
        }
    }

    private void startUpload(String filePath) {
        request = new UploadTask(context, 1004, filePath, new UploadListener() {
            @Override
            public void onProgress(long current, long max, JSONObject response) {
                // Turns bytes into a whole percentage; for example, 30 of 120 gives 0.25 × 100 =
                // 25.
                progressBar.setProgress((int) (current * 1f / max * 100f));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Every finished upload first hides the progress UI; a null response or a missing
                // or empty "key" then resets the slot to empty and reports failure.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                uploadView.setVisibility(View.GONE);
                uploading = false;
                if (response == null) {
                    showVideo(null);
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                if (!response.has("key")) {
                    showVideo(null);
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                String url = response.optString("key");
                if (TextUtils.isEmpty(url)) {
                    showVideo(null);
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                Logger.logVerbose(TAG, "response url == " + url);
                Logger.logVerbose(TAG, "LocalMedia path == " + filePath);
                localPath = filePath;
                // remoteKey and localPath are set only once a usable key arrives; showVideo then
                // switches to the uploaded view with delete and play buttons.
                remoteKey = url;
                uploading = false;
                showVideo(filePath);
                NullSafe.ifPresent(listener, l -> listener.onSuccess());
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject response) {
                uploading = false;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                uploadView.setVisibility(View.GONE);
                showVideo(null);
                NullSafe.ifPresent(listener, l -> listener.onFailure());
            }
        });
        UploadManager.getInstance().startUpload(request);
    }

    /**
     * The limit is 100 × 1024 × 1024 = 104,857,600 bytes; a path that does not exist or is not a
     * regular file never counts as oversize.
     */
    private boolean isOversize(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.length() > 100 * 1024 * 1024;
    }


    private void bindViews() {
        playView = rootView.findViewById(R.id.kk_skill_upload_video_play);
        previewView = rootView.findViewById(R.id.kk_skill_upload_video_view);
        deleteView = rootView.findViewById(R.id.kk_skill_upload_video_del);
        progressBar = rootView.findViewById(R.id.kk_skill_upload_video_progress);
        uploadView = rootView.findViewById(R.id.kk_skill_upload_video_upload);
        // A disabled view gets no clicks, so the gallery opens only in the empty state, where
        // showVideo enables the preview.
        previewView.setOnClickListener(view -> openVideoGallery());
        // Deleting clears remoteKey so getRemoteKey returns null, resets the slot and reports
        // onEmpty.
        deleteView.setOnClickListener(view -> {
            remoteKey = null;
            showVideo(null);
            NullSafe.ifPresent(listener, l -> listener.onEmpty());
        });
        playView.setOnClickListener(view -> {
            // Playback uses the local file, not the uploaded copy.
            if (TextUtils.isEmpty(localPath)) return;
            PictureSelector.create((Activity) context).externalPictureVideo(localPath);
        });
    }

    /**
     * Casts context to Activity here and in the play handler, so this uploader must be built with
     * an Activity context; the gallery is opened for result with request code 32.
     */
    private void openVideoGallery() {
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofVideo())
                .theme(com.galmeto.bangim.R.style.picture_white_style_kk)
                .imageSpanCount(3)
                .isCamera(false)
                .isZoomAnim(true)
                .selectionMode(1)
                .sizeMultiplier(0.5f)
                .videoMaxSecond(180)
                .videoMinSecond(5)
                .loadImageEngine(GlideImageEngine.getInstance())
                .queryMaxFileSize(50)
                .setLanguage(2)
                .forResult(32);
    }

    /**
     * An empty path shows the placeholder icon, hides delete and play, and enables the preview for
     * picking; a non-empty path shows that file with delete and play and disables the preview. The
     * work goes through runOnMainThread, so callers on any thread can use it.
     */
    private void showVideo(String path) {
        runOnMainThread(() -> {
            if (TextUtils.isEmpty(path)) {
                deleteView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                previewView.setEnabled(true);
                AvatarImageLoader.loadImageByResource(context,
                        R.drawable.kk_skill_upload_video_icon, previewView);
            } else {
                deleteView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                previewView.setEnabled(false);
                AvatarImageLoader.loadImage(context, path, previewView);
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public interface VideoUploadListener {
        void onSuccess();

        void onFailure();

        void onEmpty();
    }
}
