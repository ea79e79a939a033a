/*
 * Renders a level-upgrade notice and lets the user save it as an image. onCreate parses the "url"
 * intent extra as JSON into a UserLevelUpdateMsg, initView wires the views, and loadPhoto fills
 * UpgradeLevelView; one second after that view reports its picture loaded, the view is captured to
 * a bitmap, shown in a PhotoView, and the save button appears. savePhoto writes that bitmap as a
 * JPEG, keeps a loading dialog up for one second, then toasts the outcome. The NBS calls around
 * the lifecycle methods are tracing hooks.
 */
package com.galmeto.meshow.room.upgrade;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.ImageUtils;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.UserLevelUpdateMsg;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class UpgradeLevelPhotoActivity extends BaseActivity {

    private ImageView saveButton;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private UpgradeLevelView levelView;
    private View rootView;

    private String photoUrl;
    private UserLevelUpdateMsg levelMsg;

    /**
     * Created in onCreate on the main thread; runs the delayed save feedback and is emptied in
     * onDestroy.
     */
    private Handler handler;
    private LoadingDialog loadingDialog;

    /**
     * Capture of levelView; stays null until the delayed capture in loadPhoto succeeds.
     */
    private Bitmap bitmap;

    /**
     * savePath is fixed once in initView, so repeated saves overwrite the same file; saved holds
     * the last result.
     */
    private String savePath;
    private boolean saved;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UpgradeLevelPhotoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_upgrade_level_photo);

        handler = new Handler();

        photoUrl = getIntent().getStringExtra("url");
        // Without the extra there is nothing to parse; the alert's button leaves the screen, and
        // the create-end hook still runs before returning.
        if (TextUtils.isEmpty(photoUrl)) {
            AppUtil.showAlertByIdWithListener(this, R.string.kk_error_unknow,
                    (dialog, which) -> onBackPressed());
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // If parsing yields null, initView and loadPhoto both return early and the screen stays
        // unbound.
        levelMsg = GsonUtils.fromJson(photoUrl, UserLevelUpdateMsg.class);

        initView();
        loadPhoto();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        if (levelMsg == null) return;

        rootView = findViewById(R.id.kk_upgrade_level_root);
        progressBar = findViewById(R.id.kk_ul_photo_progress);
        levelView = findViewById(R.id.kk_ul_photo_view);
        photoView = findViewById(R.id.kk_ul_photo_photo_view);
        saveButton = findViewById(R.id.kk_ul_photo_save);
        saveButton.setOnClickListener(v -> savePhoto());

        // Tapping the root view closes the screen.
        rootView.setOnClickListener(v -> onBackPressed());

        savePath = AppEnvironment.pictureCacheDir + System.currentTimeMillis() + ".jpg";
    }

    private void loadPhoto() {
        if (levelMsg == null) return;
        // The callback only fires once the picture has loaded; the avatar load starts in that same
        // callback, and the one-second delay gives it time to appear before capture. If capture
        // returns null, the progress bar stays and the save button stays hidden.
        levelView.showUpgradeLevel(levelMsg, () -> {
            levelView.postDelayed(() -> {
                bitmap = ImageUtils.captureView(levelView);
                if (bitmap != null) {
                    saveButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    photoView.setImageBitmap(bitmap);
                }
            }, 1000);
        });

    }

    /**
     * Writes on the main thread, then holds the dialog for a fixed second before reporting. With
     * no bitmap nothing is written and the toast reflects the previous saved value, false at
     * first.
     */
    private void savePhoto() {
        if (bitmap != null)
            saved = AppUtil.saveBitmapToFile(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100);

        if (loadingDialog == null)
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));

        if (!loadingDialog.isShowing() && AppUtil.isActivityAlive(this))
            loadingDialog.show();

        handler.postDelayed(() -> {
            // Dismissal is skipped once the activity is no longer alive; the toast is still shown.
            if (AppUtil.isActivityAlive(this)) loadingDialog.dismiss();
            AppUtil.showToast(saved ?
                    getString(R.string.kk_save_img_path) + savePath : getString(R.string.kk_failed_save_image));
        }, 1000);
    }

    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending save feedback so it cannot run after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, UpgradeLevelPhotoActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UpgradeLevelPhotoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UpgradeLevelPhotoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UpgradeLevelPhotoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UpgradeLevelPhotoActivity.class.getName());
        super.onStop();
    }

}
