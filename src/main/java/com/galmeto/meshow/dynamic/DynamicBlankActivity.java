/*
 * Shows a DynamicDetailDialog for the RoomInfo passed in the intent under "key_usernews" and
 * finishes the activity when that dialog is dismissed. If the intent or the extra is missing, no
 * dialog is created. Each lifecycle method brackets its super call with calls to the NBS agent.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.struct.RoomInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class DynamicBlankActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it after the
        // dialog is shown, so the traced span includes the dialog setup.
        NBSTraceEngine.startTracing(DynamicBlankActivity.class.getName());
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            final RoomInfo news = (RoomInfo) getIntent().getSerializableExtra("key_usernews");
            if (news != null) {
                DynamicDetailDialog dialog = new DynamicDetailDialog(this);
                // Finishing on dismiss ties the activity's lifetime to the dialog; without this
                // listener the activity would remain after the dialog closes.
                dialog.setDismissListener(new DynamicDetailDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        DynamicBlankActivity.this.finish();
                    }
                });
                dialog.create(news);
                dialog.showDetail();
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports each key press to the agent, then lets the default handling decide the result.
        NBSActionInstrumentation.onKeyDownAction(keyCode, DynamicBlankActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart, resume and start each report to the agent around their super call, while stop
        // reports only before it.
        NBSAppInstrumentation.activityRestartBeginIns(DynamicBlankActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DynamicBlankActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DynamicBlankActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DynamicBlankActivity.class.getName());
        super.onStop();
    }
}
