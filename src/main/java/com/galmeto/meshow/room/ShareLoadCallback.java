package com.galmeto.meshow.room;

import com.galmeto.kkcommon.util.Logger;

/**
 * Waits for the share info of a banner's page: once it has come, the banner's share pop-up opens.
 */
class ShareLoadCallback implements RoomBannerWebManager.LoadCallback {

    private static final String TAG = "ShareLoadCallback";

    private final RoomBannerWebManager.BannerClickListener banner;

    ShareLoadCallback(RoomBannerWebManager.BannerClickListener banner) {
        this.banner = banner;
    }

    @Override
    public void onSuccess() {
        banner.showShare();
    }

    @Override
    public void onFailure() {
        Logger.logWarning(TAG, "no share info for the banner's page");
    }
}
