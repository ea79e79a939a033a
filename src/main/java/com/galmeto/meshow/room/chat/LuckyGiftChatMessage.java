/*
 * Builds the spannable chat text for a lucky gift win report and puts it into a room message view.
 * The constructor throws if the user id, room id or bean count is zero. For msgType 0 with prize
 * items, it starts one icon load per item and leaves the text unbuilt. Each finished load, failed
 * or not, raises loadedGiftCount, and the last one rebuilds the text through bindView if a view is
 * bound. msgType 0 without items builds the win text at once, and any other msgType builds the
 * global win text.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.chat.CenteredImageSpan;
import com.galmeto.kkcommon.room.chat.IRoomMessage;
import com.galmeto.kkcommon.room.chat.RoomMessageViewHolder;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.LuckyGiftReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 幸运礼物中奖消息
 */
public class LuckyGiftChatMessage implements IRoomMessage<RoomMessageViewHolder>, IRoomMessage.SenderMessage {
    /**
     * The last holder passed to bindView. Icon callbacks rebind it, and destroy clears it so that
     * later callbacks skip the rebind.
     */
    private RoomMessageViewHolder targetView;
    public SpannableStringBuilder messageText = new SpannableStringBuilder();
    public SpannableStringBuilder giftText = new SpannableStringBuilder();
    private IRoomMessage.UserClickListener listener;
    /**
     * Holds one slot per prize item in report order; a slot stays null while its icon is pending
     * or after its load failed.
     */
    private List<Bitmap> giftBitmaps = new ArrayList<>();
    /**
     * Counts finished loads, failures included, so it can reach the item count even when some
     * icons are missing.
     */
    private int loadedGiftCount;
    private Context appContext;
    private LuckyGiftReportBean report;

    public LuckyGiftChatMessage(Context context, LuckyGiftReportBean luckyGiftReport) {
        this.report = luckyGiftReport;
        // Throws NullPointerException when the user id, room id or beans is zero; the report is
        // already stored by then.
        if (luckyGiftReport.getUserId() == 0 || luckyGiftReport.getLuckRoomId() == 0 || luckyGiftReport.getBeans() == 0) {
            throw new NullPointerException("message send from can't be null");
        }
        appContext = context.getApplicationContext();
        if (luckyGiftReport.getMsgType() == 0) {
            if (luckyGiftReport.getLuckGift().size() > 0) {
                for (LuckyGiftReportBean.LuckGiftItem item : luckyGiftReport.getLuckGift()) {
                    loadGiftBitmap(item.getGiftId2());
                }
            } else {
                buildWinText(luckyGiftReport);
            }
        } else {
            buildGlobalWinText(luckyGiftReport);
        }
    }

