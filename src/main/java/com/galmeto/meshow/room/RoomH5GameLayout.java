package com.galmeto.meshow.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.util.Logger;

/**
 * The H5 game layer of a room: a web view that loads the game's page for the room. The page speaks
 * through the "roomGame" interface: reLayout(ratio) asks for a height of ratio x the screen's width
 * (-1: the whole room), showContent() gives the room's content back, close() hides the layer.
 */
public class RoomH5GameLayout extends FrameLayout {

    private static final String TAG = "RoomH5GameLayout";

    public interface LayoutVisibilityListener {
        void onVisibilityChanged(int layoutVisibility);
    }

    public interface ReLayoutListener {
        void onReLayout(float gameRatio);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private LayoutVisibilityListener visibilityListener;
    private ShowContentListener showContentListener;
    private ReLayoutListener reLayoutListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RoomH5GameLayout(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new GameJsInterface(), "roomGame");
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLayoutVisibilityListener(LayoutVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setShowContentListener(ShowContentListener listener) {
        this.showContentListener = listener;
    }

    public void setOnReLayoutListener(ReLayoutListener listener) {
        this.reLayoutListener = listener;
    }

    /** Loads the game's page for the room roomId. */
    public void loadUrl(String url, long roomId) {
        if (webView == null || url == null) {
            return;
        }
        String full = url + (url.contains("?") ? "&" : "?") + "roomId=" + roomId;
        Logger.logDebug(TAG, "loadUrl " + full);
        webView.loadUrl(full);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    /** The room's activity is gone: the page and its web view go with it. */
    public void onActivityDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        visibilityListener = null;
        showContentListener = null;
        reLayoutListener = null;
    }

    private class GameJsInterface {

        @JavascriptInterface
        public void reLayout(final float ratio) {
            mainHandler.post(() -> {
                if (reLayoutListener != null) {
                    reLayoutListener.onReLayout(ratio);
                }
            });
        }

        @JavascriptInterface
        public void showContent() {
            mainHandler.post(() -> {
                if (showContentListener != null) {
                    showContentListener.onShowContent();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            mainHandler.post(() -> setVisibility(GONE));
        }
    }
}
