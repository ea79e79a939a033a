package com.galmeto.meshow.room.struct;

/**
 * A message that floats over the room: its text and the link it opens.
 */
public class FloatMessage {
    public String content;
    public String url;
}
