package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.RoomRank;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The profile screen as a user's page opens it (UserProfileActivity's "Profile" menu): the user id
 * and the profile go in the intent, the screen shows them, and the id can be copied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class UserInfoActivityTest {
    private StandInServer server;
    private ActivityController<UserInfoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void showsTheProfileItIsOpenedWithAndCopiesTheId() {
        RoomRank profile = new RoomRank();
        profile.setSessionStart(10002L);
        profile.setProvince("Ben");
        profile.setState(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        intent.putExtra("userid", 10002L);
        intent.putExtra("UserProfile", profile);
        controller = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        UserInfoActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ben", ((TextView) activity.findViewById(com.galmeto.bangim.R.id.name)).getText().toString());
        assertEquals("10002", ((TextView) activity.findViewById(R.id.id)).getText().toString());
        assertEquals("Male", ((TextView) activity.findViewById(R.id.sex)).getText().toString());

        activity.findViewById(R.id.copy_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
