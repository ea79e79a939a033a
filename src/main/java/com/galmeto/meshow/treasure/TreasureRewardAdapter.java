/*
 * Binds each reward summary row of a single-layout list: image, name, join count, a state area
 * chosen by `rewardState`, and a join button chosen by `joinState`. `convert` first stores the
 * row's views in fields, then the two switches and `setupCountdown` work on those fields. The
 * fields therefore hold only the views of the row most recently bound. `setupCountdown` also
 * reconfigures one shared `DynamicConfig.Builder` on every bind. When a countdown ends, the
 * registered `CountdownEndListener` is called with no arguments.
 */
package com.galmeto.meshow.treasure;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.MyCountdownView;
import com.galmeto.meshow.room.struct.RewardListBean;

import java.util.Calendar;

public class TreasureRewardAdapter extends BaseQuickAdapter<RewardListBean.RewardInfoBean, BaseViewHolder> {


    private CircleImageView avatarView;
    private MyCountdownView countdownView;
    /**
     * One builder is shared by all rows; each call to `setupCountdown` overwrites its day, hour
     * and minute flags before building.
     */
    private cn.iwgang.countdownview.DynamicConfig.Builder countdownStyle = new cn.iwgang.countdownview.DynamicConfig.Builder();
    private TextView statusText, winMsgView;
    private View statusLayout, winLayout;
    private CountdownEndListener listener;

    @SuppressLint("SimpleDateFormat")
    public TreasureRewardAdapter(int layoutResId) {
        super(layoutResId);

    }


    /**
     * Remaining seconds are `endTime` minus now. The day field is enabled only when that is more
     * than 24 hours: 90,000 s is 25 h, so days show, while exactly 86,400 s is 24 h, which is not
     * greater than 24, so days are hidden. Hours and minutes are always shown. The countdown then
     * starts from remaining × 1000 ms.
     */
    private void setupCountdown(long endTime, MyCountdownView countdownView) {
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;

        long startTime = endTime - currentTime;
        // the day field is only shown when more than 24 hours remain
        if ((double) startTime * 1000 * 1.0 / (1000 * 60 * 60) > 24) {
            countdownStyle.setShowDay(true);
        } else {
            countdownStyle.setShowDay(false);
        }
        countdownStyle.setShowHour(true);
        countdownStyle.setShowMinute(true);
        countdownView.dynamicShow(countdownStyle.build());
        countdownView.start(startTime * 1000);
        // Setting a new end listener on each bind replaces the one from the row's previous item.
        countdownView.setOnCountdownEndListener(cv -> {
            if (listener != null) {
                listener.onCountdownEnd();
            }
        });
    }


