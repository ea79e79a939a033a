package com.galmeto.meshow.im;

import com.galmeto.kkcommon.CommonSetting;

/**
 * Rules of the app's private chats.
 */
public class ImHelper {

    /** How a chat screen is entered; the same pages as ImChatPopup.PageType. */
    public static final class EnterMode {
        public static final ImChatPopup.PageType NEWS = ImChatPopup.PageType.NEWS;
        public static final ImChatPopup.PageType NAMECARD = ImChatPopup.PageType.NAMECARD;
        public static final ImChatPopup.PageType DEFAULT = ImChatPopup.PageType.DEFAULT;

        private EnterMode() {
        }
    }

    /**
     * The app's own accounts (the assistant and the secretary) send notices that can't be
     * answered: their chats have no input bar.
     */
    public static boolean isHiddenUser(long userId) {
        if (userId <= 0) return false;
        CommonSetting setting = CommonSetting.getInstance();
        return userId == setting.getAssistantId() || userId == setting.getSecretaryId();
    }
}
