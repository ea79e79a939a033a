package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.account.AccountLoginActivity;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.overlay.GiftComboPanel;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Store;

/**
 * The signed-in user of a job test. Tests call signIn after the stand-in server started (and
 * KkApiClient was pointed at it), and CommonSetting.resetSession() in tear-down.
 */
public final class TestSession {
    private TestSession() {
    }

    /**
     * Signs in as the seed user userId the way a user does: the login screen as the splash opens
     * it, its account button, the user's id and password (the seed's) typed and sent to the
     * stand-in; the login screen then opens the main screen, which the test opens itself if it
     * needs it. Both login screens are closed again.
     */
    public static void signIn(long userId, String nickname) {
        forgetEarlierTests();
        JsonObject user = Store.seeded().user(userId);
        assertNotNull("no seed user " + userId, user);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserLogin.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
        ActivityController<UserLogin> login = Robolectric.buildActivity(UserLogin.class, open).setup();
        login.get().findViewById(R.id.kk_user_login_kk).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AccountLoginActivity> account = Robolectric.buildActivity(AccountLoginActivity.class, next).setup();
        Activity screen = account.get();
        ((EditText) screen.findViewById(R.id.kk_account_login_id)).setText(String.valueOf(userId));
        ((EditText) screen.findViewById(R.id.kk_account_login_pwd)).setText(user.get("password").getAsString());
        screen.findViewById(R.id.kk_account_login_btn).performClick();
        waitFor(() -> screen.isFinishing());
        Intent main = shadowOf(login.get()).getNextStartedActivity();
        assertNotNull("the login screen opened no screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, CommonSetting.getInstance().getUserId());
        assertEquals(nickname, CommonSetting.getInstance().getUserProfile().getNickname());
        account.pause().stop().destroy();
        login.pause().stop().destroy();
    }

    /**
     * Forgets what the app keeps in static fields from an earlier test of the same run: each room's
     * socket address (RoomUrlManager keeps it for the next entry; an earlier test's server gave a
     * port that is closed now), the time of the last tap (AppUtil.isDebounceElapsed, on the real
     * clock: an earlier test's tap less than a second ago would hold back this test's first tap),
     * the room's exit guide, shown until a user has seen it once, and the users that an earlier
     * room's gift panel sent to (GiftComboPanel.recentGifts, which every send-to list adds).
     */
    public static void forgetEarlierTests() {
        for (long roomId : Store.seeded().rooms.keySet()) {
            RoomUrlManager.getInstance().removeInvalidSocket(roomId);
        }
        forgetLastTap();
        LocalSettings.getInstance().setShowExitLiveRoomGuide(true);
        try {
            Field recentGifts = GiftComboPanel.class.getDeclaredField("recentGifts");
            recentGifts.setAccessible(true);
            ((List<?>) recentGifts.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** As a user's next tap comes after the tap debounce (AppUtil.isDebounceElapsed) has passed. */
    public static void forgetLastTap() {
        try {
            Field lastTap = AppUtil.class.getDeclaredField("lastDebounceTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main thread run until the condition holds (30 s at most), for answers from the stand-in. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
