/*
 * Runs a popup with two ranking pages in a ViewPager: page 0 lists RankItem entries through
 * RankListAdapter, and page 1 lists RoomNode entries through RoomRankAdapter. Picking a tab or
 * swiping to a page recolors the tabs, slides the indicator, switches the page, sends a request
 * through roomController, and queues a loading dialog. Results arrive through setArtistRankData
 * and setRoomNodeData, which only post numbered messages. RankHandler then fills the adapters and
 * toggles the loading dialog, pager and error text on its own thread. The main constructor must
 * run initViews, applyIndicatorMargin and initViewPager before the first tab selection, because
 * each step uses views or fields created by the one before.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.sns.api.CommonApi;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.parser.RankRefreshEvent;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.struct.RankItem;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜浮层
 */
@NBSInstrumented
public class RankPopup extends BasePopup implements ViewPager.OnPageChangeListener {

    /**
     * Shown with a "no data" message when a result is empty, and hidden again by message 7.
     */
    private TextView errorInfo;

    private ViewPager viewPager; // 切换排行榜列表
    private RankPagerAdapter pagerAdapter;
    /**
     * Exactly two pages. Index 0 is the artist list and index 1 is the room-node list, and
     * onPageSelected and the tab methods depend on that order.
     */
    private List<View> pageViews;
    private RankListAdapter artistAdapter;
    private RoomRankAdapter nodeAdapter;
    private TextView artistTab, fansTab;
    private View indicatorView;
    /**
     * indicatorIndex is the tab the indicator currently rests on. The start and end values are the
     * x offsets of the last slide.
     */
    private int indicatorStartX, indicatorEndX, indicatorIndex;
    private ListView firstPageList, secondPageList;
    private int pinkColor;
    private int whiteColor;
    /**
     * Evaluates to 0 for any density, so subtracting it in moveIndicator changes nothing.
     */
    private static final int offsetPx = (int) (AppEnvironment.screenDensity * 0.0F);
    /**
     * Set only by enableFullScreen. It is read by applyFullScreenPadding, moveIndicator and
     * setRoomNodeData.
     */
    private boolean fullScreen;
    private RoomStateListener stateListener;
    private long roomId;
    private View firstPageRoot;
    private View secondPageRoot;
    private View contentLayout;
    private View contentView;
    private Context context;
    /**
     * Holds the popup weakly, so a queued message does not keep a dismissed popup alive. Message
     * codes: 1 shows the loading dialog, 2 and 5 fill the node and artist lists, 3 and 6 reload
     * those ranks, 7 shows the pager, and 4 and 8 show an empty-data message.
     */
    private static class RankHandler extends Handler {
        private WeakReference<RankPopup> rankPopupRef;

        public RankHandler(RankPopup rankPopup) {
            rankPopupRef = new WeakReference<>(rankPopup);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The super call runs any posted Runnable, such as the one from updateScore, before
            // the switch. Posted Runnables carry what 0, so no case matches them.
            super.dispatchMessage(msg);
            RankPopup rankPopup = rankPopupRef.get();
            if (rankPopup == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    rankPopup.showLoading(0);
                    break;
                //房间
                case 2:
                    // obj is the list passed to setRoomNodeData. The same list object is handed to
                    // the adapter.
                    ArrayList<RoomNode> nodeList = (ArrayList<RoomNode>) msg.obj;
                    rankPopup.nodeAdapter.addItems(nodeList, true);
                    rankPopup.nodeAdapter.refresh();
                    break;
                case 3: // 刷新粉丝排行
                    rankPopup.loadFansRank();
                    break;
                case 4://房间排行
                    rankPopup.hideLoading();
                    rankPopup.errorInfo.setVisibility(View.VISIBLE);
                    rankPopup.errorInfo.setText(R.string.kk_no_data);
                    break;
                case 5: //主播排行
                    ArrayList<RankItem> list = (ArrayList<RankItem>) msg.obj;
                    rankPopup.artistAdapter.addItems(list, true);
                    rankPopup.artistAdapter.refresh();
                    break;
                case 6: // 刷新主播排行
                    rankPopup.loadArtistRank();
                    break;
                case 7: //显示主播和房间排行
                    rankPopup.hideLoading();
                    rankPopup.viewPager.setVisibility(View.VISIBLE);
                    rankPopup.errorInfo.setVisibility(View.GONE);
                    break;

                case 8:
                    rankPopup.hideLoading();
                    rankPopup.errorInfo.setVisibility(View.VISIBLE);
                    rankPopup.errorInfo.setText(R.string.kk_room_gusest_pop_artist_data_null);
                    break;
            }
        }
    }

