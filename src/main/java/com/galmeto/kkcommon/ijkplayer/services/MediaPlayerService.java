package com.galmeto.kkcommon.ijkplayer.services;

import tv.danmaku.kkijk.media.player.KkIMediaPlayer;

/**
 * Keeps the player that goes on playing while no video view holds it (a room in the background).
 */
public class MediaPlayerService {
    private static KkIMediaPlayer player;

    public static synchronized void setPlayer(KkIMediaPlayer mediaPlayer) {
        if (player != null && player != mediaPlayer) {
            player.release();
        }
        player = mediaPlayer;
    }

    public static void setMediaPlayer(KkIMediaPlayer mediaPlayer) {
        setPlayer(mediaPlayer);
    }

    public static synchronized KkIMediaPlayer getPlayer() {
        return player;
    }
}
