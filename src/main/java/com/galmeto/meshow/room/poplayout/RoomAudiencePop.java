/*
 * Builds and drives the room audience popup: a viewers page, an optional mic-queue page, a
 * top-gifters strip, and a button to request or end a mic connection. requestData asks the
 * presenter for the first pages. Results come back through the public update and seat-event
 * methods, which refresh the views and the tab titles. The flags set by setHasTotalTab, setAnchor
 * and setMicOpen must be set before refreshTabs or updateMicButtonState, because those two methods
 * choose the page layout and the button's visibility from them. Most UI changes go through
 * runOnMainThread, and release detaches the presenter and drops any pending posts.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.TabPagerAdapter;
import com.galmeto.meshow.room.overlay.AudiencePresenter;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;
import com.galmeto.meshow.room.parser.RoomOrderList;
import com.galmeto.meshow.room.widget.RoomOrdersView;
import com.galmeto.meshow.room.widget.RoomTopGiftView;
import com.galmeto.meshow.room.widget.RoomViewersView;
import com.galmeto.meshow.struct.LiveState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 观众列表弹窗
 */
public class RoomAudiencePop extends BasePopup {

    /**
     * Used only to build the tab pages and titles, and the say-hi popups.
     */
    private Context context;
    private AudiencePresenter presenter;
    /**
     * Set once at construction, and read only to decide whether the say-hi tip may show.
     * requestData reads currentRoom instead.
     */
    private LiveRoomInfo initialRoom;
    private LiveRoomInfo currentRoom;

    private RoomViewersView viewersView;
    private RoomOrdersView ordersView;

    private TextView titleText;
    private TextView reqMicButton;
    private View reqMicPanel;
    private RelativeLayout sayHiTips;

    private CommonTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private List<View> pageViews;
    private List<String> tabTitles;
    private RoomTopGiftView topGiftView;
    /**
     * Anchors each SayHiPop opened from either list.
     */
    private PopupLayer popHelper;
    private View contentView;
    private SayHiPop sayHiPop;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so runOnMainThread's
     * posts reach the main thread only if the popup is built there.
     */
    private Handler handler;

    /**
     * Chooses what a tap on the mic button does. Only the true branches of setEndConnectState and
     * setReqMicState change it.
     */
    private boolean isOnMic;
    private int viewerCount;
    /**
     * These three flags start false, so until their setters run, refreshTabs builds a single tab
     * and updateMicButtonState hides the mic panel.
     */
    private boolean hasTotalTab;
    private boolean isAnchor;
    private boolean micOpen;

