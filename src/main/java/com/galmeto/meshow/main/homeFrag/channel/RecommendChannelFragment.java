/*
 * Shows the recommend-channel home tab as a ListView backed by a RecommendAdapter. onViewReady
 * runs initViews, which restores recommendTitleId and channelMode from the arguments and wires
 * callbacks for the skill card, official recommendations, applying, recommended rooms, banners,
 * room items, ads and load-more. It then calls loadData, which requests banners, featured rooms
 * for recommendTitleId and the first room page. Results reach the adapter through setBannerData,
 * onRoomListLoaded, onTagRoomsLoaded and onRefreshComplete. A room click enters a live room, opens
 * a VideoDetailDialog, or opens the user profile.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoDetailDialog;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.main.homeFrag.adapter.RecommendAdapter;
import com.galmeto.meshow.main.homeFrag.adapter.RoomGridAdapter;
import com.galmeto.meshow.main.homeFrag.m.RecommendModel;
import com.galmeto.meshow.main.home.BaseHomeSonFragment;
import com.galmeto.meshow.main.skill.SkillStatusActivity;
import com.galmeto.meshow.room.config.RoomConfig;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *  推荐频道
 */
public class RecommendChannelFragment extends BaseHomeSonFragment<RecommendModel> implements BaseView {

    private RecommendAdapter adapter;
    private ListView channelListView;

    /**
     * Created on the first qualifying click. Its dismiss callback sets this back to null, so the
     * next click builds a fresh dialog.
     */
    private VideoDetailDialog videoDialog;
    private boolean videoAutoPlay;
    /**
     * Passed to the presenter's loadFeaturedRooms and forwarded to OfficialRecActivity.
     */
    private int recommendTitleId;
    /**
     * Set by newInstance and kept in the arguments. Used as the adapter list style.
     */
    private int channelMode;
    /**
     * Playback host for every VideoDetailDialog here. It never allows auto-play, supplies no
     * player, reports position 0, and ignores pause and play requests.
     */
    private VideoPlaybackHost videoPlayerListener = new VideoPlaybackHost() {
        @Override
        public boolean canAutoPlay() {
            return false;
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
        public void playFromPosition(TextureVideoPlayer player, long currentTime) {
        }
    };

    /**
     * Arguments are read first, so a re-created fragment has channelMode back before setListStyle
     * uses it.
     */
    private void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            recommendTitleId = args.getInt("recommendTitleId", recommendTitleId);
            channelMode = args.getInt("channelMode", channelMode);
        }

        channelListView = (ListView) findChildView(R.id.channel_list_view);
        attachScrollListener(channelListView);
        adapter = new RecommendAdapter(getContext(), channelListView);
        adapter.setRoomType(channel);


