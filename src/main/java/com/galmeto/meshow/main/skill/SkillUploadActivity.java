/*
 * Form screen for sending a skill application for the type passed in the intent's "id" and "name"
 * extras. Image and video uploader helpers handle picking and uploading media and report back
 * through listeners. Those listeners and the two text watchers all call updateSubmitState, which
 * enables submit only when a video, contact text, and either a description or images are present.
 * Submitting sends an ApplyStarTalent request. On success a result dialog is shown, and when it is
 * dismissed the screen returns RESULT_OK to its caller. Activity results are forwarded to both
 * uploaders.
 */
package com.galmeto.meshow.main.skill;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.ApplyStarTalent;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.ScrollEditText;
import com.galmeto.meshow.main.skill.upload.SkillImageUploader;
import com.galmeto.meshow.main.skill.upload.SkillVideoUploader;
import com.galmeto.meshow.main.skill.upload2.UploadStatusDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class SkillUploadActivity extends BaseActivity {

    private SkillImageUploader imageSelector;
    private SkillVideoUploader videoSelector;
    private Button submitButton;
    private RecyclerView imageRecyclerView;
    private TextView descCount, contactCount;
    private ScrollEditText contactEdit, descEdit;
    /**
     * Read from the "id" extra and defaults to 0 when the extra is absent; it is sent unchanged as
     * the application's type.
     */
    private int starTypeId;
    private String typeName;
    private LoadingDialog loadingDialog;
    private View rootView;
    /**
     * A single dialog shared by the success and failure paths; each path sets its state before
     * showing it.
     */
    private UploadStatusDialog uploadDialog;

    @Override
    public void onBackPressed() {
        // While a video is still uploading, leaving needs confirmation. Confirm cancels the upload
        // and then leaves; Cancel only closes the dialog and keeps the screen.
        if (videoSelector != null && videoSelector.isUploading())
            AppUtil.showDialogWithTwoButtons(this, null, getString(com.galmeto.future.R.string.kk_upload_video_tip), getString(R.string.kk_Confirm_), (dialog, which) -> {
                dialog.dismiss();
                videoSelector.cancelUpload();
                super.onBackPressed();
            }, getString(com.galmeto.future.R.string.kk_Cancel_), (dialog, which) -> dialog.dismiss(), false);
        else
            super.onBackPressed();
    }

    private void initViews() {
        initTitleBar(getString(com.galmeto.future.R.string.kk_skill_upload_title));
        rootView = findViewById(com.galmeto.future.R.id.kk_skill_upload_root);

        ((TextView) findViewById(com.galmeto.future.R.id.kk_skill_upload_type_name)).setText(getString(com.galmeto.future.R.string.kk_Selected_, typeName));

        imageRecyclerView = (RecyclerView) findViewById(com.galmeto.future.R.id.kk_skill_upload_image_rv);
        imageSelector = new SkillImageUploader(imageRecyclerView, this);
        // Success and empty events recompute the submit button. A failure shows the failure dialog
        // on the UI thread.
        imageSelector.setListener(new SkillImageUploader.UploadListener() {
            @Override
            public void onSuccess() {
                updateSubmitState();
            }
            @Override
            public void onFailure() {
                runOnUiThread(() -> showUploadDialog());
            }
            @Override
            public void onEmpty() {
                updateSubmitState();
            }
        });

        videoSelector = new SkillVideoUploader(rootView, this);
        // Same handling as the image listener, except that the failure dialog is shown directly,
        // not posted with runOnUiThread.
        videoSelector.setListener(new SkillVideoUploader.VideoUploadListener() {
            @Override
            public void onEmpty() {
                updateSubmitState();
            }

            @Override
            public void onSuccess() {
                updateSubmitState();
            }

            @Override
            public void onFailure() {
                showUploadDialog();
            }
        });


        descEdit = (ScrollEditText) findViewById(com.galmeto.future.R.id.kk_skill_upload_desc_edit);
        descCount = (TextView) findViewById(com.galmeto.future.R.id.kk_skill_upload_desc_count);
        // The counter starts at 0/800, and the length filter stops input at 800 characters, so the
        // shown count never goes past the limit.
        updateCountText(descCount, 0, 800);
        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800) {}});
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refreshes the counter, then rechecks whether submitting is
                // allowed.
                updateCountText(descCount, s.length(), 800);
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactEdit = (ScrollEditText) findViewById(com.galmeto.future.R.id.kk_skill_upload_contact_edit);
        contactCount = (TextView) findViewById(com.galmeto.future.R.id.kk_skill_upload_contact_count);
        // The contact field follows the same pattern with a limit of 150 characters.
        updateCountText(contactCount, 0, 150);
        contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150) {}});
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCountText(contactCount, s.length(), 150);
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton = findViewById(com.galmeto.future.R.id.kk_skill_upload_commit_btn);
        submitButton.setOnClickListener(v -> {
            trackClick("submit_click");
            submitTalent();
        });
    }


    /**
     * The video key and contact text are always set. The description and image URLs are set only
     * when non-empty, so empty values stay at the bean's defaults.
     */
    private void submitTalent() {
        //提交
        ApplyStarTalent talent = new ApplyStarTalent();
        talent.starTypeId = starTypeId;
        talent.videoUrl = videoSelector.getRemoteKey();
        talent.contactWay = contactEdit.getText() == null ? null : contactEdit.getText().toString();
        String desc = descEdit.getText() == null ? null : descEdit.getText().toString();
        if (!TextUtils.isEmpty(desc))
            talent.selfIntroduction = desc;
        String imageUrls = imageSelector.getImageUrls();
        if (!TextUtils.isEmpty(imageUrls))
            talent.pictureUrls = imageUrls;
        // The loading dialog stays up until either callback hides it.
        showLoading();
        KkApiClient.getInstance().applyStarTalent(talent, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // The caller's result is set only after the success dialog is dismissed.
                // SkillStatusActivity then sees RESULT_OK for its upload request and reloads the
                // status.
                showResultDialog(() -> {
                    setResult(RESULT_OK);
                    onBackPressed();
                });
            }

            @Override
            public void onError(long errorCode, String message) {
                hideLoading();
                showUploadDialog();
            }
        });
    }

    /**
     * Passes the count and the "/limit" text to SpanUtils with colours. The count uses kk_C0C2CC
     * when it is zero and kk_333333 otherwise, and the limit always uses kk_C0C2CC. For example,
     * 12 characters shows a dark "12" followed by a grey "/800".
     */
    private void updateCountText(TextView textView, int count, int limit) {
        SpanUtils utils = SpanUtils.t(textView);
        utils.a(String.valueOf(count));
        utils.p(count == 0 ? ResourceUtil.getColor(R.color.kk_C0C2CC) : ResourceUtil.getColor(R.color.kk_333333));
        utils.a("/" + limit);
        utils.p(ResourceUtil.getColor(R.color.kk_C0C2CC));
        utils.l();
    }


    /**
     * Created on first use and then reused; it is switched to the failed state before each show.
     */
    private void showUploadDialog() {
        if (uploadDialog == null)
            uploadDialog = new UploadStatusDialog(this);
        uploadDialog.showUploadFailed();
        uploadDialog.show();
    }

    private void showResultDialog(Action action) {
        if (uploadDialog == null)
            uploadDialog = new UploadStatusDialog(this);
        uploadDialog.showUploadSuccess();
        uploadDialog.show();
        uploadDialog.setOnDismissListener(d -> {
            // The action runs on every dismissal of the dialog, whichever way it is closed; a null
            // action is skipped.
            if (action != null) action.run();
        });
    }
    /**
     * Submit needs all three of: a non-empty remote video key, non-empty contact text, and a
     * non-empty description or image URLs. For example, a video, a contact and images with no
     * description is enough, but a missing contact disables it.
     */
    private void updateSubmitState() {
        boolean hasVideo = !TextUtils.isEmpty(videoSelector.getRemoteKey());
        String desc = descEdit.getText() == null ? null : descEdit.getText().toString();
        String imageUrls = imageSelector.getImageUrls();
        boolean hasMaterial = !TextUtils.isEmpty(desc) || !TextUtils.isEmpty(imageUrls);
        String contact = contactEdit.getText() == null ? null : contactEdit.getText().toString();
        boolean hasContact = !TextUtils.isEmpty(contact);
        submitButton.setEnabled(hasMaterial && hasVideo && hasContact);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both uploaders, each only if it already exists; no other handling
        // is done here.
        NullSafe.ifPresent(imageSelector, i -> i.onPickerResult(requestCode, resultCode, data));
        NullSafe.ifPresent(videoSelector, v -> v.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SkillUploadActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_skill_upload);
        Intent intent = getIntent();
        // Filled by SkillStatusActivity from the picked skill type.
        starTypeId = intent.getIntExtra("id", 0);
        typeName = intent.getStringExtra("name");
        // Runs after typeName is read, because the selected-type label is built from it.
        initViews();
        trackClick("99");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SkillUploadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SkillUploadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SkillUploadActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SkillUploadActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,SkillUploadActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }


    private void trackClick(String action) {
        EventReporter.reportClick("skill_upload_page", action);
    }

    /**
     * Created once and reused. It is shown only when not already visible and the activity is still
     * alive.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_uploading));
        }
        if (loadingDialog != null && !loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Dismisses only a dialog that is showing, and only while the activity is alive.
        if (loadingDialog != null && loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            loadingDialog.dismiss();
        }
    }
}
