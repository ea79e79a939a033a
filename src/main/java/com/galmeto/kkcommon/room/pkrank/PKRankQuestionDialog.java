/*
 * Shows the PK rank help page in a WebView inside a dialog. The page is loaded from
 * ServerUrl.PK_RANK_QUESTION_URL, and a close button dismisses the dialog. The content view is set
 * before initWebView, because the lookups need it.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.ServerUrl;

/**
 * pk rank question dialog
 */
public class PKRankQuestionDialog extends Dialog {

    public PKRankQuestionDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKDialog);

        setContentView(R.layout.kk_pk_rank_question_dialog);

        initWebView();
    }

    private void initWebView() {
        // The layout must contain a WebView with id web_view.
        WebView questionWebView = (WebView) findViewById(R.id.web_view);

        if (Build.VERSION.SDK_INT >= 21) {
            // With MIXED_CONTENT_NEVER_ALLOW, an https page does not load http resources. The mode
            // is set only from API 21 on.
            questionWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        questionWebView.setVerticalScrollBarEnabled(false);
        questionWebView.getSettings().setJavaScriptEnabled(true);
        questionWebView.setClickable(true);
        // A wide viewport with overview mode zooms the page out to fit the dialog's width.
        questionWebView.getSettings().setUseWideViewPort(true);
        questionWebView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom works, but no on-screen zoom buttons appear.
        questionWebView.getSettings().setBuiltInZoomControls(false);
        questionWebView.getSettings().setSupportZoom(true);
        questionWebView.getSettings().setDomStorageEnabled(true);
        questionWebView.getSettings().setAllowFileAccess(true);
        questionWebView.getSettings().setAppCacheEnabled(true);
        questionWebView.loadUrl(ServerUrl.PK_RANK_QUESTION_URL.getUrl());

        ImageView closeView = (ImageView) findViewById(R.id.close);
        // Closing the dialog dismisses it.
        closeView.setOnClickListener(v -> {
            dismiss();
        });

    }

}
