/*
 * Shows the signed-talent agreement page and lets the user apply directly or through an agency. On
 * create it wires its views and queries the signing state with QueryIfSignedTask behind a loading
 * dialog. A successful result loads the agreement page, fills the two tip texts, and sets the
 * apply button and agency link by state. Both actions open an apply screen found by class name.
 * When that screen returns RESULT_OK, this activity also sets RESULT_OK for its caller and queries
 * the state again. Page events go under one page name, and NBS instrumentation calls wrap the
 * lifecycle methods.
 */
package com.galmeto.kkcommon.apply.agreement;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.QueryIfSignedTask;
import com.galmeto.kkcommon.struct.QueryIfSignedTalentBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.WebViewTool;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * Description: 签约主播协议
 */
@NBSInstrumented
public class SignAgreementActivity extends BaseActivity implements WebViewTool.LoadCallback,View.OnClickListener{

    private WebView webView;
    private ProgressBar loadingBar;
    private TextView tip0Text;
    private TextView tip1Text;
    private TextView agencyText;
    private Button agreeButton;
    private LoadingDialog loadingDialog;

    private void initView() {
        // The page-view event is sent here, before the signing state is known.
        trackEvent("99");

        ((TextView)findViewById(R.id.kk_title_text)).setText(getString(R.string.kk_sign_agreement_title));

        View leftBt = findViewById(R.id.left_bt);
        leftBt.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.kk_sign_agreement_webview);
        loadingBar = (ProgressBar) findViewById(R.id.kk_sign_agreement_loading);
        tip0Text = (TextView)findViewById(R.id.kk_sign_agreement_text0);
        tip1Text = (TextView)findViewById(R.id.kk_sign_agreement_text1);
        agreeButton = (Button)findViewById(R.id.kk_sign_agreement_btn);
        agencyText = (TextView) findViewById(R.id.kk_sign_agreement_agency);

        agencyText.setText(getString(R.string.kk_sign_agreement_agency_tip));
        agencyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        agreeButton.setOnClickListener(this);
        agencyText.setOnClickListener(this);
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 绑定判断签约信息
     */
    private void bindSignState(QueryIfSignedTalentBean bean) {
        // A successful result with no data leaves the page unchanged, including the still-unloaded
        // web view.
        if(bean == null) return;
        // The agreement page loads only once the state arrives, and loads again on every reload
        // after the apply screen returns.
        WebViewTool.load(this, webView, ServerUrl.SIGN_TALENT_AGREE_URL.getUrl() ,this);
        //绑定提示文案
        AppUtil.setTextIfView(tip0Text,getString(R.string.kk_sign_agreement_tip0_gem,String.valueOf(bean.kbiCount))
                ,getString(R.string.kk_sign_agreement_tip0,String.valueOf(bean.kbiCount)));
        // Each tip passes two formatted variants to setTextIfView; tip0 formats kbiCount and tip1
        // formats minKbiCount.
        AppUtil.setTextIfView(tip1Text,getString(R.string.kk_sign_agreement_tip1_gem,String.valueOf(bean.minKbiCount))
                ,getString(R.string.kk_sign_agreement_tip1,String.valueOf(bean.minKbiCount)));

        //绑定按钮
        switch (bean.state){
            // State 0 disables apply but keeps the agency link; state 1 is the only state that
            // enables apply.
            case 0:
                agreeButton.setEnabled(false);
                agencyText.setVisibility(View.VISIBLE);
                agreeButton.setText(getString(R.string.kk_sign_agreement_btn_status0));
                break;
            case 1:
                agreeButton.setEnabled(true);
                agencyText.setVisibility(View.VISIBLE);
                agreeButton.setText(getString(R.string.kk_sign_agreement_btn_status1));
                break;
            // States 2 and 3 differ only in button text: apply is disabled and the agency link is
            // hidden.
            case 2:
                agreeButton.setEnabled(false);
                agencyText.setVisibility(View.GONE);
                agreeButton.setText(getString(R.string.kk_sign_agreement_btn_status2));
                break;
            case 3:
                agreeButton.setEnabled(false);
                agencyText.setVisibility(View.GONE);
                agreeButton.setText(getString(R.string.kk_sign_agreement_btn_status3));
                break;
            // Any other state hides both the button and the agency link.
            default:
                agreeButton.setVisibility(View.GONE);
                agencyText.setVisibility(View.GONE);
        }
    }

    /**
     * 加载是否签约状态数据
     */
    private void loadSignState(){
        showLoading();
        // hideLoading runs on every result, so the dialog closes whether or not the query
        // succeeds; on failure the views keep what they showed before.
        RequestDispatcher.getInstance().submit(new QueryIfSignedTask(this, result -> {
            hideLoading();
            if(result.isSuccess()) {
                QueryIfSignedTalentBean bean = result.getData();
                bindSignState(bean);
            }
        }));
    }

    private void trackEvent(String event){
        EventReporter.report("talent_agreement_des_page",event);
    }

    private void showLoading(){
        // The dialog is created once and reused across reloads.
        if(loadingDialog == null) loadingDialog = AppUtil.createLoadingDialog(this, getResources().getString(R.string.kk_loading));
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void openApplyPage(int entrance) {
        try {
            // The apply screen is looked up by name at runtime; if that class is absent, the
            // exception is logged and nothing opens.
            Class<?> applyClass = Class.forName("com.galmeto.meshow.main.hiredtalent.ApplyHiredTalentActivity");
            Intent mIntent = new Intent(this, applyClass);
            // entrance is 0 from the apply button and 1 from the agency link.
            mIntent.putExtra("type", entrance);
            // Request code 0 is the only one onActivityResult handles.
            startActivityForResult(mIntent, 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int progress) {
        if(loadingBar != null && progress >= 80) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave both this activity's result and the displayed state
        // untouched.
        if(resultCode != RESULT_OK) return;
        switch (requestCode){
            case 0:
                // Passes the success on to whoever started this activity.
                setResult(RESULT_OK);
                //更新申请按钮状态
                loadSignState();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after the base back handling; the title-bar back button also routes here, so
        // both paths send it.
        trackEvent("98");
    }

    @Override
    public void onPageUrl(String url) {
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.kk_sign_agreement_btn) {
            //申请
            trackEvent("apply_click");
            openApplyPage(0);
        } else if (id == R.id.kk_sign_agreement_agency) {
            //入驻机构
            trackEvent("agency_click");
            openApplyPage(1);
        } else if (id == R.id.left_bt) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In this and the following lifecycle methods, the NBS calls around super mark the start
        // and end of each step for tracing.
        NBSTraceEngine.startTracing(SignAgreementActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // loadSignState so that bindSignState finds them.
        setContentView(R.layout.kk_activity_sign_agreement);
        initView();
        loadSignState();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, SignAgreementActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SignAgreementActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SignAgreementActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SignAgreementActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SignAgreementActivity.class.getName());
        super.onStop();
    }

}
