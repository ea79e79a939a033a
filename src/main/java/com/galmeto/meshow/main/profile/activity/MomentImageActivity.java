/*
 * Shows one picked image at full width on its own screen. onCreate inflates the layout, initView
 * places and wires the close button, then loadImage reads a LocalMedia stored as JSON in the
 * "DATA" intent extra. loadImage sizes the ImageView to the media's aspect ratio and has Glide
 * load its path as a bitmap, while the progress bar stays up until Glide reports a result or a
 * failure. Apart from getStatusBarColor, the remaining overrides only wrap the default lifecycle
 * and key handling in tracing calls.
 */
package com.galmeto.meshow.main.profile.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 图片预览
 */
@NBSInstrumented
public class MomentImageActivity extends BaseActivity {

    private ImageView imageView;

    private ProgressBar progressBar;

    private ImageView closeView;

    private int screenWidth;

    private void initView() {
        progressBar = (ProgressBar) findViewById(com.galmeto.future.R.id.kk_image_progress);
        closeView = (ImageView) findViewById(com.galmeto.future.R.id.kk_image_close);
        imageView = (ImageView) findViewById(com.galmeto.future.R.id.kk_image_iv);

        ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
        // The cast assumes the close view's parent is a FrameLayout; any other parent would throw
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        // The status bar height becomes the top margin so the button sits below the status bar,
        // which getStatusBarColor makes transparent.
        params.topMargin = DeviceUtil.getStatusBarHeight(this);
        closeView.setLayoutParams(params);

        // Closing goes through onBackPressed, so the button behaves the same as the system back
        // key.
        closeView.setOnClickListener(v -> MomentImageActivity.this.onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends only after loadImage has started the
        // request, so the span covers inflation and load setup.
        NBSTraceEngine.startTracing(MomentImageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_moment_image);
        initView();
        loadImage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void loadImage() {
        // The width is read here because the height computed below scales the image to fill the
        // full screen width.
        screenWidth = DeviceUtil.getScreenWidth(this);
        String json = getIntent().getStringExtra("DATA");
        // A missing or empty extra, or JSON that does not parse into a LocalMedia, returns early
        // and leaves the spinner showing with no image.
        if (TextUtils.isEmpty(json)) return;
        LocalMedia media = GsonUtils.fromJson(json,LocalMedia.class);
        if (media == null) return;
        String url = media.getPath();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A zero dimension would make the ratio zero or infinite, so the view falls back to the
        // full screen height instead.
        if (media.getWidth() == 0 || media.getHeight() == 0){
            layoutParams.height = DeviceUtil.getScreenHeight(this);
        }else {
            // Example: a 1080x1920 image gives a ratio of 0.5625, so on a 1080-pixel-wide screen
            // the height becomes 1080 / 0.5625 = 1920 and the proportions are kept.
            double whRatio = ((double) media.getWidth()) / ((double) media.getHeight());
            layoutParams.height = (int) (screenWidth / whRatio);
        }
        imageView.setLayoutParams(layoutParams);
        // The request is bound to this activity, and a CustomTarget is used so the bitmap and the
        // spinner are handled by hand in the callbacks below.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The spinner is hidden when a bitmap arrives or the load fails.
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageBitmap(resource);
                    }

                    // Left empty, so the bitmap set in onResourceReady stays on the ImageView.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progressBar.setVisibility(View.GONE);
                        // The error drawable may be null, in which case the image view is cleared.
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
    }

    @Override
    public int getStatusBarColor() {
        // Transparent, which is why initView pushes the close button down by the status bar
        // height.
        return Color.TRANSPARENT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,MomentImageActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MomentImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MomentImageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MomentImageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MomentImageActivity.class.getName());
        super.onStop();
    }
}
