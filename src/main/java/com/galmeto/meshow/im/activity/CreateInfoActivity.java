/*
 * Collects a squad's avatar, name and description, then passes the group data on to the flag step.
 * onCreate parses the "data" extra into saveGroup, initView wires the picker, text limits and
 * buttons, and fillForm copies any existing values into the form. updateNextButton keeps Next
 * enabled only while all three inputs are present. Next sends the name, then the description,
 * through the server's sensitive-word filter; if neither changes, they go into saveGroup and a
 * flag screen opens with request code 20. A RESULT_OK coming back on code 20 closes this page with
 * RESULT_OK too.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.okhttp.bean.FilterSensitiveWords;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.MaxBytesTextWatcher;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class CreateInfoActivity extends BaseActivity {

    /**
     * May be null, which initView and fillForm check; saveInfo creates one on demand.
     */
    private SaveGroupBean saveGroup;
    private PictureChooser mediaPicker;

    private CircleImageView avatarView;
    private EditText nameEdit;
    private EditText descEdit;
    private Button nextButton;
    private String dataJson;
    /**
     * Comes from saveGroup.portrait or an upload response; while it is empty, Next stays disabled.
     */
    private String portraitUrl;
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    private TextView skipText;
    private LoadingDialog loadingDialog;

    /**
     * If any of smallMark, bigMark or mark is empty, CreateFlagActivity opens; ShowFlagActivity
     * opens only when all three are set. Both receive the current saveGroup as JSON and request
     * code 20, which onActivityResult checks.
     */
    private void navigateNext() {
        if(TextUtils.isEmpty(saveGroup.smallMark) || TextUtils.isEmpty(saveGroup.bigMark) || TextUtils.isEmpty(saveGroup.mark)) {
            Intent intent = new Intent(CreateInfoActivity.this, CreateFlagActivity.class);
            intent.putExtra("data", GsonUtils.toJson(saveGroup));
            startActivityForResult(intent, 20);
        } else {
            Intent intent = new Intent(CreateInfoActivity.this, ShowFlagActivity.class);
            intent.putExtra("data", GsonUtils.toJson(saveGroup));
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Reached only after both filter checks pass. It reports the entered values, then writes the
     * avatar URL, name and description into saveGroup, creating a bean first when none came in.
     */
    private void saveInfo(String name, String desc) {
        trackEventWithParams("name_click","name",name);
        trackEventWithParams("desc_click","desc",desc);
        trackPageEvent("next_click");

        if (saveGroup == null) {
            saveGroup = new SaveGroupBean();
        }
        saveGroup.setPortrait(portraitUrl);
        saveGroup.setName(name);
        saveGroup.setDesc(desc);

        navigateNext();
    }

    private void trackPageEvent(String eventName) {
        EventReporter.reportEvent("create_info_page", eventName);
    }

    private void trackEventWithParams(String eventName, String... params) {
        EventReporter.reportEventWithParams("create_info_page", eventName, params);
    }

    /**
     * Second filter step, called by validateName with the approved name. Both callbacks close the
     * dialog validateName opened. The field always shows the filtered text; only an unchanged
     * description goes on to saveInfo, otherwise a violation toast appears and nothing is saved.
     * An error closes the dialog without a message.
     */
    public void validateDescription(String name, String desc) {
        KkApiClient.getInstance().getFilterSensitiveWords(desc, new ResponseCallback<FilterSensitiveWords>() {
            @Override
            public void onError(long code, String message) {
                dismissProgress();
            }

            @Override
            public void onSuccess(FilterSensitiveWords markBean) {
                dismissProgress();

                final String markDesc = markBean.textAfterFilter;
                descEdit.setText(markDesc);
                descEdit.setSelection(markDesc.length());

                if (desc.equals(markDesc)) {
                    saveInfo(name, markDesc);
                } else {
                    AppUtil.showToastMessage(getString(R.string.kk_group_words_violates));
                }
            }
        });
    }

    /**
     * If the server returns the same text, the dialog stays up and the description check runs. If
     * the text differs, for example because a word was replaced, the field shows the filtered
     * name, the dialog closes and a toast reports the violation. String.equals is used, so any
     * change at all blocks the next step.
     */
    public void validateName(String name, String desc) {
        showProgress();
        KkApiClient.getInstance().getFilterSensitiveWords(name, new ResponseCallback<FilterSensitiveWords>() {
            @Override
            public void onError(long code, String message) {
                dismissProgress();
            }

            @Override
            public void onSuccess(FilterSensitiveWords markBean) {
                final String markName = markBean.textAfterFilter;
                nameEdit.setText(markName);
                nameEdit.setSelection(markName.length());
                if (name.equals(markName)) {
                    validateDescription(markName, desc);
                } else {
                    dismissProgress();
                    AppUtil.showToastMessage(getString(R.string.kk_group_words_violates));
                }
            }
        });
    }

    /**
     * Called from onCreate on the main thread, where runOnUiThread runs the block at once, so
     * portraitUrl is set before onCreate calls updateNextButton. setText also fires the text
     * watchers.
     */
    private void fillForm() {
        if (saveGroup == null) {
            return;
        }

        runOnUiThread(() -> {
            portraitUrl = saveGroup.portrait;
            nameEdit.setText(saveGroup.name);
            descEdit.setText(saveGroup.desc);
            if (!TextUtils.isEmpty(portraitUrl)) {
                AvatarImageLoader.loadGroupAvatar(this, portraitUrl, avatarView);
            }
        });
    }

    /**
     * An empty path toasts and returns before the dialog opens. On a "url" response it stores that
     * URL but previews the local file, then rechecks Next. A response without "url" and a failure
     * both close the dialog and toast, leaving portraitUrl unchanged.
     */
    private void uploadPortrait(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            AppUtil.showToastResId(R.string.kk_error_file_not_found);
            return;
        }

        showProgress();
        UploadTask uploadTask = new UploadTask(this, 1002, imagePath, new UploadListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, JSONObject progress) {}

            @Override
            public void onSuccess(JSONObject responseBody) {
                if (responseBody != null && responseBody.has("url")) {
                    portraitUrl = responseBody.optString("url");

                    trackEventWithParams("camera_click","url",portraitUrl);

                    runOnUiThread(() -> {
                        dismissProgress();
                        AvatarImageLoader.loadGroupAvatar(CreateInfoActivity.this, AppUtil.fileToUriString(imagePath), avatarView);
                        updateNextButton();
                        AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_success));
                    });
                } else {
                    dismissProgress();
                    AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                dismissProgress();
                AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_failed));
            }
        });
        UploadManager.getInstance().addTask(uploadTask);
    }

    private void initView() {
        // “跳过”
        skipText = (TextView) findViewById(com.galmeto.bangim.R.id.right_bt_text);
        skipText.setText(getString(R.string.kk_skip));
        // Edit mode applies only when an incoming group has both a name and a description: the
        // title says modify and Skip is shown. Otherwise Skip stays hidden, so navigateNext never
        // runs through Skip with a null saveGroup.
        if (saveGroup == null || TextUtils.isEmpty(saveGroup.name) || TextUtils.isEmpty(saveGroup.desc)) {
            initTitleBar(getString(R.string.kk_Create_Squad));
            skipText.setVisibility(View.GONE);
        } else {
            initTitleBar(getString(R.string.kk_Modify_Data));
            skipText.setVisibility(View.VISIBLE);
        }
        disabledBackground = RoomTextUtil.getDisabledBackground();
        enabledBackground = RoomTextUtil.getEnabledBackground();
        mediaPicker = new PictureChooser(this);
        // onResult reads the compressed path of the picked item, so compression is switched on
        // here.
        mediaPicker.setCropEnabled(true);
        mediaPicker.setCompressEnabled(true);
        mediaPicker.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onSelect(int requestCode) {

            }

            @Override
            public void onResult(List<LocalMedia> localMediaList) {
                // Only the first item is used; a null or empty list does nothing.
                if (localMediaList != null && !localMediaList.isEmpty()) {
                    String compressedPath = localMediaList.get(0).getCompressPath();
                    uploadPortrait(compressedPath);
                }

            }

            @Override
            public void onCancel() {
            }
        });

        // 群组头像
        avatarView = (CircleImageView) findViewById(R.id.kk_create_info_avatar);
        avatarView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.kk_group_create_name_add_img_icon));
        nameEdit = (EditText) findViewById(R.id.kk_create_info_name);
        descEdit = (EditText) findViewById(R.id.kk_create_info_desc);
        nextButton = (Button) findViewById(R.id.kk_create_info_next);

        // Each field gets a MaxBytesTextWatcher with its own limit, 30 for the name and 150 for
        // the description, together with the shared textWatcher. That field's initializer ran at
        // construction, so the reference is not null here.
        nameEdit.addTextChangedListener(new MaxBytesTextWatcher(nameEdit, this.textWatcher, 30));
        descEdit.addTextChangedListener(new MaxBytesTextWatcher(descEdit, this.textWatcher, 150));
        // 选择图像的路径
        avatarView.setOnClickListener(v -> {
            mediaPicker.requestPickerPermission();
        });

        // Next is clickable only after updateNextButton has found all three inputs present; the
        // trimmed values then enter the filter chain.
        nextButton.setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            String desc = descEdit.getText().toString().trim();
            validateName(name, desc);
        });

        // Skip moves on with saveGroup as it stands, without filtering the fields or copying their
        // current values into it.
        skipText.setOnClickListener(v -> {
            //直接下一个页面
            navigateNext();
        });

    }

    /**
     * Only afterTextChanged does work, so every edit in either field rechecks the Next button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            updateNextButton();
        }
    };

    /**
     * For example, a name of "   " trims to empty and keeps Next disabled even when the avatar and
     * description are set. Background and text color switch together with the enabled state.
     */
    private void updateNextButton() {
        boolean isPortraitEmpty = TextUtils.isEmpty(portraitUrl);
        boolean isDescriptionEmpty = TextUtils.isEmpty(descEdit.getText().toString().trim());
        boolean isNameEmpty = TextUtils.isEmpty(nameEdit.getText().toString().trim());
        boolean enabled = !isPortraitEmpty && !isDescriptionEmpty && !isNameEmpty;
        nextButton.setEnabled(enabled);
        nextButton.setBackground(enabled ? enabledBackground : disabledBackground);
        nextButton.setTextColor(enabled ? ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white) : ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_a8aab3));
    }

    /**
     * Creates the dialog once and shows it only if it is hidden and the activity is alive,
     * matching dismissProgress.
     */
    public void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(com.galmeto.bangim.R.string.kk_uploading));
        }
        if (loadingDialog != null && !loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            loadingDialog.show();
        }
    }

    /**
     * The picker gets every result first for its own requests. After that, RESULT_OK on code 20
     * from either flag screen closes this page and passes RESULT_OK up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == 20) {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_create_info);
        dataJson = getIntent().getStringExtra("data");
        saveGroup = GsonUtils.fromJson(dataJson, SaveGroupBean.class);
        // Order matters: initView creates the views that fillForm writes to, and updateNextButton
        // runs last so the button matches the filled values.
        initView();
        fillForm();
        updateNextButton();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void dismissProgress() {
        if(loadingDialog != null && loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, CreateInfoActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // No liveness check, since the activity is being destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override only wraps the super call with NBS begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(CreateInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateInfoActivity.class.getName());
        super.onStop();
    }
}
