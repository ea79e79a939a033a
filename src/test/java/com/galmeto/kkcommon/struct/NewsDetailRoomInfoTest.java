/*
 * Runs NewsDetailParser over news JSON and checks how its fields land in the RoomInfo it fills,
 * since the news screens read an entry through RoomInfo's fields and getters. parse() asserts that
 * the result is 0 before returning the parser's detail, so each test starts from a successful
 * parse.
 */
package com.galmeto.kkcommon.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.sns.parser.NewsDetailParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A news entry as the news detail parser fills RoomInfo, read back the way the dynamic screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsDetailRoomInfoTest {

    private static RoomInfo parse(String json) {
        NewsDetailParser parser = new NewsDetailParser();
        assertEquals(0L, parser.parse(json));
        return parser.detail;
    }

    @Test
    public void videoNewsReadsBackAuthorAndVideoFlags() {
        RoomInfo news = parse("{\"TagCode\":\"0\",\"pathPrefix\":\"http://img/\",\"videoPathPrefix\":\"http://v/\","
                + "\"userId\":7,\"nickname\":\"Ann\",\"isLive\":1,\"newsId\":42,\"publishedTime\":1000,"
                + "\"content\":\"hi\",\"portrait_path_128\":\"p.jpg\","
                + "\"mediaSource\":\"{\\\"mediaFrom\\\":2,\\\"mediaUrl\\\":\\\"a.mp4\\\"}\"}");
        assertEquals(7L, news.roomId);
        assertEquals("Ann", news.getTitle());
        assertEquals("http://img/p.jpg", news.notice);
        assertEquals("hi", news.getContent());
        assertTrue(news.isOnline());
        assertTrue(news.isGroup());
        assertEquals("http://v/a.mp4", news.banner.title);
    }

    @Test
    public void aReloadedEntryIsFoundInTheListByItsNewsId() {
        String json = "{\"TagCode\":\"0\",\"userId\":7,\"newsId\":42,\"publishedTime\":1,\"content\":\"a\"}";
        List<RoomInfo> listed = new ArrayList<>();
        listed.add(parse(json));
        // Two separate parses of the same text compare equal, while one with newsId 43 does not,
        // so contains finds the reloaded entry.
        assertTrue(listed.contains(parse(json)));
        assertFalse(listed.contains(parse(json.replace("42", "43"))));
    }

    @Test
    public void pictureNewsIsNoVideoAndGivesEachPictureSize() {
        // picArray is itself a JSON string, and each element's width and height become
        // "width:height" by index, 300:200 for the first.
        RoomInfo news = parse("{\"TagCode\":\"0\",\"userId\":8,\"isLive\":0,\"publishedTime\":1,"
                + "\"picArray\":\"[{\\\"width\\\":300,\\\"height\\\":200},{\\\"width\\\":10,\\\"height\\\":20}]\"}");
        assertFalse(news.isGroup());
        assertFalse(news.isOnline());
        assertEquals("300:200", news.getResolution(0));
        assertEquals("10:20", news.getResolution(1));
    }
}
