/*
 * Checks RoomStreamRes.getUrl. An index in range picks that address, an index past the end gives
 * the last one (5 on three addresses gives "high"), and a null or empty list gives null.
 */
package com.galmeto.kkcommon.okhttp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The preview address that the video manager takes for its stream level. */
public class RoomStreamResTest {

    @Test
    public void levelPicksItsAddressAndALevelPastTheListTakesTheLast() {
        RoomStreamRes res = new RoomStreamRes();
        res.urls = new ArrayList<>(Arrays.asList("low", "mid", "high"));
        assertEquals("low", res.getUrl(0));
        assertEquals("mid", res.getUrl(1));
        assertEquals("high", res.getUrl(5));
    }

    @Test
    public void noAddressesGiveNull() {
        RoomStreamRes res = new RoomStreamRes();
        // urls is still unset here, so the null list is covered before the empty one.
        assertNull(res.getUrl(0));
        res.urls = new ArrayList<>();
        assertNull(res.getUrl(1));
    }
}
