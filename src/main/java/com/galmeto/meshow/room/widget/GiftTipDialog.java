package com.galmeto.meshow.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

/**
 * A dialog that shows a gift's detail page; the gift panel makes it once and reuses it.
 */
public class GiftTipDialog extends Dialog {

    private static final String TAG = "GiftTipDialog";

    private final WebView webView;

    public GiftTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView, new ViewGroup.LayoutParams(AppUtil.dpToPx(300), AppUtil.dpToPx(400)));
        setCanceledOnTouchOutside(true);
    }

    /** The detail of a gift is the address of its page. */
    public void setDetail(String detail) {
        Logger.logDebug(TAG, "setDetail " + detail);
        webView.loadUrl(detail);
    }
}
