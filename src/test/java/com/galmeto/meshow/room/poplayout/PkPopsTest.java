/*
 * Opens the PK punishment dialog and the 3-2-1 countdown pop-up directly over a bare activity. The
 * dialog's builder gets a RoomController proxy that records every string passed to onMessage in
 * sent, so the test reads what the dialog sends as JSON. Both pop-ups time themselves on the main
 * looper, so the tests move time forward with idleFor instead of waiting.
 */
package com.galmeto.meshow.room.poplayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.meshow.room.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The PK's punishment choice and the 3-2-1 countdown. No control of the first commit opens them,
 * so the tests open them as their own builders and show methods do.
 */
@RunWith(RobolectricTestRunner.class)
public class PkPopsTest {
    /**
     * Filled by the proxy below in call order; each test makes a new instance, so it starts empty.
     */
    private final List<String> sent = new ArrayList<>();
    private final RoomController room = (RoomController) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{RoomController.class}, (proxy, method, args) -> {
                // Only onMessage is recorded; every method called on the proxy returns null.
                if (method.getName().equals("onMessage")) sent.add((String) args[0]);
                return null;
            });

    /**
     * The id is what a pick sends back as punishmentId; the text goes in filePath and shows on the
     * item's button.
     */
    private static UploadItem item(int id, String text) {
        UploadItem item = new UploadItem();
        item.uploadId = id;
        item.filePath = text;
        return item;
    }

    private PunishmentSelectDialog.Builder open(Activity activity) {
        List<UploadItem> items = new ArrayList<>();
        items.add(item(7, "Sing a song"));
        items.add(item(9, "Dance"));
        // The Handler is on the main looper, so the dialog's timers move only when the test
        // advances that looper.
        return new PunishmentSelectDialog.Builder(activity, room, new Handler(Looper.getMainLooper()))
                .build().setItems(items).showDialog();
    }

    @Test
    public void thePickedPunishmentIsSentAndTheDialogClosesAfterTwentySeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PunishmentSelectDialog.Builder builder = open(activity);
        PunishmentSelectDialog dialog = (PunishmentSelectDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.findViewById(R.id.select_ok);
        assertEquals("Dance", ((Button) dialog.findViewById(R.id.punishment_item2)).getText().toString());
        // Two items fill the first two buttons; the third stays disabled, and OK stays disabled
        // until something is picked.
        assertFalse(dialog.findViewById(R.id.punishment_item3).isEnabled());
        assertFalse(ok.isEnabled());

        // a second tap on the picked item takes the pick back
        dialog.findViewById(R.id.punishment_item1).performClick();
        dialog.findViewById(R.id.punishment_item1).performClick();
        assertFalse(ok.isEnabled());
        // Picking "Dance" (id 9) and pressing OK sends tag 10010536 with punishmentId 9 and closes
        // the dialog.
        dialog.findViewById(R.id.punishment_item2).performClick();
        ok.performClick();
        assertFalse(builder.isDialogShowing());
        JSONObject message = new JSONObject(sent.get(0));
        assertEquals(10010536, message.getInt("MsgTag"));
        assertEquals(9, message.getInt("punishmentId"));

        // "Random" leaves the choice to the server; unanswered, the dialog closes by itself
        open(activity);
        dialog = (PunishmentSelectDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.punishment_auto).performClick();
        // Random sends -1 as the punishmentId.
        assertEquals(-1, new JSONObject(sent.get(1)).getInt("punishmentId"));
        builder = open(activity);
        // 5 s in, the tip shows 15 s left, so the whole window is 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Choose the punishment within 15 s",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.select_tip_txt)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(builder.isDialogShowing());
        // Closing by timeout sends nothing: only the OK pick and the Random pick were sent.
        assertEquals(2, sent.size());
    }

    @Test
    public void theCountdownRunsItsActionAfterThreeTwoOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownPop pop = new CountDownPop(activity);
        boolean[] done = {false};
        pop.setCallback(() -> done[0] = true);
        pop.show(activity.getWindow().getDecorView());
        assertTrue(pop.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 2 s the count has not yet finished.
        assertFalse(done[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // By 12 s in total the countdown has run the callback.
        assertTrue(done[0]);
    }
}
