/*
 * Shows one home channel as a list. On view ready, initList builds a SimpleHomeListAdapter styled
 * by channelType, wires the click, load-more and banner callbacks, and then calls loadData.
 * loadData asks the presenter for the channel list and the first page of rooms. setBanners,
 * onRoomsLoaded and the refresh callbacks feed that same adapter and switch between the loading,
 * loaded and no-data states. Room clicks open a profile or enter the room, banner clicks open a
 * web page or the system browser, and each click is reported under an event id built from the
 * channel.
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
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.main.home.BaseHomeSonFragment;
import com.galmeto.meshow.main.homeFrag.adapter.SimpleHomeListAdapter;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface$IModel;
import com.galmeto.meshow.room.config.RoomConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

/**
 * @param <T> 要继承 ChannelInterface.IModel
 */
public class BaseChannelFragment<T extends ChannelInterface$IModel> extends BaseHomeSonFragment<T> implements BaseView {

    /**
     * Created in initList and null until the view is ready, which is why each data callback checks
     * it before use.
     */
    private SimpleHomeListAdapter adapter;
    private ListView listView;
    /**
     * This style is passed to the adapter in initList, so it must be set before the view is built,
     * as ChannelFragment.newInstance does; initList takes it back from the arguments when they
     * hold it.
     */
    public int channelType;

    /**
     * Asks the presenter for the inherited channel's list; every loadData call runs it.
     */
    private void loadChannel() {
        getPresenter().loadChannelList(channel);
    }

    /**
     * Runs the base handling, then initList, which ends with loadData(false), so the first load
     * starts as soon as the view is ready.
     */
    @Override
    public void onViewReady(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        initList();
    }

    /**
     * removeAd true skips showLoadingState. Either way the channel list and the first room page
     * (load-more false, page 0) are requested.
     */
    @Override
    protected void loadData(boolean removeAd) {
        if (!removeAd) {
            showLoadingState();
        }
        loadChannel();
        requestChannel(false, 0);
    }

    /**
     * The adapter gets the channel as its room type and channelType as its list style before
     * setAdapter. The click and load-more listeners are set before loadData(false) issues the
     * first request.
     */
    protected void initList() {
        listView = (ListView) findChildView(R.id.channel_list_view);
        adapter = new SimpleHomeListAdapter(getContext(), listView);
        adapter.setRoomType(channel);
        if (getArguments() != null) {
            channelType = getArguments().getInt("channelType", channelType);
        }
        adapter.setListStyle(channelType);

        listView.setAdapter(adapter);
        attachScrollListener(listView);
        adapter.setFooterClickListener(itemClickListener);
        // A null node is ignored. playState 0 opens the user's profile. Any other value stores
        // loadState 14 and the list position, enters the room, and reports "71" plus the channel,
        // so channel 5 gives "715".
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
        // The adapter hands back its page count, which becomes a load-more request for that page.
        adapter.setLoadMoreListener(pageCount -> requestChannel(true, pageCount));

        loadData(false);

        // Only a BannerInfo with a valid url acts. For linkType 1, an exception from
        // startActivity, such as no app being able to handle the link, is printed and dropped.
        // Other banners open ActionWebview, titled with the banner title for channel 651 and the
        // generic activity string otherwise. The report id uses "00" for channel -1, giving "7100"
        // rather than "71-1".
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
                EventReporter.reportEvent("71" + (channel == -1 ? "00" : channel), "92", banner.id, banner.url);
            }
        });
    }


    /**
     * The banners could not be loaded: those shown stay, and the failure is only logged.
     */
    public void onBannersFailed() {
        Logger.logWarning("BaseChannelFragment", "banners of channel " + channel + " not loaded");
    }

    /**
     * Appends the banners to the adapter and is ignored when called before initList has created
     * it.
     */
    public void setBanners(ArrayList<BannerInfo> banners) {
        if (adapter != null) {
            adapter.appendAdData(banners);
        }
    }

    /**
     * Appends this page with the reported total; the loaded state is shown even when there is no
     * adapter yet.
     */
    public void onRoomsLoaded(String title, boolean loadMore, int total, ArrayList<RoomNode> rooms, ArrayList<RoomNode> streamers) {
        if (adapter != null) {
            adapter.appendRoomList(total, rooms, streamers);
        }
        showLoadedState();
    }

    /**
     * Leaves the loading state and clears the adapter's room items, then shows the no-data view if
     * the adapter has no rows left.
     */
    public void onRefreshFinished() {
        showLoadedState();
        NullSafe.ifPresent(adapter, adapter -> adapter.clearRoomItems());

        if (adapter != null && adapter.getCount() == 0) {
            showNoDataView();
        }
    }

    /**
     * Takes the same steps as onRefreshFinished.
     */
    public void onRefreshDone() {
        showLoadedState();
        NullSafe.ifPresent(adapter, adapter -> adapter.clearRoomItems());

        if (adapter != null && adapter.getCount() == 0) {
            showNoDataView();
        }
    }

    /**
     * false with page 0 loads the first page, as loadData does; the adapter's load-more listener
     * passes true and its page count.
     */
    protected void requestChannel(boolean isLoadMore, int currentPageCount) {
        getPresenter().loadRooms(channel, isLoadMore, currentPageCount);
    }


    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.kk_home_551_channel, null);
    }

    /**
     * Resets the adapter's load-more state before the base empty check runs.
     */
    @Override
    public void checkEmptyAdapter(boolean isRefresh) {
        if (adapter != null) {
            adapter.resetLoadMore();
        }
        super.checkEmptyAdapter(isRefresh);
    }

    /**
     * Forwards the new visibility to the adapter's load state after the base handling.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (adapter != null) {
            adapter.resetLoadState(isVisible);
        }
    }

    public void releaseResources() {

    }

    /**
     * Footer click handler. Only a view tagged with a BannerInfo whose url is valid opens
     * ActionWebview, with the same extras as the ad callback. Every return path calls
     * onClickEventExit to pair with the onClickEventEnter at the top.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (view.getTag() != null && view.getTag() instanceof BannerInfo) {
                BannerInfo banner = (BannerInfo) view.getTag();
                if (!AppUtil.isValidUrl(banner.url)) {
                    NBSActionInstrumentation.onClickEventExit();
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
                getContext().startActivity(intent);
                // The clicked position comes from the tag stored under R.string.room_acty_tag, so
                // a tag of 3 reports 3. It stays -1 when that tag is missing or is a single space.
                int pos = -1;
                if (view.getTag(R.string.room_acty_tag) != null && !view.getTag(R.string.room_acty_tag).equals(" ")) {
                    pos = (int) view.getTag(R.string.room_acty_tag);
                }
                EventReporter.reportContextEvent(getContext(), "71" + (channel == -1 ? "00" : channel), "92", pos, banner.url);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
