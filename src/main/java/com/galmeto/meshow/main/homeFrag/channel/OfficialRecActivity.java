/*
 * Lists official recommended rooms for the recommendTitleId passed in the intent, in a one-column
 * list with pull-to-refresh, paging and a retry view. onCreate builds the views and requests the
 * first page. Each response goes to onRoomsLoaded, which adds the page to the rooms list, tags
 * each node with an enterFrom value and hands the list to the adapter. Room clicks enter the room;
 * otherwise they open a VideoDetailDialog when video shows are enabled and the node has video
 * info, or else the user's profile. The lifecycle overrides wrap their super calls in
 * instrumentation hooks.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKSwipeRefreshLayout;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoDetailDialog;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.main.homeFrag.adapter.OneColumnHomeAdapter;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.http.req.OfficialRecRoomsReq;
import com.galmeto.meshow.util.ThemeUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * 官方推荐列表页
 */
@NBSInstrumented
public class OfficialRecActivity extends BaseActivity {
    private ListView listView;
    private OneColumnHomeAdapter adapter;
    private KKSwipeRefreshLayout refreshLayout;
    private AnimProgressBar loadingProgress;
    /**
     * Read from the intent extra, 0 when absent. It is sent with every request and used as the
     * channel id for enterFrom.
     */
    private int recommendTitleId;

    /**
     * All rooms loaded so far; a first-page response clears it and each load-more page grows it.
     */
    private ArrayList<RoomNode> rooms;

    // 视频:
    private boolean hasVideoShow;
    /**
     * Made on the first video click and set back to null on dismiss.
     */
    private VideoDetailDialog videoDialog;
    /**
     * Host given to the dialog: it reports no player, position 0 and no autoplay, and ignores play
     * and pause calls.
     */
    private VideoPlaybackHost videoDialogCallback = new VideoPlaybackHost() {
        @Override
        public void playFromPosition(TextureVideoPlayer tPlayer, long position) {

        }

        @Override
        public TextureVideoPlayer getVideoPlayer() {
            return null;
        }

        @Override
        public long getPlaybackPosition() {
            return 0;
        }

        @Override
        public void pausePlayback() {

        }

        @Override
        public boolean canAutoPlay() {
            return false;
        }
    };


    /**
     * Refreshing stops first, so every outcome, errors included, ends the pull-to-refresh
     * indicator.
     */
    private void onRoomsLoaded(long code, ArrayList<RoomNode> rooms, int total, boolean loadMore, int channelId) {
        refreshLayout.setRefreshing(false);
        // A non-zero code is an error. A failed load-more resets the adapter's paging and keeps
        // the rows; a failed first page shows the retry view with the error text.
        if (code != 0) {
            if (loadMore) {
                adapter.resetLoadMore();
            } else {
                loadingProgress.setRetryView(ErrorCodes.getErrorDesc(code));
            }
            return;
        }
        // An empty or null first page shows the no-data image and leaves the list as it was.
        if (!loadMore && (rooms == null || rooms.size() == 0)) {
            loadingProgress.showNoDataImage();
            return;
        }
        // This assigns the parameter, which hides the field, so a null load-more page adds
        // nothing.
        if (rooms == null) {
            rooms = new ArrayList<>();
        }

        if (adapter != null) {
            adapter.resetLoadState(loadMore);
        }
        // A first page replaces the list: the progress view is hidden and earlier rooms are
        // dropped.
        if (!loadMore) {
            loadingProgress.hideAll();
            this.rooms.clear();
        }

        this.rooms.addAll(rooms);
        String enterFrom = AppUtil.getChannelAction(channelId + "", null);
        // Tags every node loaded so far, not only the new ones, so after two pages of 20 the loop
        // visits 40 nodes.
        for (int i = 0; i < this.rooms.size(); i++) {
            this.rooms.get(i).enterFrom = enterFrom;
        }
        // Only a first page goes to RoomNodeCache, as the whole list at that moment.
        if (!loadMore) {
            RoomNodeCache.getInstance().setRooms(this.rooms);
        }
        if (adapter != null) {
            // The adapter gets the total, the full list and this page's rooms.
            adapter.appendRoomList(total, this.rooms, rooms);
        }
    }