    private void loadGiftBitmap(int giftId) {
        // The slot is reserved before the asynchronous load, so loads that finish out of order
        // still land at their item's position.
        final int index = giftBitmaps.size();
        giftBitmaps.add(null);
        ImageLoader.with(appContext.getApplicationContext()).asBitmap()
                .load(GiftManager.getInstance().getGiftIconUrl(giftId))
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Each icon is stored at its item's position. When every load has finished
                        // and a view is already bound, the view is rebuilt.
                        if (index < giftBitmaps.size()) {
                            // Skipped once destroy has emptied the list, so a late load does not
                            // index past its end.
                            giftBitmaps.set(index, resource);
                        }
                        loadedGiftCount++;
                        if (loadedGiftCount == report.getLuckGift().size() && targetView != null) {
                            bindView(targetView);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load leaves its slot null but still counts, so the text is
                        // built without that icon.
                        loadedGiftCount++;
                        if (loadedGiftCount == report.getLuckGift().size() && targetView != null) {
                            bindView(targetView);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Lays out the clickable nickname (which reports the user id), the sent-gift phrase, the bean
     * icon, the compact bean count and the win suffix.
     */
    private void buildGlobalWinText(LuckyGiftReportBean luckyGiftReport) {
        messageText.clear();
        giftText.clear();
        String winNick = ResourceUtil.formatString(R.string.kk_luck_gift_win_name, luckyGiftReport.getNickname());
        String content;
        String globalText;
        // Falls back to the name GiftManager has for the gift id when the report carries no gift
        // name.
        if (TextUtils.isEmpty(luckyGiftReport.getGiftName())) {
            globalText = ResourceUtil.formatString(R.string.kk_luck_gift_global_sent_win,
                    GiftManager.getInstance().getGift(luckyGiftReport.getGiftId()).getName());
        } else {
            globalText = ResourceUtil.formatString(R.string.kk_luck_gift_global_sent_win, luckyGiftReport.getGiftName());
        }
        content = ResourceUtil.getString(R.string.kk_luck_gift_global_win1);
        String win = ResourceUtil.getString(R.string.kk_luck_gift_global_win2);
        LinkSpan winSpan = new LinkSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserClick(luckyGiftReport.getUserId());
                }
            }
        };

        messageText.append(winNick);
        winSpan.setTextColor(ResourceUtil.getColor(R.color.kk_message_normal_name));
        messageText.setSpan(winSpan, 0, winNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.append(globalText).append(content);

        // The four characters "gift" are a placeholder that the ImageSpan draws over; last - 4
        // covers exactly those four.
        messageText.append("gift");
        Drawable beanIcon = ResourceUtil.getDrawable(R.drawable.kk_beans_icon_90);
        int size = AppUtil.dpToPx(17);
        // Scales the icon to a 17dp height and keeps its aspect ratio: an intrinsic 120x80 at a
        // height of 51px gives width 120 * 51 / 80 = 76 after integer division.
        int width = beanIcon.getIntrinsicWidth() * size / beanIcon.getIntrinsicHeight();
        beanIcon.setBounds(0, 0, width, size);
        ImageSpan gIcon = new ImageSpan(beanIcon);
        int last = messageText.length();
        messageText.setSpan(gIcon, last - 4, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.append(AppUtil.formatCountCompact(luckyGiftReport.getBeans()));
        messageText.append(win);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.kk_ffffff));
        // White is applied from the end of the nickname to the end of the text, so the nickname
        // keeps its link color.
        messageText.setSpan(
                foregroundColorSpan,
                winNick.length(),
                messageText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Follows the global layout but uses the personal win phrase, an optional bean section and one
     * icon with its count per loaded prize item. Both builders are cleared first, so rebuilding on
     * each bindView does not duplicate text.
     */
    private void buildWinText(LuckyGiftReportBean luckyGiftReport) {
        messageText.clear();
        giftText.clear();
        String winNick = ResourceUtil.formatString(R.string.kk_luck_gift_win_name, luckyGiftReport.getNickname());
        String winGift;
        if (TextUtils.isEmpty(luckyGiftReport.getGiftName())) {
            winGift = ResourceUtil.formatString(R.string.kk_luck_gift_win,
                    GiftManager.getInstance().getGift(luckyGiftReport.getGiftId()).getName());
        } else {
            winGift = ResourceUtil.formatString(R.string.kk_luck_gift_win, luckyGiftReport.getGiftName());
        }

        LinkSpan winSpan = new LinkSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserClick(luckyGiftReport.getUserId());
                }
            }
        };
        winSpan.setTextColor(ResourceUtil.getColor(R.color.kk_message_normal_name));
        messageText.append(winNick);
        messageText.setSpan(winSpan, 0, winNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.append(winGift);

        if (luckyGiftReport.getBeans() != 0) {
            messageText.append("gift");
            Drawable beanIcon = ResourceUtil.getDrawable(R.drawable.kk_beans_icon_90);
            int size = AppUtil.dpToPx(17);
            int width = beanIcon.getIntrinsicWidth() * size / beanIcon.getIntrinsicHeight();
            beanIcon.setBounds(0, 0, width, size);
            ImageSpan gIcon = new ImageSpan(beanIcon);
            int last = messageText.length();
            messageText.setSpan(gIcon, last - 4, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.append(AppUtil.formatCountCompact(luckyGiftReport.getBeans()));
        }
        if (luckyGiftReport.getLuckGift() != null && luckyGiftReport.getLuckGift().size() != 0) {
            // Each icon becomes a space, an icon placeholder, and " x " plus the count of the
            // item at that icon's position in giftBitmaps. Icons that failed to load are skipped.
            for (int i = 0; i < giftBitmaps.size(); i++) {
                Bitmap bitmap = giftBitmaps.get(i);
                if (bitmap == null) {
                    continue;
                }
                giftText.append(" ");
                int size = AppUtil.dpToPx(17);
                // The icon is 17dp high, with its width taken from the aspect ratio, as with the
                // bean icon.
                int width = bitmap.getWidth() * size / bitmap.getHeight();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, size, true);
                    BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(),
                            scaleBitmap);
                    drawable.setGravity(Gravity.CENTER);
                    drawable.setBounds(0, 0, width, size);
                    int start = giftText.length();
                    giftText.append("gift");
                    giftText.setSpan(new CenteredImageSpan(drawable), start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The count comes from the prize item at the bitmap's index, which the
                    // reserved slots keep aligned.
                    giftText.append(" x " + luckyGiftReport.getLuckGift().get(i).getGiftCount());
                } else {
                    return;
                }
            }
            messageText.append(giftText);
        }
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.kk_ffffff));
        messageText.setSpan(
                foregroundColorSpan,
                winNick.length(),
                messageText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    @Override
    public UserInfo getSender() {
        // Wraps the report's user id and nickname in a new UserInfo through setSessionStart and
        // setProvince.
        UserInfo userInfo = new UserInfo();
        userInfo.setSessionStart(report.getUserId());
        userInfo.setProvince(report.getNickname());
        return userInfo;
    }

    @Override
    public void destroy() {
        // Because targetView becomes null, pending icon callbacks skip the rebind, and because
        // giftBitmaps is empty, their slot writes are skipped too.
        messageText.clear();
        giftText.clear();
        giftBitmaps.clear();
        targetView = null;
    }

    public int getGiftId() {
        if (report != null) {
            return report.getGiftId();
        }
        return 0;
    }

    public long getRoomId() {
        if (report != null) {
            return report.getLuckRoomId();
        }
        return 0;
    }

    public int getRoomSource() {
        if (report != null) {
            return report.roomSource;
        } else {
            return 1;
        }
    }

    public int getScreenType() {
        if (report != null) {
            return report.screenType;
        } else {
            return 2;
        }
    }

    public boolean isGoRoom() {
        // True only for msgType 1, a report that gets the global text.
        return report != null && report.getMsgType() == 1;
    }

    @Override
    public void bindView(RoomMessageViewHolder roomMessageVH) {
        if (roomMessageVH == null) {
            return;
        }
        // Stored before the readiness check, so the last icon load can rebind this holder.
        targetView = roomMessageVH;
        if (report.getMsgType() == 0 && report.getLuckGift().size() > 0) {
            // Until every icon load has finished, the view's text is left untouched. The last icon
            // load rebinds the view.
            if (loadedGiftCount != report.getLuckGift().size()) {
                return;
            } else {
                buildWinText(report);
            }
        }
        // Other reports show the text built in the constructor.
        roomMessageVH.messageView.setText(messageText);
    }
}
