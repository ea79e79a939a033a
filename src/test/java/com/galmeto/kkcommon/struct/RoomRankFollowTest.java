package com.galmeto.kkcommon.struct;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The follow check on the user's profile, over the raw id list the profile parser stores. */
public class RoomRankFollowTest {

    @Test
    public void findsAnIdInTheCommaSeparatedList() {
        RoomRank profile = new RoomRank();
        profile.setFollowIds("11, 22,33");
        assertTrue(profile.isFollowing(22L));
        assertTrue(profile.isFollowing(33L));
        assertFalse(profile.isFollowing(2L));
    }

    @Test
    public void noListFollowsNobody() {
        RoomRank profile = new RoomRank();
        assertFalse(profile.isFollowing(11L));
        profile.setFollowIds("");
        assertFalse(profile.isFollowing(0L));
    }
}
