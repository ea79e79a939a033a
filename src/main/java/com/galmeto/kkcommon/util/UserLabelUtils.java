package com.galmeto.kkcommon.util;

import com.bumptech.glide.Glide;

/**
 * The badge and label images of user names in chat, released with the chat.
 */
public class UserLabelUtils {

    public static void release() {
        Glide.get(AppUtil.getAppContext()).clearMemory();
    }
}
