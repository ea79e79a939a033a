/*
 * Callback receiving a chosen emo string and an int filter type.
 */
package com.galmeto.meshow.room.chat;

public interface OnEmoSelectListener {
	void onEmoSelect(String emo, int filterType);
}
