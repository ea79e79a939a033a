/*
 * Feeds GiftListParser a gift list JSON and checks that parse returns the TagCode as a number and
 * updates the GiftManager singleton. Because the singleton keeps its state across tests, the error
 * test loads the list itself first and then checks that an error answer leaves it in place.
 */
package com.galmeto.kkcommon.sns.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galmeto.kkcommon.room.gift.GiftManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The gift list answer fills GiftManager; an error answer leaves the list it had. Either way
 * GiftManager stops loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftListParserTest {

    /**
     * One category holding one gift, id 40, so each field read back through getGift(40) can be
     * matched to this text; the TagCode 00000000 gives the 0 checked below.
     */
    private static final String LIST = "{\"TagCode\":\"00000000\",\"version\":7,\"giftList\":[{\"categoryId\":1,"
            + "\"categoryName\":\"Hot\",\"gifts\":[{\"giftId\":40,\"giftName\":\"Rose\",\"price\":10,\"unit\":\"pc\"}]}]}";

    @Test
    public void listReachesGiftManager() {
        // Loading is set first so that the assertion below shows parse cleared it.
        GiftManager.getInstance().setLoading(true);
        GiftListParser parser = new GiftListParser();

        assertEquals(0, parser.parse(LIST));

        GiftManager manager = GiftManager.getInstance();
        assertFalse(manager.isLoading());
        assertEquals(7, manager.getVersion());
        assertEquals("Rose", manager.getGift(40).getName());
        assertEquals("Hot", manager.getGift(40).getCategoryName());
        assertEquals(10, manager.getGift(40).getPrice());
    }

    @Test
    public void errorKeepsTheListAndStopsLoading() {
        new GiftListParser().parse(LIST);
        GiftManager.getInstance().setLoading(true);
        GiftListParser parser = new GiftListParser();

        // The TagCode string "40001001" comes back as the number 40001001.
        assertEquals(40001001, parser.parse("{\"TagCode\":\"40001001\"}"));

        // On an error the parser fills no categories, and gift 40 from the earlier parse is still
        // there.
        assertNull(parser.categories);
        assertFalse(GiftManager.getInstance().isLoading());
        assertNotNull(GiftManager.getInstance().getGift(40));
    }
}
