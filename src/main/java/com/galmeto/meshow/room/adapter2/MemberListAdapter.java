/*
 * Binds each RoomMember into a row of the room member list and decides, per row, which small
 * indicators to show. These are the say-hi button, a stealth or lucky-ID mark, identity, platform,
 * rank flag, live state, level, VIP, a rich medal and up to three activity medals. Several
 * decisions compare the row with ownerId and with the signed-in user from CommonSetting. ownerId
 * stays 0 until setOwnerId is called, so that call should come before rows are bound. Each
 * indicator's visibility is set on every path because holders are recycled between members, and
 * say-hi taps go to the listener given at construction.
 */
package com.galmeto.meshow.room.adapter2;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.LiveState;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseQuickAdapter<RoomMember, BaseViewHolder> {

    /**
     * Receives say-hi taps; it is called on each click without a null check.
     */
    private SayHiListener listener;
    /**
     * The room owner's user id, compared with the viewer and with each row's user; it is 0 until
     * setOwnerId runs.
     */
    private long ownerId;

    public MemberListAdapter(SayHiListener listener) {
        super(R.layout.kk_meshow_room_mem_item_user);
        this.listener = listener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, final RoomMember item) {
        CommonAvatarView avatarView = (CommonAvatarView) helper.getView(R.id.user_avatar);
        avatarView.setAvatarWithWide(item.getSex(), AppUtil.dpToPx(40.0F), item.getPortraitUrl());
        avatarView.setAvatarBg(item.getSex(), item.getAvatarBgType(), item.getAvatarBg());

        // The say-hi button appears only when the viewer is the room owner and the row is someone
        // else. With ownerId 1000 and viewer 1000, row user 2000 shows it and row user 1000 hides
        // it; a viewer who is not the owner sees it on no row.
        if (ownerId == CommonSetting.getInstance().getUserId()) {
            if (item.getUserId() == CommonSetting.getInstance().getUserId()) {
                helper.getView(R.id.img_say_hi).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.img_say_hi).setVisibility(View.VISIBLE);
            }
        } else {
            helper.getView(R.id.img_say_hi).setVisibility(View.GONE);
        }

        //打招呼点击事件
        helper.getView(R.id.img_say_hi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onSayHi(item.getUserId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ImageView luckIdImage = (ImageView) helper.getView(R.id.luck_icon);
        //隐身标识
        if (item.isStealth()) {
            luckIdImage.setVisibility(View.VISIBLE);
            luckIdImage.setImageResource(R.drawable.kk_room_stealth_v_icon);
        } else {

            // resId stays 0 unless a visible lucky ID of type 1, 3 or 4 picks a color drawable; a
            // 0 then hides the view below and clears its image. For example luckId 88 with
            // luckIdType 2 ends with resId 0 and no icon.
            int resId = 0;

            if (item.luckId > 0) {
                //幸运ID标识
                if (item.luckIdType == 1 || item.luckIdType == 3 || item.luckIdType == 4) {
                    if (1 == item.luckIdDisplay) { //可见
                        //luckId color
                        switch (item.luckIdColor) {
                            case 1: //黑色
                                resId = R.drawable.kk_lucky_id_black;
                                break;
                            case 2: //紫色
                                resId = R.drawable.kk_lucky_id_purple;
                                break;
                            case 3: //红色
                                resId = R.drawable.kk_lucky_id_red;
                                break;
                            default: //橙色
                                resId = R.drawable.kk_lucky_id_orange;
                                break;
                        }

                    } else {
                        luckIdImage.setVisibility(View.GONE);
                    }
                }
                // This runs for every positive luckId, so the result depends only on whether a
                // drawable was chosen above.
                luckIdImage.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
                luckIdImage.setImageResource(resId);
            } else {
                luckIdImage.setVisibility(View.GONE);
            }
        }

        ImageView identityImg = (ImageView) helper.getView(R.id.identity_icon);
        // Same mapping as the top-audience row, with two differences: a stealth admin hides the
        // view in one step, and unmatched codes show the owner icon when the row belongs to the
        // room owner.
        switch (item.identity) {
            case 2:
                identityImg.setVisibility(item.isStealth() ? View.GONE : View.VISIBLE);
                // 隐身管理员不显示管理员图标
                if (!item.isStealth()) {
                    if (item.getVipType() == 100001) {
                        identityImg.setImageResource(R.drawable.kk_room_admin2_icon);
                    } else if (item.getVipType() == 100004) {
                        identityImg.setImageResource(R.drawable.kk_room_admin3_icon);
                    } else {
                        identityImg.setImageResource(R.drawable.kk_room_admin1_icon);
                    }
                }
                break;
            case 5:
                identityImg.setVisibility(View.VISIBLE);
                identityImg.setImageResource(R.drawable.kk_room_agency_icon);
                break;
            case 4:
            case 7:
            case 8:
            case 9:
                identityImg.setVisibility(View.VISIBLE);
                identityImg.setImageResource(R.drawable.kk_room_offical_icon);
                break;
            case 10:
                identityImg.setVisibility(View.VISIBLE);
                identityImg.setImageResource(R.drawable.kk_room_guard_icon);
                break;
            default:
                // The owner check is reached only for identity codes with no icon of their own, so
                // an owner whose identity is 10 shows the guard icon instead.
                if (ownerId == item.getUserId()) {
                    identityImg.setVisibility(View.VISIBLE);
                    identityImg.setImageResource(R.drawable.kk_room_owner_icon);
                } else {
                    identityImg.setVisibility(View.GONE);

                }
                break;
        }
        TextView userName = (TextView) helper.getView(R.id.user_name);
        // The nickname goes through AppUtil.truncateText with a limit of 15 before it is
        // displayed.
        userName.setText(AppUtil.truncateText(item.getNickName(), 15));
        // Super VIP (100004) names use kk_D0265E; all others use kk_EDEDED.
        userName.setTextColor(item.getVipType() == 100004 ? mContext.getResources().getColor(R.color.kk_D0265E) : mContext.getResources().getColor(R.color.kk_EDEDED));
        ImageView clientIcon = (ImageView) helper.getView(R.id.platform_icon);
        // Platforms 2, 3 and 4 show the Android, iPhone and iPad icons; 1 and any other value hide
        // the icon.
        switch (item.platform) {
            case 1:
                clientIcon.setVisibility(View.GONE);
                break;
            case 2:
                clientIcon.setVisibility(View.VISIBLE);
                clientIcon.setImageResource(R.drawable.kk_client_icon_android);
                break;
            case 3:
                clientIcon.setVisibility(View.VISIBLE);
                clientIcon.setImageResource(R.drawable.kk_client_icon_iphone);
                break;
            case 4:
                clientIcon.setVisibility(View.VISIBLE);
                clientIcon.setImageResource(R.drawable.kk_client_icon_ipad);
                break;
            default:
                clientIcon.setVisibility(View.GONE);
                break;
        }

        ShimmerLayout shimmerLayout = (ShimmerLayout) helper.getView(R.id.shimmerLayout);
        // A null or empty rank flag URL hides the whole shimmer layout; otherwise the flag image
        // loads and only rankFlagType 3 animates.
        if (TextUtils.isEmpty(item.getRankFlagUrl())) {
            shimmerLayout.setVisibility(View.GONE);
        } else {
            shimmerLayout.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(mContext, item.getRankFlagUrl(), (ImageView) helper.getView(R.id.img_rank_flag));
            if (item.getRankFlagType() == 3) {
                shimmerLayout.startPlay();
            } else {
                // The explicit stop matters because the layout may be reused from a row whose flag
                // was type 3 and still animating.
                shimmerLayout.stopShimmerAnimation();
            }
        }

        ImageView liveIcon = (ImageView) helper.getView(R.id.live_icon);
        int state = item.state2;
        // Only the play state from LiveState shows the live icon.
        if (state == LiveState.LIVE_STATE_PLAY.getValue()) {
            liveIcon.setVisibility(View.VISIBLE);
        } else {
            liveIcon.setVisibility(View.GONE);
        }

        ImageView aLvTv = (ImageView) helper.getView(R.id.a_lv);
        ImageView rLvTv = (ImageView) helper.getView(R.id.r_lv);

        int aLvRes = AppUtil.getResColor(item.actorLevel);
        int rLvRes = AppUtil.getResString(item.getRichLevel());

        // The owner's row shows the actor level and hides the rich level, and every other row does
        // the opposite. Both images are loaded either way, and visibility alone decides which one
        // is seen.
        aLvTv.setVisibility(ownerId == item.getUserId() ? View.VISIBLE : View.GONE);
        rLvTv.setVisibility(ownerId == item.getUserId() ? View.GONE : View.VISIBLE);
        AvatarImageLoader.loadImageByResource(mContext, aLvRes, aLvTv);
        rLvTv.setImageResource(rLvRes);

        ImageView vipImageView = (ImageView) helper.getView(R.id.vip_icon);
        int vipType = item.getVipType();
        // Only 100001 and 100004 have VIP icons; other positive types hide the view, just as zero
        // or negative ones do.
        if (vipType > 0) {
            vipImageView.setVisibility(View.VISIBLE);
            switch (vipType) {
                case 100001:
                    vipImageView.setImageResource(R.drawable.kk_nomal_vip_icon);
                    break;
                case 100004:
                    vipImageView.setImageResource(R.drawable.kk_super_vip_icon);
                    break;
                default:
                    vipImageView.setVisibility(View.GONE);
                    break;
            }
        } else {
            vipImageView.setVisibility(View.GONE);
        }

        ImageView rankImageView = (ImageView) helper.getView(R.id.rank_icon);
        // 显示富豪勋章
        List<UserMedal> userMedals = item.getMedalList();
        String rankMedalImg = null;
        // The image comes from whatever medal UserMedal.findByType returns for type 2; a null
        // result or an empty URL hides the view.
        UserMedal rankMedal = UserMedal.findByType(userMedals, 2);
        if (rankMedal != null) {
            rankMedalImg = rankMedal.getImageUrl();
        }
        if (!TextUtils.isEmpty(rankMedalImg)) {
            rankImageView.setVisibility(View.VISIBLE);
            // The 40dp target is scaled by screen density, e.g. 120 by 120 pixels at density 3.0.
            AvatarImageLoader.loadImageSized(mContext, rankMedalImg, (int) (40 * AppEnvironment.screenDensity), (int) (40 * AppEnvironment.screenDensity), rankImageView);
        } else {
            rankImageView.setVisibility(View.GONE);
        }

        ImageView activityImageViewFirst = (ImageView) helper.getView(R.id.activity_medal_one);
        ImageView activityImageViewSecond = (ImageView) helper.getView(R.id.activity_medal_two);
        ImageView activityImageViewThird = (ImageView) helper.getView(R.id.activity_medal_three);
        int shownCount = 0;
        // All three slots are hidden first, so slots left unfilled below do not keep a previous
        // member's medals.
        activityImageViewFirst.setVisibility(View.GONE);
        activityImageViewSecond.setVisibility(View.GONE);
        activityImageViewThird.setVisibility(View.GONE);
        // 显示活动勋章，最多三个
        if (item.getMedalList() != null && item.getMedalList().size() > 0) {
            ArrayList<UserMedal> medals = item.getMedalList();
            for (int i = 0; i < medals.size(); i++) {
                UserMedal medal = medals.get(i);
                String imgUrl;
                // A medal counts only if it is non-null, has status 1, and has both an image URL
                // and a name; skipped medals do not use up a slot. With medals A (status 1), B
                // (status 0) and C (status 1), A fills the first slot, C fills the second and the
                // third stays hidden.
                if (medal != null && medal.getStatus() == 1) {
                    imgUrl = medal.getImageUrl();
                    if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(medal.getName())) {
                        shownCount++;
                        // The cache path is avatarCacheDir followed by the URL's hashCode. When
                        // that file exists it is shown straight from disk; otherwise the loader
                        // fetches the URL at 16dp.
                        String imgPath = AppEnvironment.avatarCacheDir + imgUrl.hashCode();
                        File imgFile = new File(imgPath);
                        // Once shownCount passes 3 the loop still runs but no further slot is filled.
                        if (shownCount == 1) {
                            activityImageViewFirst.setVisibility(View.VISIBLE);
                            if (imgFile.exists()) {
                                activityImageViewFirst.setImageURI(Uri.parse(imgPath));
                            } else {
                                AvatarImageLoader.loadImageSized(mContext, imgUrl, (int) (16 * AppEnvironment.screenDensity), (int) (16 * AppEnvironment.screenDensity), activityImageViewFirst);
                            }

                        }
                        if (shownCount == 2) {
                            activityImageViewSecond.setVisibility(View.VISIBLE);
                            if (imgFile.exists()) {
                                activityImageViewSecond.setImageURI(Uri.parse(imgPath));
                            } else {
                                AvatarImageLoader.loadImageSized(mContext, imgUrl, (int) (16 * AppEnvironment.screenDensity), (int) (16 * AppEnvironment.screenDensity), activityImageViewSecond);
                            }

                        }
                        if (shownCount == 3) {
                            activityImageViewThird.setVisibility(View.VISIBLE);
                            if (imgFile.exists()) {
                                activityImageViewThird.setImageURI(Uri.parse(imgPath));
                            } else {
                                AvatarImageLoader.loadImageSized(mContext, imgUrl, (int) (16 * AppEnvironment.screenDensity), (int) (16 * AppEnvironment.screenDensity), activityImageViewThird);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores the value; rows already bound keep what they showed until they are bound again.
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Callback for the say-hi button, receiving the tapped row's user id.
     */
    public interface SayHiListener {
        void onSayHi(long userId);
    }
}
