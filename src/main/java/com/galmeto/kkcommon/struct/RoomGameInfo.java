/*
 * Serializable game entry: gameId and gameType, name, title and description text, icon, URL and
 * drawableId, isNew and isHot flags, a package and class name, apkSize, string entry limits by
 * level and VIP, and playersInGame.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RoomGameInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int gameId;
    public String gameName;
    public String gameTitle;
    public int drawableId;
    public int gameType;
    public int isNew;
    public String gameIcon;
    public String gameUrl;
    public String gameDesc;
    public int isHot;
    public String startPackageName;
    public String startClass;
    public String apkSize;
    public String enterLevelLimit;
    public String enterVipLimit;
    public String vipIconUrl;
    public int playersInGame;
}
