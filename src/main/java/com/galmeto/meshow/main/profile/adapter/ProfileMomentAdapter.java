/*
 * Binds one moment card in a staggered profile grid from a MomentInfo and its RoomInfo. The card
 * height, the cover load height and the stay view come from values the controller computed. The
 * cover URL comes from the banner for group rooms and from the first media item otherwise. Items
 * with mediaType 1 get a 4dp inset, an APNG animation behind the card and a white background;
 * other items use their own colour string as the card background. Every branch sets both states of
 * each view, so recycled holders don't keep state from a previous card.
 */
package com.galmeto.meshow.main.profile.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.util.apng.ApngDrawable;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.profile.struct.MomentInfo;
import com.galmeto.meshow.main.profile.view.MomentStayView;

import java.util.List;

public class ProfileMomentAdapter extends BaseQuickAdapter<MomentInfo, BaseViewHolder> {

    /**
     * Width passed to the cover loader. It is 0 until setImageWidth runs, which the controller
     * does in its constructor.
     */
    private int imageWidth;

    public ProfileMomentAdapter() {
        super(R.layout.kk_item_profile_moment);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MomentInfo item) {
        CardView cardView = helper.getView(R.id.kk_profile_moment_root);
        FrameLayout cardFrameView = helper.getView(R.id.card_view);
        ImageView coverView = helper.getView(R.id.kk_profile_moment_preview_iv_b);
        ImageView ivDvanimation = helper.getView(R.id.img_moments_bg);
        ImageView videoView = helper.getView(R.id.kk_profile_moment_video_icon);
        MomentStayView stayView = helper.getView(R.id.kk_profile_moment_stay);
        TextView contentView = helper.getView(R.id.kk_profile_moment_content_text);
        TextView statusView = helper.getView(R.id.tv_state);

        RoomInfo roomInfo = item.user;
        if (roomInfo == null) {
            return;
        }

        // A status label is shown only when seatCount is 0.
        if (roomInfo.seatCount == 0) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }

        String content = roomInfo.description;
        // The text is cleared as well as hidden, so a recycled holder drops the previous card's
        // description.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            contentView.setText(null);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        // Gender 1 hides the stay view after binding. ProfileMomentController sets gender to 1
        // after loading comments and after a like change.
        stayView.bind(roomInfo, item.score, item.status);
        if (roomInfo.gender == 1) {
            stayView.showStayView(false);
        }

        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // item.status is used as the card height in pixels and again as the cover height below, so
        // card and image match.
        params.height = item.status;
        cardView.setLayoutParams(params);

        String url;
        // Group rooms take the banner's actionUrl and show the video icon. Other rooms use the
        // text of their first media item. A missing banner or media list leaves url null.
        if (roomInfo.isGroup()) {
            BannerItem bannerItem = roomInfo.banner;
            url = bannerItem == null ? null : bannerItem.actionUrl;
            videoView.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.GONE);
            List<MediaItem> listMedia = roomInfo.mediaList;
            MediaItem mediaItem = listMedia == null || listMedia.isEmpty() ? null : listMedia.get(0);
            url = mediaItem == null ? null : mediaItem.text;
        }
        boolean isDvanimation = item.mediaType == 1;

        RelativeLayout.LayoutParams borderParams = ((RelativeLayout.LayoutParams) cardFrameView.getLayoutParams());
        // The 4dp margins shrink the inner frame so the animation drawn behind it shows around the
        // edges.
        if (isDvanimation) {
            borderParams.setMargins(AppUtil.dpToPx(4), AppUtil.dpToPx(4),
                    AppUtil.dpToPx(4), AppUtil.dpToPx(4));
            ivDvanimation.setVisibility(View.VISIBLE);
            ApngDrawable drawable = ApngDrawable.fromAsset(mContext, "kktv/apng_moment_animated.png");
            // The transform scales the width it is given by 2.5, truncated to int, e.g. 200
            // becomes 500.
            drawable.setSizeTransform(totalWidth ->  (int) (totalWidth * 2.5));
            ivDvanimation.setImageDrawable(drawable);
            drawable.start();
            cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            // Color.parseColor throws IllegalArgumentException if the colour string can't be
            // parsed.
            cardView.setCardBackgroundColor(Color.parseColor(item.content));
            // The margins are reset so a holder that showed an animated card loses its inset.
            borderParams.setMargins(0, 0, 0, 0);
            ivDvanimation.setVisibility(View.GONE);
        }
        cardFrameView.setLayoutParams(borderParams);
        // A null url clears the cover and cancels the load of the card the holder showed before.
        AvatarImageLoader.loadImageSized(mContext, url, imageWidth, item.status, coverView);
    }

    public void setImageWidth(int itemWidth) {
        imageWidth = itemWidth;
    }
}
