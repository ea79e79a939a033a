/*
 * Callback that delivers one piece of text through onText.
 */
package com.galmeto.meshow.room.overlay;

public interface TextCallback {
    /**
     * 文本数据回调
     */
    void onText(String text);
}
