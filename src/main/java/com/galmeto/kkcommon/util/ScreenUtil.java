package com.galmeto.kkcommon.util;

/**
 * Screen state of the room: whether its overlay is shown.
 */
public class ScreenUtil {

    /** Told when the room's overlay is shown or hidden. */
    public interface ScreenListener {
        void onScreenChanged(boolean show);
    }
}
