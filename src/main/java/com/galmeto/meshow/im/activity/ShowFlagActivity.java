/*
 * Shows a group's flag image and lets the user replace it and save the change to the server. The
 * group arrives as JSON in the "data" extra and becomes groupBean in onCreate. initView wires the
 * buttons, and loadFlag fetches the current image through Glide, enabling Save once it loads.
 * Change opens EditFlagActivity, whose returned bitmap is shown, written to a PNG in the picture
 * cache and kept in flagPath. Save uploads that file first when flagPath is set, copies the
 * returned URL into groupBean.mark, then calls saveGroup; with no local file it submits groupBean
 * unchanged.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.json.JSONObject;

@NBSInstrumented
public class ShowFlagActivity extends BaseActivity {
    private static final String TAG = ShowFlagActivity.class.getSimpleName();

    /**
     * The group being edited; its mark field is the flag URL that submitFlag sends. While it is
     * null, Save is kept disabled.
     */
    private SaveGroupBean groupBean;

    private ImageView flagImage;
    private Button changeButton;
    private Button saveButton;
    private String dataJson;
    /**
     * Path of the locally saved edited flag. It stays empty until an edit result is written, and
     * saveFlag tests it to choose between upload-then-submit and a direct submit.
     */
    private String flagPath;
    private LoadingDialog progressDialog;
    /**
     * Set to false before each write of an edit result and then to the write's outcome, so it is
     * true only when the latest edit reached disk.
     */
    private boolean flagSaved;
    private ProgressBar loadingBar;

    private void initView() {
        initTitleBar(R.string.kk_Modify_Data);
        loadingBar = findViewById(R.id.kk_group_show_flag_loading);
        flagImage = findViewById(R.id.kk_group_show_flag_image);
        changeButton = findViewById(R.id.kk_group_show_flag_change);
        saveButton = findViewById(R.id.kk_group_show_flag_save);
        changeButton.setBackground(RoomTextUtil.createChangeButtonBackground());
        saveButton.setBackground(RoomTextUtil.createSaveButtonBackground());
        saveButton.setOnClickListener(view -> saveFlag());

        changeButton.setOnClickListener(view -> {
            // The current groupBean is passed as JSON, and request code 22 is the code that
            // onActivityResult matches.
            Intent intent = new Intent(this, EditFlagActivity.class);
            intent.putExtra("data", GsonUtils.toJson(groupBean));
            startActivityForResult(intent, 22);
        });
    }

    private void loadFlag() {
        // With no group there is nothing to show or save, so Save is disabled and no image request
        // is made.
        if (groupBean == null) {
            saveButton.setEnabled(false);
            return;
        }
        // The callbacks switch between the spinner and the image themselves. Returning false in
        // both lets Glide still apply the result to flagImage as usual.
        AvatarImageLoader.loadImageWithListener(this, groupBean.mark, flagImage, new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Logger.logVerbose(TAG, "Flag Glide onResourceReady");
                loadingBar.setVisibility(View.GONE);
                flagImage.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (e != null) {
                    Logger.logVerbose(TAG, "Flag Glide onLoadFailed == " + e.getMessage());
                }
                // On failure the spinner stays up and Save is disabled, so a group whose flag
                // never loaded cannot be saved until a new flag is picked in the edit screen.
                loadingBar.setVisibility(View.VISIBLE);
                flagImage.setVisibility(View.GONE);
                saveButton.setEnabled(false);
                return false;
            }
        });
    }

    /**
     * Sends groupBean with whatever mark it holds at that moment. On success it returns RESULT_OK
     * to the caller and closes through onBackPressed. On error it only hides the dialog and shows
     * a toast, leaving the screen open to try again.
     */
    private void submitFlag() {
        // showLoading does nothing when the dialog is already visible, so this repeat after
        // saveFlag's own call opens no second dialog.
        showLoading();
        KkApiClient.getInstance().saveGroup(groupBean, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long errorCode, String msg) {
                hideLoading();
                AppUtil.showToastResId(R.string.kk_Modified_failed);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                AppUtil.showToastResId(R.string.kk_Modified_successfully);
                hideLoading();
                setResult(RESULT_OK);
                onBackPressed();
            }
        });
    }

    /**
     * There are two paths: with no local file the image was not changed and the group is saved at
     * once. Otherwise the file is uploaded, and the save runs only after the upload reports a URL.
     */
    private void saveFlag() {
        showLoading();
        if (TextUtils.isEmpty(flagPath)) {
            submitFlag();
            return;
        }
        UploadTask uploadTask = new UploadTask(this, 1002, flagPath, new UploadListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response without a "url" key counts as a failed upload: mark keeps its old
                // value and nothing is submitted.
                if (jsonObject != null && jsonObject.has("url")) {
                    groupBean.mark = jsonObject.optString("url");
                    submitFlag();
                } else {
                    hideLoading();
                    AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_failed));
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                hideLoading();
                AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_failed));
            }

            @Override
            public void onProgress(long curLen, long totalLen, JSONObject jsonObject) {
            }
        });
        UploadManager.getInstance().startUpload(uploadTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry an Intent are handled. A cancelled edit leaves the
        // shown flag and flagPath as they were.
        if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 22:
                    flagSaved = false;
                    // The edit screen returns the new flag as encoded image bytes under "bitmap",
                    // which are decoded here for immediate display.
                    byte[] fileBytes = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(fileBytes, 0, fileBytes.length);
                    flagImage.setImageBitmap(bitmap);
                    loadingBar.setVisibility(View.GONE);
                    flagImage.setVisibility(View.VISIBLE);
                    // Naming the file after the current time in milliseconds gives each edit its
                    // own cache file ending in ".png".
                    String localPath = AppEnvironment.PICTURE_CACHE_DIR + System.currentTimeMillis() + ".png";
                    flagSaved = AppUtil.saveBitmapToFile(bitmap, localPath, Bitmap.CompressFormat.PNG, 100);
                    // If the write fails, flagPath keeps its earlier value and Save is left as it
                    // was, even though the new bitmap is already on screen.
                    if (flagSaved) {
                        flagPath = localPath;
                        // Save becomes enabled even if the original flag failed to load, because a
                        // local file now exists to upload. A group is still required to attach it
                        // to.
                        saveButton.setEnabled(groupBean != null);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The NBS tracing calls bracket onCreate, and the other lifecycle overrides only wrap
        // super with that agent's begin and end hooks.
        NBSTraceEngine.startTracing(ShowFlagActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_show_flag);
        dataJson = getIntent().getStringExtra("data");
        // groupBean must be parsed before initView and loadFlag, since loadFlag tests it and the
        // Change listener serializes it.
        groupBean = GsonUtils.fromJson(dataJson, SaveGroupBean.class);
        initView();
        loadFlag();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void hideLoading() {
        // The isActivityAlive check keeps a network callback that arrives after the activity ends
        // from dismissing a dialog on a window that is gone.
        if (progressDialog != null && progressDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            progressDialog.dismiss();
        }
    }

    public void showLoading() {
        // The dialog is created once, on first use, and that single instance serves every later
        // show and hide.
        if (progressDialog == null) {
            progressDialog = AppUtil.createLoadingDialog(this, getString(com.galmeto.bangim.R.string.kk_uploading));
        }
        if (progressDialog != null && !progressDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            progressDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, ShowFlagActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing here, for example when the user leaves during an upload, is
        // dismissed so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShowFlagActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShowFlagActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShowFlagActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShowFlagActivity.class.getName());
        super.onStop();
    }
}
