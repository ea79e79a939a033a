/*
 * Drives InMessageThread.runTask directly with raw JSON strings, with no socket, and records every
 * MessageListener callback through a dynamic proxy. Each record holds the method name followed by
 * the arguments, in arrival order, so a test can check which callback fired and with what.
 * Handlers added with addHandler and the state set with setConnectionState are checked as the two
 * ways a message is kept from the listener.
 */
package com.galmeto.kkcommon.sns.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.sns.parser2.ModeEvent;
import com.galmeto.kkcommon.struct.StatItem;
import com.galmeto.kkcommon.struct.SunshineStage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * How a room socket message becomes a listener callback: by its MsgTag, after the handlers, and
 * not at all once the connection is closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InMessageThreadTest {

    /** Each callback the listener got: its name, then its arguments. */
    private final List<Object[]> calls = new ArrayList<>();
    private InMessageThread thread;

    @Before
    public void setUp() {
        // The second constructor argument is left null; the thread is never started, and runTask
        // is called on the test thread.
        thread = new InMessageThread(RuntimeEnvironment.getApplication(), null);
        // The listener field is replaced after construction, so every callback the thread makes
        // lands in the proxy below.
        thread.listener = (MessageListener) Proxy.newProxyInstance(
                MessageListener.class.getClassLoader(), new Class<?>[]{MessageListener.class},
                (proxy, method, args) -> {
                    // Slot 0 holds the method name; a callback with no arguments gets a null args
                    // array from the proxy and becomes a one-slot record.
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    for (int i = 0; args != null && i < args.length; i++) {
                        // a list as it was delivered: the thread clears some after the callback
                        call[1 + i] = args[i] instanceof List ? new ArrayList<>((List<?>) args[i]) : args[i];
                    }
                    calls.add(call);
                    // Boolean callbacks get false and the others null, because returning null from
                    // a method with a primitive boolean return type would throw when the proxy
                    // unboxes it.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    @Test
    public void modeMessageReachesOnRoomInfo() {
        thread.runTask("{\"MsgTag\":10010238,\"mode\":2,\"luckyValue\":7}");
        assertEquals(1, calls.size());
        assertEquals("onRoomInfo", calls.get(0)[0]);
        ModeEvent event = (ModeEvent) calls.get(0)[1];
        assertEquals(2, event.getMode());
        assertEquals(7, event.getLuckyValue());
    }

    @Test
    public void pkStageTagsPickCountdownOrCoupon() {
        thread.runTask("{\"MsgTag\":10010305,\"actor\":15}");
        // Both messages carry actor 15: tag 10010305 gives onCountdown with the actor, while tag
        // 10010391 gives onCoupon with a StatItem built from the stage fields.
        thread.runTask("{\"MsgTag\":10010391,\"actor\":15,\"amount\":1,\"inStage\":2,\"overStage\":3}");
        assertEquals("onCountdown", calls.get(0)[0]);
        assertEquals(15, calls.get(0)[1]);
        assertEquals("onCoupon", calls.get(1)[0]);
        StatItem coupon = (StatItem) calls.get(1)[1];
        // The coupon's type comes from inStage (2) and its count from overStage (3), not from
        // amount (1).
        assertEquals(2, coupon.type);
        assertEquals(3, coupon.count);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sunshineRuleMessageGivesItsStages() {
        // The stage's count is filled from getNum (5), while stageId and duration keep their JSON
        // names.
        thread.runTask("{\"MsgTag\":10010389,\"stages\":[{\"stageId\":3,\"duration\":600,\"getNum\":5}]}");
        assertEquals("onRankList", calls.get(0)[0]);
        SunshineStage stage = ((List<SunshineStage>) calls.get(0)[1]).get(0);
        assertEquals(3, stage.stageId);
        assertEquals(600, stage.duration);
        assertEquals(5, stage.count);
    }

    @Test
    public void messagesWithoutTagOrNotJsonAreDropped() {
        // Neither a JSON object without MsgTag nor a string that is not JSON produces a callback,
        // not even onUnknownMessage.
        thread.runTask("{\"mode\":2}");
        thread.runTask("not json");
        assertTrue(calls.isEmpty());
    }

    @Test
    public void unknownTagGoesToOnUnknownMessage() {
        // Tag 424242 matches no known message, so the listener gets the tag and the whole parsed
        // object, from which the test reads x back.
        thread.runTask("{\"MsgTag\":424242,\"x\":1}");
        assertEquals("onUnknownMessage", calls.get(0)[0]);
        assertEquals(424242, calls.get(0)[1]);
        assertEquals(1, ((JSONObject) calls.get(0)[2]).optInt("x"));
    }

    @Test
    public void aHandlerThatConsumesTheMessageStopsDispatch() {
        List<Integer> seen = new ArrayList<>();
        // The handler sees each message before the listener, and its return value decides: true
        // for 10010238 ends dispatch, false for tag 5 lets it go on.
        thread.addHandler((code, json) -> {
            seen.add(code);
            return code == 10010238;
        });
        thread.runTask("{\"MsgTag\":10010238,\"mode\":2}");
        thread.runTask("{\"MsgTag\":5}");
        // Both messages reached the handler, but only tag 5 reached the listener, through
        // onStatusCode.
        assertEquals(2, seen.size());
        assertEquals(1, calls.size());
        assertEquals("onStatusCode", calls.get(0)[0]);
        assertEquals(5, calls.get(0)[1]);
    }

    @Test
    public void closedConnectionDropsMessagesUntilReopened() {
        // While the state is CLOSED, runTask drops the message before any callback.
        thread.setConnectionState(ConnectionState.CLOSED);
        thread.runTask("{\"MsgTag\":5}");
        assertTrue(calls.isEmpty());
        thread.setConnectionState(ConnectionState.CONNECTED);
        thread.runTask("{\"MsgTag\":28}");
        assertEquals("onStatus", calls.get(0)[0]);
        // Tag 28 arrives through onStatus with a null first argument and the tag as the second.
        assertNull(calls.get(0)[1]);
        assertEquals(28, calls.get(0)[2]);
    }
}
