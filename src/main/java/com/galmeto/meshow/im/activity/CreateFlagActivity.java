/*
 * Lets the user build a squad flag from a color and a pattern, renders it to an image and finishes
 * creating the squad. onCreate parses the "data" extra into saveGroup, and initView fills two
 * horizontal pickers whose taps swap the preview images. The save button starts a chain: capture
 * flagView to a PNG, upload it, put the returned URL in saveGroup.mark, submit saveGroup, then
 * fetch the default group info. The loading dialog stays up across the chain, each failing step
 * dismisses it, toasts and finishes, and success ends with RESULT_OK and a back press.
 */
package com.galmeto.meshow.im.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.ImageUtils;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.adapter.FlagColorAdapter;
import com.galmeto.meshow.im.adapter.FlagPatternAdapter;
import com.galmeto.meshow.im.bean.FlagSelectBean;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class CreateFlagActivity extends BaseActivity {

    /**
     * Group data handed in as JSON by the previous screen; its mark is overwritten with the
     * uploaded flag URL before the whole bean is submitted.
     */
    private SaveGroupBean saveGroup;

    private EditText nameEdit;
    private RecyclerView colorRecycler;
    private FlagColorAdapter colorAdapter;
    private List<FlagSelectBean> colorItems;

    /**
     * Read from a string array resource; its length decides how many color items the picker shows.
     */
    private String[] colorNames;


    private RecyclerView patternRecycler;
    private FlagPatternAdapter patternAdapter;
    private List<FlagSelectBean> patternItems;

    private String dataJson;
    /**
     * Drawable ids used as the picker's pattern thumbnails, one item per id.
     */
    private Integer[] patternIds;
    private ImageView flagImage;
    private ImageView patternImage;
    //保存背景色
    private Drawable saveBackground;
    private Button saveButton;
    /**
     * Assigned at the end of initView, after the save listener that uses it is registered; this
     * works because a click can only arrive once initView has returned.
     */
    protected ProgressBar loadingBar;

    protected View flagView;


    /**
     * Renders flagView into a bitmap and writes it to the picture cache as a PNG named by the
     * current time in milliseconds, so saves in different milliseconds get different files. A null
     * capture and a failed write both toast and finish without uploading; a good write passes the
     * path to uploadFlag.
     */
    protected void saveFlagImage() {
        Bitmap flagBitmap = ImageUtils.captureView(flagView);
        if (flagBitmap != null) {
            String imagePath = AppEnvironment.PICTURE_CACHE_DIR + System.currentTimeMillis() + ".png";
            // PNG is lossless, so the quality value of 100 does not change the output.
            boolean saveSuccess = AppUtil.saveBitmapToFile(flagBitmap, imagePath, Bitmap.CompressFormat.PNG, 100);
            if (saveSuccess) {
                uploadFlag(imagePath);
            } else {
                AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_Save_failed));
                finish();
            }
        } else {
            AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_Save_failed));
            finish();
        }
    }

    /**
     * On a response holding "url" it continues to submitGroup without dismissing the dialog, which
     * stays visible until submitGroup or createGroup ends. A response without "url" is handled the
     * same way as a failure.
     */
    private void uploadFlag(String imagePath) {


        showProgress();
        UploadTask uploadTask = new UploadTask(this, 1002, imagePath, new UploadListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, JSONObject progress) {}

            @Override
            public void onSuccess(JSONObject responseBody) {
                if (responseBody != null && responseBody.has("url")) {
                    String flagImageUrl = responseBody.optString("url");
                    //设置图像的地址
                    saveGroup.mark = flagImageUrl;
                    submitGroup();
                } else {
                    dismissProgress();
                    AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_failed));
                    finish();
                }
            }
            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                dismissProgress();
                AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_upload_failed));
                finish();
            }
        });
        UploadManager.getInstance().addTask(uploadTask);
    }

    private void trackSaveEvent(String action) {
        EventReporter.reportEvent("create_flag_page", action);
    }

    private void trackEventWithParams(String action, String... args) {
        EventReporter.reportEventWithParams("create_flag_page", action, args);
    }

    private LoadingDialog loadingDialog;

    /**
     * Hands the prebuilt lists to their adapters and records a click at position 0 for each list
     * without any user tap. onCreate calls it after initView has filled colorItems and
     * patternItems.
     */
    private void applyInitialData() {
        colorAdapter.setNewData(colorItems);
        patternAdapter.setNewData(patternItems);
        trackEventWithParams("color_click","pos", String.valueOf(0));
        trackEventWithParams("pattern_click","pos", String.valueOf(0));
    }

    /**
     * Builds both pickers and the save flow; the lists are filled here, but their adapters only
     * receive them later in applyInitialData.
     */
    private void initView() {
        initTitleBar(R.string.kk_Create_Squad);
        // 初始化列表数据源
        colorItems = new ArrayList<FlagSelectBean>();

        patternItems = new ArrayList<FlagSelectBean>();

        //禁止的背景色
        RoomTextUtil.getDisabledBackground();
        // The enabled look is applied to the save button once and is not changed anywhere else on
        // this page.
        saveBackground = RoomTextUtil.getEnabledBackground();
        // 保存按钮
        saveButton = (Button) findViewById(R.id.kk_create_flag_save);
        saveButton.setBackground(saveBackground);
        flagImage = (ImageView) findViewById(R.id.kk_create_flag_img);
        flagView = (View) findViewById(R.id.kk_create_flag_view);
        patternImage = findViewById(R.id.kk_create_flag_pattern);
        // 指定颜色个数
        colorNames = getResources().getStringArray(R.array.kk_create_flag_color);
        colorRecycler = (RecyclerView) findViewById(R.id.kk_create_flag_color_rv);
        nameEdit = (EditText) findViewById(R.id.kk_create_flag_edit);
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new FlagColorAdapter();
        colorRecycler.setAdapter(colorAdapter);


        //填充patternRV
        patternRecycler = (RecyclerView) findViewById(R.id.kk_create_flag_pattern_rv);
        patternRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        patternAdapter = new FlagPatternAdapter();
        patternRecycler.setAdapter(patternAdapter);

        // One item per color name; every item starts with status 0.
        for(int i = 0; i <colorNames.length; i++){
            FlagSelectBean  item = new FlagSelectBean();
            item.colors = colorNames[i];
            item.status = 0;
            colorItems.add(item);
        }



        // A tap moves the selection mark and shows the flag drawable for the same index; see
        // flagDrawable for indexes that have no matching drawable.
        colorAdapter.setOnItemClickListener((adapter, view, position) -> {
            // 设置当前选中的颜色
            colorAdapter.setSelectedPosition(position);
            //显示所选颜色的旗帜
            flagImage.setImageDrawable(flagDrawable(position));
            trackEventWithParams("color_click","pos",String.valueOf(position));
        });

        //保存
        saveButton.setOnClickListener(v -> {
            // Runs in order on the click: cursor off, spinner on, flagView hidden, then
            // saveFlagImage captures and saves before the listener returns.
            nameEdit.setCursorVisible(false);
            loadingBar.setVisibility(View.VISIBLE);

            flagView.setVisibility(View.INVISIBLE);
            saveFlagImage();
        });


        // 图案的类型
        patternIds = new Integer[]{R.drawable.kk_group_pattern_noraml0,
                R.drawable.kk_group_pattern_noraml1, R.drawable.kk_group_pattern_noraml2,
                R.drawable.kk_group_pattern_noraml3, R.drawable.kk_group_pattern_noraml4};

        // Items follow the same order as patternDrawable's cases, so picker index i shows
        // thumbnail i and puts transparent pattern i on the flag.
        for (int i = 0; i < patternIds.length; i++) {
            FlagSelectBean  item = new FlagSelectBean();
            item.resource = patternIds[i];
            item.status = 0;
            patternItems.add(item);
        }
        //图案设置
        patternAdapter.setOnItemClickListener((adapter, view, position) -> {
            // 设置当前选中的图案
            patternAdapter.setSelectedPosition(position);
            // 设置当前选中Flag的图案
            patternImage.setImageDrawable(patternDrawable(position));
            EventReporter.reportEventWithParams("create_flag_page", "pattern_click", "pos", String.valueOf(position));
        });



        // Prefills the name with at most its first two characters: "Tigers" becomes "Ti" and "A"
        // stays "A". The isEmpty check guarantees a length of at least 1, so the substring bounds
        // are always valid.
        if(this.saveGroup != null ){
            String name =saveGroup.name;
            if (!TextUtils.isEmpty(name)) {
                String nameLimit = name.substring(0,name.length() < 2 ? 1: 2);
                nameEdit.setText(nameLimit);
                nameEdit.setSelection(nameEdit.length());
            }
        }

        nameEdit.requestFocus();
        nameEdit.setFocusableInTouchMode(true);
        loadingBar = (ProgressBar) findViewById(R.id.kk_create_flag_loading);
    }

    /**
     * Indexes 0 to 6 select blue, purple, pink, black, red, yellow and green flags in that order.
     * Any other index, such as 7 when the color array is longer than seven, falls back to the none
     * flag.
     */
    private Drawable flagDrawable(int  position) {
        switch (position) {
            case 0:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_blue);
            case 1:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_purple);
            case 2:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_pink);
            case 3:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_black);
            case 4:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_red);
            case 5:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_yellow);
            case 6:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_green);
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_group_flag_none);
        }
    }

    /**
     * Last server step, reached only after saveGroup succeeds. On success it stores the returned
     * group info first. The success dialog, toast and custom event -65421 follow only when
     * groupInfo is non-null, and RESULT_OK plus onBackPressed run in every success case. An error
     * toasts the server message only if it is non-empty.
     */
    private void createGroup() {
        // 对应网络的请求
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String message) {
                dismissProgress();
                if (!TextUtils.isEmpty(message)) {
                    AppUtil.showToastMessage(message);
                }
                // RESULT_OK is set even on error, so CreateInfoActivity, which started this page
                // with request code 20, also closes itself.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSuccess(GroupInfoBean info) {
                dismissProgress();
                AppUtil.saveGroupInfo(info.groupInfo);
                if(info.groupInfo != null) {
                    RoomTextUtil.showCreateSuccess(CreateFlagActivity.this);
                    AppUtil.showToastResId(R.string.kk_Create_squad_successfully);
                    EventBusHelper.postCustomEvent(new CustomEvent<>(-65421));
                }
                setResult(RESULT_OK);
                onBackPressed();
            }
        });
    }

    /**
     * Indexes 0 to 4 match patternIds; any other index reuses pattern 0.
     */
    private Drawable patternDrawable(int position) {
        switch (position) {
            case 0:
                return ResourceUtil.getDrawable(R.drawable.kk_group_pattern_transparent0);
            case 1:
                return ResourceUtil.getDrawable(R.drawable.kk_group_pattern_transparent1);
            case 2:
                return ResourceUtil.getDrawable(R.drawable.kk_group_pattern_transparent2);
            case 3:
                return ResourceUtil.getDrawable(R.drawable.kk_group_pattern_transparent3);
            case 4:
                return ResourceUtil.getDrawable(R.drawable.kk_group_pattern_transparent4);
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_group_pattern_transparent0);
        }
    }

    /**提交群组的内容*/
    private void submitGroup() {
        // saveGroup now carries the flag URL in mark. Success moves on to createGroup with the
        // dialog still shown; an error dismisses it, toasts and finishes without setting a result.
        KkApiClient.getInstance().saveGroup(saveGroup, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String message) {
                dismissProgress();
                AppUtil.showToastResId(R.string.kk_Create_squad_failure);
                finish();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                trackSaveEvent("save_click");
                createGroup();
            }
        });
    }


    /**
     * The dialog is created once and reused. It is shown only if not already showing and the
     * activity is alive, so calls made along the upload chain never stack dialogs.
     */
    protected void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(com.galmeto.bangim.R.string.kk_uploading));
        }

        if (loadingDialog != null && !loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_create_flag);
        // CreateInfoActivity fills this extra with SaveGroupBean JSON.
        dataJson = getIntent().getStringExtra("data");
        saveGroup = GsonUtils.fromJson(dataJson, SaveGroupBean.class);
        initView();

        // onCreate runs on the main thread, so runOnUiThread runs applyInitialData at once, after
        // initView has built the adapters and lists.
        runOnUiThread(this::applyInitialData);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    protected void dismissProgress() {
        if(loadingDialog != null && loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Skips the liveness check because the activity is being torn down and the dialog must not
        // outlive its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override only wraps the super call with NBS begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
