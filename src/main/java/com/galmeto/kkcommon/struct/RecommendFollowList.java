/*
 * Serializable record holding lineType, type, a nested roomList of RoomList entries, and roomId,
 * title, nickname, gender, cityId, actorLevel and poster_path_272 as public fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendFollowList implements Serializable {

    private static final long serialVersionUID = 1L;

    public int lineType;
    public int type;
    public ArrayList<RoomList> roomList;
    public int gender;
    public String nickname;
    public String poster_path_272;
    public long cityId;
    public int actorLevel;
    public long roomId;
    public String title;
}
