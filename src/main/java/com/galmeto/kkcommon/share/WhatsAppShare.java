/*
 * Sends text, an image or a room summary to WhatsApp with ACTION_SEND intents limited to the
 * com.whatsapp package. Each method first checks that the app's data directory exists. If it does
 * not, the text and image methods show a toast and the room method runs the caller's action
 * instead. shareDynamicToWhatsApp fills a ShareInfo from a RoomInfo, builds text with
 * ShareInfo.buildShareText and sends it through shareTextToWhatsApp. If no activity handles the
 * intent, the exception is printed and nothing else happens.
 */
package com.galmeto.kkcommon.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.util.AppUtil;

import java.io.File;

/**
 * Desc:   WhatsApp分享相关
 */
public class WhatsAppShare {
    /**
     * 分享文本
     */
    public static void shareTextToWhatsApp(Context context, String text){
        if (!new File("data/data/com.whatsapp").exists()) {
            AppUtil.showToastResId(R.string.kk_room_share_whatsapp_uninstall);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Setting the package sends the intent straight to WhatsApp with no chooser; if no
            // activity there handles it, startActivity throws ActivityNotFoundException.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享动态
     */
    public static void shareDynamicToWhatsApp(Context context, RoomInfo roomInfo, Action action) {
        // When the app is missing, the caller's fallback action runs; a null roomInfo after that
        // check returns silently.
        if (!new File("data/data/com.whatsapp").exists()) {
            action.run();
            return;
        }
        if(roomInfo == null) return;

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareType = 11;
        CommonSetting.getInstance().getUserId();
        shareInfo.contentType = 5;
        shareInfo.id = roomInfo.roomId;
        shareInfo.title = roomInfo.title;
        shareInfo.roomFlag = roomInfo.maxSeats;
        shareInfo.dynamicId = roomInfo.ownerId;
        long sequence = roomInfo.startTime;
        // The field named coverUrl receives a formatted title string.
        shareInfo.coverUrl = context.getString(R.string.kk_share_dynamic_title, shareInfo.title);
        // Any intro is wrapped by wrapWithHashes and placed before the description. An empty
        // description then replaces both with a default text, chosen by whether roomType is 1.
        // Example: intro set and description empty gives only the default text.
        if (!TextUtils.isEmpty(roomInfo.intro)) {
            shareInfo.dynamicTitle = AppUtil.wrapWithHashes(roomInfo.intro) + roomInfo.description;
        } else {
            shareInfo.dynamicTitle = roomInfo.description;
        }
        if (TextUtils.isEmpty(roomInfo.description)) {
            if (roomInfo.roomType == 1) {
                shareInfo.dynamicTitle = context.getString(R.string.kk_share_dynamic_default_image);
            } else {
                shareInfo.dynamicTitle = context.getString(R.string.kk_share_dynamic_default_video);
            }
        }

        // Type 1 takes the code and pic of the first media item; other types take the banner's
        // imageUrl and label. A missing list or banner leaves linkUrl and summary null.
        if (roomInfo.roomType == 1) {
            if(roomInfo.mediaList != null && roomInfo.mediaList.size() > 0){
                MediaItem mediaItem = roomInfo.mediaList.get(0);
                shareInfo.linkUrl = mediaItem.code;
                shareInfo.summary = mediaItem.pic;
            }
        }else{
            if(roomInfo.banner != null) {
                shareInfo.linkUrl = roomInfo.banner.imageUrl;
                shareInfo.summary = roomInfo.banner.label;
            }
        }

        // Type 3 is sent as contentType 6, with the video URL in tagText and the cache path in
        // description, the same fields InstagramShareActivity reads. This applies only when a
        // banner is present.
        if (roomInfo.roomType == 3 && roomInfo.banner != null) {
            shareInfo.contentType = 6;
            shareInfo.tagText = roomInfo.banner.title;
            shareInfo.description = AppEnvironment.VIDEO_CACHE_DIR + shareInfo.tagText;
        }

        if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
            // The cache file name comes from String.hashCode, so the same value always maps to the
            // same path; the hash can be negative, which puts a minus sign in the name.
            shareInfo.subtitle = AppEnvironment.PICTURE_CACHE_DIR + shareInfo.linkUrl.hashCode();
        }

        if (!TextUtils.isEmpty(shareInfo.summary)) {
            shareInfo.extraInfo = AppEnvironment.PICTURE_CACHE_DIR + shareInfo.summary.hashCode();
        }
        String shareText = ShareInfo.buildShareText(context, shareInfo);
        shareTextToWhatsApp(context, shareText);
    }

    /**
     * 分享图片
     * @param context
     * @param imagePath
     */
    public static void shareImageToWhatsApp(Context context, String imagePath) {
        if (!new File("data/data/com.whatsapp").exists()) {
            AppUtil.showToastByResId(context, R.string.kk_room_share_whatsapp_uninstall);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            Uri uri = AppUtil.getFileUri(context, new File(imagePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
