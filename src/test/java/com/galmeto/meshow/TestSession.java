package com.galmeto.meshow;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomRank;

/**
 * The signed-in user of a job test. Tests call signIn after the stand-in server started (and
 * KkApiClient was pointed at it), and CommonSetting.resetSession() in tear-down.
 */
public final class TestSession {
    private TestSession() {
    }

    /** Signs in as the seed user userId, as the app's login leaves the session. */
    public static void signIn(long userId, String nickname) {
        CommonSetting.getInstance().setUserId(userId);
        CommonSetting.getInstance().setToken("token-" + userId);
        RoomRank profile = new RoomRank();
        profile.setUserId(userId);
        profile.setNickname(nickname);
        CommonSetting.getInstance().setUserProfile(profile);
    }
}
