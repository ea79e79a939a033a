package com.galmeto.bangim.logic.manager.gift;

/**
 * The gift chosen in a chat's gift layer, sent when the send button is pressed.
 */
public interface GiftSelector {
    void select();
}
