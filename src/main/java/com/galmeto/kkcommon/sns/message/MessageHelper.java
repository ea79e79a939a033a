package com.galmeto.kkcommon.sns.message;

import com.galmeto.kkcommon.CommonSetting;

/**
 * Values of the logged-in user that room messages show.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static String getNickname() {
        return CommonSetting.getInstance().getNickName();
    }
}
