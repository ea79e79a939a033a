package com.galmeto.kkcommon.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The layer the room's pop-ups show in: one content at a time, a new content dismissing the one
 * that shows, a dismissal dropping the content, and tasks waiting for the next show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PopupLayerTest {
    private Activity activity;
    private PopupLayer layer;
    private int dismissed;

    /** A content of one text view. */
    private PopupContent content(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return new PopupContent() {
            @Override
            public View getView() {
                return view;
            }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        layer = new PopupLayer(anchor);
        layer.setOnDismissListener(() -> dismissed++);
    }

    @Test
    public void aNewContentReplacesTheShowingOne() {
        PopupContent first = content("first");
        layer.show(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layer.isShowing());
        assertTrue(first.getView().isAttachedToWindow());

        PopupContent second = content("second");
        layer.show(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed);
        assertFalse(first.getView().isAttachedToWindow());
        assertTrue(layer.isShowing());
        assertSame(second, layer.getContent());

        // a dismissal tells the listener and drops the content, so the next show shows nothing
        layer.dismiss();
        assertEquals(2, dismissed);
        assertFalse(layer.isShowing());
        assertNull(layer.getContent());
        layer.show();
        assertFalse(layer.isShowing());
    }

    @Test
    public void aTaskWaitsForTheNextShowAndRunsOnce() {
        int[] runs = {0};
        layer.setContent(content("panel"));
        layer.runWhenReady(() -> runs[0]++);
        assertEquals(0, runs[0]);

        layer.show();
        assertEquals(1, runs[0]);
        layer.dismiss();
        layer.show(content("panel again"));
        assertEquals(1, runs[0]);

        // while the layer shows, a task runs at once
        layer.runWhenReady(() -> runs[0]++);
        assertEquals(2, runs[0]);
    }
}
