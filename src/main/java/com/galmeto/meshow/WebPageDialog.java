package com.galmeto.meshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.util.Logger;

/**
 * Opens an h5 page with a title in the app's web screen ({@link ActionWebview}). Callers set the
 * context, the url and, where they have them, the title and what sharing the page sends, then call
 * {@link #show()}.
 */
public class WebPageDialog {

    private static final String TAG = "WebPageDialog";

    private Context context;
    private String url;
    private String title;
    private String shareUrl;
    private String shareDesc;

    public WebPageDialog() {
    }

    public WebPageDialog with(Context context) {
        this.context = context;
        return this;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void show() {
        Logger.logInfo(TAG, "show " + url);
        Intent intent = new Intent(context, ActionWebview.class);
        intent.putExtra(ActionWebview.WEB_URL, url);
        if (title != null) {
            intent.putExtra(ActionWebview.WEB_TITLE, title);
        }
        if (shareUrl != null) {
            intent.putExtra(ActionWebview.WEB_SHARE_URL, shareUrl);
        }
        if (shareDesc != null) {
            intent.putExtra(ActionWebview.WEB_SHARE_CONTNET, shareDesc);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
