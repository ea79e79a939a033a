package com.galmeto.meshow.room.chat;

/**
 * Told when a gift combo reaches a new level, with the progress (0-100) toward the next one.
 */
public interface ChatMessageListener {
	void onLevelUp(int level, int progress);
}
