package com.galmeto.bangim.frame.model;

/**
 * A local tip under a message that the server refused, with the reason it gave.
 */
public class SendFailTipMessage extends ChatMessage {

    private final String text;

    public SendFailTipMessage(String text) {
        super(null);
        this.text = text;
    }

    @Override
    public CharSequence getContent() {
        return text;
    }
}
