package com.galmeto.meshow.room.overlay;

/**
 * What the room's chat input bar asks of its room: send a formatted chat command, check the
 * login, and open or close the emotion panel.
 */
public interface ChatInputListener {
    void sendMessage(String cmd);

    /**
     * Returns true when the user must sign in first (the caller then stops); showTip asks for the
     * login prompt.
     */
    boolean needLogin(boolean showTip);

    void onEditDone(int position, String content);

    void onEmotionClick(boolean emotionShown);

    void showEmotionPanel();

    void hideEmotionPanel();

    void dismissPanel();
}
