package com.galmeto.meshow.room.http.config;

import com.galmeto.kkcommon.AppSettingsDelegate;
import com.galmeto.meshow.LocalSettings;

/**
 * Where the room-playback switch is kept: in the app's settings, so that the room reads back what
 * a login turned on.
 */
public class RoomPlaybackManager {

    private static final RoomPlaybackManager instance = new RoomPlaybackManager();

    private RoomPlaybackManager() {
    }

    public static RoomPlaybackManager getInstance() {
        return instance;
    }

    /** The settings that hold the switch. */
    public AppSettingsDelegate getConfig() {
        return LocalSettings.getInstance();
    }
}
