/*
 * Applies shared per-activity behavior from the host activity's lifecycle callbacks. onCreate
 * registers the activity with the application, colors the status bar and injects
 * BackgroundLibrary. onDestroy removes that registration and clears Glide's memory cache. Page
 * events go through EventReporter, keyed by the static pageName that every delegate shares:
 * onResume reports "99", onBackPressed reports through reportResult, and onPause nulls pageName so
 * later reports are skipped until something sets it again.
 */
package com.galmeto.kkcommon.activity.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.activity.StatusBarColorProvider;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.noober.background.BackgroundLibrary;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityDelegate implements ActivityCallback {
    protected Activity activity;

    public ActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    private LoadingDialog pd = null;

    /**
     * Does nothing below Lollipop; a color of 0 restores the default status bar instead of
     * painting it.
     */
    private void applyStatusBarColor(Activity activity, @ColorInt int bgColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (bgColor == 0) {
            StatusBarUtil.resetStatusBar(activity);
        } else {
            StatusBarUtil.setStatusBarColor(activity, bgColor);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {


    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBackPressed() {
        reportResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (KKCommonApplication.getInstance() != null) KKCommonApplication.getInstance().addActivity(activity);
        try {
            // Throws ClassCastException when the activity does not implement
            // StatusBarColorProvider; the catch logs it, the status bar is left as is, and
            // BackgroundLibrary injection still runs.
            @ColorInt int color = ((StatusBarColorProvider) this.activity).getStatusBarColor();
            applyStatusBarColor(activity, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BackgroundLibrary.inject(activity);
    }

    /**
     * Static, so all delegates share one value; it must be set before onResume or onBackPressed
     * for any event to be reported.
     */
    public static String pageName;
    /**
     * Sent as the "from" extra on the "99" resume report, and only when non-empty.
     */
    public static String fromSource;

    /**
     * 为 true 时 reportResult 上报 "98" 并复位为 false，否则上报 "97"
     */
    public AtomicBoolean backPressed = new AtomicBoolean(false);

    public void reportResult() {
        if (pageName != null) {
            if (backPressed.compareAndSet(true, false)) {
                EventReporter.reportWithContext(activity, pageName, "98");
            } else {
                EventReporter.reportWithContext(activity, pageName, "97");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

        try {
            Glide.get(activity).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        KKCommonApplication.getInstance().removeActivity(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {
        pageName = null;
    }


    @Override
    public void onResume() {
        if (pageName != null) {
            if (TextUtils.isEmpty(fromSource)) {
                EventReporter.report(pageName, "99");
            } else {
                EventReporter.reportWithExtra(pageName, "99", "from", fromSource);
            }
        }
    }
}
