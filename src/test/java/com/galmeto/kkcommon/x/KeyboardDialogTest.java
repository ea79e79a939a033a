package com.galmeto.kkcommon.x;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.KeyboardPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard watch of the moment and comment dialogs: once attached, the dialog's keyboard
 * pop-up tells every callback when the soft keyboard takes a quarter of its height or more, and
 * when it goes (also when the dialog closes with the keyboard up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class KeyboardDialogTest {
    private final List<String> calls = new ArrayList<>();

    private final BaseActivity.KeyboardCallback callback = new BaseActivity.KeyboardCallback() {
        @Override
        public void onKeyboardShown(int height) {
            calls.add("shown " + height);
        }

        @Override
        public void onKeyboardHide() {
            calls.add("hidden");
        }
    };

    private KeyboardPopupWindow attach(KeyboardDialog dialog, View anchor) throws Exception {
        dialog.attach(anchor, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Field f = KeyboardDialog.class.getDeclaredField("keyboardPop");
        f.setAccessible(true);
        return (KeyboardPopupWindow) f.get(dialog);
    }

    @Test
    public void keyboardShownAndHiddenReachTheCallbacks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        KeyboardDialog dialog = new KeyboardDialog(activity, 0);
        KeyboardPopupWindow pop = attach(dialog, anchor);

        View layout = pop.getContentView();
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 900);
        assertEquals(0, calls.size());
        layout.layout(0, 0, 100, 600);
        layout.layout(0, 0, 100, 1000);
        assertEquals("shown 400", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }

    @Test
    public void closingWithTheKeyboardUpReportsItGone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        KeyboardDialog dialog = new KeyboardDialog(activity, 0);
        KeyboardPopupWindow pop = attach(dialog, anchor);

        View layout = pop.getContentView();
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 500);
        dialog.dismiss();
        assertEquals("shown 500", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }
}
