/*
 * Classifies integer room types. getBaseRoomType keeps the low six bits, and isSpecialRoomType
 * tests whether that base is 30. isAllowedRoomType rejects a fixed list, any special type and any
 * type named in the config's unsupportedRoomSources. normalizeRoomType passes known types and
 * config-listed types through unchanged and maps every other type to 1. Both config-reading
 * methods fetch AppConfigManager's config on each call.
 */
package com.galmeto.kkcommon;

import com.galmeto.kkcommon.cfg.AppConfigManager;

/**
 * 房间类型的工具类
 */
public class RoomTypeUtil {
    /**
     * Any type whose low six bits equal 30 counts, for example 30 or 94 (64 + 30).
     */
    public static boolean isSpecialRoomType(int rootType) {
        int baseRoomType = getBaseRoomType(rootType);
        return (baseRoomType == 30);
    }

    /**
     * 判断房间类型是否不在排除列表中（包括配置下发的房间类型）
     */
    public static boolean isAllowedRoomType(int roomType) {
        boolean bAllowed = true;

        // The special check goes through the bit mask, so 94 is rejected here even though it is
        // not in the literal list.
        if (roomType == 1
                || roomType == 2
                || isSpecialRoomType(roomType)
                || roomType == 9
                || roomType == 12
                || roomType == 13
                || roomType == 7
                || roomType == 11
                || roomType == 14
                || roomType == 17
                || roomType == 16
                || roomType == 19
                || roomType == 20
                || roomType == 23
                || roomType == 24
                || roomType == 31
                || roomType == 27
                || roomType == 33
        ) {
            bAllowed = false;
        }

        // The config list can only turn the result to false; a null or empty array leaves the
        // fixed-list result as it is.
        int[] roomTypes = AppConfigManager.getInstance().getAppConfig().unsupportedRoomSources;
        if (null != roomTypes && roomTypes.length > 0) {
            for (int i = 0; i < roomTypes.length; i++) {
                if (roomType == roomTypes[i]) {
                    bAllowed = false;
                    break;
                }
            }
        }

        return bAllowed;
    }

    /**
     * The literal list compares the full value, not the masked base. For example, 6856 passes
     * through unchanged, while 94 or 5 become 1 unless the config lists them.
     */
    public static int normalizeRoomType(int iConRoomType) {
        int iRoomType;
        // 其余房间类型除配置下发的外都归为 1
        if (iConRoomType == 1
                || iConRoomType == 2
                || iConRoomType == 7
                || iConRoomType == 9
                || iConRoomType == 27
                || iConRoomType == 33
                || iConRoomType == 6856
                || iConRoomType == 19
                || iConRoomType == 20
                || iConRoomType == 23
                || iConRoomType == 24
                || iConRoomType == 30
                || iConRoomType == 31
                || iConRoomType == 11
                || iConRoomType == 12
                || iConRoomType == 13
                || iConRoomType == 14
                || iConRoomType == 15
                || iConRoomType == 16
                || iConRoomType == 17
        ) {
            iRoomType = iConRoomType;
        } else {
            if (null != AppConfigManager.getInstance().getAppConfig().unsupportedRoomSources
                    && AppConfigManager.getInstance().getAppConfig().unsupportedRoomSources.length > 0) {
                for (int i = 0; i < AppConfigManager.getInstance().getAppConfig().unsupportedRoomSources.length; i++) {
                    // A config match returns the raw value immediately instead of falling through
                    // to 1.
                    if (iConRoomType == AppConfigManager.getInstance().getAppConfig().unsupportedRoomSources[i]) {
                        return iConRoomType;
                    }
                }
            }
            iRoomType = 1;
        }

        return iRoomType;
    }

    public static int getBaseRoomType(int iConRoomType) {
        // 0x3f is 63, so 94 & 63 = 30 and 6856 & 63 = 8.
        return iConRoomType & 0x003f;
    }
}
