/*
 * Shows a titled page of HTML-formatted text from string resources, by default the service
 * agreement. Callers can choose another title and body by passing resource ids in the "resTitleId"
 * and "resId" extras. onCreate reads those extras before initViews, which applies them. The back
 * icon reports an event and closes the page.
 */
package com.galmeto.meshow.account;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ListTagHandler;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class ServiceAgreementActivity extends BaseActivity {

    /**
     * Defaults that match the fallbacks in onCreate; both fields are overwritten there before
     * initViews reads them.
     */
    int titleResId = R.string.kk_meshow_agreement_title;
    int contentResId = com.galmeto.bangim.R.string.service_agreement;

    private void initViews() {
        TextView textview = (TextView) findViewById(R.id.textView);
        ImageView backView = (ImageView) findViewById(com.galmeto.bangim.R.id.left_bt);
        // Reports the back tap before finishing, so the event is logged while the activity is
        // still open.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                EventReporter.onEvent(ServiceAgreementActivity.this, "58", "98");
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Only the left back button is kept in the title bar.
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.kk_title_text)).setText(titleResId);

        // Html.fromHtml hands any tag it does not handle itself to ListTagHandler.
        textview.setText(Html.fromHtml(getString(contentResId), null, new ListTagHandler()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ServiceAgreementActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_service_agreement);
        // Read after setContentView and before initViews, which is the only reader of these
        // fields.
        titleResId = getIntent().getIntExtra("resTitleId", R.string.kk_meshow_agreement_title);
        contentResId = getIntent().getIntExtra("resId", com.galmeto.bangim.R.string.service_agreement);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ServiceAgreementActivity.class.getName());

        // Set on every resume, before super.onResume, so the page name is current when returning
        // from another screen.
        ActivityDelegate.pageName = "58";

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, ServiceAgreementActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ServiceAgreementActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ServiceAgreementActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ServiceAgreementActivity.class.getName());
        super.onStop();
    }

}
