package com.galmeto.meshow.room.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.ErrorData;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RoomLinkHandler;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.LivePushLauncher;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.im.ImChatPopup;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.luckcashbag.LuckCashBagSendDialog;
import com.galmeto.meshow.util.ThemeUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts, time formats and small screen helpers that the room and the lists around it share.
 */
public class RoomTextUtil {

    private static final String TAG = "RoomTextUtil";

    /** The restricted (review) mode, in which some features are hidden. */
    public static boolean isRestrictedMode() {
        return CommonSetting.getInstance().isRestricted();
    }

    /** Whether a room screen is open. */
    public static boolean isRoomActive() {
        return KKCommonApplication.getInstance().isRoomInStack();
    }

    /** Opens an h5 page in the web screen; a null title leaves the page's own. */
    public static void openWebPage(Context context, String title, String url) {
        WebPageDialog page = new WebPageDialog();
        page.setContext(context);
        page.setTitle(title);
        page.setUrl(url);
        page.show();
    }

    /** A gift with a belong id belongs to an activity, whose page opens in place of the gift. */
    public static boolean isBelongEnabled(int belong) {
        return belong > 0;
    }

    /** Opens the page of the activity that a gift belongs to, for the room it was picked in. */
    public static void openBelongPage(Context context, int belong, long roomId) {
        openWebPage(context, null, ServerUrl.HTTP_SERVER_WEB.getUrl() + "/activity?belong=" + belong + "&roomId=" + roomId);
    }

    /** Opens the chat screen of a group. */
    public static void openGroupChat(Context context, String groupIdentifier) {
        MeshowIMDetailActivity.startWithType(context, groupIdentifier, TIMConversationType.Group, ImChatPopup.PageType.DEFAULT, false);
    }

    /** Opens the chat of the user's own group, when one is kept; the group task "talk" asks for it. */
    public static void openTalk(Context context) {
        com.galmeto.kkcommon.okhttp.bean.GroupInfo group = com.galmeto.kkcommon.util.GsonUtils.fromJson(
                CommonSetting.getInstance().getGroupInfoJson(), com.galmeto.kkcommon.okhttp.bean.GroupInfo.class);
        if (group != null) {
            openGroupChat(context, com.galmeto.bangim.core.im.BadgeDrawables.toGroupIdentifier(group.id));
        }
    }

    /** The mark beside a chat peer's name for the peer's tag (CachedUserInfo); 0 for none. */
    public static int getTagIcon(int tag) {
        return tag == com.galmeto.bangim.core.user.CachedUserInfo.TAG_FAN ? R.drawable.kk_im_tag_fan : 0;
    }

    /** Tells the user that the squad was made. */
    public static void showCreateSuccess(Activity activity) {
        AppUtil.showAlertById(activity, com.galmeto.bangim.R.string.kk_Create_squad_successfully);
    }

