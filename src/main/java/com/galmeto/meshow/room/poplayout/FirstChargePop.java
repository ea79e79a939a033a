/*
 * Provides a full-width 136 dp popup that shows the streamer's avatar, a price line for the first
 * of a list of gift ids, and a send button that picks one gift from that list at random. getView
 * inflates the layout once and caches it, and bindRandomGift stores the ids and fills in the
 * avatar and the text. The send handler reads the giftIds field at click time, so it uses the list
 * from the latest bind. A click that goes through passes the chosen gift id and a count of 1 to
 * the SizeListener from the constructor, reports a click event, and marks the random-gift popup in
 * LocalSettings for the current user.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.SizeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FirstChargePop implements PopupContent {

    protected Context context;
    protected View rootView;
    private ImageView avatarView;
    private TextView contentView, sendButton;
    /**
     * Starts as an empty list, so a click before any bind returns early; bindRandomGift replaces
     * it with the caller's list, which may be null.
     */
    private List<Integer> giftIds = new ArrayList<>();

    private Bitmap beansIcon;
    private long roomId;
    /**
     * On a send click it gets the chosen gift id as the first argument and 1 as the second.
     */
    private SizeListener giftSender;

    public FirstChargePop(Context con, long roomId, PopupLayer popLayer, SizeListener giftSender) {
        context = con;
        this.giftSender = giftSender;
        this.roomId = roomId;
    }

    @SuppressLint("SetTextI18n")
    public void setData(List<Integer> giftIds, LiveRoomInfo roomInfo) {
        bindRandomGift(giftIds, roomInfo);
    }

    public void bindRandomGift(List<Integer> giftIds, LiveRoomInfo roomInfo) {
        this.giftIds = giftIds;
        // The avatar is loaded at the view's current width; this step is skipped before getView
        // has created avatarView, or when there is no room info.
        if (avatarView != null && roomInfo != null) {
            AvatarImageLoader.loadSizedAvatar(context, avatarView.getWidth(), roomInfo.getThumbUrl(), avatarView);
        }
        // A null or empty list, or a first id unknown to GiftManager, leaves the text unchanged.
        // Otherwise the price of the first id is shown, followed by a smaller notice suffix.
        Gift firstGift = this.giftIds != null && this.giftIds.size() != 0 ? GiftManager.getInstance().getGift(this.giftIds.get(0)) : null;
        if (firstGift != null) {
            String toShowStr = ResourceUtil.getFormattedString(R.string.kk_random_gift, firstGift.getPrice());
            String sizeStr = ResourceUtil.getString(R.string.kk_no_notice_more);
            SpannableString ss = new SpannableString(toShowStr + sizeStr);
            ss.setSpan(new AbsoluteSizeSpan(AppUtil.pxToSp(context, AppUtil.dpToPx(12)), true), toShowStr.length(), toShowStr.length() + sizeStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // contentView is created by getView, so the view must be inflated before a bind whose
            // first gift is known.
            contentView.setText(ss);
        }
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPx(136);
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView() {
        // Returns the cached view; the lookups and the click listener below run only on the first
        // call.
        if (null != rootView) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_first_charge_layout, null);
        avatarView = rootView.findViewById(R.id.head);

        contentView = rootView.findViewById(R.id.content);
        sendButton = rootView.findViewById(R.id.gift_send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time because the field may have been rebound to a null or
                // empty list.
                if (giftIds == null || giftIds.size() == 0) return;
                if (giftSender != null) {
                    Random random = new Random();
                    // nextInt(size) returns 0 to size-1, so with three ids each one is picked with
                    // equal chance. An id that GiftManager does not know ends the click with
                    // nothing sent, reported or marked.
                    Gift gift = GiftManager.getInstance().getGift(giftIds.get(random.nextInt(giftIds.size())));
                    if (gift == null) return;
                    giftSender.onSizeChanged(gift.getId(), 1);
                    HashMap<String, Object> kv2 = new HashMap<>();
                    kv2.put("roomId", roomId);

                    EventReporter.reportSimpleEvent("300", "gift_guide_send_click");
                    // The mark is stored against the current user id, and only after the gift has
                    // been passed to the listener.
                    LocalSettings.getInstance().markRoomRandomGiftPop(CommonSetting.getInstance().getUserId());
                }
            }
        });

        // The beans icon is scaled to 17 dp high and keeps its proportions. For example, a 56x28
        // px bitmap with a target height of 51 px gives 56 * 51 / 28 = 102 px wide, computed in
        // integers.
        beansIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.kk_beans_icon_28);
        int heightDp = AppUtil.dpToPxWithContext(context, 17);
        int widthDp = beansIcon.getWidth() * heightDp / beansIcon.getHeight();
        beansIcon = Bitmap.createScaledBitmap(beansIcon, widthDp, heightDp, true);


        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public void release() {
    }

}
