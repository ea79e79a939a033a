/*
 * Builds a banner carousel inside a LinearLayout. Each BannerInfo becomes an ImageView that
 * stretches its image with FIT_XY. The views go on an auto-switching CustomViewPager, and a circle
 * indicator is bound to it and shown only when there is more than one page. Clicks pass a debounce
 * check and then give their BannerInfo to the Consumer. items is refilled on each call but never
 * compared against the new data.
 */
package com.galmeto.meshow.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.overlay2.ViewListPagerAdapter;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 首页 banner 样式
 */
public class HomeBannerCView extends LinearLayout {

    private CustomViewPager viewPager;
    private MagicIndicator indicator;
    private List<BannerInfo> items;
    private Consumer callback;
    private Context context;

    /**
     * Delegates with null attributes, so the view can be built in code as well as inflated from
     * XML.
     */
    public HomeBannerCView(Context context) {
        this(context, null);
    }

    public HomeBannerCView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBannerCView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_view_home_banner_c, this);
        viewPager = findViewById(R.id.kk_home_banner_c_vp);
        indicator = findViewById(R.id.kk_home_banner_c_indicator);
        items = new ArrayList<>();
    }

    public void setCallback(Consumer callback) {
        this.callback = callback;
    }

    public void setNewData(List<BannerInfo> data) {
        // A null or empty list leaves the current banners in place.
        if (data == null || data.isEmpty()) {
            return;
        }
        // With no equality check here, every non-empty call rebuilds all pages, even when the data
        // equals what is already shown.
        items.clear();

        List<View> viewList = new ArrayList<>();
        final int count = data.size();
        for (int i = 0; i < count; ++i) {
            final BannerInfo info = data.get(i);
            items.add(info);
            ImageView imageView = new ImageView(context);
            // FIT_XY scales each image to fill the page exactly, ignoring the image's aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = info.imageUrl;
            AvatarImageLoader.loadImage(context, url, imageView);
            viewList.add(imageView);

            // 设置点击监听
            imageView.setOnClickListener(it -> {
                // A click that fails the shared debounce check is dropped before the callback
                // runs.
                if (!AppUtil.isDebounceElapsed()) {
                    return;
                }
                // The callback is read when the click happens, so it may be set before or after
                // setNewData.
                if (callback != null) {
                    callback.accept(info);
                }
            });
        }

        // A new adapter and navigator replace the previous ones on every call.
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(viewList);
        CircleNavigator navigator = new CircleNavigator(context);
        navigator.setCircleColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white));
        viewPager.setAdapter(adapter);
        viewPager.setViewCount(count);
        viewPager.setAutoStartSwitch(true);
        navigator.setCircleCount(count);
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
        // For example, one banner hides the dots, while three show three dots.
        indicator.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
    }
}
