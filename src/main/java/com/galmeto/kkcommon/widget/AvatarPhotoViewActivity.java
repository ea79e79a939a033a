/*
 * Shows one avatar image full screen in a zoomable photo view. onCreate reads the image address
 * from the URL intent extra, sets the layout, then starts an asynchronous bitmap load whose
 * callbacks hide the spinner and place or clear the image. Back press closes the screen with a
 * dedicated close animation, and each lifecycle override also reports to NBS instrumentation
 * around its super call.
 */
package com.galmeto.kkcommon.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 放大查看头像的Activity
 */
@NBSInstrumented
public class AvatarPhotoViewActivity extends BaseActivity {
    private String url;
    private PhotoView photoView;
    private ProgressBar loadingBar;

    private void initView() {
        photoView = findViewById(R.id.kk_kk_avatar_photo_view);
        loadingBar = findViewById(R.id.kk_kk_avatar_photo_loading);

        // The load is tied to this activity through ImageLoader.with(this), and each of the three
        // callbacks hides the spinner.
        ImageLoader.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@androidx.annotation.Nullable Drawable errorDrawable) {
                // Glide may reuse the bitmap once the target is cleared, so the view drops its
                // reference here.
                loadingBar.setVisibility(View.GONE);
                photoView.setImageDrawable(null);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                loadingBar.setVisibility(View.GONE);

                // A recycled bitmap is skipped, leaving the view empty rather than drawing freed
                // pixels.
                if (resource != null && !resource.isRecycled()) {
                    photoView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure only the spinner goes away; the photo view keeps whatever it showed.
                loadingBar.setVisibility(View.GONE);
            }


        });
    }


    @Override
    public void onBackPressed() {
        finish();
        // The transition override comes right after finish, so the close animations replace the
        // default exit animation.
        overridePendingTransition(R.anim.kk_photoview_close_enter, R.anim.kk_photoview_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AvatarPhotoViewActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout is set before initView so its view lookups succeed, and url is read first
        // because initView starts the load with it.
        setContentView(R.layout.kk_activity_avatar_photo_view);

        url = getIntent().getStringExtra("URL");
        initView();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,AvatarPhotoViewActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        // Begin hooks run before super and end hooks after it, so the measured span covers the
        // framework's own work.
        NBSAppInstrumentation.activityRestartBeginIns(AvatarPhotoViewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AvatarPhotoViewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AvatarPhotoViewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AvatarPhotoViewActivity.class.getName());
        super.onStop();
    }
}
