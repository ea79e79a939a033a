/*
 * Checks the system message store through its asynchronous load and save calls under Robolectric.
 * The page and save helpers start a call, then run the main looper in 10 ms steps for up to 30
 * seconds until the callback sets a one-element done flag. This lets each test read the store as
 * if the calls were synchronous. Each test builds its own store on the test application and uses
 * its own account ids.
 */
package com.galmeto.kkcommon.msgdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.SystemMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The system message box of the notifications screen: a page holds the messages older than the
 * time given, newest first, with the server's unread-count row stamped at that time; saving a
 * message again replaces it; the count row goes when its count reaches 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class SystemMessageDaoTest {

    /**
     * Sets only the fields the tests use: account, message id, time and title.
     */
    private static SystemMessage message(long user, long id, long time, String title) {
        SystemMessage m = new SystemMessage();
        m.accountUserId = user;
        m.msgId = id;
        m.time = time;
        m.title = title;
        return m;
    }

    private static List<BaseBean> page(SystemMessageDao dao, long user, long before) throws InterruptedException {
        List<BaseBean> got = new ArrayList<>();
        // A one-element array, because the lambda can only capture an effectively final local and
        // must still be able to mark completion.
        boolean[] done = {false};
        // Asks for at most 20 items of this account older than the given time. The callback copies
        // them into got.
        dao.loadMessages(items -> {
            got.addAll(items);
            done[0] = true;
        }, user, before, 20);
        long end = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got;
    }

    private static void save(SystemMessageDao dao, BaseBean... messages) throws InterruptedException {
        ArrayList<BaseBean> list = new ArrayList<>();
        for (BaseBean b : messages) {
            list.add(b);
        }
        boolean[] done = {false};
        // done takes the callback's ok flag. A failed save therefore keeps the loop waiting until
        // the 30-second limit, after which the assert fails.
        dao.refreshMessages((ok, l) -> done[0] = ok, list);
        long end = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @Test
    public void pageIsOlderMessagesNewestFirstWithTheCountRow() throws Exception {
        SystemMessageDao dao = new SystemMessageDao(RuntimeEnvironment.getApplication());
        save(dao, message(7, 1, 100, "a"), message(7, 2, 200, "b"), message(7, 3, 300, "c"), message(8, 4, 150, "other"));
        // The count row is stamped at 250 with count 5. The page before 250 begins with that row
        // (msgId 0), followed by b (200) and a (100). Message c (300) is too new, and account 8's
        // message belongs to another account.
        dao.saveUnreadCount(7, 250, 250, 5);

        List<BaseBean> got = page(dao, 7, 250);
        assertEquals(3, got.size());
        assertEquals(0, got.get(0).msgId);
        assertEquals(5, got.get(0).unreadCount);
        assertEquals("b", got.get(1).title);
        assertEquals("a", got.get(2).title);
        assertEquals(3, dao.getTotalCount(7));

        // A count of 0 removes the row, leaving only b and a.
        dao.saveUnreadCount(7, 250, 250, 0);
        assertEquals(2, page(dao, 7, 250).size());
    }

    @Test
    public void savingAMessageAgainReplacesIt() throws Exception {
        SystemMessageDao dao = new SystemMessageDao(RuntimeEnvironment.getApplication());
        save(dao, message(9, 1, 100, "old"));
        // Same account and message id with a new title, so the page holds one message carrying the
        // new title.
        save(dao, message(9, 1, 100, "new"));
        List<BaseBean> got = page(dao, 9, 1000);
        assertEquals(1, got.size());
        assertEquals("new", got.get(0).title);
    }
}
