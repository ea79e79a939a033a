/*
 * Friend entry with profile, avatar-border and room fields; it does not extend BaseResponse, so it
 * carries no code.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

@Keep
public class FriendInfoBean {
    /**
     * CHAT and ONLINE both equal 1, and ROOM and OFFLINE both equal 0, so a stored value alone
     * cannot tell the pairs apart.
     */
    public final static int CHAT = 1;
    public final static int ONLINE = 1;
    public final static int ROOM = 0;
    public final static int OFFLINE = 0;
    public int actorLevel;
    public int avatarBorderType;
    public int gender;
    public String largeAvatarBorder;
    public int liveType; // 1：聊天；0：直播
    public String nickname;
    public String portrait;
    public int richLevel;
    public int roomSource;
    public int roomType; // 房间类型
    public int screenType; // 屏幕类型
    public String smallAvatarBorder;
    public long onlineCount; // 在线人数
    public long liveendtime;
    public int rankImgType;
    public String rankImg;
    public long userId;
}
