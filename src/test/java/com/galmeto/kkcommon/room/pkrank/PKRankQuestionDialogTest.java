/*
 * Checks, under Robolectric with the app's application class, that the PK rank question dialog
 * shows over a bare activity, loads the question page into its web view with JavaScript on, and
 * dismisses itself when its close view is clicked.
 */
package com.galmeto.kkcommon.room.pkrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The PK rank's question dialog, as the rank screen's question button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PKRankQuestionDialogTest {

    @Test
    public void showsTheQuestionPageAndClosesOnTheCloseButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PKRankQuestionDialog dialog = new PKRankQuestionDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());

        WebView webView = dialog.findViewById(R.id.web_view);
        // The shadow records the last URL handed to the web view, so this compares against the
        // exact string from ServerUrl, and any parameters the dialog appended would make them
        // differ.
        assertEquals(ServerUrl.PK_RANK_QUESTION_URL.getUrl(), Shadows.shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
