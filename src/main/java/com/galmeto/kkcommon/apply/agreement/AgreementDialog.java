/*
 * Shows a popup with a web-loaded agreement that the user must accept before going live. A
 * checkbox enables the agree button. Tapping that button calls startLive, which tells the listener
 * a request began and submits LiveAgreementTask. On the result it reports the request finished
 * and, on success, dismisses the popup and calls onAgreed with the live-mode flag given at
 * construction. Showing and dismissing the popup, checking the box and tapping agree each send an
 * event under the same page name.
 */
package com.galmeto.kkcommon.apply.agreement;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LiveAgreementTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.WebViewTool;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Description:
 *
 * 开播前要求用户同意协议的弹窗
 */
@NBSInstrumented
public class AgreementDialog extends BasePopup implements WebViewTool.LoadCallback, View.OnClickListener {
    private View contentView;
    private Context context;
    private WebView webView;
    private ProgressBar loadingBar;
    private Button agreeButton;
    private CheckBox agreeCheckBox;
    private SpannableString agreementText;
    //同意后回传给 AgreementListener.onAgreed
    private boolean mLiveMode;
    private AgreementListener listener;

    public AgreementDialog(Context context, boolean liveMode) {
        // The layout is inflated before the superclass is built, so getContentView can be read
        // right after.
        super(LayoutInflater.from(context).inflate(R.layout.kk_pop_live_agreement, null));
        setAnimationStyle(R.style.KKRoomPopupShareAnimation);
        contentView = getContentView();
        this.context = context;
        mLiveMode = liveMode;
        initViews();
    }

    private void initViews() {
        // The constructor assigns context before this call; without it every view lookup would be
        // skipped.
        if(contentView == null || context == null) return;
        ((TextView)contentView.findViewById(R.id.kk_title_text)).setText(context.getString(R.string.kk_Talent_Agreement));
        contentView.findViewById(R.id.left_bt).setOnClickListener(this);

        webView = (WebView) contentView.findViewById(R.id.kk_live_agreement_webview);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.kk_live_agreement_loading);

        agreeButton = (Button) contentView.findViewById(R.id.kk_live_agreement_btn);
        agreeButton.setOnClickListener(this);

        agreeCheckBox = (CheckBox) contentView.findViewById(R.id.kk_live_agreement_checkbox);
        //同意用户协议
        agreementText = new SpannableString(context.getString(R.string.kk_Agree_to_Agreement));
        // Colors from index 9 to the end, so a 15-character text has characters 9 to 14 colored.
        // Texts of 10 characters or fewer stay uncolored.
        if (agreementText.length() > 10) {
            agreementText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_color_theme)), 9, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreeCheckBox.setText(agreementText);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The agree button is usable only while the box is checked; unchecking sends no event.
            agreeButton.setEnabled(isChecked);
            if(isChecked) trackEvent("apply_click");
        });

        String url = ServerUrl.LIVE_AGREE_URL.getUrl();
        AppUtil.identityString(url);
        WebViewTool.load(context, webView, url, this);
    }

    private void startLive() {
        // With no listener set, tapping agree does nothing and sends no request.
        if(listener == null) return;
        trackEvent("start_live_click");
        listener.onStartRequest();
        RequestDispatcher.getInstance().submit(new LiveAgreementTask(context, result -> {
            // Called before the result is checked, so it pairs with onStartRequest on both success
            // and failure.
            listener.onRequestFinished();
            if (result.isSuccess()){
                // Dismissing first means the "98" dismiss event comes before onAgreed.
                AgreementDialog.this.dismiss();
                listener.onAgreed(mLiveMode);
            }
        }));
    }

    private void trackEvent(String event){
        EventReporter.report("bc_agreement_page",event);
    }

    @Override
    public void onShow(View view) {
        super.onShow(view);
        trackEvent("99");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal reports this, whether it comes from the back button or follows a
        // successful agreement.
        trackEvent("98");
    }

    @Override
    public void onPageUrl(String url) {
    }

    @Override
    public void onProgress(int progress) {
        // The spinner hides once loading reaches 80, and this popup never shows it again.
        if(loadingBar != null && progress >= 80) loadingBar.setVisibility(View.GONE);
    }

    public interface AgreementListener{
        void onStartRequest();
        void onAgreed(boolean live);
        void onRequestFinished();
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.left_bt) {
            dismiss();
        } else if (id == R.id.kk_live_agreement_btn) {
            //同意协议
            startLive();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
