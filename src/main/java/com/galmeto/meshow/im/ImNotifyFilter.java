/*
 * Decides whether an IM message from a sender produces a notification, based on the user's notify
 * settings. create replaces the static instance on each call, and registerDefault builds one with
 * the app icon and the channel id "meshow_im_notify". filterNotify returns true at once when
 * notify-all is on. Otherwise the fans setting passes senders whose tag equals 1, and, if that did
 * not pass, the following setting passes senders the user follows. With every setting off it
 * returns false.
 */
package com.galmeto.meshow.im;

import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.im.model.notify.BaseNotifier;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;

public class ImNotifyFilter extends BaseNotifier {
    protected static ImNotifyFilter instance;

    public static ImNotifyFilter create(NotifyConfig provider) {
        instance = new ImNotifyFilter();
        instance.notifyConfig = provider;
        return instance;
    }

    public static void registerDefault() {
        ImNotifyFilter.create(new NotifyConfig() {
            @Override
            public int getSmallIcon() {
                return ResourceUtil.getAppIcon();
            }

            @Override
            public String getChannelId() {
                return "meshow_im_notify";
            }
        });
    }

    @Override
    protected boolean filterNotify(CachedUserInfo size) {
        LogUtil.log("hsw", "notify im user tag=" + size.getTag());
        boolean notifyAllMessages = CommonSetting.getInstance().isImNotifyAll();
        if (notifyAllMessages)
            return true;
        else {
            boolean res = false;
            boolean notifyFans = CommonSetting.getInstance().isImNotifyFans();
            if (notifyFans) {
                res = size.getTag() == 1;
            }
            if (!res && CommonSetting.getInstance().isImNotifyFollowing()) {
                res = LocalSettings.getInstance().isFollowing(size.getUserId());
            }
            return res;
        }
    }
}
