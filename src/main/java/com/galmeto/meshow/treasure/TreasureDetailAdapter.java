/*
 * Binds reward detail rows, choosing one of four layouts by the holder's view type: 0 is the
 * header, 1 is a running draw with a countdown, and 2 and 3 show a winner. `convert` reads every
 * value from `item.rewardInfo`. Times there are in seconds and are multiplied by 1000 before
 * formatting or counting down. Clicks on the banner, share and avatar views go through the base
 * adapter's child-click mechanism via `addOnClickListener`. The countdown reaches callers only
 * through the listener stored by `setListener`, which is read when a countdown ends rather than
 * when the row is bound.
 */
package com.galmeto.meshow.treasure;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.iwgang.countdownview.CountdownView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.MyCountdownView;
import com.galmeto.meshow.room.struct.TreasureRewardBean;
import com.galmeto.meshow.reward.RewardItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The view-type keys 0 to 3 registered in the constructor must match the cases in `convert`; a
 * type with no case gets its layout inflated but nothing bound.
 */
public class TreasureDetailAdapter extends BaseMultiItemQuickAdapter<RewardItem, BaseViewHolder> {
    /**
     * Optional; when null, countdown ends are ignored.
     */
    private DetailCountdownListener listener;

    public TreasureDetailAdapter(List<RewardItem> data) {
        super(data);
        //添加多布局的类型和布局资源
        addItemType(0, R.layout.kk_activity_treasure_detail_head);
        addItemType(1, R.layout.kk_treasure_detail_status_ing);
        addItemType(2, R.layout.kk_treasure_detail_status_won);
        addItemType(3, R.layout.kk_treasure_detail_status_win);
    }

    /**
     * Takes epoch milliseconds and returns a date only, for example "2024.03.05", using the
     * device's default time zone. A new formatter is built on each call.
     */
    private String formatDate(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(millis);
        return sdf.format(date);
    }


    @Override
    protected void convert(BaseViewHolder holder, RewardItem item) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                holder.setText(R.id.kk_treasure_detail_name, item.rewardInfo.rewardName);
                holder.setText(R.id.kk_treasure_detail_count,
                        String.valueOf(item.rewardInfo.joinCount));
                // When `rewardValue` is empty the text is cleared, and the next statement hides
                // the view.
                holder.setText(R.id.kk_treasure_detail_value,
                        TextUtils.isEmpty(item.rewardInfo.rewardValue) ? "" : String.valueOf(
                                item.rewardInfo.rewardValue));

                holder.getView(R.id.kk_treasure_detail_value)
                        .setVisibility(TextUtils.isEmpty(item.rewardInfo.rewardValue)
                                ? View.GONE : View.VISIBLE);

                // The tag and the end-time line below appear only when `rewardState` is non-zero.
                holder.getView(R.id.kk_treasure_detail_tag).setVisibility(
                        item.rewardInfo.rewardState == 0 ? View.GONE
                                : View.VISIBLE);

                ImageLoader.with(mContext).load(item.rewardInfo.rewardPath)
                        .placeholder(R.drawable.kk_match_default_bg)
                        .into((ImageView) holder.getView(R.id.kk_treasure_detail_img));

                holder.getView(R.id.kk_treasure_detail_won_end_time).setVisibility(
                        item.rewardInfo.rewardState == 0
                                ? View.GONE : View.VISIBLE);

                // `endTime` is in seconds; multiplying by the long literal 1000L makes a long
                // millisecond value for `formatDate`.
                holder.setText(R.id.kk_treasure_detail_won_end_time,
                        mContext.getString(R.string.kk_treasure_end_time,
                                formatDate(item.rewardInfo.endTime * 1000L)));
                break;

            case 1:
                holder.setText(R.id.kk_status_ing_end_time, mContext.getString(R.string.kk_treasure_end_time,
                        AppUtil.formatDateTime(item.rewardInfo.endTime * 1000L)));
                // Current time in whole seconds, so it can be subtracted from `endTime`. For
                // example, with `endTime` 3,600 s later than now, the countdown starts at
                // 3,600,000 ms.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
                ((MyCountdownView) holder.getView(R.id.kk_status_ing_count_down))
                        .start((item.rewardInfo.endTime - currentTime) * 1000L);
                ((MyCountdownView) holder.getView(
                        R.id.kk_status_ing_count_down)).setOnCountdownEndListener(
                        cv -> {
                            // The lambda reads the field when the countdown ends, so a listener
                            // set after binding is still called.
                            if (listener != null) {
                                listener.onCountdownEnd(cv);
                            }
                        });

