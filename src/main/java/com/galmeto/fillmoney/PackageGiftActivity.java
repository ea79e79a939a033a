/*
 * Shows a list of top-up packages and either forwards or returns the amount the user taps.
 * onCreate reads the room id, shows the spinner, then calls showPackages. If the shared app config
 * has no callback data yet, loadPackages fetches it with PaymentMethodListRequest, stores it on
 * the config and calls showPackages again. A tap on a package reads the money amount from the
 * tapped view's Integer tag. With a positive room id it opens PaymentsActivity, otherwise it hands
 * the amount back as an OK result, and in both cases it then finishes.
 */
package com.galmeto.fillmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.payment.parser.ActivityConfigParser;
import app.payment.request.PaymentMethodListRequest;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.AppConfigData;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class PackageGiftActivity extends BaseActivity {
    ListView listView;
    /**
     * Built in showPackages, so it stays null until the config data exists; taps on packages
     * arrive through its package click listener.
     */
    UserInfoParser adapter;
    /**
     * Looked up in initView; showLoading and hideLoading check it for null before use.
     */
    private AnimProgressBar loadingProgress;

    private void initView() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_package_title);
        // The title-bar back button goes through onBackPressed, so it behaves the same as the
        // hardware back key.
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the body of each click handler,
                // and they must stay paired.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView=findViewById(R.id.packageList);
        loadingProgress=findViewById(R.id.kk_loading_progress);
    }


    /**
     * Read from the launching intent, and 0 when the extra is absent. It decides whether a package
     * tap forwards to PaymentsActivity or returns a result to the caller.
     */
    private long roomId;

    /**
     * Runs asynchronously. On success it stores result.config as the app config's callback and
     * re-enters showPackages, which now finds the data and builds the list. On an unsuccessful
     * result nothing changes.
     */
    private void loadPackages(){
        RequestDispatcher.getInstance().submit(new PaymentMethodListRequest(this, new Callback2<ActivityConfigParser>() {
            @Override
            public void onResult2(ActivityConfigParser result) throws Exception {
                if(result.isSuccess()) {
                    AppConfigData data = result.config;
                    AppConfigManager.getInstance().getAppConfig().setCallback(data);
                    showPackages();
                }
            }
        }));
    }

    private void showPackages(){
        AppConfig config=AppConfigManager.getInstance().getAppConfig();
        if(config==null){
            return;
        }
        // With no callback data yet, the list is built later by loadPackages' success path rather
        // than here.
        if(config.getCallback()==null){
            loadPackages();
            return;
        }
        // Reached only once the data is present, so the spinner is swapped for the list just
        // before the adapter is attached.
        hideLoading();
       adapter=new UserInfoParser(this);
       listView.setAdapter(adapter);
       adapter.setOnPackageClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               NBSActionInstrumentation.onClickEventEnter(v, this);
               // For example, launched with PaymentMethods.roomid 123 and a tapped tag of 500,
               // this opens PaymentsActivity with roomid 123 and money 500. Launched without the
               // extra, it returns RESULT_OK with money 500 instead.
               if(roomId>0) {
                   Intent intent = new Intent(PackageGiftActivity.this, PaymentsActivity.class);
                   intent.putExtra("PaymentMethods.roomid", roomId);
                   intent.putExtra("from", PackageGiftActivity.class.getSimpleName());
                   // The tapped view's tag must be an Integer. A missing tag throws when it is
                   // unboxed.
                   intent.putExtra("money", ((Integer) v.getTag()).intValue());
                   startActivity(intent);
                   // Finishing here removes this picker from the back stack, so back from the
                   // payment screen does not return to it.
                   finish();
               }else{
                   Intent intent = new Intent();
                   intent.putExtra("money", ((Integer) v.getTag()).intValue());
                   setResult(Activity.RESULT_OK, intent);
                   finish();
               }
               NBSActionInstrumentation.onClickEventExit();
           }
       });
    }
    private void showLoading(){
        // The isLoading check keeps an already running animation from being restarted.
        if(loadingProgress!=null&&!loadingProgress.isLoading()){
            listView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.showLoading();
        }
    }
    protected void hideLoading(){
        if(loadingProgress!=null){
            listView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingProgress.hideAll();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed normally finishes the activity already. This finish runs only if it
        // did not.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PackageGiftActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Uses the same key that this class writes when it forwards the room id to
        // PaymentsActivity.
        roomId=getIntent().getLongExtra("PaymentMethods.roomid",0);
        setContentView(R.layout.kk_charge_package);
        initView();
        // The list is hidden before showPackages runs. If the config already holds data,
        // showPackages reveals the list straight away.
        showLoading();
        showPackages();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,PackageGiftActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PackageGiftActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PackageGiftActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    protected void onStart() {
        // The application state monitor is told before the framework's own onStart and onStop run.
        NBSApplicationStateMonitor.getInstance().activityStarted(PackageGiftActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PackageGiftActivity.class.getName());
        super.onStop();
    }
}
