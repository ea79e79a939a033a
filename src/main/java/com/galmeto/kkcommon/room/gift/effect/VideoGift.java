/*
 * Describes a video gift whose local file name is built from its gift id and version; it has no
 * separate music.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;

/**
 * 视频礼物资源
 */
public class VideoGift extends GiftPlayHolder {


    public VideoGift(int version, long giftId, int loops, String url, String musicUrl) {
        super(version, giftId, loops, url, musicUrl);
    }

    @Override
    public GiftEffectType getType() {
        return GiftEffectType.video;
    }

    /**
     * 根据规则取出本地文件路径
     */
    @Override
    public String getPath() {
        // An empty url gives an empty path. Otherwise, gift 12 at version 3 maps to
        // videoGiftCacheDir + "12_3.mp4".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return AppEnvironment.videoGiftCacheDir + giftId + "_" + version + ".mp4";
    }

    @Override
    public String getMusicPath() {
        return null;
    }
}
