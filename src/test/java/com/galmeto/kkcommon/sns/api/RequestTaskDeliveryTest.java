/*
 * Checks how CallbackManager delivers local RequestTask messages under Robolectric with a plain
 * Application. Callbacks collect what they receive into lists, the message helper wraps a
 * CallMessage and a type in a RequestTask, and the main looper is idled to let delivery run. Each
 * registration id is kept in ids so that tearDown can unregister it from the shared
 * CallbackManager instance.
 */
package com.galmeto.kkcommon.sns.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A local message (RequestTask) reaches the callback registered under its tag on the main thread,
 * with its type and what its sender set; other callbacks don't see it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestTaskDeliveryTest {

    /**
     * Ids returned by register and registerWithTag; if they were not unregistered, later tests
     * would deliver into the lists of finished ones.
     */
    private final List<String> ids = new ArrayList<>();

    @After
    public void tearDown() {
        for (String id : ids) {
            CallbackManager.getInstance().unregister(id);
        }
    }

    /**
     * The task's createMessage returns the given CallMessage and its getTaskType returns type, and
     * the tests check that the delivered message carries that type.
     */
    private static RequestTask message(int type, CallMessage message) {
        return new RequestTask() {
            @Override
            public CallMessage createMessage() {
                return message;
            }

            @Override
            public int getTaskType() {
                return type;
            }
        };
    }

    @Test
    public void taggedMessageReachesOnlyItsReceiver() {
        List<ResponseParser> room = new ArrayList<>();
        List<ResponseParser> other = new ArrayList<>();
        ids.add(CallbackManager.getInstance().registerWithTag(room::add, "BaseKKRoom"));
        ids.add(CallbackManager.getInstance().registerWithTag(other::add, "VideoLive"));

        Object actor = new Object();
        CallMessage sent = new CallMessage();
        sent.setActorInfo(actor);
        sent.putInt("screenType", 2);
        // Delivery is posted to the main looper rather than run inline, so room is still empty
        // until the looper is idled.
        CallbackManager.getInstance().deliverByTag("BaseKKRoom", message(-65486, sent));
        assertTrue(room.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, room.size());
        assertTrue(other.isEmpty());
        CallMessage got = (CallMessage) room.get(0);
        // The type arrives as given to the task, even though the CallMessage itself was never
        // given one; what setActorInfo set comes back as the same object from getData, and putInt
        // comes back through getExtra.
        assertEquals(-65486, got.getType());
        assertSame(actor, got.getData());
        assertEquals(2, got.getExtra("screenType"));
        assertTrue(got.isSuccess());
    }

    @Test
    public void submittedMessageReachesEveryReceiverAndKeepsItsTaskId() {
        List<ResponseParser> a = new ArrayList<>();
        List<ResponseParser> b = new ArrayList<>();
        ids.add(CallbackManager.getInstance().register(a::add));
        ids.add(CallbackManager.getInstance().register(b::add));

        CallMessage sent = new CallMessage();
        sent.setTaskId(31);
        // Untagged submission reaches each registered callback once; the task id set on the
        // message comes back as getCode, and getData stays null because nothing set it.
        CallbackManager.getInstance().submitRequest(message(207, sent));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, a.size());
        assertEquals(1, b.size());
        assertEquals(207, a.get(0).getType());
        assertEquals(31, a.get(0).getCode());
        assertNull(((CallMessage) a.get(0)).getData());
    }
}
