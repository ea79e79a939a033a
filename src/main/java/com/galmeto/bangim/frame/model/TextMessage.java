package com.galmeto.bangim.frame.model;

import com.tencent.imsdk.TIMMessage;

/**
 * A text message: typed here and not yet sent, or converted from an SDK message.
 */
public class TextMessage extends ChatMessage {

    public TextMessage(String text) {
        super(newMessage(text));
    }

    TextMessage(TIMMessage message) {
        super(message);
    }

    private static TIMMessage newMessage(String text) {
        TIMMessage message = new TIMMessage();
        message.setText(text);
        return message;
    }

    /** The SDK message to send. */
    public TIMMessage build() {
        return message;
    }

    @Override
    public CharSequence getContent() {
        return message.getText();
    }
}
