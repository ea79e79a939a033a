/*
 * Builds a leaderboard header from its own inflated layout. The header holds an auto-switching
 * banner pager and a block for a previous top group with avatar, name, flag and points. The host
 * places the view from getRootView, then calls showBanners and showTopRank as data arrives. Taps
 * on a banner or on the rule icon forward a URL to the UrlCallback, if one is set.
 */
package com.galmeto.meshow.im.group4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.okhttp.bean.RankBannersBean;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.im.adapter.ViewPagerAdapter;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class RankHeaderView {
    private Context context;
    private View rootView;
    private CustomViewPager bannerPager;
    private ViewPagerAdapter bannerAdapter;
    /**
     * Views backing the banner pager; showBanners clears and refills this same list.
     */
    private List<View> bannerViews;
    private View topView;
    private CircleImageView topAvatar;
    private TextView topName;
    private ImageView topFlag;
    private ImageView topDesc;
    private TextView topPoints;

    /**
     * May be null; clicks are passed through NullSafe.ifPresent with it.
     */
    private UrlCallback urlListener;

    public RankHeaderView(Context context) {
        this.context = context;
        // Inflated without a parent, so the root gets no layout params from a container until the
        // host adds it.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.kk_item_group_board_header, null);
        initViews();
    }

    private void initViews() {
        bannerViews = new ArrayList<>();
        topPoints = rootView.findViewById(R.id.kk_item_group_board_top_points);
        bannerPager = rootView.findViewById(R.id.kk_item_group_board_banner_vp);

        topView = rootView.findViewById(R.id.kk_item_group_board_header_top);
        topAvatar = rootView.findViewById(R.id.kk_item_group_board_top_avatar);
        topName = rootView.findViewById(R.id.kk_item_group_board_top_name);
        topFlag = rootView.findViewById(R.id.kk_item_group_board_top_flag);
        topDesc = rootView.findViewById(R.id.kk_item_group_board_top_desc);

        // The rule icon always opens the fixed top-rank rule URL.
        topDesc.setOnClickListener(v -> NullSafe.ifPresent(urlListener, (lis) -> {
            urlListener.onUrlClick(ServerUrl.GROUP_TOP_RANK_RULE_URL.getUrl());
        }));
    }

    public View getRootView() {
        return rootView;
    }

    public void showBanners(List<RankBannersBean.BannerList> bannerList) {
        if (bannerViews == null) {
            return;
        }

        // Old banner views are dropped first, so a null or empty list leaves the pager hidden with
        // no views.
        bannerViews.clear();
        if (bannerList == null || bannerList.isEmpty()) {
            bannerPager.setVisibility(View.GONE);
            return;
        }

        bannerPager.setVisibility(View.VISIBLE);
        int size = bannerList.size();
        // One centred image per banner. Each click listener captures its own banner, so a tap
        // opens that banner's skipUrl.
        for (int i = 0; i < size; i++) {
            RankBannersBean.BannerList bannerObj = bannerList.get(i);
            ImageView bImageView = new ImageView(context);
            bImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bImageView.setScaleType(ImageView.ScaleType.CENTER);
            String imgUrl = bannerObj.picture;
            AvatarImageLoader.loadImage(context, imgUrl, bImageView);
            bImageView.setOnClickListener(v -> {
                NullSafe.ifPresent(urlListener, (lis) -> {
                    urlListener.onUrlClick(bannerObj.skipUrl);
                });
            });
            bannerViews.add(bImageView);
        }

        // The pager adapter is made once, on the list field. Later calls refill that list and set
        // the adapter again along with the new view count before auto switching is turned on.
        if (bannerAdapter == null) {
            bannerAdapter = new ViewPagerAdapter(bannerViews);
        }

        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setViewCount(size);
        bannerPager.setAutoStartSwitch(true);
    }

    public void setUrlListener(UrlCallback urlListener) {
        this.urlListener = urlListener;
    }

    /**
     * A null topInfo hides the whole block; otherwise the block shows avatar, name, flag and
     * prestige points.
     */
    public void showTopRank(GroupRankBean.PreviousFirst topInfo) {
        if (topInfo == null) {
            topView.setVisibility(View.GONE);
            return;
        }

        topView.setVisibility(View.VISIBLE);
        AvatarImageLoader.loadGroupAvatar(context, topInfo.smallPortrait, topAvatar);
        topName.setText(topInfo.name);
        AvatarImageLoader.loadImage(context, topInfo.bigMark, topFlag);
        topPoints.setText(String.valueOf(topInfo.prestige));
    }

    public interface UrlCallback {
        void onUrlClick(String url);
    }
}
