/*
 * Displays one prize card with background, reward icon, name and count, and holds the geometry for
 * its fly-in animation. Every card shares one start point. setIndexAndTotalCount computes each
 * card's end point from its slot: up to three cards sit centred on the first row, and any further
 * cards sit centred on a second row. The caller reads the start and end coordinates and stores the
 * animator with setAnimtor.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;
import com.paytm.pgsdk.PaytmLog;

public class LuckyShovelWinCard extends RelativeLayout {
    private final static String TAG = LuckyShovelWinCard.class.getSimpleName();
    /**
     * Card size and gap in pixels, converted once at class load and used to work out row widths.
     */
    public final static int CARD_WIDTH = AppUtil.dpToPx(79.6f);
    public final static int CARD_HEIGHT = AppUtil.dpToPx(111.3f);
    public final static int CARD_GAP = AppUtil.dpToPx(10.4f);
    //start position
    private int bangStartX = AppUtil.dpToPx(163.05f);
    /**
     * The start Y is derived from screen values: fallbackHeight minus fixedWidth minus 277.65dp.
     */
    private int bangStartY = AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth - AppUtil.dpToPx(277.65f);
    //end position
    private int finalEndX;
    private int finalEndY;
    /**
     * Fixed Y end positions for the first and second rows.
     */
    private int firstRowEndY = AppUtil.dpToPx(115.f);
    private int secondRowEndY = AppUtil.dpToPx(236.f);
    private ImageView bgImage;
    private ImageView giftIcon;
    private TextView giftName;
    private TextView countText;
    private Animator animator;

    public LuckyShovelWinCard(Context context) {
        this(context, null);
    }

    public LuckyShovelWinCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyShovelWinCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kk_lucky_shovel_win_card, this, true);
        bgImage = view.findViewById(R.id.shovel_win_card_bg_img);
        giftIcon = view.findViewById(R.id.shovel_gift_icon_img);
        giftName = view.findViewById(R.id.shovel_gift_name_tv);
        countText = view.findViewById(R.id.shovel_win_card_count_tv);
    }

    /**
     * 设置当前是第几个奖品和总奖品数，这一个过程很关键，需要确认开始的位置x，y 和结束的位置x，y
     * 目前显示的规则是，如果是0-3平铺还是4个以上平铺
     * @param index
     * @param totalBangCount
     */
    public void setIndexAndTotalCount(int index, int totalBangCount) {
        // Invalid arguments leave the previous end point unchanged, which is 0 if it was never
        // set.
        if (index < 0 || totalBangCount <= 0 || index >= totalBangCount) {
            return;
        }
        // Indices 0 to 2 go on the first row and all later indices on the second.
        if (index < 3) {
            finalEndY = firstRowEndY;
        } else {
            finalEndY = secondRowEndY;
        }
        //如果小于三个，居中从左往右，如果多于三个个 第一行三个从左往右，第二行多出来的，居中从左往右
        if (totalBangCount <= 3) {
            // Centres the row, then steps right by one card plus gap per index. With width 1080,
            // card 240 and gap 30, two cards start at (1080 - 480 - 30) / 2 = 285, and index 1
            // ends at 285 + 270 = 555.
            finalEndX = (AppEnvironment.deviceWidth - totalBangCount * CARD_WIDTH - (totalBangCount - 1) * CARD_GAP) / 2 + index * (CARD_WIDTH + CARD_GAP);
            PaytmLog.debug(TAG, "setIndexAndTotalCount only one line index = " + index + " cardCount = " + totalBangCount + " finalEndX = " + finalEndX);
        } else {
            if (index < 3) {
                // With more than three cards, row one is centred as a full row of three.
                finalEndX = (AppEnvironment.deviceWidth - 3 * CARD_WIDTH - 2 * CARD_GAP) / 2 + index * (CARD_WIDTH + CARD_GAP);
                PaytmLog.debug(TAG, "setIndexAndTotalCount two lines and line 1 index = " + index + " cardCount = " + totalBangCount + " finalEndX = " + finalEndX + " lineCardCount = " + 3 + " lineIndex = " + index);
            } else {
                // Row two holds every card past the third, centred by its own count. For example,
                // with 5 cards, row two has 2 cards and index 4 takes slot 1.
                int lineCardCount = totalBangCount - 3;
                int lineIndex = index - 3;
                finalEndX = (AppEnvironment.deviceWidth - lineCardCount * CARD_WIDTH - (lineCardCount - 1) * CARD_GAP) / 2 + lineIndex * (CARD_WIDTH + CARD_GAP);
                PaytmLog.debug(TAG, "setIndexAndTotalCount two lines and line 2 index = " + index + " cardCount = " + totalBangCount + " finalEndX = " + finalEndX + " lineCardCount = " + lineCardCount + " lineIndex = " + lineIndex);
            }
        }
    }

    public Animator getAnimator() {
        return animator;
    }

    public int getBangStartX() {
        return bangStartX;
    }

    public int getBangStartY() {
        return bangStartY;
    }

    public int getFinalEndX() {
        return finalEndX;
    }

    public int getFinalEndY() {
        return finalEndY;
    }

    /**
     * A null animator is ignored, so the previous one is kept.
     */
    public void setAnimtor(Animator animator) {
        if ( animator == null ) {
            return;
        }
        this.animator = animator;
    }

    public void setData(LuckyWinInfo data) {
        if (data == null) {
            return;
        }
        // The entry's color field is loaded as the background image, with the default card
        // background as placeholder.
        AvatarImageLoader.loadImageWithPlaceholder(AppUtil.getAppContext(), data.color, R.drawable.kk_lucky_shovel_win_card_bg, bgImage);
        AvatarImageLoader.loadImage(AppUtil.getAppContext(), data.rewardIcon, giftIcon);
        giftName.setText(TextUtils.isEmpty(data.name) ? "" : data.name);
        // The count is shown with an x prefix, so 2 shows as x2.
        countText.setText("x" + String.valueOf(data.count));
    }
}
