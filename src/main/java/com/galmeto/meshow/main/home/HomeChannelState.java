package com.galmeto.meshow.main.home;

/**
 * The home channel the user last selected, so that the tabs come back on it when they are built
 * again. 0 until a channel is selected.
 */
public class HomeChannelState {

    private static final HomeChannelState INSTANCE = new HomeChannelState();

    private int selectedChannelId;

    public static HomeChannelState getInstance() {
        return INSTANCE;
    }

    public int getSelectedChannelId() {
        return selectedChannelId;
    }

    public void setSelectedChannelId(int selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
    }
}
