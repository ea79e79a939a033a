package com.galmeto.meshow.room;

/**
 * Opens the address of a banner whose action leaves the room's pages (RoomBannerWebManager, action 2).
 */
public interface BannerActionListener {
    void onAction(String url);
}