                // The banner and the note are mutually exclusive: the banner shows only when
                // `joinState` is 2, and the note shows for every other state.
                holder.getView(R.id.kk_status_ing_banner).setVisibility(
                        item.rewardInfo.joinState == 2 ? View.VISIBLE : View.GONE);
                holder.getView(R.id.kk_status_ing_note).setVisibility(
                        item.rewardInfo.joinState != 2 ? View.VISIBLE : View.GONE);
                holder.addOnClickListener(R.id.kk_status_ing_banner);
                TreasureRewardBean.RewardInfoBean detail = item.rewardInfo;

                // The note text depends on `rewardType`. Type 3 shows the top-up text with the
                // price and type 4 shows the share text. Any other type shows refund text when
                // `refundCoins` is above 0, or the no-refund text otherwise.
                switch (detail.rewardType) {
                    case 3:
                        holder.setText(R.id.kk_status_ing_note,
                                mContext.getString(R.string.kk_treasure_detail_bottom_top_up,
                                        String.valueOf(detail.rewardPrice)));
                        break;
                    case 4:
                        holder.setText(R.id.kk_status_ing_note,
                                mContext.getString(R.string.kk_treasure_detail_bottom_share));
                        break;
                    default:
                        // The currency label is the coins string when `rewardType` is 1, and the
                        // PKR string for any other type.
                        if (detail.refundCoins > 0) {
                            holder.setText(R.id.kk_status_ing_note,
                                    mContext.getString(
                                            R.string.kk_treasure_detail_bottom_re,
                                            AppUtil.formatNumber(detail.rewardPrice),
                                            item.rewardInfo.rewardType == 1
                                                    ?
                                                    mContext.getString(com.galmeto.bangim.R.string.kk_coins_big)
                                                    :
                                                    mContext.getString(R.string.kk_PKR),
                                            AppUtil.formatNumber(
                                                    item.rewardInfo.refundCoins)));
                        } else {
                            holder.setText(R.id.kk_status_ing_note,
                                    mContext.getString(
                                            R.string.kk_treasure_detail_bottom_re_not,
                                            detail.rewardType == 1
                                                    ? mContext.getString(com.galmeto.bangim.R.string.kk_coins_big)
                                                    :
                                                    mContext.getString(R.string.kk_PKR),
                                            AppUtil.formatNumber(item.rewardInfo.rewardPrice)));
                        }
                        break;
                }

                break;

            case 2:
                CircleImageView avatar = holder.getView(R.id.kk_status_won_avatar);
                // The border width and color are set on every bind because recycled views keep
                // whatever was applied before.
                avatar.setBorderWidth(10);

                holder.setText(R.id.kk_status_won_name, item.rewardInfo.winnerName);
                avatar.setBorderColor(mContext.getResources().getColor(com.galmeto.bangim.R.color.kk_ffb600));
                AvatarImageLoader.loadAvatar(mContext, item.rewardInfo.gender, AppUtil.dp2px(100.0F),
                        item.rewardInfo.userPortrait,
                        avatar);
                // The winner name is shortened with `AppUtil.truncate` to a limit of 10.
                holder.setText(R.id.kk_status_won_msg,
                        mContext.getString(R.string.kk_item_treasure_won_other,
                                AppUtil.truncate(item.rewardInfo.winnerName, 10)));

                holder.addOnClickListener(R.id.kk_status_won_share);
                holder.addOnClickListener(R.id.kk_status_won_avatar);
                break;

            case 3:
                CircleImageView winAvatar = holder.getView(R.id.kk_status_win_avatar);
                winAvatar.setBorderWidth(10);
                winAvatar.setBorderColor(mContext.getResources().getColor(com.galmeto.bangim.R.color.kk_ffb600));

                AvatarImageLoader.loadAvatar(mContext, item.rewardInfo.gender, AppUtil.dp2px(100.0F),
                        item.rewardInfo.userPortrait,
                        winAvatar);

                // The message uses the "You Won" string with the winner name shortened to 10 by
                // `AppUtil.truncate`.
                holder.setText(R.id.kk_status_won_msg,
                        mContext.getString(R.string.kk_You_Won,
                                AppUtil.truncate(item.rewardInfo.winnerName, 10)));
                holder.addOnClickListener(R.id.kk_status_win_share);
                holder.addOnClickListener(R.id.kk_status_win_avatar);
                break;

        }
    }

    /**
     * Replaces any earlier listener; passing null turns off countdown-end callbacks.
     */
    public void setListener(DetailCountdownListener listener) {
        this.listener = listener;
    }

    public interface DetailCountdownListener {

        void onCountdownEnd(CountdownView cv);
    }
}
