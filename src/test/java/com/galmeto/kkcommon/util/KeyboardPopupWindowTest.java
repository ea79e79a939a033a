/*
 * Drives a real KeyboardPopupWindow on a Robolectric screen and checks what its layout's listener
 * records. It lays the pop-up's content out at chosen heights, which stands in for the window
 * resizing as the soft keyboard opens and closes. Each test builds a fresh screen and pop-up
 * through showOnNewScreen, and the calls list starts empty with each test instance.
 */
package com.galmeto.kkcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom keyboard pop-up: shown at the bottom of a screen, its layout hears the soft keyboard
 * come and go; showing it again while it shows keeps the measure it took; closing it with the
 * keyboard up reports the keyboard gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class KeyboardPopupWindowTest {
    /**
     * Each listener call is kept as "shown <height>" or "hidden", so both order and heights can be
     * compared as strings.
     */
    private final List<String> calls = new ArrayList<>();

    private KeyboardPopupWindow showOnNewScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        KeyboardPopupWindow pop = new KeyboardPopupWindow(activity);
        // The listener is set before showAtBottom, so a report made while the pop-up is being
        // shown still reaches the list.
        pop.getContentView().setListener((show, height) -> calls.add(show ? "shown " + height : "hidden"));
        pop.showAtBottom(anchor);
        return pop;
    }

    @Test
    public void keyboardComingAndGoingIsHeard() {
        KeyboardPopupWindow pop = showOnNewScreen();
        assertTrue(pop.isShowing());
        KeyboardPopLayout layout = pop.getContentView();
        // A height of 1000 is the full height; laying out at 700 leaves 1000 - 700 = 300 for the
        // keyboard, and returning to 1000 hides it.
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 700);
        layout.layout(0, 0, 100, 1000);
        // The count is two, not three, so the first layout only takes the full height and reports
        // nothing.
        assertEquals(2, calls.size());
        assertEquals("shown 300", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }

    @Test
    public void showingAgainWhileShownKeepsTheMeasure() {
        KeyboardPopupWindow pop = showOnNewScreen();
        KeyboardPopLayout layout = pop.getContentView();
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 600);
        // The pop-up is shown a second time on a different, detached anchor while it is still
        // showing.
        pop.showAtBottom(new FrameLayout(layout.getContext()));
        // "hidden" still comes at 1000, so the second show kept the measure from the first: 1000 -
        // 600 = 400 earlier.
        layout.layout(0, 0, 100, 1000);
        assertEquals("shown 400", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }

    @Test
    public void closingWithTheKeyboardUpReportsItGone() {
        KeyboardPopupWindow pop = showOnNewScreen();
        KeyboardPopLayout layout = pop.getContentView();
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 500);
        // No layout follows the keyboard's 1000 - 500 = 500, so the dismiss itself produces
        // "hidden".
        pop.dismiss();
        assertFalse(pop.isShowing());
        assertEquals("shown 500", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }
}
