/*
 * Shows a popup with four ranking tabs, for rank types 1 to 4, laid out in a ViewPager under a tab
 * strip whose titles come from a string array. Each tab is a FansRankPage. A tap on any row sends
 * the fan's user id to RoomStateListener.onRoomJump, and closing the popup calls onClose.
 * showForRoom displays the popup and points every tab at the given room, which starts a separate
 * load for each tab.
 */
package com.galmeto.meshow.room.fansrank;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.fansrank.adapter.FansRankPagerAdapter;
import com.galmeto.meshow.room.overlay.RoomStateListener;

import java.util.ArrayList;
import java.util.List;

public class FansRankPopup extends BasePopup {

    private Context context;
    private View contentView;

    private String[] titles;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private FansRankPagerAdapter pagerAdapter;
    private List<FansRankPage> pages;
    /**
     * Shared by all four pages; the object it receives is the Long userId that FansRankListView
     * takes from the tapped row.
     */
    private Consumer itemClickListener = new Consumer() {
        @Override
        public void accept(Object o) {
            if (o != null && listener != null) {
                listener.onRoomJump((Long) o);
            }
        }
    };

    private RoomStateListener listener;

    public FansRankPopup(Context context, RoomStateListener listener) {
        // The inflated layout is handed to BasePopup, and initViews looks up its children through
        // getContentView.
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_rank_pop_new, null));
        this.context = context;
        contentView = getContentView();
        this.listener = listener;

        initViews();
        // Notifies the room each time the popup is dismissed.
        setOnDismissListener(() -> this.listener.onClose());
    }

    private void initViews() {
        pages = new ArrayList<>();
        // The pager adapter indexes this array by page position, so it needs at least as many
        // titles as there are pages.
        titles = context.getResources().getStringArray(R.array.kk_room_rank_title_list);
        // The int argument is the rank type sent with each request and passed on to the row
        // adapter.
        pages.add(new FansRankPage(context, 1));
        pages.add(new FansRankPage(context, 2));
        pages.add(new FansRankPage(context, 3));
        pages.add(new FansRankPage(context, 4));

        ((TextView) contentView.findViewById(R.id.kk_title_text)).setText(ResourceUtil.getStringByName("kk_room_rank_all"));
        contentView.findViewById(R.id.left_bt).setOnClickListener(v -> dismiss());

        tabLayout = contentView.findViewById(R.id.kk_room_rank_tablayout);
        viewPager = contentView.findViewById(R.id.kk_room_rank_viewpager);

        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setTabTextColors(Color.WHITE, ResourceUtil.getColor(R.color.kk_color_theme));
        pagerAdapter = new FansRankPagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        for (FansRankPage rankPage : pages) {
            rankPage.setItemClickListener(itemClickListener);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each tab index reports its own event code; positions outside 0 to 3 report
                // nothing.
                switch (i) {
                    case 0: {
                        EventReporter.report(context, "15", "1502");
                        break;
                    }
                    case 1: {
                        EventReporter.report(context, "15", "1503");
                        break;
                    }
                    case 2: {
                        EventReporter.report(context, "15", "1504");
                        break;
                    }
                    case 3: {
                        EventReporter.report(context, "15", "1506");
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void dismiss() {
        // Reported on every call, including the one made by the back button at the top of the
        // popup.
        EventReporter.report(context, "15", "1507");
        super.dismiss();
    }

    public void showForRoom(View parent, long roomId) {
        super.show(parent);
        // Resets the pager to the first tab before the pages reload.
        NullSafe.ifPresent(viewPager, pager -> pager.setCurrentItem(0));
        NullSafe.ifPresent(pages, list -> {
            // Each page clears its list and issues its own request, so one call sends four
            // requests for the same room.
            for (FansRankPage fansRankPage : pages) {
                fansRankPage.setRoomId(roomId);
            }
        });
        // With the four pages built in initViews the count is 4, so the popup ends on the third
        // tab, index 2, rather than the first.
        if (pagerAdapter.getCount() > 3) {
            viewPager.setCurrentItem(2);
        }
    }
}
