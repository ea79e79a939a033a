package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.R;

import org.robolectric.Robolectric;

/**
 * A screen as an h5 page opens it: the web screen's page, once started, calls its "Application" bridge,
 * startCustomActivity, with the screen's class and extras; the intent that the web screen starts.
 */
public final class WebPageLink {
    private WebPageLink() {
    }

    public static Intent open(String className, String[] keys, String[] values) throws Exception {
        Intent page = new Intent().putExtra(ActionWebview.WEB_URL, "http://127.0.0.1/h5/page.html");
        ActionWebview web = Robolectric.buildActivity(ActionWebview.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        Object bridge = shadowOf(view).getJavascriptInterface("Application");
        java.lang.reflect.Method start = bridge.getClass().getMethod("startCustomActivity", String.class,
                String[].class, String[].class);
        start.setAccessible(true);
        start.invoke(bridge, className, keys, values);
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(className, opened.getComponent().getClassName());
        return opened;
    }
}
