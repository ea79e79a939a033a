/*
 * Flat record for one room list entry. It holds the host's id and nickname, city, online and
 * maximum counts, live start and end times, levels, gender and screen orientation, and many
 * portrait and poster image paths. It also defines integer constants for the type field.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

@Keep
public class RoomList {

    public int cityId;
    public String city;
    /**
     * userId and roomId are int here, unlike the long ids used elsewhere in this package.
     */
    public int userId;
    public String nickname;
    public int onlineCount;
    public int maxCount;
    public int lineType;

    public String poster_path_original;
    public String poster_path_256;
    public String portrait_path_original;
    public String portrait_path_48;
    public String portrait_path_128;
    //类型，定义和aroom相同
    public int roomSource;
    //直播类型 1-pc 2-app 3-air
    public int liveType;
    /**
     * Live start and end times are stored as raw longs; this class fixes no unit for them.
     */
    public long livestarttime;
    public long liveendtime;
    public int isWeekly;
    public int isRookie;
    //用户大房流水等级
    public int richLevel;
    public int starLevel;
    public int roomGender;
    public String poster_path_128;
    public String poster_path_300;
    public String poster_path_756;
    public String portrait_path_756;

    public String poster_path_300x400;
    public String poster_path_131;
    public String poster_path_290;

    public String portrait_path_208;
    public String poster_path_208;
    public String portrait_path_1280;
    public String poster_path_1280;

    public int actorLevel;
    public int screenType; // 0 - 缺省， 1 - 竖屏， 2 - 横屏
    public int gender;

    public String portrait_path_400;
    public String poster_path_400;

    //运营位位置
    public int type;
    /**
     * CONTENT and FIRST are both 0, and TITLESPAN equals SECOND at 1, so a type value alone cannot
     * tell these pairs apart.
     */
    public static final int CONTENT = 0;
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int HEAD = 4;
    public static final int TITLESPAN = 1;
    /**
     * Not used in any equality check, because this class keeps the default identity-based equals.
     */
    public int roomId;
    public String title;
    public int roomMode;
    public int roomType;
    public int icon;

    public String portrait_path_256;
    public String portrait_path_272;
    public String poster_path_272;
}