        adapter.setListStyle(channelMode);
        channelListView.setAdapter(adapter);
        // Requests the offset the adapter supplies, with isLoadMore true, so the rows are
        // appended.
        adapter.setLoadMoreListener(offset -> getPresenter().loadRooms(channel, true, offset));
        adapter.setRecommendListener(new RecommendAdapter.RecommendListener() {
            @Override
            public void onSkillCardClose(ImageView btnBottom, SVGAImageView svgaImageView) {
                // Hides the card in the adapter and in the bottom button, then stops the SVGA
                // animation and drops its drawable so it no longer draws.
                adapter.setSkillCardVisible(false);
                btnBottom.setVisibility(View.GONE);
                svgaImageView.stopAnimation();
                svgaImageView.setImageDrawable(null);
            }

            @Override
            public void onOfficialRecClick() {
                Intent intent = new Intent(getContext(), OfficialRecActivity.class);
                intent.putExtra("recommendTitleId", recommendTitleId);
                startActivity(intent);
            }

            @Override
            public void onApplyClick() {
                EventReporter.reportAction(
                        "71" + channel, "apply_click");
                startActivity(new Intent(getContext(), SkillStatusActivity.class));
            }

            @Override
            public void onRecommendRoomClick(int index, RoomNode roomNode) {
                // Null rooms are skipped. Navigation happens before the event with position and
                // room id is reported.
                if (roomNode == null) {
                    return;
                }
                onRoomClick(roomNode, index);
                EventReporter.reportEvent(
                        "71" + channel, "recommend_click", "pos", String.valueOf(index), "roomId",
                        String.valueOf(roomNode.roomId));
            }

            @Override
            public void onBannerClick(BannerInfo item) {
                if (item == null) {
                    return;
                }

                // An invalid URL is ignored. Link type 1 opens in an outside app through
                // ACTION_VIEW with failures caught, and anything else opens ActionWebview.
                if (!AppUtil.isValidUrl(item.url))
                    return;

                if (item.linkType == 1) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                Intent intent = new Intent(getContext(), ActionWebview.class);
                intent.putExtra("ActionWebview.url", item.url);

                if (channel == 651) {
                    intent.putExtra("ActionWebview.title", item.title);
                } else {
                    intent.putExtra("ActionWebview.title",
                            ResourceUtil.getString(R.string.activity_notify));
                }
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", item.title);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", item.shareImageUrl);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", item.shareUrl);
                intent.putExtra("inActivityFrom", 0);
                intent.putExtra("enterFrom",
                        AppUtil.getChannelAction(channel + "", "banner"));
                startActivity(intent);

                // Reports the bannerId, with "7100" as the event id when the channel is -1.
                EventReporter.reportBannerClick("71" + (channel == -1 ? "00" : channel),
                        "92", item.bannerId, item.url);
            }
        });
        adapter.setItemClickListener(
                (RoomGridAdapter.OnRoomItemClickListener<RoomNode>) (roomNode, pos) -> {
                    if (roomNode == null) {
                        return;
                    }
                    onRoomClick(roomNode, pos);
                    EventReporter.reportRoomClick(getContext(), "71" + channel,
                            "94", roomNode.roomId, channel + "",
                            String.valueOf(pos));
                });

        adapter.setAdCallback(o -> {
            // Same routing as onBannerClick, but it is reached from ad items and reports through
            // the context-taking reporter.
            if (o == null) {
                return;
            }
            if (o instanceof BannerInfo) {
                BannerInfo bannerInfo = (BannerInfo) o;

                if (!AppUtil.isValidUrl(bannerInfo.url))
                    return;

                if (bannerInfo.linkType == 1) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerInfo.url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                Intent intent = new Intent(getContext(), ActionWebview.class);
                intent.putExtra("ActionWebview.url", bannerInfo.url);

                if (channel == 651) {
                    intent.putExtra("ActionWebview.title", bannerInfo.title);
                } else {
                    intent.putExtra("ActionWebview.title",
                            ResourceUtil.getString(R.string.activity_notify));
                }
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", bannerInfo.title);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", bannerInfo.shareImageUrl);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", bannerInfo.shareUrl);
                intent.putExtra("inActivityFrom", 0);
                intent.putExtra("enterFrom",
                        AppUtil.getChannelAction(channel + "", "banner"));
                startActivity(intent);
                EventReporter.reportBannerClickWithContext(getContext(), "71" + (channel == -1 ? "00" : channel),
                        "92", bannerInfo.bannerId, bannerInfo.url);
            }
        });
    }


    /**
     * recommendTitleId and channelMode go into both the arguments and the fields.
     */
    public static BaseHomeSonFragment newInstance(int roomType, int recommendTitleId, int channelMode) {
        Bundle args = new Bundle();
        // Uses the same "key_chanel" key as PopularChannelFragment. The fields are also set
        // directly so initViews can use them at once.
        args.putInt("key_chanel", roomType);
        args.putInt("recommendTitleId", recommendTitleId);
        args.putInt("channelMode", channelMode);
        RecommendChannelFragment fragment = new RecommendChannelFragment();
        fragment.channel = roomType;
        fragment.recommendTitleId = recommendTitleId;
        fragment.channelMode = channelMode;
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Unlike the popular tab, this method reports nothing, because its callers report the click
     * themselves.
     */
    private void onRoomClick(final RoomNode roomNode, int pos) {
        if (roomNode == null) {
            return;
        }

        if (roomNode.playState != 0) {
            // Both static fields are set before enterRoomFromNode is called.
            AppEnvironment.loadState = 14;
            // roomIndex
            RoomConfig.roomIndex = pos;
            AppUtil.enterRoomFromNode(getContext(), roomNode);
        } else {
            if (videoAutoPlay && roomNode.videoShowInfo != null) {
                if (videoDialog == null) {
                    videoDialog = new VideoDetailDialog(getContext(), videoPlayerListener);
                    // Clearing the field on dismiss means a later click builds a fresh dialog
                    // rather than reusing a dismissed one.
                    videoDialog.setDismissCallback(() -> videoDialog = null);
                }
                if (videoDialog != null) {
                    ArrayList<RoomInfo> infos = new ArrayList<>();
                    infos.add(roomNode.videoShowInfo);
                    // Every click reconfigures the dialog. It gets the room's user as target, the
                    // clicked video as both the only list item and the start item at time 0, and a
                    // loaded count of 0, then it is shown and reloaded.
                    videoDialog.setTargetUserId(roomNode.userId);
                    videoDialog.setDynamicFrom(7);
                    videoDialog.setLoadedCount(0);
                    videoDialog.setData(infos, roomNode.videoShowInfo, 0L);
                    videoDialog.show();
                    videoDialog.reload(true);
                }
            } else {
                AppUtil.openUserProfileSimple(getContext(), roomNode.userId, false, false, roomNode.avatar, roomNode.isActor());
            }

        }
    }

    /**
     * Only requests banners. The overload loadData(boolean) adds featured rooms and the first
     * page.
     */
    private void loadData() {
        getPresenter().loadBanners(channel);
    }

    private void loadPage(boolean isRefresh, int num) {
        // Thin wrapper around loadRooms. loadData calls it with isRefresh false and page 0.
        getPresenter().loadRooms(channel, isRefresh, num);
    }

    @Override
    public void onViewReady(View view, @Nullable Bundle savedInstanceState) {
       initViews();
        // initViews must run first so the adapter exists when results arrive.
        loadData(false);
    }
    @Override
    protected void loadData(boolean isReload) {
        // A reload skips the loading state. Both paths request banners, featured rooms for
        // recommendTitleId, and page 0.
        if (!isReload) {
            showLoadingState();
        }
        loadData();
        getPresenter().loadFeaturedRooms(recommendTitleId);
        loadPage(false, 0);
    }
    public void setBannerData(ArrayList<BannerInfo> data, int index) {
        if (adapter != null) {
            // Index 0 appends the banners as ad data. Any other index hands them to setBannerItems
            // together with that index.
            if (index == 0) {
                adapter.appendAdData(data);
            } else {
                adapter.setBannerItems(data, index);
            }
        }
    }

    public void onRoomListLoaded(String lastTagId, boolean isLoadMore, int nextpage, ArrayList<RoomNode> roomList, ArrayList<RoomNode> showCardlist) {
        showLoadedState();
        if (adapter != null) {
            // A fresh load first clears the rooms stored under lastTagId and then appends. A
            // load-more only appends.
            if (!isLoadMore) {
                adapter.clearRoomsForTag(lastTagId);
            }
            adapter.appendRoomList(nextpage, roomList, showCardlist);
        }
    }

    public void onRefreshComplete() {
        showLoadedState();
        // Clears the room items, then shows the no-data view only if the adapter has nothing left
        // at all.
        NullSafe.ifPresent(adapter, baseRoomAdapter -> adapter.clearRoomItems());
        if (adapter != null && adapter.getCount() == 0) {
            showNoDataView();
        }
    }

    public void onTagRoomsLoaded(List<RoomNode> roomList, String tagId) {
        showLoadedState();
        if (adapter != null) {
            // Hands the rooms for a single tag to the adapter under that tag id.
            adapter.setTagRooms(roomList, tagId);
        }
    }

    public void setVideoAutoPlay(int videoAutoPlay) {
        // Only 1 enables auto-play. Any other value disables it.
        this.videoAutoPlay = videoAutoPlay == 1;
    }

    @Override
    public ListView getListView() {
        return channelListView;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_home_551_channel, null);
    }

    @Override
    public void checkEmptyAdapter(boolean isAdapterEmpty) {
        if (adapter != null) {
            // Resets the adapter's load-more state before the base class decides on the empty
            // view.
            adapter.resetLoadMore();
        }
        super.checkEmptyAdapter(isAdapterEmpty);
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        if (adapter != null) {
            // Forwards tab visibility to the adapter's load state.
            adapter.resetLoadState(isVisible);
        }
    }
}
