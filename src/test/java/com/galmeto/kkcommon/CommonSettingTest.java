package com.galmeto.kkcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session rules the screens rest on: a user is logged in only with an id and a token, a
 * visitor otherwise; a value saved under one name reads back under its getter; resetSession
 * forgets the user but keeps the app's other settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class CommonSettingTest {

    @After
    public void tearDown() {
        CommonSetting.resetSession();
    }

    @Test
    public void loggedInNeedsIdAndToken() {
        CommonSetting s = CommonSetting.getInstance();
        s.setUserId(10001);
        assertFalse(s.isLoggedIn());
        assertTrue(s.isVisitor());
        s.setToken("abc");
        assertTrue(s.isLoggedIn());
        assertFalse(s.isGuest());
        assertEquals(10001, s.getCurrentUserId());
    }

    @Test
    public void savedValuesReadBackAndResetKeepsSettings() {
        CommonSetting s = CommonSetting.getInstance();
        s.setUserId(10002);
        s.setToken("t");
        s.setNickName("Ben");
        s.saveDefLanguage("pt");
        s.setCityIdAndSave(62);
        assertEquals("Ben", s.getNickname());
        assertEquals("pt", s.getLanguage());
        assertEquals(62, s.getCityId());

        CommonSetting.resetSession();
        assertFalse(s.isLoggedIn());
        assertNull(s.getNickName());
        assertEquals("pt", s.getLanguage());
    }
}
