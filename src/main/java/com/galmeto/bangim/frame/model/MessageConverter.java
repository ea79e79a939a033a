package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.tencent.imsdk.TIMMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Turns SDK messages into chat rows and finds a row again by its key. A message converted twice
 * gives the same row, so its send state carries over.
 */
public class MessageConverter {

    private static final AtomicLong LOCAL_SEQ = new AtomicLong();
    private static final int MAX_ROWS = 2000;
    // The latest rows by key; the oldest are let go past MAX_ROWS.
    private static final Map<String, ChatMessage> ROWS = new LinkedHashMap<String, ChatMessage>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ChatMessage> eldest) {
            return size() > MAX_ROWS;
        }
    };

    static String newLocalKey() {
        return "local-" + LOCAL_SEQ.incrementAndGet();
    }

    static void register(ChatMessage row) {
        synchronized (ROWS) {
            ROWS.put(row.getKey(), row);
        }
    }

    /** The row with this key, or null. */
    public static ChatMessage find(String key) {
        if (key == null) return null;
        synchronized (ROWS) {
            return ROWS.get(key);
        }
    }

    /** Null for a null message or one that holds neither text nor a picture. */
    public static ChatMessage convert(TIMMessage message) {
        if (message == null) return null;
        ChatMessage known = find(message.getMsgId());
        if (known != null) return known;
        if (!TextUtils.isEmpty(message.getImagePath())) return new FileMessage(message);
        if (message.getText() != null) return new TextMessage(message);
        return null;
    }
}
