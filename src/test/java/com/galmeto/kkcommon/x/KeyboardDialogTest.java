package com.galmeto.kkcommon.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.KeyboardPopupWindow;
import com.galmeto.meshow.dynamic.detail.DynamicDetailAdapter;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.widget.AddCommentView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.parts.RoomDataAnswers;

/**
 * The keyboard watch of the moment detail, opened as the app opens it: a tapped moment
 * notification starts the main screen (MainActivity: "google.message_id" and the push's "data",
 * type "dynamic"), which shows the moment in a DynamicDetailDialog, a KeyboardDialog. Its keyboard
 * pop-up tells every attached callback when the soft keyboard takes a quarter of its height or
 * more, and when it goes (also when the dialog closes with the keyboard up); the detail's own
 * callback lifts its comment bar by the keyboard's height and lowers it again. The moment comes
 * from the stand-in server, and a comment typed there is sent to it and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogTest {
    private final List<String> calls = new ArrayList<>();
    private StandInServer server;
    private ActivityController<MainActivity> controller;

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

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(10002);
        CommonSetting.getInstance().setToken("token-10002");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    /** The moment notification tapped: the dialog that the main screen shows. */
    private KeyboardDialog openFromNotification() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("google.message_id", "m-1");
        intent.putExtra("data", "{\"type\":\"dynamic\",\"dynamicId\":501,\"msg\":\"New moment\"}");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the keyboard pop-up is shown 200 ms after the dialog attaches it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        KeyboardDialog detail = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof KeyboardDialog) detail = (KeyboardDialog) shown;
        }
        assertTrue(detail != null);
        assertTrue(detail.isShowing());
        return detail;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static KeyboardPopupWindow keyboardPop(KeyboardDialog dialog) throws Exception {
        Field f = KeyboardDialog.class.getDeclaredField("keyboardPop");
        f.setAccessible(true);
        return (KeyboardPopupWindow) f.get(dialog);
    }

    private static int keyboardSpace(KeyboardDialog dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        View space = dialog.findViewById(com.galmeto.future.R.id.keyboard_view);
        return space.getLayoutParams().height;
    }

    @Test
    public void keyboardShownAndHiddenReachTheCallbacksAndTheCommentIsSent() throws Exception {
        // the moment of the notification, by Chen (10003), as the stand-in holds it
        JsonObject moment = new JsonObject();
        moment.addProperty("newsId", 501);
        moment.addProperty("content", "Evening dance");
        moment.addProperty("publishedTime", 1700000000000L);
        JsonArray newsList = new JsonArray();
        newsList.add(moment);
        synchronized (server.store()) {
            server.store().users.get(10003L).add("newsList", newsList);
        }
        KeyboardDialog dialog = openFromNotification();
        KeyboardPopupWindow pop = keyboardPop(dialog);
        assertTrue(pop.isShowing());
        dialog.attach(dialog.getWindow().getDecorView(), callback);
        RecyclerView list = dialog.findViewById(com.galmeto.future.R.id.list_view);
        DynamicDetailAdapter adapter = (DynamicDetailAdapter) list.getAdapter();
        View loading = dialog.findViewById(com.galmeto.future.R.id.loading_ly);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());

        // the user taps comment on the moment: the input shows and the keyboard comes up
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewById(com.galmeto.future.R.id.white_share_comment_ly).performClick();
        View layout = pop.getContentView();
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 900);
        assertEquals(0, calls.size());
        layout.layout(0, 0, 100, 600);
        assertEquals(400, keyboardSpace(dialog));

        // the comment is sent to the server and shows in the list
        AddCommentView commentView = dialog.findViewById(com.galmeto.future.R.id.comment_view);
        commentView.commentEdit.setText("  Lovely moves ");
        commentView.findViewById(com.galmeto.future.R.id.add_comment).performClick();
        waitFor(() -> !adapter.getData().isEmpty());
        assertEquals(1, adapter.getData().size());
        assertEquals("Lovely moves", adapter.getData().get(0).name);
        List<JsonObject> sent = RoomDataAnswers.newsComments(server.store(), 501);
        assertEquals(1, sent.size());
        assertEquals(10002, sent.get(0).get("userId").getAsLong());
        assertEquals(sent.get(0).get("commentId").getAsLong(), adapter.getData().get(0).userId);

        layout.layout(0, 0, 100, 1000);
        assertEquals(0, keyboardSpace(dialog));
        assertEquals("shown 400", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }

    @Test
    public void closingWithTheKeyboardUpReportsItGone() throws Exception {
        KeyboardDialog dialog = openFromNotification();
        KeyboardPopupWindow pop = keyboardPop(dialog);
        dialog.attach(dialog.getWindow().getDecorView(), callback);

        View layout = pop.getContentView();
        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 500);
        assertEquals(500, keyboardSpace(dialog));
        // the detail's back button
        dialog.findViewById(com.galmeto.bangim.R.id.left_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(pop.isShowing());
        assertEquals("shown 500", calls.get(0));
        assertEquals("hidden", calls.get(1));
    }
}
