/*
 * Shows emoji configurations as horizontally swiped pages of up to ten each, with a circle
 * indicator counting the pages. getView inflates and binds the pager and indicator once, and
 * whenever no pages exist it loads the configurations, then builds pages and pushes them into the
 * adapter. The configurations are cached in emojConfigs after the first result. The released flag
 * is set by release and cleared by getView, and stops a late load result from building pages after
 * release, though the result is still cached. clear releases every page and drops the listener,
 * while pause resets each page's playing state.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.push.PushHolder;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class VoicePartyEmojPop implements PopupContent {
    private View rootView;
    private Context context;
    /**
     * True from release() until the next getView(); read only in the load callback.
     */
    private boolean released;
    public Consumer<VoicePartyEmojConfigBean.ValueBean> listener;

    private ViewPager viewPager;
    private MagicIndicator indicator;
    private EmojPagerAdapter pagerAdapter;
    private List<VoiceParyEmojPage> pages = new ArrayList<>();
    private CircleNavigator circleNavigator;
    /**
     * Null until the first load result; once set, loadEmojList answers from it without asking
     * PushHolder again.
     */
    private List<VoicePartyEmojConfigBean.ValueBean> emojConfigs;

    public VoicePartyEmojPop(Context context, Consumer<VoicePartyEmojConfigBean.ValueBean> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs the callback right away when configs are cached. Otherwise the callback runs from the
     * PushHolder result, which is stored even when released; only the callback is skipped while
     * released. A null result leaves the cache empty, so the next call loads again.
     */
    private void loadEmojList(Action callback) {
        if (this.emojConfigs != null) {
            NullSafe.ifPresent(callback, e -> e.run());
            return;
        }

        PushHolder.getInstance().loadEmojConfigs(emojConfigs -> {
            this.emojConfigs = emojConfigs;
            if (released) {
                return;
            }

            NullSafe.ifPresent(callback, e -> e.run());
        });
    }

    /**
     * Rebuilds pages from the cached configs; with null or no configs it returns early and leaves
     * the existing pages as they are.
     */
    private void buildPages() {
        if (emojConfigs == null || emojConfigs.size() == 0) {
            return;
        }

        if (pages == null) {
            pages = new ArrayList<>();
        }
        pages.clear();

        // At most ten emojis per page
        if (emojConfigs.size() <= 10) {
            VoiceParyEmojPage page = new VoiceParyEmojPage(context);
            page.setSelectListener(listener);
            page.setData(emojConfigs);
            pages.add(page);
        } else {
            VoiceParyEmojPage firstPage = new VoiceParyEmojPage(context);
            firstPage.setSelectListener(listener);
            firstPage.setData(emojConfigs.subList(0, 10));
            pages.add(firstPage);
            // Slices the rest in tens, with the last slice cut at the list end: for 23 configs the
            // pages hold 0-9, 10-19 and 20-22.
            for (int start = 10; start < emojConfigs.size(); start += 10) {
                VoiceParyEmojPage secondPage = new VoiceParyEmojPage(context);
                secondPage.setSelectListener(listener);
                secondPage.setData(emojConfigs.subList(start, Math.min(start + 10, emojConfigs.size())));
                pages.add(secondPage);
            }
        }
    }

    /**
     * Pages are released but stay in the list, so a later getView finds pages and neither loads
     * nor rebuilds them.
     */
    public void clear() {
        if (pages != null) {
            for (VoiceParyEmojPage page : pages) {
                page.release();
            }
        }

        listener = null;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public View getView() {
        released = false;
        // The adapter copies the pages list when created, so on the first call it starts with no
        // pages and the indicator with zero circles.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_voice_party_emoj_pop, null);
            viewPager = rootView.findViewById(R.id.kk_voice_party_emoj_vp);
            indicator = rootView.findViewById(R.id.kk_voice_party_emoj_indicator);
            pagerAdapter = new EmojPagerAdapter(pages);
            circleNavigator = new CircleNavigator(context);
            circleNavigator.setCircleColor(ResourceUtil.getColor(R.color.kk_white_80));
            viewPager.setAdapter(pagerAdapter);
            circleNavigator.setCircleCount(pages != null ? pages.size() : 0);
            indicator.setNavigator(circleNavigator);
            ViewPagerHelper.bind(indicator, viewPager);
        }

        if (pages == null || pages.size() == 0) {
            // Because the adapter holds its own copy, the rebuilt pages must be pushed with
            // setItems and the circle count updated before notifying and returning to the first
            // page.
            loadEmojList(() -> {
                buildPages();

                // With no configs buildPages leaves pages empty and the view stays blank.
                if (pages != null && pages.size() > 0) {
                    pagerAdapter.setItems(pages);
                    circleNavigator.setCircleCount(pages != null ? pages.size() : 0);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                }
            });
        }
        return rootView;
    }

    public void pause() {
        if (pages != null) {
            for (VoiceParyEmojPage page : pages) {
                page.resetPlayingState();
            }
        }
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public void release() {
        // Only flags the popup; pages are released in clear.
        released = true;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getVerticalOffset() {
        return 0;
    }

    /**
     * Keeps its own copy of the page list; each page is itself the item view added to the
     * container and matched back by identity.
     */
    private static class EmojPagerAdapter extends PagerAdapter {
        private List<VoiceParyEmojPage> items = new ArrayList<>();

        public EmojPagerAdapter(List<VoiceParyEmojPage> items) {
            if (items != null) {
                this.items.addAll(items);
            }
        }

        public void setItems(List<VoiceParyEmojPage> items) {
            if (items == null) {
                return;
            }

            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position <= items.size() - 1) {
                View itemView = items.get(position);
                container.addView(itemView);
                return itemView;
            }
            // A position past the items adds nothing and returns the container instead.
            return container;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }
}
