/*
 * A titled list of room posts, with both fields public and mutable.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.meshow.room.chat.RoomPost;

import java.util.ArrayList;

public class ChatHistory {
    public String title;
    public ArrayList<RoomPost> messages;
}
