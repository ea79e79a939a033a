/*
 * Hosts a banner carousel above three tabbed record lists. initViews finds the banner views,
 * styles the tab bar, and adds three HonorWallRecordListFragment pages of types 1, 2 and 3, titled
 * from a string array. It then calls loadBanners. An error or an empty result hides the banner
 * area; otherwise showBanners builds one clickable image per banner and starts auto-switching.
 * Selecting a tab reports a page event for that position.
 */
package com.galmeto.meshow.honorwall;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.RecordBreakbanner;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.meshow.main.badgewall.medal.MedalPagerAdapter;
import com.galmeto.meshow.im.adapter.ViewPagerAdapter;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class HonorWallRecordFragment extends BaseFragment{

    /**
     * Pager that cycles the banner images; it is filled only by showBanners.
     */
    private CustomViewPager bannerPager;
    private net.lucode.hackware.magicindicator.MagicIndicator bannerIndicator;
    /**
     * Container for the pager and its dots; hidden whenever there is nothing to show or building
     * the banners fails.
     */
    private View bannerView;

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private String[] recordTypes;
    /**
     * The three list pages, in tab order; they are handed to the pager adapter and cleared in
     * onDestroy.
     */
    private List<BaseFragment> fragments;

    /**
     * Builds one full-size, centred ImageView per banner that loads the picture. A tap reports a
     * click event and opens skipUrl only when it is non-empty. Any NullPointerException raised
     * while building is caught and hides the banner area instead.
     */
    private void showBanners(List<RecordBreakbanner.ValueBean> breakbanners){
        try {
            List<View> views = new ArrayList<>();
            bannerView.setVisibility(View.VISIBLE);
            int size = breakbanners.size();
            for (int i = 0; i < size; i++) {
                RecordBreakbanner.ValueBean breakbanner = breakbanners.get(i);
                String banner = breakbanner.picture;
                // Each loop pass takes its own local copy, so every click listener opens its own
                // banner's URL and not the last one's.
                String skipUrl = breakbanner.skipUrl;
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                AvatarImageLoader.loadImage(getContext(), banner, imageView);
                imageView.setOnClickListener(v -> {
                    EventReporter.report("glory_wall_page", "bannerClick");
                    if (!TextUtils.isEmpty(skipUrl)) {
                        RoomTextUtil.openUrl(getContext(), null, skipUrl);
                    }
                });
                views.add(imageView);
            }
            ViewPagerAdapter activityViewPagerAdapter = new ViewPagerAdapter(views);
            bannerPager.setAdapter(activityViewPagerAdapter);
            // The pager is given the banner count along with the adapter, then told to switch
            // pages automatically.
            bannerPager.setViewCount(size);
            bannerPager.setAutoStartSwitch(true);
            // Dots are added only when there are two or more banners; for example, 3 banners give
            // 3 white circles bound to the pager, while a single banner shows no dots.
            if (size > 1) {
                // requireNonNull throws a NullPointerException when there is no context, which the
                // catch below turns into a hidden banner area.
                CircleNavigator pagerNavigator = new CircleNavigator(Objects.requireNonNull(getContext()));
                pagerNavigator.setCircleCount(size);
                pagerNavigator.setCircleColor(Color.WHITE);
                bannerIndicator.setNavigator(pagerNavigator);
                ViewPagerHelper.bind(bannerIndicator, bannerPager);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the banner set keyed "recordBreakBanner". Both callbacks touch bannerView, so this
     * must run only after initViews has found it.
     */
    private void loadBanners() {
        KkApiClient.getInstance().getRecordBreakbanner("recordBreakBanner", new ResponseCallback<RecordBreakbanner>() {
            @Override
            public void onError(long errorId, String msg) {
                bannerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(RecordBreakbanner recordBreakbanner) {
                List<RecordBreakbanner.ValueBean> recordBreakbanners = recordBreakbanner.value;
                // A null or empty list hides the area rather than showing an empty pager.
                if (recordBreakbanners == null || recordBreakbanners.isEmpty()) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    showBanners(recordBreakbanner.value);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        bannerView = findView(R.id.kk_frag_hwr_banner_view);
        bannerPager = (CustomViewPager) findView(R.id.kk_frag_hwr_banner_vp);
        bannerIndicator = (MagicIndicator) findView(R.id.kk_frag_hwr_banner_dot);

        // Tab titles come from this array and are matched to the fragments by position, so their
        // order must follow the order of the pages added below.
        recordTypes = getResources().getStringArray(com.galmeto.bangim.R.array.kk_honor_wall_record_type);
        fragments = new ArrayList<>();

        tabLayout = (CommonTabLayout) findView(R.id.kk_frag_hwr_tablayout);
        tabLayout.setTabTextSize(AppUtil.spToPx(getContext(), 14));
        tabLayout.setSelectedTabIndicatorWidth(AppUtil.dpToPx(14));
        tabLayout.setSelectedTabIndicatorHeight(AppUtil.dpToPx(3));
        tabLayout.setSelectedTabIndicatorColor(ResourceUtil.getColor(R.color.kk_color_theme));
        tabLayout.setTabTextColors(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_999999), ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_393939));


        viewPager = (ViewPager) findView(R.id.kk_frag_hwr_viewpager);
        // Types 1, 2 and 3 sit at tab positions 0, 1 and 2. The report keys below name these the
        // weekly, month and total pages.
        fragments.add(HonorWallRecordListFragment.newInstance(1));
        fragments.add(HonorWallRecordListFragment.newInstance(2));
        fragments.add(HonorWallRecordListFragment.newInstance(3));
        viewPager.setAdapter(new MedalPagerAdapter(getChildFragmentManager(), fragments, recordTypes));
        // The tabs are linked only after the pager has its adapter, so they can take their titles
        // and count from it.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 report nothing.
                switch (position) {
                    case 0:
                        EventReporter.report("records_weekly_page", "99");
                        break;
                    case 1:
                        EventReporter.report("records_month_page", "99");
                        break;
                    case 2:
                        EventReporter.report("records_total_page", "99");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Banners are requested last, once every view they touch has been found.
        loadBanners();
    }

    public String getPageKey() {
        return "breaking_news";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_honor_wall_record;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list so the page fragments are no longer held; the null check covers a
        // destroy that happens before initViews has run.
        if (fragments != null) {
            fragments.clear();
        }
    }
}
