/*
 * Discovery tab of the home page, where one HomeDiscoveryAdapter list holds banners, section
 * titles, rooms and video items. onViewReady builds the list and calls loadData, which asks the
 * presenter for banners and the first room page. setBanners, onRoomsLoaded and onRefreshFinished
 * then feed the adapter. Banner clicks open ActionWebview or the system browser, room clicks open
 * a profile or the room, and video clicks open a VideoDetailDialog. That dialog is made lazily and
 * shares the current player and playback position with this fragment through the videoPlayer and
 * videoPosition fields.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.okhttp.bean.DynamicVideoRecommendList;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoDetailDialog;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.main.home.BaseHomeSonFragment;
import com.galmeto.meshow.main.homeFrag.adapter.HomeDiscoveryAdapter;
import com.galmeto.meshow.main.homeFrag.m.DiscoveryModel;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.http.req.DynamicVideoInfoReq;

import java.util.ArrayList;

/**
 * 频道页
 */
public class DiscoveryFragment extends BaseHomeSonFragment<DiscoveryModel> implements BaseView {

    /**
     * Set in initList; getListView returns it, and it is null before the view is ready.
     */
    private ListView listView;

    /**
     * Null until initList runs, so every data callback checks it first.
     */
    private HomeDiscoveryAdapter adapter;

    /**
     * Tag for the pause and resume log lines.
     */
    private static final String TAG = DiscoveryFragment.class.getSimpleName();

    /**
     * Passed to the adapter as its list style. It is set through newInstance and kept in the
     * arguments.
     */
    private int sortType;

    // 当前视频:
    private TextureVideoPlayer videoPlayer;
    /**
     * Position handed over by the dialog host's playFromPosition and returned by its
     * getPlaybackPosition.
     */
    private long videoPosition;
    /**
     * Built on the first video click and set back to null when the dialog is dismissed, so the
     * next click builds a new one.
     */
    private VideoDetailDialog videoDialog;


