/*
 * Reuses the flag-creation screen for editing: the title is always the modify-data string, and
 * saving is overridden to return a snapshot of flagView to the caller. captureView renders the
 * view off-screen into a bitmap, and saveFlagImage encodes that bitmap into the result intent
 * under "bitmap". The screen finishes on both success and failure.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ImageUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class EditFlagActivity extends CreateFlagActivity {
    @Override
    public void initTitleBar(int titleResId) {
        super.initTitleBar(R.string.kk_Modify_Data);
    }

    /**
     * Measures with UNSPECIFIED so the view takes its preferred size, lays it out at that size
     * from the origin and draws it onto a new ARGB_8888 bitmap. Null input gives null, and a view
     * measuring zero in either dimension makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return screenshot;
    }

    @Override
    protected void saveFlagImage() {
        Bitmap bitmap = captureView(flagView);
        if (bitmap != null){
            Intent data = new Intent();
            data.putExtra("bitmap", ImageUtils.encodeBitmap(bitmap));
            setResult(RESULT_OK, data);
            // Recycled only after encoding, since a recycled bitmap can no longer be read.
            bitmap.recycle();
        } else {
            // No result is set on this path, so the caller receives the default RESULT_CANCELED.
            AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_Save_failed);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(EditFlagActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, EditFlagActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(EditFlagActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(EditFlagActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(EditFlagActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(EditFlagActivity.class.getName());
        super.onStop();
    }
}
