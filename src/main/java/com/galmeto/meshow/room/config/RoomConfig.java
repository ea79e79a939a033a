package com.galmeto.meshow.room.config;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The list a room was entered from (hot, a channel, the user's own follows): its rooms give the
 * neighbours that sliding in the room moves to. The statics hold where in a list the last room was
 * tapped and the room module's state.
 */
public class RoomConfig {

    public static final RoomConfig HOT = new RoomConfig();
    public static final RoomConfig CHANNEL = new RoomConfig();
    public static final RoomConfig ME = new RoomConfig();

    /** Position of the tapped room in the list it was entered from. */
    public static int enterPosition;
    /** Position of the tapped row in the follow list. */
    public static int clickPosition;
    /** Index of the tapped room in a channel's list. */
    public static int roomIndex;
    /** The room module's state, as {@code RoomModule.getRoomState()} reports it. */
    public static int roomState;

    /** The channel of {@link #CHANNEL}. */
    public int channelId;
    /** The user whose follows {@link #ME} lists. */
    public long sourceUserId;
    /** The rooms of the list, in order. */
    public final List<RoomNode> rooms = new ArrayList<>();
}
