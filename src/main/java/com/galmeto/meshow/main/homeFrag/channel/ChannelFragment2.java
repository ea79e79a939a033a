/*
 * Shows one home channel as a list of rooms and banners through a HomeRoomAdapter built in
 * initList and fed by the BaseView callbacks. Load-more requests from the adapter go back to
 * requestChannel with the page number. Loaded pages, banners, refresh results and visibility
 * changes are pushed into the adapter, and loadingProgress is hidden or turned into a no-data
 * message as they arrive. Room taps go to enterRoom and banner taps to openBanner, and both report
 * events tagged with the channel.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.main.homeFrag.adapter.HomeRoomAdapter;
import com.galmeto.meshow.main.homeFrag.m.ChannelModel;
import com.galmeto.meshow.room.config.RoomConfig;

import java.util.ArrayList;

public class ChannelFragment2
        extends BaseChannelFragment<ChannelModel>
        implements BaseView {

    private HomeRoomAdapter adapter;
    private ListView listView;
    public AnimProgressBar loadingProgress;
    /**
     * Image mode handed to the adapter; it is reread from the arguments in initList, so it still
     * holds when the fragment is rebuilt from its arguments alone.
     */
    private int channelMode; // 频道页图片模式

    /**
     * The channel id and channelMode go into the arguments bundle. channel and channelMode are
     * also set straight on the fields.
     */
    public static ChannelFragment2 newInstance(int key_chanel, int type) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", key_chanel);
        args.putInt("channelMode", type);
        ChannelFragment2 fragment = new ChannelFragment2();
        fragment.channel = key_chanel;
        fragment.channelMode = type;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A node whose playState is 0 opens the user's profile instead of a room. Any other state
     * first stores load state 14 and the tapped position, then enters the room and reports the
     * entry. The event source is "71" joined with the channel, so channel 5 gives "715".
     */
    private void enterRoom(RoomNode roomNode, int position) {
        if (roomNode == null) return;
        if (roomNode.playState == 0) {
            AppUtil.openUserProfileFrom(getContext(), roomNode.userId, "71" + channel);
        } else {
            AppEnvironment.loadState = 14;
            RoomConfig.enterPosition = position;
            AppUtil.enterRoomFromNode(getContext(), roomNode);
            EventReporter.onEventWithRoom(getContext(), "71" + channel, "94", roomNode.roomId, channel + "", String.valueOf(position));
        }
    }

    @Override
    protected void initList() {
        listView = (ListView) findChildView(R.id.channel_list_view);
        loadingProgress = (AnimProgressBar) findChildView(R.id.loading_progress);
        adapter = new HomeRoomAdapter(getContext(), listView);
        if (getArguments() != null) {
            // Falls back to the value already in the field when the key is missing.
            channelMode = getArguments().getInt("channelMode", channelMode);
        }
        adapter.setImageMode(channelMode);
        listView.setAdapter(adapter);
        attachScrollListener(listView);
        // Both this listener and onMoreClick request the given page with true as the first
        // argument, while the first loadData call passes false.
        adapter.setLoadMoreListener(pageNum -> requestChannel(true, pageNum));
        loadData(false);

        adapter.setItemClickListener(new HomeRoomAdapter.RoomClickListener() {
            @Override
            public void onMoreClick(int pageNum) {
                requestChannel(true, pageNum);
            }

            @Override
            public void onRoomClick(RoomNode roomNode, int position) {
                enterRoom(roomNode, position);
            }

            @Override
            public void onBannerClick(BannerInfo bannerInfo, int position) {
                openBanner(bannerInfo, position);
            }
        });
    }

    @Override
    public void setBanners(ArrayList<BannerInfo> banners) {
        if (adapter != null) {
            adapter.setBanners(banners);
        }
    }

    @Override
    public void onRoomsLoaded(String modelTag, boolean productFirst, int pageNum, ArrayList<RoomNode> recyclerList, ArrayList<RoomNode> unknownRoomList) {
        // loadingProgress is used without a null check, so this callback needs initList to have
        // run first; the adapter stores the page's rooms before showLoadedState runs.
        loadingProgress.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setRoomList(pageNum, recyclerList, unknownRoomList);
        }
        showLoadedState();
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
        // After the base handling, the progress view is reused as the empty placeholder with the
        // no-data tip and image.
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.showNoDataWithImage(getString(R.string.kk_meshow_channel_no_data_tip), R.drawable.kk_black_list_empty);
    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        if (adapter != null) {
            adapter.addEndFooter();
        }
    }

    public void onEmptyState() {
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void checkEmptyAdapter(boolean isEmpty) {
        loadingProgress.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.resetLoadMore();
        }
        super.checkEmptyAdapter(isEmpty);
    }

    @Override
    public void onVisibleChanged(boolean show) {
        loadingProgress.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.resetLoadState(show);
        }
    }

    private void openBanner(BannerInfo bannerInfo, int position) {
        // Banners whose URL fails the check are dropped before any event is reported.
        if (!AppUtil.isValidUrl(bannerInfo.url)) {
            return;
        }
        // A channel of -1 is reported as "7100"; any other channel is appended as is, so channel 3
        // gives "713".
        EventReporter.onEventWithUrl(getContext(), "71" + (channel == -1 ? "00" : channel), "92", bannerInfo.id, bannerInfo.url);
        // openType 1 hands the URL to whatever app handles ACTION_VIEW, and a failure such as no
        // matching app is caught and only printed. Any other openType opens the URL in
        // ActionWebview.
        if (bannerInfo.openType == 1) {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(bannerInfo.url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent inten = new Intent(getContext(), ActionWebview.class);
            inten.putExtra("ActionWebview.url", bannerInfo.url);
            // Only channel 651 uses the banner's own title; every other channel gets the generic
            // activity string.
            if (channel == 651) {
                inten.putExtra("ActionWebview.title", bannerInfo.title);
            } else {
                inten.putExtra("ActionWebview.title", ResourceUtil.getString(R.string.activity_notify));
            }
            inten.putExtra("com.galmeto.meshow.ActionWebview.shareContent", bannerInfo.title);
            inten.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", bannerInfo.imageUrl);
            inten.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", bannerInfo.shareUrl);
            inten.putExtra("inActivityFrom", 0);
            inten.putExtra("enterFrom", AppUtil.getChannelAction(channel + "", "banner"));
            startActivity(inten);
        }
    }
}