    public static void openWebView(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    /** Tags each room of a list with the place it was entered from. */
    public static void setRoomSource(List<RoomNode> rooms, String enterFrom) {
        if (rooms == null) {
            return;
        }
        for (RoomNode room : rooms) {
            room.enterFrom = enterFrom;
        }
    }

    /** Starts the user's own live show, as the main screen's go-live button does. */
    public static void openStartLive(Activity activity) {
        new LivePushLauncher(activity, activity.getWindow().getDecorView()).startLive();
    }

    public static String formatTime(Context context, long time) {
        return AppUtil.formatRelativeTime(context, time);
    }

    public static String formatLastLiveTime(Context context, long time) {
        return AppUtil.formatRelativeTime(context, time);
    }

    /** Shown when the server answers that the account is protected and must be verified. */
    public static AlertDialog showAccountProtectDialog(Context context, ErrorData data) {
        Logger.logInfo(TAG, "account protect");
        return AppUtil.showAlertMessage(context, context.getString(R.string.kk_room_account_protect));
    }

    public static AlertDialog showErrorDialog(Context context, ErrorData data) {
        return showAccountProtectDialog(context, data);
    }

    /** The user has no live room of their own yet. */
    public static void showNoLiveRoomTip(Context context) {
        AppUtil.showToastByResId(context, R.string.kk_room_no_live_room);
    }

    /** A dialog with what a tester needs to know of this build and session. */
    public static AlertDialog showDebugDialog(Activity activity) {
        CommonSetting setting = CommonSetting.getInstance();
        String message = activity.getString(R.string.kk_room_debug_info,
                AppUtil.getVersionName(activity), setting.getChannelId(), setting.getUserId());
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.kk_room_debug_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The "packId_version" keys of the emoticon packs whose config is kept on this device. */
    public static List<String> getLocalEmoKeys() {
        return new ArrayList<>(LocalSettings.getInstance().getEmoConfigMap().keySet());
    }

    public static void setRoomSources(List<RoomNode> rooms, String enterFrom) {
        setRoomSource(rooms, enterFrom);
    }

    public static void openUrl(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    public static void openH5Page(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    public static void showWebPage(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    /** Opens the entry of the user's group card: the chat of the group whose IM identifier it gets. */
    public static void openEntryUrl(Context context, String url) {
        openGroupChat(context, url);
    }

    /** The share pop-up of a page, shown on layer. */
    public static void share(Context context, PopupLayer layer, String title, String url, String content, String image) {
        AppUtil.showPopupWithFields(context, layer, title, content, url, image);
    }

    public static String formatMessageTime(Context context, long time) {
        return AppUtil.formatRelativeTime(context, time);
    }

    public static String formatLastPlayTime(Context context, long time) {
        return AppUtil.formatRelativeTime(context, time);
    }

    /** A topic's title as topics are shown: between hashes. */
    public static String formatTopicTitle(String title) {
        return AppUtil.wrapWithHashes(title);
    }

    /** The first millisecond of the day of an earnings row (dateItem, yyyy-MM-dd), as text; null for no date. */
    public static String getStartTime(String dateItem) {
        try {
            return String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(dateItem).getTime());
        } catch (Exception e) {
            Logger.logWarning(TAG, "no date: " + dateItem);
            return null;
        }
    }

    /** The last millisecond of the day of an earnings row (dateItem, yyyy-MM-dd), as text; null for no date. */
    public static String getEndTime(String dateItem) {
        String start = getStartTime(dateItem);
        return start == null ? null : String.valueOf(Long.parseLong(start) + 24L * 3600 * 1000 - 1);
    }

    /** A live's length in seconds as [h:]mm:ss. */
    public static String formatDuration(long duration) {
        long h = duration / 3600, m = duration % 3600 / 60, s = duration % 60;
        return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }

    /** A count in the short form (1.2K, 3.4M). */
    public static String formatNumber(Context context, long count) {
        return AppUtil.formatCountK(count);
    }

    public static String formatValue(Context context, long value) {
        return AppUtil.formatCountK(value);
    }

    /** A place in a ranking; 0 or less: not ranked. */
    public static String formatRankText(Context context, long rank) {
        return rank > 0 ? context.getString(R.string.kk_room_rank_text, rank) : context.getString(R.string.kk_room_rank_none);
    }

    /** A plain dialog with a title and a message, closed by its button. */
    public static AlertDialog showTextDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static final int[] RANK_ICONS = {R.drawable.kk_new_rank_1, R.drawable.kk_new_rank_2, R.drawable.kk_new_rank_3};

    /**
     * The icon of the first three places (position 0 to 2), 0 for the later places, which the rank
     * lists number (position + 1), and -1, which hides both, for no place.
     */
    public static int getRankIconRes(int position) {
        return position < 0 ? -1 : position < RANK_ICONS.length ? RANK_ICONS[position] : 0;
    }

    /** The icon of the first three places (position 0 to 2), 0 for the others. */
    public static int getRankPositionIcon(int position) {
        return position >= 0 && position < RANK_ICONS.length ? RANK_ICONS[position] : 0;
    }

    /** The icon of the first three places (index 0 to 2), null for the others. */
    public static Drawable getRankDrawable(int index) {
        return index >= 0 && index < RANK_ICONS.length ? ResourceUtil.getDrawable(RANK_ICONS[index]) : null;
    }

    public static Drawable getRankMedalDrawable(int position) {
        return getRankDrawable(position);
    }

    private static GradientDrawable rounded(int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(AppUtil.dpToPx(100));
        d.setColor(fill);
        if (stroke != 0) {
            d.setStroke(AppUtil.dpToPx(1), stroke);
        }
        return d;
    }

    private static final int GREY = 0xFFD5D5D5;

    /** A button or tag that can be used now: filled with the theme colour. */
    public static Drawable createActiveBackground() {
        return rounded(ThemeUtils.getThemeColor(), 0);
    }

    public static Drawable createActiveButtonBackground() {
        return createActiveBackground();
    }

    public static Drawable createActiveTagBackground() {
        return createActiveBackground();
    }

    public static Drawable getEnabledBackground() {
        return createActiveBackground();
    }

    /** A button that can't be used yet: grey. */
    public static Drawable getDisabledBackground() {
        return rounded(GREY, 0);
    }

    /** A choice not taken: white with a grey edge. */
    public static Drawable getNormalBackground() {
        return rounded(Color.WHITE, GREY);
    }

    /** The choice taken: white with an edge in the theme colour. */
    public static Drawable getSelectedBackground() {
        return rounded(Color.WHITE, ThemeUtils.getThemeColor());
    }

    public static Drawable createChangeButtonBackground() {
        return getNormalBackground();
    }

    public static Drawable createSaveButtonBackground() {
        return createActiveBackground();
    }

    /** Where the "try again" part starts in a text that ends with it. */
    public static int getRetrySpanStart(Context context, int length) {
        return length - context.getString(R.string.kk_please_retry).length();
    }

    /** A dialog with a title, a message and two buttons; a null listener only closes it. */
    public static AlertDialog showDialogWithTwoButtons(Context context, String title, String message,
                                                       String positive, DialogInterface.OnClickListener positiveListener,
                                                       String negative, DialogInterface.OnClickListener negativeListener,
                                                       boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * The room's pay dialog for a pay-dialog type (1: the balance is short; 4 to 7: the room's
     * level or status asks for a top-up); its button opens the payments screen for the room.
     */
    public static AlertDialog showPayDialog(Context context, int type, long roomId) {
        Logger.logDebug(TAG, "showPayDialog type " + type + " room " + roomId);
        String message = context.getString(type == 1 ? R.string.kk_actor_not_enough_money : R.string.kk_room_pay_dialog_level);
        return showDialogWithTwoButtons(context, ResourceUtil.getAppName(), message,
                context.getString(R.string.kk_top_up), (dialog, which) -> AppUtil.openPaymentsActivity(context, roomId),
                context.getString(R.string.kk_cancel), null, true);
    }

    /**
     * The dialog of a user forced out of the room, from the extras that the room's error handler
     * keeps (forceTitle, forceMsg, the buttons' texts and pages). A button with a page opens it;
     * either button then leaves the room.
     */
    public static AlertDialog showForceDialog(BaseRoomFragment room, long userId, Bundle extras) {
        Activity activity = room.getRoomActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Logger.logDebug(TAG, "showForceDialog user " + userId + " tag " + extras.getInt("forceTag"));
        CharSequence title = extras.getCharSequence("forceTitle");
        CharSequence message = extras.getCharSequence("forceMsg");
        CharSequence positive = extras.getCharSequence("forcePositiveStr");
        CharSequence cancel = extras.getCharSequence("forceCancelStr");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? ResourceUtil.getAppName() : title)
                .setMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.kk_room_force_exit_1) : message)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(positive) ? activity.getString(R.string.kk_know) : positive,
                        (dialog, which) -> leaveForced(room, extras.getCharSequence("forcePositiveUrl")));
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, (dialog, which) -> leaveForced(room, extras.getCharSequence("forceCancelUrl")));
        }
        return builder.show();
    }

    private static void leaveForced(BaseRoomFragment room, CharSequence url) {
        CommonRoom activity = room.getRoomActivity();
        if (activity == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            openWebPage(activity, null, url.toString());
        }
        activity.goFinish();
    }

    /** The Lucky Paisa page. */
    public static void openLuckyPaisa(Context context) {
        String url = ServerUrl.LUCK_PAISA_URL.getUrl();
        AppUtil.identityString(url);
        openWebPage(context, context.getString(R.string.kk_room_lucky_paisa), url);
    }

    /**
     * The room menu's red package: the lucky cash bag send dialog of the room, as the play
     * center's red package entry opens it; none in the restricted mode.
     */
    public static void showRedPackage(Context context, long roomId, int roomType) {
        Logger.logDebug(TAG, "showRedPackage room " + roomId + " type " + roomType);
        if (LocalSettings.getInstance().isRestricted()) {
            return;
        }
        new LuckCashBagSendDialog(context, roomId).reload();
    }

    /** The VIP page of the store, opened from the given place. */
    public static void openVipPage(Context context, String from) {
        Logger.logDebug(TAG, "openVipPage from " + from);
        openWebPage(context, context.getString(R.string.kk_room_vip_store), ServerUrl.KK_SHOP_VIP_URL.getUrl());
    }

    /**
     * An emoticon's link. A link to another room enters that room and returns true, so that the
     * caller leaves its own; any other link opens as a web page.
     */
    public static boolean handleEmoLink(BaseRoomFragment room, String url, long roomId) {
        final boolean[] entered = {false};
        RoomLinkHandler.INSTANCE.handleRoomLink(url, new RoomLinkHandler.RoomLinkListener() {
            @Override
            public void onRoomLink(long linkRoomId, int roomSource, int screenType) {
                if (linkRoomId == roomId) return;
                AppUtil.enterRoom(room.getRoomActivity(), linkRoomId, linkRoomId, roomSource, screenType);
                entered[0] = true;
            }

            @Override
            public void onOtherLink(String link) {
                openWebPage(room.getRoomActivity(), null, link);
            }
        });
        return entered[0];
    }

    /** Sends the room's share message to one friend, as a private chat message. */
    public static void sendRoomShare(Long userId, TIMMessage message) {
        if (userId == null || message == null) return;
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(userId))
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        Logger.logError(TAG, "room share to " + userId + " failed " + code + " " + desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage sent) {
                        Logger.logDebug(TAG, "room share sent to " + userId);
                    }
                });
    }

    /**
     * The share pop-up over the room, with the friends entry: of the room itself when userId is
     * its id, else of that user (the host the room shows, nickName).
     */
    public static void showSharePanel(BaseKKRoom room, long userId, String nickName) {
        LiveRoomInfo info = room.getRoomInfo();
        SharePopup popup;
        if (info != null && info.getRoomId() == userId) {
            popup = new SharePopup(room, info, 1);
        } else {
            UserInfo user = new UserInfo();
            user.setUserId(userId);
            user.setNickName(nickName);
            popup = new SharePopup(room, user, 1);
        }
        popup.setFriendsEnabled(true);
        AppUtil.showPopup(room, new PopupLayer(room.getWindow().getDecorView()), popup);
    }
}
