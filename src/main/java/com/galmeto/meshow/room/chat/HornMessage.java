package com.galmeto.meshow.room.chat;

/**
 * A horn row of the chat: type 2 is a red packet horn, any other a notice horn.
 */
public interface HornMessage {
	int getHornType();
}
