package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;

/**
 * Releases the video player that plays on while no view holds it.
 */
public class PlayerUtil {

    public static void release() {
        MediaPlayerService.setPlayer(null);
    }
}
