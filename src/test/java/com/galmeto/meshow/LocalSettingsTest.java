package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galmeto.kkcommon.CommonSetting;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's settings live in one MMKV store: what LocalSettings keeps under its own keys and what
 * CommonSetting keeps are in the store that CommonSetting.getMmkv() hands out, and both read back
 * after the store is opened again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    @After
    public void tearDown() {
        CommonSetting.resetSession();
    }

    @Test
    public void bothSettingsShareOneStoreThatOutlivesTheStart() {
        LocalSettings.getInstance().setGuestUserId(777);
        CommonSetting.getInstance().setToken("t-1");
        MMKV store = CommonSetting.getInstance().getMmkv();
        assertSame(MMKV.defaultMMKV(), store);
        assertEquals(777, store.getLong("guest_user_id", 0));

        MMKV.initialize(RuntimeEnvironment.getApplication());
        assertEquals(777, LocalSettings.getInstance().getGuestUserId());
        assertEquals("t-1", LocalSettings.getInstance().getToken());
    }
}