    @Override
    protected void convert(BaseViewHolder helper, RewardListBean.RewardInfoBean item) {
        // These fields are reassigned on every bind, so they are valid only until the next row is
        // bound.
        countdownView = helper.getView(R.id.kk_item_treasure_time_count_down);
        avatarView = helper.getView(R.id.kk_item_treasure_win_avatar);
        avatarView.setDrawBackground(false);
        winMsgView = helper.getView(R.id.kk_item_treasure_win_msg);
        winLayout = helper.getView(R.id.kk_item_treasure_win_layout);
        statusText = helper.getView(R.id.kk_item_treasure_time_status);
        statusLayout = helper.getView(R.id.kk_item_treasure_time_status_layout);
        helper.addOnClickListener(R.id.kk_item_treasure_rootview);
        AvatarImageLoader.loadImageWithPlaceholder(mContext, item.rewardPath, R.drawable.kk_match_default_bg, (ImageView) helper.getView(R.id.kk_item_treasure_img));
        helper.setText(R.id.kk_item_treasure_name, item.rewardName);
        helper.setText(R.id.kk_item_treasure_count, AppUtil.formatNumber(item.joinCount));
        helper.getView(R.id.kk_item_treasure_tag).setVisibility(item.rewardState == 0 ? View.GONE : View.VISIBLE);
        // The tag and the time-state area are opposites: the time area shows only while
        // `rewardState` is 0, and the tag shows otherwise.
        helper.getView(R.id.kk_item_treasure_time_state_layout).setVisibility(item.rewardState == 0 ? View.VISIBLE : View.GONE);

        // A `rewardState` other than 0 or 1 matches no case, so the win layout and the opening
        // view keep their previous visibility.
        switch (item.rewardState) {
            case 0:
                setupCountdown(item.endTime, countdownView);
                winLayout.setVisibility(View.GONE);
                helper.getView(R.id.kk_item_treasure_opening).setVisibility(View.GONE);
                break;
            case 1:

                // With no participants, both the win layout and the opening view are hidden.
                if (item.joinCount > 0) {

                    // A winner counts as known only when the name is non-empty and `winnerId` is
                    // positive. Otherwise the opening view is shown.
                    if (!TextUtils.isEmpty(item.winnerName) && item.winnerId > 0) {
                        winLayout.setVisibility(View.VISIBLE);
                        helper.getView(R.id.kk_item_treasure_opening).setVisibility(View.GONE);
                        // The background and message differ when the winner is the current user
                        // from `CommonSetting`; the name is shortened to a limit of 8.
                        winLayout.setBackgroundResource(item.winnerId == CommonSetting.getInstance().getUserId() ? R.drawable.kk_item_treasure_win : R.drawable.kk_item_treasure_win_other);
                        AvatarImageLoader.loadAvatar(mContext, item.gender, AppUtil.dp2px(26.0F), item.userPortrait, avatarView);
                        winMsgView.setText(item.winnerId == CommonSetting.getInstance().getUserId() ? mContext.getString(R.string.kk_item_treasure_won_me,
                                AppUtil.truncate(item.winnerName, 8)) : mContext.getString(R.string.kk_item_treasure_won_other,
                                AppUtil.truncate(item.winnerName, 8)));
                    } else {
                        winLayout.setVisibility(View.GONE);
                        helper.getView(R.id.kk_item_treasure_opening).setVisibility(View.VISIBLE);
                    }
                } else {
                    winLayout.setVisibility(View.GONE);
                    helper.getView(R.id.kk_item_treasure_opening).setVisibility(View.GONE);
                }

                break;

        }
        // Button states: 0 is enabled with join text that depends on `rewardType` (3 free, 4
        // share, any other type the plain join text). States 1 and 2 disable the layout with
        // pending or joined styling. Any other value leaves the button as it was.
        switch (item.joinState) {

            case 0:
                statusText.setTextColor(mContext.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                if (item.rewardType == 3) {
                    statusText.setText(mContext.getString(R.string.kk_Join_Free));
                } else if (item.rewardType == 4) {
                    statusText.setText(mContext.getString(R.string.kk_Share_and_Win));

                } else {
                    statusText.setText(mContext.getString(R.string.kk_Join));
                }

                statusLayout.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_button_new_shape_n);
                statusLayout.setEnabled(true);
                break;

            case 1:
                statusText.setTextColor(mContext.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                statusText.setText(mContext.getString(R.string.kk_Payment_Pending));
                statusLayout.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_button_new_shape_e);
                statusLayout.setEnabled(false);
                break;


            case 2:
                statusText.setTextColor(mContext.getResources().getColor(com.galmeto.bangim.R.color.kk_D9298B));
                statusText.setText(mContext.getString(R.string.kk_Joined));
                statusLayout.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_button_circle_frame_30_normal);
                statusLayout.setEnabled(false);
                break;

        }

    }

    /**
     * Replaces any earlier listener; with null, countdown ends are ignored.
     */
    public void setListener(CountdownEndListener listener) {
        this.listener = listener;
    }

    public interface CountdownEndListener {

        void onCountdownEnd();
    }

}