    private RankHandler handler;
    private BaseRoomFragment roomController;
    private int panelWidth;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Field initializers run before the constructor body, so these use AppEnvironment's values at
     * construction. For example, width 1080 and density 3 give leftPanelWidth 246 and
     * panelLeftMargin (540 − 246) / 2 = 147, centring the indicator in the left half.
     */
    private int leftPanelWidth = (int) (82 * AppEnvironment.screenDensity);
    private int panelLeftMargin = (AppEnvironment.deviceWidth / 2 - leftPanelWidth) / 2;

    /**
     * Only stores the views. Everything else is set up by the other constructor, so a popup built
     * here alone has no handler, tabs or adapters.
     */
    public RankPopup(View contentView, Context context) {
        super(contentView);
        this.contentView = contentView;
        this.context = context;
    }

    /**
     * roomInfo must be non-null. The dismiss listener calls the listener parameter captured here,
     * not the stateListener field.
     */
    public RankPopup(Context context, LiveRoomInfo roomInfo, RoomStateListener listener,
                     BaseRoomFragment roomController) {
        this(LayoutInflater.from(context).inflate(R.layout.kk_room_rank_list, null), context);
        roomId = roomInfo.getRoomId();
        this.roomController = roomController;
        stateListener = listener;
        initViews();
        applyIndicatorMargin();
        initViewPager();
        // Selecting the artist tab here already sends a rank request and queues the loading dialog
        // while the popup is being built.
        selectArtistTab();
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onClose();
            }
        });
    }

    private void selectFansTab() {
        showFansTab();
    }

    /**
     * Runs from onShow, once panelWidth is known. For example, panelWidth 1920 and density 3 give
     * panelLeftMargin (960 − 246) / 2 = 357 and an indicator leftMargin of 357 − 156 = 201. The
     * content gets 104 dp of side padding and each page gets 60 dp.
     */
    private void applyFullScreenPadding() {
        if (fullScreen) {
            contentLayout.setPadding(AppUtil.dpToPx(104.0f), 0, AppUtil.dpToPx(104.0f), 0);
            layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            this.panelLeftMargin = (int) ((this.panelWidth / 2 - 82 * AppEnvironment.screenDensity) / 2F);
            layoutParams.leftMargin = this.panelLeftMargin - AppUtil.dpToPx(52f);
            indicatorView.setLayoutParams(layoutParams);
            for (View v : pageViews) {
                v.setPadding(AppUtil.dpToPx(60.0f), 0, AppUtil.dpToPx(60.0f), 0);
            }
        }
    }

    private void selectArtistTab() {
        showArtistTab();
    }

    private void showFansTab() {
        artistTab.setTextColor(whiteColor);
        fansTab.setTextColor(pinkColor);
        moveIndicator(1);
        viewPager.setCurrentItem(1);
        loadFansRank();
        // The loading dialog is queued as a message, so it opens after the current call returns.
        // Messages 4, 7 and 8 hide it.
        handler.sendEmptyMessage(1);
    }

    private void showArtistTab() {
        artistTab.setTextColor(pinkColor);
        fansTab.setTextColor(whiteColor);
        moveIndicator(0);
        viewPager.setCurrentItem(0);
        loadArtistRank();
        handler.sendEmptyMessage(1);
    }

    /**
     * Any running slide is cancelled first, and the new slide starts from the previous tab's
     * offset. Outside full screen each step is half the device width, so 1080 px moves from 0 to
     * 540. In full screen, panelWidth 1920 at density 3 gives (1920 − 630) / 2 = 645 per step. The
     * multiplication happens before the integer division.
     */
    private void moveIndicator(int index) {
        if (indicatorView.getAnimation() != null && !indicatorView.getAnimation().hasEnded()) {
            indicatorView.getAnimation().cancel();
        }
        if (fullScreen) {
            indicatorStartX = indicatorIndex * (this.panelWidth - AppUtil.dpToPx(210) - offsetPx) / 2;
            indicatorEndX = index * (this.panelWidth - AppUtil.dpToPx(210) - offsetPx) / 2;
        } else {
            indicatorStartX = indicatorIndex * (AppEnvironment.deviceWidth - offsetPx) / 2;
            indicatorEndX = index * (AppEnvironment.deviceWidth - offsetPx) / 2;
        }
        indicatorIndex = index;
        TranslateAnimation animation = new TranslateAnimation(indicatorStartX, indicatorEndX, 0, 0);
        animation.setDuration(250);
        // TranslateAnimation does not move the view's layout, so fill-after is what keeps the
        // indicator at the new tab once the slide ends.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        indicatorView.startAnimation(animation);

    }

    /**
     * Uses panelLeftMargin from the field initializer. Full-screen mode later overwrites this
     * margin in applyFullScreenPadding.
     */
    private void applyIndicatorMargin() {
        layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        layoutParams.leftMargin = this.panelLeftMargin;
        indicatorView.setLayoutParams(layoutParams);
    }

    /**
     * The handler is created first because the tab methods send messages to it. Since it is built
     * without a Looper argument, this must run on a thread that has one.
     */
    private void initViews() {
        handler = new RankHandler(this);

        pageViews = new ArrayList<>();
        ((ImageView) contentView.findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((TextView) contentView.findViewById(R.id.kk_title_text)).setText(R.string.kk_room_gusest_rank_tip);
        // Only two of the three tab views are used: the month tab is hidden, the "today" view
        // becomes the artist tab and the "week" view becomes the fans tab.
        contentView.findViewById(R.id.rank_tab_month).setVisibility(View.GONE);
        contentView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        pinkColor = contentView.getResources().getColor(R.color.kk_fans_rak_pink);
        whiteColor = contentView.getResources().getColor(R.color.kk_ffffff);
        artistTab = (TextView) contentView.findViewById(R.id.rank_tab_today);
        artistTab.setText(R.string.kk_room_gusest_pop_title_artist);
        artistTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectArtistTab();
            }
        });

        fansTab = (TextView) contentView.findViewById(R.id.rank_tab_week);
        fansTab.setText(R.string.kk_room_gusest_pop_title_fans);
        fansTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectFansTab();
            }
        });
        indicatorView = contentView.findViewById(R.id.tab_room_idx_view);
        errorInfo = (TextView) contentView.findViewById(R.id.error_info);
        contentLayout = contentView.findViewById(R.id.rrl_layout);
    }


    /**
     * context is cast to Activity, so this constructor path throws ClassCastException for any
     * other Context. Both pages come from the same layout, and tapping a page's root view
     * dismisses the popup.
     */
    private void initViewPager() {
        viewPager = (ViewPager) contentView.findViewById(R.id.rank_viewpager);
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        pageViews.add((li.inflate(R.layout.kk_meshow_room_rank_list, null)));
        pageViews.add((li.inflate(R.layout.kk_meshow_room_rank_list, null)));

        firstPageRoot = pageViews.get(0).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        firstPageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        secondPageRoot = pageViews.get(1).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        secondPageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        firstPageList = (ListView) pageViews.get(0).findViewById(R.id.kk_meshow_room_rank_lv);
        secondPageList = (ListView) pageViews.get(1).findViewById(R.id.kk_meshow_room_rank_lv);
        pagerAdapter = new RankPagerAdapter(pageViews);
        artistAdapter = new RankListAdapter(context);
        nodeAdapter = new RoomRankAdapter(context);
        firstPageList.setAdapter(artistAdapter);
        secondPageList.setAdapter(nodeAdapter);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Must be called before the popup is shown, because onShow is where the full-screen padding
     * and margins are applied.
     */
    public void enableFullScreen() {
        fullScreen = true;
    }

    /**
     * Changing the room empties both lists before reloading. The artist tab is re-selected, and
     * its rank re-requested, even when the id is unchanged.
     */
    public void setRoomId(long roomId) {
        if (this.roomId != roomId) {
            this.roomId = roomId;
            if (artistAdapter != null) {
                artistAdapter.clear();
                artistAdapter.refresh();
            }
            if (nodeAdapter != null) {
                nodeAdapter.clear();
                nodeAdapter.refresh();
            }
        }
        if (this.roomId > 0 && contentView == null) {
            initViews();
        }
        showArtistTab();
    }

    public LoadingDialog loadingDialog;

    /**
     * An id of 0 selects the default loading text; any other value is used as a string resource
     * id. The dialog is created once and reused. It can be cancelled with back but not by touching
     * outside it.
     */
    public void showLoading(int id) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this.context);
        if (id == 0)
            loadingDialog.setMessage(this.context.getString(R.string.kk_loading));
        else
            loadingDialog.setMessage(this.context.getString(id));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * panelWidth is read from the width of the view being shown, so the full-screen layout math
     * only has a real width from this point on.
     */
    @Override
    public void onShow(View pageView) {
        super.onShow(pageView);
        this.panelWidth = pageView.getWidth();
        applyFullScreenPadding();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }


    /**
     * Message 7 is queued before 5, so the pager is made visible before the artist list is filled.
     * A null or empty result queues 8 instead.
     */
    public void setArtistRankData(RankListResult result) {
        if (result != null && result.getRankList().size() > 0) {
            handler.sendEmptyMessage(7);
            handler.sendMessage(handler.obtainMessage(5, result.getRankList()));
        } else
            handler.sendEmptyMessage(8);
    }

    public void setRoomNodeData(ArrayList<RoomNode> roomNodes) {
        if (roomNodes != null && roomNodes.size() > 0) {
            handler.sendEmptyMessage(7);
            handler.sendMessage(handler.obtainMessage(2, roomNodes));
            // The click listener is attached only outside full screen. Each non-empty result
            // replaces it, and a click passes the tapped node's userId to onRoomJump.
            if(!fullScreen){
                secondPageList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        stateListener.onRoomJump(nodeAdapter.getItems().get(position).userId);
                    }

                });
            }
        } else
            handler.sendEmptyMessage(4);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Swiping maps page 0 to the artist tab and page 1 to the fans tab, so a swipe also sends a
     * fresh request.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0: //主播
                showArtistTab();
                break;
            case 1: //房间
                showFansTab();
                break;
        }
    }

    public void updateScore(final long userId, final long score) {
        // Posting to the handler makes the adapter change and redraw happen on the handler's
        // thread, not the caller's.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (artistAdapter != null)
                    artistAdapter.updateScore(userId, score);
            }
        });
    }

    public void onRefreshEvent(RankRefreshEvent e) {
        if (e != null) {
            // A non-null event queues message 3, which reloads the fans rank on the handler's
            // thread.
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Requires roomController, which only the four-argument constructor sets. The response is not
     * read here; ranks reach the popup through setArtistRankData and setRoomNodeData.
     */
    public void loadArtistRank() {
        String url = RankApi.getArtistRankUrl();
        roomController.getRoom().request(url);
    }

    public void loadFansRank() {
        String url = CommonApi.getRoomRankUrl();
        roomController.getRoom().request(url);
    }
}
