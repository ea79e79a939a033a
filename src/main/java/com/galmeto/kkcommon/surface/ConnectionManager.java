package com.galmeto.kkcommon.surface;

/**
 * How a room's video fills its view: a vertical room fills the screen (cut at the edges), a
 * horizontal one fits inside it, and a vertical game room fits its video in the top of the
 * screen.
 */
public final class ConnectionManager {

    /** The whole video shows inside the view. */
    public static final int ASPECT_FIT = 0;
    /** The video covers the view, cut at its edges. */
    public static final int ASPECT_FILL = 1;

    public static final ConnectionManager TYPE_VERT_GAME = new ConnectionManager(true, ASPECT_FIT, 0, 0);

    private final boolean vertical;
    private final int aspect;
    private final int roomSource;
    private final int screenType;

    private ConnectionManager(boolean vertical, int aspect, int roomSource, int screenType) {
        this.vertical = vertical;
        this.aspect = aspect;
        this.roomSource = roomSource;
        this.screenType = screenType;
    }

    /** The type of a room that starts playing: a vertical room fills, a horizontal one fits. */
    public static ConnectionManager getPlayType(boolean isVertLiveRoom, int screenType) {
        return new ConnectionManager(isVertLiveRoom, isVertLiveRoom ? ASPECT_FILL : ASPECT_FIT, 0, screenType);
    }

    /** The type of a room's surface when it is laid out again. */
    public static ConnectionManager getSurfaceType(boolean isVertLiveRoom, int roomSource, int screenType, int flags) {
        return new ConnectionManager(isVertLiveRoom, isVertLiveRoom ? ASPECT_FILL : ASPECT_FIT, roomSource, screenType);
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getAspect() {
        return aspect;
    }

    public int getRoomSource() {
        return roomSource;
    }

    public int getScreenType() {
        return screenType;
    }
}