    public RoomAudiencePop(Context context, View anchorView, AudiencePresenter presenter, LiveRoomInfo room) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_audience_new_pop, null));
        this.context = context;
        contentView = getContentView();
        this.presenter = presenter;
        handler = new Handler();
        this.initialRoom = room;
        popHelper = new PopupLayer(anchorView);
        setAnimationStyle(R.style.AnimationRightFade);

        // Runs after contentView is assigned, because every findViewById in initViews reads from
        // it.
        initViews();
    }

    /**
     * Passing true shows the panel as an end-connect button and marks the user as on mic. Passing
     * false only hides the panel and leaves isOnMic as it was.
     */
    private void setEndConnectState(boolean enabled) {
        runOnMainThread(() -> {
            if (enabled) {
                reqMicButton.setText(R.string.onlive_end_connect);
                reqMicPanel.setVisibility(View.VISIBLE);
                isOnMic = true;
            } else {
                reqMicPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passing true shows the panel as a request-mic button and clears isOnMic. Passing false hides
     * the panel without touching isOnMic.
     */
    private void setReqMicState(boolean enabled) {
        runOnMainThread(() -> {
            if (enabled) {
                reqMicButton.setText(R.string.kk_room_memlist_req_mic);
                reqMicPanel.setVisibility(View.VISIBLE);
                isOnMic = false;
            } else {
                reqMicPanel.setVisibility(View.GONE);
            }
        });
    }

    private void setupTwoTabs() {
        // pageViews is null only before initViews, so an early call does nothing.
        if (pageViews == null) {
            return;
        }
        pageViews.clear();
        tabTitles.clear();
        pageViews.add(viewersView);
        pageViews.add(ordersView);
        // Index 0 is the viewers title and index 1 is the queue title. updateViewerList, the seat
        // handlers and updateTotalCount overwrite these by index.
        tabTitles.add(context.getString(R.string.kk_room_tab_viewer, String.valueOf(viewerCount)));
        tabTitles.add(context.getString(R.string.onlive_total_number, String.valueOf(ordersView.getCount())));
        pagerAdapter.setViews(pageViews);
        pagerAdapter.setTitles(tabTitles);
        // The adapter is attached before setupWithViewPager so the tab layout builds its tabs from
        // the new pages and titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(1);
        tabLayout.setPadding(0, 0, 0, 0);
        tabLayout.setSelectedTabIndicatorHeight(AppUtil.dpToPx(2.0F));
        tabLayout.setSelectedTabIndicatorWidth(AppUtil.dpToPx(30.0F));
        tabLayout.setTabTextColors(ResourceUtil.getColor(R.color.kk_white_50), ResourceUtil.getColor(R.color.kk_color_theme));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupSingleTab() {
        if (pageViews == null) {
            return;
        }
        pageViews.clear();
        pageViews.add(viewersView);
        tabTitles.clear();
        tabTitles.add(context.getString(R.string.kk_room_tab_viewer, String.valueOf(viewerCount)));
        pagerAdapter.setViews(pageViews);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(0);
        tabLayout.setSelectedTabIndicatorHeight(AppUtil.dpToPx(2.0F));
        tabLayout.setSelectedTabIndicatorWidth(AppUtil.dpToPx(30.0F));
        tabLayout.setPadding(AppUtil.dpToPx(5.0F), 0, 0, 0);
        tabLayout.setTabTextColors(ResourceUtil.getColor(R.color.kk_white), ResourceUtil.getColor(R.color.kk_color_theme));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViews() {
        tabLayout = contentView.findViewById(R.id.kk_audience_tab_layout);
        sayHiTips = contentView.findViewById(R.id.say_hi_tips);
        tabLayout.setTabTextSize(AppUtil.spToPxApp(13f));
        titleText = contentView.findViewById(R.id.kk_title_text);
        contentView.findViewById(R.id.left_bt).setOnClickListener(v -> dismiss());

        pageViews = new ArrayList<>();
        tabTitles = new ArrayList<>();

        topGiftView = contentView.findViewById(R.id.kk_audience_top_gifters);
        viewPager = contentView.findViewById(R.id.kk_audience_vp);
        reqMicPanel = contentView.findViewById(R.id.req_mic_panel);
        viewersView = new RoomViewersView(context);
        ordersView = new RoomOrdersView(context);
        pagerAdapter = new TabPagerAdapter();

        topGiftView.setCallback(new RoomTopGiftView.Callback() {
            @Override
            public void onLoadMore() {
                // Pages by the number already loaded. With 20 gifters shown, it asks for (20, 30),
                // and the reply reaches updateTopGifters with a start above 0, so it is appended.
                int count = topGiftView.getCount();
                NullSafe.ifPresent(presenter, it -> presenter.requestTopGifters(count, count + 10));
            }

            @Override
            public void onHasData() {
                NullSafe.ifPresent(topGiftView, view -> topGiftView.setVisibility(View.VISIBLE));
            }

            @Override
            public void onItemClick(RoomMember member, int position) {
                NullSafe.ifPresent(presenter, it -> presenter.showUserInfo(member));
            }

            @Override
            public void isEmpty() {
                NullSafe.ifPresent(topGiftView, view -> topGiftView.setVisibility(View.GONE));
            }
        });

        viewersView.setCallback(new RoomViewersView.Callback() {
            @Override
            public void onSayHi(long targetUserId) {
                // Each tap builds a new SayHiPop and replaces the field's reference. The gravity
                // is set after show.
                sayHiPop = new SayHiPop(context, popHelper, targetUserId);
                popHelper.show(sayHiPop);
                popHelper.setGravity(Gravity.BOTTOM);

                // Only the viewers list reports this click event. The queue list's say-hi below
                // does not.
                HashMap<String, Object> params = new HashMap<>();
                params.put("toUserId", targetUserId);
                EventReporter.reportWithParams("300", "sayHi_list_click", params);
            }

            @Override
            public void onItemClick(int position, RoomMember member) {
                NullSafe.ifPresent(presenter, it -> presenter.showUserInfo(member));
            }

            @Override
            public void onLoadMore(int scrollOffset, int requestCount) {
                NullSafe.ifPresent(presenter, it -> presenter.requestViewers(scrollOffset, requestCount));
            }
        });

        ordersView.setCallback(new RoomOrdersView.Callback() {
            @Override
            public void onSayHi(long targetUserId) {
                sayHiPop = new SayHiPop(context, popHelper, targetUserId);
                popHelper.show(sayHiPop);
                popHelper.setGravity(Gravity.BOTTOM);
            }

            @Override
            public void onItemClick(int position, RoomMember member) {
                NullSafe.ifPresent(presenter, it -> presenter.showUserInfo(member));
            }

            @Override
            public void onMemberAction(RoomMember member) {
                // Hands the member's id and state2 to the presenter, which decides the queue
                // action.
                NullSafe.ifPresent(presenter, it -> presenter.handleOrder(member.getUserId(), member.state2));
            }
        });

        reqMicButton = contentView.findViewById(R.id.req_mic_btn);
        reqMicButton.setOnClickListener(v -> {
            // When the presenter reports the request blocked, nothing changes: no event, no state
            // change, no request.
            if (presenter.isMicRequestBlocked()) {
                return;
            }
            // On mic, the tap asks to end the connection and leaves the panel as it is. Off mic,
            // the panel is hidden before the request, so it stays hidden until a later
            // updateMicButtonState shows it again.
            if (isOnMic) {
                EventReporter.reportEvent(context, "302", "30202");
                presenter.requestMic(false);
            } else {
                EventReporter.reportEvent(context, "302", "30201");
                setReqMicState(false);
                presenter.requestMic(true);
            }
        });
    }

    public void notifyPagerChanged() {
        runOnMainThread(() -> {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Not wrapped in runOnMainThread, so the caller's thread touches the views directly.
     */
    public void addRoomOrder(RoomMember member) {
        if (member == null) {
            return;
        }
        if (ordersView == null) {
            return;
        }
        // The queue view gets the viewers' current member list before the new entry, then the
        // queue title and the mic button are refreshed to match.
        ordersView.setRoomMembers(viewersView.getMember());
        ordersView.onMicQueue(member);
        updateTotalCount();
        updateMicButtonState();
    }

    public void updateTopGifters(RoomOrderList orderList) {
        if (orderList == null) {
            return;
        }
        List<RoomMember> members = orderList.getMembers();
        // A start of 0 replaces the strip. Any later start, such as 10, appends to it.
        boolean isAppend = orderList.getStart() > 0;
        if (isAppend) {
            topGiftView.appendGifters(members, orderList.getTotalCount());
        } else {
            topGiftView.setGifters(members, orderList.getTotalCount());
        }
    }

    public void updateViewerList(RoomNobleMemberParser parser) {
        if (parser == null) {
            return;
        }
        if (viewersView == null) {
            return;
        }
        // The tip shows only when the room id equals the signed-in user id, the tip was never
        // shown before, and the reply holds at least one say-hi member. The stored flag keeps it
        // to a single showing, and a fresh Handler hides it after 4000 ms.
        if (initialRoom.getRoomId() == CommonSetting.getInstance().getUserId()) {
            if (!CommonSetting.getInstance().isSayHiTipShown()) {
                if (parser.getSayHiMembers() != null && parser.getSayHiMembers().size() > 0) {
                    sayHiTips.setVisibility(View.VISIBLE);
                    CommonSetting.getInstance().setSayHiTipShown(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sayHiTips.setVisibility(View.GONE);
                        }
                    }, 4000);
                }
            }
        } else {
            sayHiTips.setVisibility(View.GONE);
        }
        viewersView.onRoomMembersLoaded(parser);
        // Needs tabTitles to be filled already, so refreshTabs must have run. The parser's count
        // goes into the titles only; the viewerCount field keeps the value from the last seat
        // event, and the next tab rebuild uses that value.
        tabTitles.set(0, context.getString(R.string.kk_room_tab_viewer, String.valueOf(parser.getViewerCount())));
        titleText.setText(context.getString(R.string.kk_room_tab_viewer, String.valueOf(parser.getViewerCount())));
        pagerAdapter.setTitles(tabTitles);
        notifyPagerChanged();
    }

    /**
     * Runs on the main thread and then updates the queue count and the button, the same follow-up
     * as addRoomOrder.
     */
    public void removeOrderUser(long userId) {
        runOnMainThread(() -> {
            if (ordersView != null) {
                ordersView.onMicRemoved(userId);
                updateTotalCount();
                updateMicButtonState();
            }
        });
    }

    public void refreshUser(RoomMember member) {
        if (member == null) {
            return;
        }
        if (viewersView != null) {
            viewersView.onRefreshMemberInfo(member);
        }
        if (ordersView != null) {
            ordersView.onRefreshUserInfo(member);
        }
    }

    public void onMembersAdded(SeatEvent addMemberEvent) {
        if (addMemberEvent == null) {
            return;
        }
        if (viewersView == null) {
            return;
        }
        // Gifters and viewers both take the new members; the gift-rank value goes only to the
        // gifters strip.
        topGiftView.addMembers(addMemberEvent.getMembers(), addMemberEvent.getGiftRank());
        viewersView.addMembers(addMemberEvent.getAction(), addMemberEvent.getMembers());
        viewersView.setGuestCount(addMemberEvent.getGuestCount());
        // Keeps the queue view's member list in step with the viewers list after the addition.
        ordersView.setRoomMembers(viewersView.getMember());
        // Stored so that a later refreshTabs rebuilds the titles with this count.
        this.viewerCount = addMemberEvent.getViewerCount();
        tabTitles.set(0, context.getString(R.string.kk_room_tab_viewer, String.valueOf(viewerCount)));
        titleText.setText(context.getString(R.string.kk_room_tab_viewer, String.valueOf(viewerCount)));
        pagerAdapter.setTitles(tabTitles);
        notifyPagerChanged();
    }

    public void onMembersRemoved(SeatEvent removeMemberEvent) {
        if (removeMemberEvent == null) {
            return;
        }
        if (viewersView == null) {
            return;
        }
        // Mirrors onMembersAdded for departures: the strip, the list and the guest count are
        // updated, then the viewer count and the titles.
        topGiftView.removeMembers(removeMemberEvent.getMembers());
        viewersView.removeMembers(removeMemberEvent.getMembers());
        viewersView.setGuestCount(removeMemberEvent.getGuestCount());
        this.viewerCount = removeMemberEvent.getViewerCount();
        tabTitles.set(0, context.getString(R.string.kk_room_tab_viewer, String.valueOf(viewerCount)));
        titleText.setText(context.getString(R.string.kk_room_tab_viewer, String.valueOf(viewerCount)));
        pagerAdapter.setTitles(tabTitles);
        notifyPagerChanged();
    }

    public void updateOrderUser(long userId, LiveState state) {
        runOnMainThread(() -> {
            if (ordersView != null) {
                ordersView.updateUserExtra(userId, state);
                updateMicButtonState();
            }
        });
    }

    /**
     * The panel is visible only when the mic is open, the user is the anchor and the queue tab
     * exists. For example, with all three true and the user already in the queue, the button reads
     * end-connect and isOnMic becomes true; any false flag hides the panel.
     */
    public void updateMicButtonState() {
        if (!micOpen) {
            setReqMicState(false);
            return;
        }
        if (!isAnchor) {
            setReqMicState(false);
            return;
        }
        if (!hasTotalTab) {
            setReqMicState(false);
            return;
        }
        if (ordersView != null) {
            if (ordersView.isSelfInList()) {
                setEndConnectState(true);
            } else {
                setReqMicState(true);
            }
        } else {
            setReqMicState(false);
        }
    }

    public void updateTotalCount() {
        runOnMainThread(() -> {
            // Updates only when the queue tab exists. With one tab there is no index 1.
            if (tabTitles.size() > 1) {
                tabTitles.set(1, context.getString(R.string.onlive_total_number, String.valueOf(ordersView.getCount())));
                pagerAdapter.setTitles(tabTitles);
                notifyPagerChanged();
            }
        });
    }

    /**
     * The room id reaches the list views only if setCurrentRoom was called. Both viewers and
     * gifters start from offset 0 with 10, and only the anchor fetches the queue.
     */
    public void requestData() {
        if (currentRoom != null) {
            NullSafe.ifPresent(viewersView, view -> viewersView.setRoomId(currentRoom.getRoomId()));
            NullSafe.ifPresent(ordersView, view -> ordersView.setRoomId(currentRoom.getRoomId()));
        }
        NullSafe.ifPresent(presenter, it -> presenter.requestViewers(0, 10));
        NullSafe.ifPresent(presenter, it -> presenter.requestTopGifters(0, 10));
        if (isAnchor) {
            NullSafe.ifPresent(presenter, it -> presenter.requestOrderList());
        }
    }

    protected void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline, so callers see the views updated on return.
        // Otherwise it is queued on the handler and runs later.
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /** The names the mic control panel calls these by. */
    public void updateLiveState(long userId, LiveState state) {
        updateOrderUser(userId, state);
    }

    public void updateMember(RoomMember member) {
        refreshUser(member);
    }

    /** A seat changed: the order list is loaded again. */
    public void updateSeat(long userId) {
        // The queue is emptied first and stays empty until the presenter's reply refills it
        // through addRoomOrder.
        refreshOrders();
        NullSafe.ifPresent(presenter, it -> presenter.requestOrderList());
    }

    /** A closed mic ends the queue. */
    public void onMicClosed() {
        // Only clears the queue view and its count; nothing is requested again.
        refreshOrders();
    }

    public void setMicOn(boolean on) {
        // Stores the flag only; the button changes on the next updateMicButtonState or
        // refreshTabs.
        setMicOpen(on);
    }

    public void updateMicButton(boolean on) {
        updateMicButtonState();
    }

    public void refresh() {
        refreshTabs();
    }

    /**
     * Read by refreshTabs to choose between one page and two, and by updateMicButtonState as a
     * condition for showing the button.
     */
    public void setHasTotalTab(boolean hasTotal) {
        this.hasTotalTab = hasTotal;
    }

    public void setMicOpen(boolean open) {
        this.micOpen = open;
    }

    public void setAnchor(boolean anchor) {
        this.isAnchor = anchor;
    }

    /**
     * Read only by requestData, to pass the room id to both list views.
     */
    public void setCurrentRoom(LiveRoomInfo roomInfo) {
        this.currentRoom = roomInfo;
    }

    public void refreshOrders() {
        // ordersView is checked before posting, and the clearing and count update run together on
        // the main thread.
        if (ordersView != null) {
            runOnMainThread(() -> {
                ordersView.clearList();
                updateTotalCount();
            });
        }
    }

    public void refreshTabs() {
        runOnMainThread(() -> {
            if (hasTotalTab) {
                setupTwoTabs();
            } else {
                setupSingleTab();
            }
            // Runs after the pages are rebuilt, so the button and the tab count follow the same
            // hasTotalTab value.
            updateMicButtonState();
        });
    }

    public void release() {
        // Later NullSafe calls skip the presenter. removeCallbacksAndMessages(null) drops every
        // runnable still queued by runOnMainThread, but not the delayed tip hide, which uses its
        // own Handler.
        presenter = null;
        NullSafe.ifPresent(handler, h -> h.removeCallbacksAndMessages(null));
    }
}