    /**
     * Sets up the adapter with the channel and sortType, then registers the load-more, banner,
     * video, room and ad listeners. It sends no request itself; onViewReady calls loadData right
     * after it.
     */
    private void initList() {
        listView = (ListView) findChildView(R.id.channel_list_view);
        attachScrollListener(listView);
        adapter = new HomeDiscoveryAdapter(getContext(), listView);
        adapter.setRoomType(channel);
        if (getArguments() != null) {
            // Reads sortType back from the arguments and keeps the field value when the key is
            // absent. Arguments survive when the platform recreates the fragment, while the field
            // does not.
            sortType = getArguments().getInt("key_sort_type", sortType);
        }
        adapter.setListStyle(sortType);
        listView.setAdapter(adapter);
        // Load-more pages go straight to the presenter with load-more true and the adapter's page
        // count.
        adapter.setLoadMoreListener(currentPageCount -> getPresenter().loadRooms(channel, true, currentPageCount));
        adapter.setItemListener(new HomeDiscoveryAdapter.HomeItemClickListener() {
            @Override
            public void onBannerItemClick(int position, BannerInfo banner) {
                if (banner == null) {
                    return;
                }
                if (!AppUtil.isValidUrl(banner.url)) {
                    return;
                }

                Intent intent = new Intent(getContext(), ActionWebview.class);
                intent.putExtra("ActionWebview.url", banner.url);
                if (channel == 651) {
                    intent.putExtra("ActionWebview.title", banner.title);
                } else {
                    intent.putExtra("ActionWebview.title", ResourceUtil.getString(R.string.activity_notify));
                }
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", banner.title);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", banner.imageUrl);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", banner.shareUrl);
                intent.putExtra("inActivityFrom", 0);
                intent.putExtra("enterFrom", AppUtil.getChannelAction(channel + "", "banner"));
                startActivity(intent);
                EventReporter.reportEvent("71" + (channel == -1 ? "00" : channel), "92", banner.id, banner.url);
            }

            @Override
            public void onVideoItemClick(int position, DynamicVideoRecommendList.DynamicVideoList itemData) {
                if (itemData == null) {
                    return;
                }
                // 看视频的点击行为
                EventReporter.reportKeyValues("71" + channel, "video_click",
                        "newsId", String.valueOf(itemData.id),
                        "pos", String.valueOf(position)
                );
                if (videoDialog == null) {
                    // Keeps the player and position the dialog hands over. pausePlayback releases
                    // that player and clears it, and canAutoPlay is always false.
                    videoDialog = new VideoDetailDialog(getContext(), new VideoPlaybackHost() {
                        @Override
                        public void playFromPosition(TextureVideoPlayer tPlayer, long position) {
                            videoPlayer = tPlayer;
                            videoPosition = position;
                        }

                        @Override
                        public TextureVideoPlayer getVideoPlayer() {
                            return videoPlayer;
                        }

                        @Override
                        public long getPlaybackPosition() {
                            return videoPosition;
                        }

                        @Override
                        public void pausePlayback() {
                            if (videoPlayer != null) {
                                videoPlayer.release();
                            }
                            videoPlayer = null;
                        }

                        @Override
                        public boolean canAutoPlay() {
                            return false;
                        }
                    });
                    // Clearing the field on dismiss lets the response check below skip a dialog
                    // that is already gone.
                    videoDialog.setDismissCallback(() -> videoDialog = null);
                }
                RequestDispatcher.getInstance().submit(new DynamicVideoInfoReq(
                        getContext(), itemData.id, response -> {
                    if (response.isSuccess() && videoDialog != null) {
                        videoDialog.setData(null, response.videoInfo, 0);
                        videoDialog.show();
                    }
                }));
                // Set again on every video click; when the dialog signals an update, releaseVideo
                // runs.
                videoDialog.setUpdateCallback(() -> {
                    releaseVideo();
                });

            }
        });
        // Same routing as the channel list: playState 0 opens the profile. Any other value stores
        // loadState 14 and the position before entering the room, then reports it.
        adapter.setItemClickListener((roomNode, position) -> {
            if (roomNode == null) {
                return;
            }
            if (roomNode.playState == 0) {
                AppUtil.openUserProfileSimple(getContext(), roomNode.userId, false, false, roomNode.avatar, roomNode.isActor());
            } else {
                AppEnvironment.loadState = 14;
                RoomConfig.enterPosition = position;
                AppUtil.enterRoomFromNode(getContext(), roomNode);
                EventReporter.reportRoomEvent(getContext(), "71" + channel, "94",
                        roomNode.roomId, channel + "", String.valueOf(position));
            }
        });
        // Top ad banners: linkType 1 goes to the system browser, and a failing startActivity is
        // only printed. Other links open ActionWebview. Unlike onBannerItemClick, the report goes
        // through reportContextEvent with the context.
        adapter.setAdCallback(o -> {
            if (o == null) {
                return;
            }
            if (o instanceof BannerInfo) {
                final BannerInfo banner = (BannerInfo) o;
                if (!AppUtil.isValidUrl(banner.url)) {
                    return;
                }
                // 外链，交给系统浏览器打开
                if (banner.linkType == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                Intent intent = new Intent(getContext(), ActionWebview.class);
                intent.putExtra("ActionWebview.url", banner.url);
                if (channel == 651) {
                    intent.putExtra("ActionWebview.title", banner.title);
                } else {
                    intent.putExtra("ActionWebview.title", ResourceUtil.getString(R.string.activity_notify));
                }
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", banner.title);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", banner.imageUrl);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", banner.shareUrl);
                intent.putExtra("inActivityFrom", 0);
                intent.putExtra("enterFrom", AppUtil.getChannelAction(channel + "", "banner"));
                startActivity(intent);
                EventReporter.reportContextEvent(getContext(), "71" + (channel == -1 ? "00" : channel), "92", banner.id, banner.url);
            }
        });
    }

    public DiscoveryFragment() {

    }


    /**
     * Keeps channel and sortType in the fields and also in the arguments, under "key_chanel" and
     * "key_sort_type"; initList prefers the argument value.
     */
    public static DiscoveryFragment newInstance(int channel, int sortType) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("key_chanel", channel);
        fragmentArgs.putInt("key_sort_type", sortType);
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.channel = channel;
        fragment.sortType = sortType;
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Asks the presenter for this channel's banners.
     */
    private void requestBanners() {
        getPresenter().loadBanners(channel);
    }

    private void requestChannel(boolean isLoadMore, int currentPageCount) {
        getPresenter().loadRooms(channel, isLoadMore, currentPageCount);
    }

    /**
     * Builds the list first so the adapter exists before loadData asks for data.
     */
    @Override
    public void onViewReady(View rootView, @Nullable Bundle savedInstanceState) {
        initList();
        loadData(false);
    }

    /**
     * removeAd true skips the loading state. Banners are requested, then releaseVideo runs, then
     * the first room page (load-more false, page 0) is requested.
     */
    @Override
    protected void loadData(boolean removeAd) {
        if (!removeAd) {
            showLoadingState();
        }
        requestBanners();
        releaseVideo();
        requestChannel(false, 0);
    }

    /**
     * Index 0 appends the banners as the top ad data. Any other index places them at that
     * position, so index 3 calls setBannerData(banners, 3). The call is ignored before the adapter
     * exists.
     */
    public void setBanners(ArrayList<BannerInfo> banners, int index) {
        if (adapter != null) {
            if (index == 0) {
                adapter.appendAdData(banners);
            } else {
                adapter.setBannerData(banners, index);
            }
        }
    }

    /**
     * Shows the loaded state first. A first page adds its section title before its rooms; a
     * load-more page only extends the list, so the title is not added again.
     */
    public void onRoomsLoaded(String title, boolean loadMore, int total, ArrayList<RoomNode> rooms, ArrayList<RoomNode> streamers) {
        showLoadedState();
        if (adapter != null) {
            if (!loadMore) {
                adapter.appendTitle(title);
            }
            adapter.appendRoomList(total, rooms, streamers);
        }
    }

    /**
     * Clears the room items after leaving the loading state, and shows the no-data view when the
     * adapter then has no rows.
     */
    public void onRefreshFinished() {
        showLoadedState();
        NullSafe.ifPresent(adapter, adapter -> adapter.clearRoomItems());

        if (adapter != null && adapter.getCount() == 0) {
            showNoDataView();
        }
    }


    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logVerbose(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logVerbose(TAG, "onResume");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.kk_home_551_channel, null);
    }

    /**
     * Resets the adapter's load-more state before the base empty check.
     */
    @Override
    public void checkEmptyAdapter(boolean isRefresh) {
        if (adapter != null) {
            adapter.resetLoadMore();
        }
        super.checkEmptyAdapter(isRefresh);
    }

    /**
     * Passes the new visibility on to the adapter's load state.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        if (adapter != null) {
            adapter.resetLoadState(isVisible);
        }
    }

    private void releaseVideo() {

    }
}
