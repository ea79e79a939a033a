/*
 * Registers a tagged callback with CallbackManager, then triggers AudioFocusManager's two video
 * notifications and drains the Robolectric main looper, so the delivered messages are in the list
 * before it is read. The registration id is kept in a field so that tearDown can remove the
 * callback from the singleton after the test.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.sns.api.CallbackManager;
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
 * A local message whose sender gives only its type (AudioFocusManager's pause and resume) still
 * reaches the receiver of its tag as a message of that type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestTaskMessageTest {

    /**
     * Set by the test's registration and used by tearDown, so the singleton CallbackManager does
     * not carry this test's callback into a later test.
     */
    private String id;

    @After
    public void tearDown() {
        CallbackManager.getInstance().unregister(id);
    }

    @Test
    public void videoPauseAndResumeReachTheVideo() {
        List<ResponseParser> video = new ArrayList<>();
        id = CallbackManager.getInstance().registerWithTag(video::add, "VideoLive");

        AudioFocusManager.getInstance().notifyVideoPause();
        AudioFocusManager.getInstance().notifyVideoResume();
        // Runs what the two notifications posted to the main looper, in order, so the list is
        // filled before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, video.size());
        assertTrue(video.get(0) instanceof CallMessage);
        // Pause is sent first and resume second, so each type is checked by its position in the
        // list.
        assertEquals(-65513, video.get(0).getType());
        assertEquals(-65512, video.get(1).getType());
    }
}
