/*
 * Opens ActionWebview through the app itself and through a direct intent, with a StandInServer
 * answering on a free port. The first test follows the splash (LoadingNew) to UserLogin, clicks
 * the agreement's first link span, and builds the web screen from the intent the login screen
 * started. The second loads the screen's own page, then uses call to act first as a page on
 * another host and then as the own page. It checks that the javascript bridges refuse the other
 * host and serve the own one. tearDown pauses, stops and destroys the splash, runs the app's exit
 * and resets the session.
 */
package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.kbi.KbiActivity;
import com.galmeto.meshow.main.LoadingNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * The web screen as the app opens it for an h5 page: a guest's first start goes from the splash
 * to the login screen, whose agreement link opens it with the page's title in the title bar and
 * the page loaded from the server (the stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionWebviewTest {

    private StandInServer server;
    private ActivityController<LoadingNew> splash;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // This static field outlives a single test, so it is cleared to keep an earlier test's
        // value out of this one.
        LoadingNew.loadingLaunched = false;
    }

    @After
    public void tearDown() {
        if (splash != null) {
            splash.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theLoginScreensAgreementLinkShowsTheTitleAndLoadsThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash is built, as a user allowing what it asks for would.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash = Robolectric.buildActivity(LoadingNew.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Idles the main looper across 3 seconds of clock time, enough for the splash countdown to
        // open the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent login = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
        UserLogin loginScreen = Robolectric.buildActivity(UserLogin.class, login).setup().get();

        TextView agreement = loginScreen.findViewById(R.id.kk_user_login_agreement_view);
        Spanned text = (Spanned) agreement.getText();
        // Only the first clickable span is clicked; the activity it starts is recorded by the
        // shadow rather than launched.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent opened = shadowOf(loginScreen).getNextStartedActivity();
        assertNotNull("no web screen opened", opened);
        assertEquals(ActionWebview.class.getName(), opened.getComponent().getClassName());

        // The web screen is built from the very intent the login screen started, so its extras are
        // the ones the link set.
        ActionWebview web = Robolectric.buildActivity(ActionWebview.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kk_meshow_agreement_title),
                ((TextView) web.findViewById(R.id.kk_title_text)).getText().toString());
        // The last URL the web view was asked to load must begin with the server's base URL and
        // contain the agreement path.
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertNotNull("the page was not loaded", loaded);
        assertTrue(loaded, loaded.startsWith(server.baseUrl()));
        assertTrue(loaded, loaded.contains("/my/agreement"));
    }

    /** The page the screen was opened with opens the app's screens and reads the session; a page on another host does neither. */
    @Test
    public void aPageOnAnotherHostNeitherOpensTheAppsScreensNorReadsTheSession() throws Exception {
        TestSession.signIn(10001, "Ana");
        // The token is read after signIn so that later checks can look for it in what the bridges
        // return and load.
        String token = CommonSetting.getInstance().getToken();
        ActionWebview web = Robolectric.buildActivity(ActionWebview.class,
                new Intent().putExtra(ActionWebview.WEB_URL, server.baseUrl() + "/my/agreement")).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The exact URL the screen loaded, reused below as the page whose bridge calls should be
        // served.
        String own = shadowOf(view).getLastLoadedUrl();

        String other = "http://pages.example/other.html";
        // From another host, startCustomActivity with two null extra arguments must start nothing.
        call(view, other, "Application", "startCustomActivity", KbiActivity.class.getName(), null, null);
        assertNull(shadowOf(web).getNextStartedActivity());
        assertNull(call(view, other, "Application", "getUserInfo"));
        // getProperty answers by loading a URL, hence the looper idle and the check that the last
        // loaded URL does not carry the token.
        call(view, other, "gameAPIJava", "getProperty", "token");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(view).getLastLoadedUrl().contains(token));

        call(view, own, "Application", "startCustomActivity", KbiActivity.class.getName(), null, null);
        assertEquals(KbiActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((String) call(view, own, "Application", "getUserInfo")).contains(token));
        call(view, own, "gameAPIJava", "getProperty", "token");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).getLastLoadedUrl().contains(token));
    }

    /** Starts page in the web view, then calls the bridge's method as the page's script does. */
    private static Object call(WebView view, String page, String bridge, String method, Object... args) throws Exception {
        // onPageStarted is fired with page first, so the bridge sees that URL as the current page
        // when the method runs.
        shadowOf(view).getWebViewClient().onPageStarted(view, page, null);
        Object js = shadowOf(view).getJavascriptInterface(bridge);
        // Methods are matched by name alone and the first public match wins, so args must fit that
        // overload; NoSuchMethodException is thrown when no method has the name.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
