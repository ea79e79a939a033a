/*
 * Calls AppUtil's static helpers with fixed inputs and compares the exact text, list or flag they
 * return.
 */
package com.galmeto.kkcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The formatting and parsing rules that the lists, rooms and requests show and send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class AppUtilTest {

    @Test
    public void countsAreShortenedToThousandsAndMillions() {
        assertEquals("999", AppUtil.formatCountK(999));
        // 1299 shows one decimal as 1.2K, a round 2,000,000 shows as 2M with no decimal, and 999
        // stays as it is.
        assertEquals("1.2K", AppUtil.formatCountK(1299));
        assertEquals("2M", AppUtil.formatCountK(2_000_000));
        // formatCountPlain groups the digits by three with commas.
        assertEquals("1,234,567", AppUtil.formatCountPlain(1234567));
    }

    @Test
    public void enterFromTrackJoinsParentAndPlace() {
        // A null parent gives the place alone; getChannelAction joins its parts with a dot and
        // drops a null second part.
        assertEquals("Room.EndLive.Rec", AppUtil.buildEnterFrom(null, "Room.EndLive.Rec"));
        assertEquals("share.room", AppUtil.getChannelAction("share", "room"));
        assertEquals("share", AppUtil.getChannelAction("share", null));
    }

    @Test
    public void longTextIsCutWithEllipsis() {
        // The cut keeps the given number of characters and adds three dots, while text already at
        // that length comes back without them.
        assertEquals("abc...", AppUtil.truncateText("abcdef", 3));
        assertEquals("abc", AppUtil.truncateText("abc", 3));
    }

    @Test
    public void phoneNumbersShowOnlyTheirEnd() {
        // Every character but the last four, or the last two, becomes an asterisk, so 11 digits
        // give 7 stars and then 5678.
        assertEquals("*******5678", AppUtil.maskExceptLast4("13812345678"));
        assertEquals("****78", AppUtil.maskAllButLast2("345678"));
    }

    @Test
    public void idListsSkipWhatIsNotANumber() {
        // The entry x is skipped rather than failing the whole list.
        assertEquals(Arrays.asList(1L, 3L), AppUtil.parseLongList("1, x,3"));
        assertEquals("4,5", AppUtil.joinLongArray(new long[]{4, 5}, ","));
    }

    @Test
    public void addressesAndEmailsAreChecked() {
        assertTrue(AppUtil.isValidUrl("https://a.example/x"));
        // An ftp address is rejected, while https passes.
        assertFalse(AppUtil.isValidUrl("ftp://a.example"));
        assertTrue(AppUtil.isValidEmail("a.b@c.example"));
        // a@b, whose domain has no dot, is rejected.
        assertFalse(AppUtil.isValidEmail("a@b"));
    }

    @Test
    public void secondsAndMillisecondsGiveTheSameDate() {
        // 1700000000 is read as seconds and 1700000000000 as milliseconds, giving the same day;
        // durations are in milliseconds, so 65000 gives 01:05, and 3605000 gives 01:00:05 once an
        // hour is reached.
        assertEquals(AppUtil.formatYearMonthDay(1700000000L), AppUtil.formatYearMonthDay(1700000000000L));
        assertEquals("01:05", AppUtil.formatDuration(65_000));
        assertEquals("01:00:05", AppUtil.formatDuration(3_605_000));
    }
}
