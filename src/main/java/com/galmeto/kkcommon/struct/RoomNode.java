/*
 * Serializable, cloneable record for one live room as shown in lists. It holds room and host
 * identity, member counts, thumbnails, levels, luck and event icons, stream URLs and label data.
 * Identity is roomId alone: equals and hashCode ignore every other field. Collections therefore
 * treat two nodes with the same room id as one entry, even when their display data differs.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class RoomNode implements Serializable, Cloneable {

    /**
     * Named integer codes; ICON_TYPE_NONE equals 0, which is also the default of an unset int
     * field.
     */
    public static final int ICON_TYPE_NONE = 0;
    public static final int ICON_TYPE_BEAUTY = 3;
    public static final int ICON_TYPE_WEEKSTAR = 6;
    public static final int AIR_TICKET = 1;
    public static final int ICON_TYPE_HD = 9;//高清房间的标识
    /**
     * Changing this value makes previously serialized nodes fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 6821590138907028070L;
    public String avatar;
    public String avatarBig;
    public String roomName;
    public int maxMembers;
    public int curMembers;
    public int fansMembers;
    /**
     * The only value equals and hashCode read. Changing it on a node already held in a HashSet, or
     * used as a HashMap key, leaves that entry unreachable.
     */
    public long roomId;
    public int sex;
    public long amount;
    public String roomNick;
    public String cityName;
    public int cityId;
    public String roomTheme;
    public String room_gif;
    public String room_gif_static;
    public String roomThumb_big;
    public String roomThumb_small;
    public String roomThumb_3x4;
    public int actorLevel;
    public int richLevel;
    /**
     * 结束直播时，获取的上次直播的时长
     */
    public long playTime;
    /**
     * 关注主播是的主播userId
     */
    public long userId;
    /**
     * 主播类型： 1 - 主播
     */
    public int actorTag;

    public String cataName;
    /**
     * 标识是否关注这个主播
     */
    public int isFollowed;
    public int luckId;
    /**
     * 神秘福包类型
     */
    public int luckIdType;
    /**
     * 神煞类型，只有LUCK_IDTYPE为神秘神煞时有值
     */
    public int luckNewIdType;
    /**
     * 福包是否为点亮状态， 00:非点亮 ，01:点亮， 请求大厅列表（com.galmeto.kkpush.getroomlist）的时候只返回点亮的福包状态
     */
    public int luckIdIsLight;
    public int iconType;
    public String backIcon;
    /**
     * 里程数
     */
    public long contribution;

    public int roomSource;
    public int loginType;
    /**
     * 直播状态(1:直播中，0:未开播)
     */
    public int playState;

    public int isNewBeauty;

    /**
     * 是否勤劳的马儿(周星)， 数值代表排名
     */
    public int isWeekStar;
    /**
     * 个人签名（只有关注列表接口中返回）
     * */
    public String signature;
    //房间模式
    public int roomMode;
    //1-音频房，3-魔术房
    public int roomIcon;
    public String rankImg;
    //排行榜类型，1-排行榜，2-周星，3-赛事
    public int rankImgType;
    /**
     * 直播开始时间
     */
    public long livestarttime;
    public long liveendtime;
    //主播流类型 0-pc流 1-app流
    public int streamType;
    // 进房来源，“DynamicDetail”-视频详情
    public String enterFrom = "";
    public String avator48;

    /**
     * Object reference, so clones share it with the original.
     */
    public LevelNode levelNode;
    /**
     * 房间分类
     */
    public int cataId;
    /**
     * 主页列表分类子类型优先级，值越大优先级越高，不使用则不显示
     */
    public int pos;

    public boolean isOpenGuardCar;

    //旁路视频播放地址
    public String LiveStream;

    public int price;

    public String nickName;

    /**
     * Printed through RoomInfo's own toString and shared by reference between a node and its
     * clones.
     */
    public RoomInfo videoShowInfo;
    /**
     * Sets only roomId, which is all equals and hashCode need. Such a node works as a lookup key
     * against fully filled nodes: list.indexOf(new RoomNode(42)) finds the entry whose roomId is
     * 42.
     */
    public RoomNode(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Leaves every field at its default (0, null or false) except enterFrom, which stays the empty
     * string.
     */
    public RoomNode() {

    }

    /**
     * Compares roomId alone. A null argument or a non-RoomNode gives false, since instanceof is
     * false for both. A subclass instance with the same roomId counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RoomNode) {
            RoomNode node = (RoomNode) o;
            return roomId == node.roomId;
        } else {
            return false;
        }
    }

    /**
     * Folds the 64-bit roomId into 32 bits, as Long.hashCode does. For example, roomId 0x100000001
     * gives 0x100000001 ^ 1 = 0x100000000, which casts to 0, the same as roomId 0. Such collisions
     * are then resolved by equals.
     */
    @Override
    public int hashCode() {
        return (int) (roomId ^ (roomId >>> 32));
    }

    /**
     * Only actorTag 1 counts. An unset field (0) and any other code return false.
     */
    public boolean isActor() {
        return actorTag == 1;
    }

    /**
     * True only for playState 0, which is also the default, so a node whose state was never set
     * reads as offline. Any nonzero value counts as not offline, not only 1.
     */
    public boolean isOffline() {
        return playState == 0;
    }

    //红点标签
    public String actorLabelUrl;
    public int avatarBorderType;

    public String multiInteractRoomLabel;

    public String cachedWsUrl;
    public String cachedFlvUrl;

    public int isFriend;

    public long genieLampStartTime;
    public long genieLampEndTime;
    public String genieLampIcon;

    public long redPacketStartTime;
    public long redPacketEndTime;
    public String redPacketIcon;
    public String roomTitle;

    public String sideLabelContent;
    public int sideLabelColor;
    public String modeLabelPath;
    public String sideLabelIcon;
    public String secondStarSideLabelIcon;
    public String weeklyIconUrl;

    public String gameRoomIcon;
    public String largeAvatarBorder;
    public String smallAvatarBorder;

    /**
     * Concatenates field values for logging. levelNode and videoShowInfo print through their own
     * toString, and a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "RoomNode{" +
                "avatar='" + avatar + '\'' +
                ", avatarBig='" + avatarBig + '\'' +
                ", roomName='" + roomName + '\'' +
                ", maxMembers=" + maxMembers +
                ", curMembers=" + curMembers +
                ", fansMembers=" + fansMembers +
                ", roomId=" + roomId +
                ", sex=" + sex +
                ", amount=" + amount +
                ", roomNick='" + roomNick + '\'' +
                ", cityName='" + cityName + '\'' +
                ", cityId=" + cityId +
                ", roomTheme='" + roomTheme + '\'' +
                ", room_gif='" + room_gif + '\'' +
                ", room_gif_static='" + room_gif_static + '\'' +
                ", roomThumb_big='" + roomThumb_big + '\'' +
                ", roomThumb_small='" + roomThumb_small + '\'' +
                ", roomThumb_3x4='" + roomThumb_3x4 + '\'' +
                ", actorLevel=" + actorLevel +
                ", richLevel=" + richLevel +
                ", playTime=" + playTime +
                ", userId=" + userId +
                ", actorTag=" + actorTag +
                ", cataName='" + cataName + '\'' +
                ", isFollowed=" + isFollowed +
                ", luckId=" + luckId +
                ", luckIdType=" + luckIdType +
                ", luckNewIdType=" + luckNewIdType +
                ", luckIdIsLight=" + luckIdIsLight +
                ", iconType=" + iconType +
                ", backIcon='" + backIcon + '\'' +
                ", contribution=" + contribution +
                ", roomSource=" + roomSource +
                ", loginType=" + loginType +
                ", playState=" + playState +
                ", isNewBeauty=" + isNewBeauty +
                ", isWeekStar=" + isWeekStar +
                ", signature='" + signature + '\'' +
                ", roomMode=" + roomMode +
                ", roomIcon=" + roomIcon +
                ", livestarttime=" + livestarttime +
                ", liveendtime=" + liveendtime +
                ", streamType=" + streamType +
                ", enterFrom='" + enterFrom + '\'' +
                ", avator48='" + avator48 + '\'' +
                ", levelNode=" + levelNode +
                ", cataId=" + cataId +
                ", pos=" + pos +
                ", isOpenGuardCar=" + isOpenGuardCar +
                ", sideLabelContent='" + sideLabelContent + '\'' +
                ", sideLabelColor=" + sideLabelColor +
                ", modeLabelPath='" + modeLabelPath + '\'' +
                ", sideLabelIcon='" + sideLabelIcon + '\'' +
                ", secondStarSideLabelIcon='" + secondStarSideLabelIcon + '\'' +
                ", weeklyIconUrl='" + weeklyIconUrl + '\'' +
                ", actorLabelUrl='" + actorLabelUrl + '\'' +
                ", LiveStream='" + LiveStream + '\'' +
                ", price=" + price +
                ", nickName='" + nickName + '\'' +
                ", cachedWsUrl='" + cachedWsUrl + '\'' +
                ", cachedFlvUrl='" + cachedFlvUrl + '\'' +
                ", isFriend=" + isFriend +
                ", videoShowInfo=" + videoShowInfo +
                ", genieLampStartTime=" + genieLampStartTime +
                ", genieLampEndTime=" + genieLampEndTime +
                ", genieLampIcon='" + genieLampIcon + '\'' +
                ", redPacketStartTime=" + redPacketStartTime +
                ", redPacketEndTime=" + redPacketEndTime +
                ", redPacketIcon='" + redPacketIcon + '\'' +
                ", roomTitle='" + roomTitle + '\'' +
                ", multiInteractRoomLabel='" + multiInteractRoomLabel + '\'' +
                ", gameRoomIcon='" + gameRoomIcon + '\'' +
                ", largeAvatarBorder='" + largeAvatarBorder + '\'' +
                ", smallAvatarBorder='" + smallAvatarBorder + '\'' +
                ", avatarBorderType=" + avatarBorderType +
                ", rankImg=" + rankImg +
                ", rankImgType=" + rankImgType +
                '}';
    }

    /**
     * Shallow copy through Object.clone: primitives are duplicated, while levelNode, videoShowInfo
     * and all strings are shared with the original. Mutating the copy's levelNode therefore also
     * changes the original's. The class implements Cloneable, so Object.clone does not throw here.
     */
    @Override
    public RoomNode clone() {
        try {
            return (RoomNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not read by equals or hashCode, so two nodes that differ only here still count as equal.
     */
    public int screenType;
}
