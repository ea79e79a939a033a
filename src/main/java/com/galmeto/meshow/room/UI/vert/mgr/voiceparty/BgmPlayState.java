package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

/**
 * The background music player's state as the control view shows it.
 */
public enum BgmPlayState {
    idle,
    playing,
    paused,
    stoped
}
