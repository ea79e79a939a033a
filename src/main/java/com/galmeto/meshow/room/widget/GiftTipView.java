package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

/**
 * A centred page shown in the room's popup layer: a gift's detail page or an activity's rules. The
 * page is loaded into one web view that the popup keeps between shows.
 */
public class GiftTipView implements PopupContent {

    private static final String TAG = "GiftTipView";

    private final Context context;
    private WebView webView;

    public GiftTipView(Context context) {
        this.context = context;
    }

    @Override
    public View getView() {
        if (webView == null) {
            webView = new WebView(context);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
        }
        return webView;
    }

    @Override
    public int getWidth() {
        return AppUtil.dpToPx(300);
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPx(400);
    }

    @Override
    public Drawable getBackground() {
        return new ColorDrawable(0);
    }

    /** The detail of a gift is the address of its page. */
    public void setDetail(String detail) {
        loadUrl(detail);
    }

    public void loadUrl(String url) {
        Logger.logDebug(TAG, "loadUrl " + url);
        getView();
        webView.loadUrl(url);
    }

    @Override
    public void release() {
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
