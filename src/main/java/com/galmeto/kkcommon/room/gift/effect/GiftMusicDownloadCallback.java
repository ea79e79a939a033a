/*
 * Listener for a gift's music download, started once the gift's resource file is in place. Success
 * and failure both pass the holder to the success callback, and failure first deletes the partly
 * written music file through the manager. A missing soundtrack therefore never stops the holder
 * from moving on to the play queue.
 */
package com.galmeto.kkcommon.room.gift.effect;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.Logger;

class GiftMusicDownloadCallback extends GiftPlayManager.DownloadCallback {

    final GiftPlayManager manager;

    GiftMusicDownloadCallback(GiftPlayManager manager,
                              GiftPlayHolder playHolder,
                              Consumer<GiftPlayHolder> successCallback,
                              Consumer<GiftPlayHolder> failedCallback) {
        super(playHolder, successCallback, failedCallback);
        this.manager = manager;
    }

    @Override
    public void onDownloadSuccess(String downloadUrl, String saveFile) {
        NullSafe.ifPresent(getSuccessCallback(), consumer -> consumer.accept(getPlayHolder()));
    }

    @Override
    public void onDownloading(String downloadUrl, int progress) {
        Logger.logDebug("GiftPlayManager", "download music onDownloading downloadUrl = " + downloadUrl + " progress = " + progress);
    }

    @Override
    public void onDownloadFailed(String downloadUrl) {
        // Deletion goes through GiftPlayManager.deleteFile, which ignores an empty path and a file
        // that does not exist.
        this.manager.deleteFile(getPlayHolder().getMusicPath());

        NullSafe.ifPresent(getSuccessCallback(), consumer -> consumer.accept(getPlayHolder()));
    }

}
