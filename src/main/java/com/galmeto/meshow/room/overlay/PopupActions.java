/*
 * Operations a popup exposes: progress and status updates, reset, gift selection, rules, sending a
 * message, hiding, dismissing and a showing check.
 */
package com.galmeto.meshow.room.overlay;

public interface PopupActions {
    void setProgress(int p);
    void setStatus(int status, boolean anchor);
    void reset();
    void selectGift(long giftId);
    void showRules();
    void sendMessage(long giftId, String giftName);
    void hide();
    void dismiss();

    boolean isShowing();
}
