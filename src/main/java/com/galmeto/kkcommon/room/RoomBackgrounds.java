/*
 * Maps a room type to its background drawable by resource name through ResourceUtil. Types 23 and
 * 24 share the multi push background. Type 33 and every type not listed, including 0, get the same
 * vertical background.
 */
package com.galmeto.kkcommon.room;

import android.graphics.drawable.Drawable;

import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * backgrounds for room
 */

public class RoomBackgrounds {

    public static Drawable backgroundFor(int roomType) {
        switch (roomType) {
            case 14:
                return ResourceUtil.getDrawable("kk_date_vert_fragment_background");
            case 31:
                return ResourceUtil.getDrawable("kk_voice_party_room_bg");
            case 27:
                return ResourceUtil.getDrawable("kk_lucky_shovel_room_bg");
            case 33:
                return ResourceUtil.getDrawable("kk_meshow_vert_bg");
            case 23:
            case 24:
                return ResourceUtil.getDrawable("kk_multi_push_room_bg");
            default:
                return ResourceUtil.getDrawable("kk_meshow_vert_bg");
        }
    }

}