    /**
     * playState other than 0 stores loadState 14 and the position, then enters the room. For
     * playState 0, the video dialog opens only when the last successful response enabled video
     * shows and the node has videoShowInfo, and it shows that single video at index 0. Otherwise
     * the profile opens.
     */
    private void onRoomClick(RoomNode roomNode, int position) {
        if (roomNode == null) {
            return;
        }
        if (roomNode.playState != 0) {
            AppEnvironment.loadState = 14;
            RoomConfig.enterPosition = position;
            AppUtil.enterRoomFromNode(this, roomNode);
        } else {
            if (hasVideoShow && roomNode.videoShowInfo != null) {
                if (videoDialog == null) {
                    videoDialog = new VideoDetailDialog(this, videoDialogCallback);
                    videoDialog.setDismissCallback(() -> videoDialog = null);
                }
                if (videoDialog != null) {
                    ArrayList<RoomInfo> dataList = new ArrayList<>();
                    dataList.add(roomNode.videoShowInfo);
                    videoDialog.setTargetUserId(roomNode.userId);
                    videoDialog.setDynamicFrom(7);
                    videoDialog.setLoadedCount(0);
                    videoDialog.setData(dataList, roomNode.videoShowInfo, 0);
                    videoDialog.show();
                    videoDialog.reload(true);
                }
            } else {
                AppUtil.openUserProfileSimple(this, roomNode.userId, false, false, roomNode.avatar, roomNode.isActor());
            }
        }
    }

    /**
     * pageType is 0 for the first page, refresh and retry, and the adapter's page count for
     * load-more. hasVideoShow changes only on success, so a failed page keeps the previous
     * setting.
     */
    private void requestRooms(final int pageType, final boolean loadMore) {
        RequestDispatcher.getInstance().submit(new OfficialRecRoomsReq(this,
                response -> {
                    if (response.isSuccess()) {
                        hasVideoShow = response.videoShowState == 1;
                    }
                    onRoomsLoaded(response.getCode(), response.rooms, response.roomTotal, loadMore, recommendTitleId);
                }, recommendTitleId, 0, pageType, 40)
        );
    }

    /**
     * Must run after setContentView, since it looks up views, and before the first request, since
     * onRoomsLoaded uses rooms and the adapter.
     */
    public void initViews() {
        initTitleBar(R.string.kk_SK_Recommendations);
        listView = (ListView) findViewById(R.id.channel_list_view);
        loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
        adapter = new OneColumnHomeAdapter(this, listView);
        refreshLayout = (KKSwipeRefreshLayout) findViewById(R.id.refresh_root);
        refreshLayout.setColorSchemeColors(ThemeUtils.getThemeTabColor());
        listView.setAdapter(adapter);
        rooms = new ArrayList<>();
        // 重试按钮点击事件
        loadingProgress.setRetryClickListener(v -> {
            // Retry shows the loading animation and reloads from the first page.
            loadingProgress.showLoading();
            requestRooms(0, false);
        });

        adapter.setLoadMoreListener(currentPage -> requestRooms(currentPage, true));
        // Pull-to-refresh reloads page 0 as a first page, so the list is replaced.
        refreshLayout.setOnRefreshListener(() -> requestRooms(0, false));

        adapter.setItemClickListener((roomNode, position) -> {
            if (roomNode == null) {
                return;
            }
            onRoomClick(roomNode, position);
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it after the first
        // request has been sent.
        NBSTraceEngine.startTracing(OfficialRecActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_official_recommendations);
        // Read before the first request, which sends it.
        recommendTitleId = getIntent().getIntExtra("recommendTitleId", 0);

        initViews();
        requestRooms(0, false);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, OfficialRecActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override brackets its super call with the instrumentation library's begin and
     * end hooks.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OfficialRecActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OfficialRecActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OfficialRecActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OfficialRecActivity.class.getName());
        super.onStop();
    }
}
