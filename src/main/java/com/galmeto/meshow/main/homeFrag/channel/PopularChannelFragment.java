/*
 * Shows the popular-channel home tab as a ListView backed by a PopularAdapter. onViewReady runs
 * initViews, which creates the adapter and wires its callbacks for room clicks, footer banners,
 * quick entries, ads and load-more. It then calls loadData, which asks the presenter for banners
 * and the first page of rooms. setBannerData and onRoomListLoaded append results to the adapter
 * and return early while it is still null. A room click either enters a live room, opens a
 * MomentPlayDialog whose pages come from loadVideoShowList, or opens the user's profile.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.QuickEntryBean;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.goldtask.GoldTaskActivity;
import com.galmeto.meshow.honorwall.HonorWallActivity;
import com.galmeto.meshow.im.activity.IMGroupActivity;
import com.galmeto.meshow.im.bean.TaskFirstRoom;
import com.galmeto.meshow.main.country.SwitchCountryActivity;
import com.galmeto.meshow.main.home.BaseHomeSonFragment;
import com.galmeto.meshow.main.homeFrag.adapter.PopularAdapter;
import com.galmeto.meshow.main.homeFrag.adapter.RoomGridAdapter;
import com.galmeto.meshow.main.homeFrag.m.PopularModel;
import com.galmeto.meshow.main.moment.MomentPlayDialog;
import com.galmeto.meshow.main.zone.PkZoneActivity;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.http.request.DynamicListRequest;
import com.galmeto.meshow.treasure.view.TreasureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门频道
 */
public class PopularChannelFragment extends BaseHomeSonFragment<PopularModel> implements BaseView {
    private static final String TAG = PopularChannelFragment.class.getSimpleName();

    private PopularAdapter adapter;
    private ListView channelListView;
    /**
     * Created on the first qualifying click in onRoomClick and set back to null in its onDismiss
     * callback after release, so the next click builds a fresh dialog. loadVideoShowList refreshes
     * it only while it is non-null.
     */
    private MomentPlayDialog videoSelectDialog;
    /**
     * True only when setVideoAutoPlay got 1. It decides whether a room with playState 0 opens the
     * video dialog or the user profile.
     */
    private boolean videoAutoPlay;
    /**
     * List style handed to the adapter. initViews prefers the "key_source_id" argument and keeps
     * this value when the key is absent.
     */
    private int sourceId;
    /**
     * Mirrors the user-visible hint set in setUserVisibleHint. onResume calls refreshChannel only
     * while this is true.
     */
    private boolean visibleToUser = false;


    /**
     * Needs the content view, because it looks up R.id.channel_list_view. The adapter is created
     * here, so any callback that arrives before this method runs finds adapter null.
     */
    private void initViews() {
        Logger.logVerbose(TAG, "getAreaId" + LocalSettings.getInstance().getAreaId());
        channelListView = (ListView) findChildView(R.id.channel_list_view);
        attachScrollListener(channelListView);
        adapter = new PopularAdapter(getContext(), channelListView);
        // Both channel and sourceId are set by newInstance before the view is created.
        adapter.setRoomType(channel);

        //热门推荐布局样式
        if (getArguments() != null) {
            // Fields set in newInstance are lost when the system re-creates the fragment, but the
            // arguments Bundle survives, so sourceId is restored from it. The current field value
            // is the fallback when the key is missing.
            sourceId = getArguments().getInt("key_source_id", sourceId);
        }
        adapter.setListStyle(sourceId);

        channelListView.setAdapter(adapter);
        // The cast picks the generic RoomNode form of the listener, so the lambda's item is typed
        // as a RoomNode.
        adapter.setItemClickListener((RoomGridAdapter.OnRoomItemClickListener<RoomNode>) (item, pos) ->
                onRoomClick(item, pos));
        adapter.setFooterClickListener(v -> {
            // Acts only when the clicked footer carries a BannerInfo tag whose URL passes
            // AppUtil.isValidUrl. Anything else does nothing.
            if (v.getTag() != null && v.getTag() instanceof BannerInfo) {
                BannerInfo bannerInfo = (BannerInfo) v.getTag();
                if (!AppUtil.isValidUrl(bannerInfo.url)) return;
                Intent intent = new Intent(getContext(), ActionWebview.class);
                intent.putExtra("ActionWebview.url", bannerInfo.url);

                // Channel 651 titles the web page with the banner's own title. Every other channel
                // uses the generic activity_notify string.
                if (channel == 651) {
                    intent.putExtra("ActionWebview.title", bannerInfo.title);
                } else {
                    intent.putExtra("ActionWebview.title", ResourceUtil.getString(R.string.activity_notify));
                }
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", bannerInfo.title);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", bannerInfo.shareImageUrl);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", bannerInfo.shareUrl);
                intent.putExtra("inActivityFrom", 0);
                // The entry source is built from the channel number as a string plus "banner". For
                // example, channel 5 becomes getChannelAction("5", "banner").
                intent.putExtra("enterFrom", AppUtil.getChannelAction(channel + "", "banner"));
                startActivity(intent);
                // The position stays -1 unless the view has a room_acty_tag that is not a single
                // space. That tag is cast to int, so when present it must hold an Integer.
                int position = -1;
                if (v.getTag(R.string.room_acty_tag) != null && !v.getTag(R.string.room_acty_tag).equals(" ")) {
                    position = (int) v.getTag(R.string.room_acty_tag);
                }
                // The event id is "71" followed by the channel, or "00" when the channel is -1.
                // For example, channel 5 gives "715" and channel -1 gives "7100".
                EventReporter.reportBannerClick("71" + (channel == -1 ? "00" : channel), "92", position, bannerInfo.url);
            }
        });

        //入口点击监听
        adapter.setActionListener(new PopularAdapter.HomeAdapterListener() {
            @Override
            public void onSuperHotEmpty() {
                // Clears the adapter's super-hot list when the adapter reports that list as empty.
                if (adapter != null) {
                    adapter.setSuperHotList(null, false);
                }
            }

            @Override
            public void onQuickEntryClick(int index,QuickEntryBean entryBean) {
                // When login is required, the user is sent to login and nothing is reported or
                // routed for this click.
                if (CommonSetting.getInstance().isLoginRequired()) {
                    AppUtil.openLogin(getContext());
                    return;
                }
                EventReporter.reportEvent("43", "quick_entry_click", "position", String.valueOf(index));

                // Routes on entryBean.type. Type 1 does nothing, and any value outside 0 to 8
                // falls to the install-guide dialog in default.
                switch (entryBean.type) {
                    case 0:
                        //国家选择按钮
                        EventReporter.reportPageEvent(getContext(), "43", "4308");
                        // Request code 32 is matched in onActivityResult, which reloads the list
                        // after a successful country change.
                        startActivityForResult(new Intent(getContext(), SwitchCountryActivity.class), 32);
                        break;
                    case 1:
                        break;
                    case 2:
                        //宝箱
                        startActivity(new Intent(getContext(), TreasureActivity.class));
                        break;
                    case 3:
                        //金币任务
                        startActivity(new Intent(getContext(), GoldTaskActivity.class));
                        break;
                    case 4:
                        //外链,optional,h5 url
                        NullSafe.ifPresent(getContext(), net -> {
                            if (!TextUtils.isEmpty(entryBean.h5_url)) {
                                WebPageDialog dialog = new WebPageDialog();
                                dialog.setContext(net);
                                dialog.setUrl(entryBean.h5_url);
                                dialog.show();
                            }
                        });
                        break;
                    case 5:
                        //cls字段，路由到指定功能界面
                        NullSafe.ifPresent(getContext(), net -> {
                            if (!TextUtils.isEmpty(entryBean.cls)) {
                                // The cls string is handed to AppUtil.startActivityByName
                                // unchanged. An empty cls opens nothing.
                                AppUtil.startActivityByName(net, entryBean.cls);
                            }
                        });
                        break;
                    case 6:
                        //荣耀榜
                        startActivity(new Intent(getContext(), HonorWallActivity.class));
                        break;
                    case 7:
                        //公会聊
                        startActivity(new Intent(getContext(), IMGroupActivity.class));
                        break;
                    case 8:
                        //pk 夺宝
                        startActivity(new Intent(getContext(), PkZoneActivity.class));
                        break;
                    default://default 是即装引导
                        // The positive button opens the app store and then dismisses. The cancel
                        // button only dismisses.
                        AppUtil.showDialogWithTwoButtons(getContext(), null,
                                getString(com.galmeto.bangim.R.string.task_wait), getString(com.galmeto.bangim.R.string.kk_Google_Play),
                                (dialog, which) -> {
                                    AppUtil.openAppStore();
                                    dialog.dismiss();
                                }, getString(R.string.kk_Cancel_), (dialog, which) -> {
                                    dialog.dismiss();
                                }, true);

                        break;
                }
            }
        });
        
        adapter.setLoadMoreListener(next -> {
            // Requests the page value the adapter supplies, with isLoadMore true, so the result is
            // appended rather than a fresh first page.
            getPresenter().loadRooms(channel, true, next);
        });

        adapter.setAdCallback(o -> {
            // Ignores null and anything that is not a BannerInfo.
            if (o == null) {
                return;
            }
            if (o instanceof BannerInfo) {
                BannerInfo bannerInfo = (BannerInfo) o;
                if (!AppUtil.isValidUrl(bannerInfo.url)) return;
                // Link type 1 opens the URL in an outside app through ACTION_VIEW. A failure such
                // as no app able to handle it is caught and printed, and no event is reported.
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
                    intent.putExtra("ActionWebview.title", ResourceUtil.getString(R.string.activity_notify));
                }
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", bannerInfo.title);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", bannerInfo.shareImageUrl);
                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", bannerInfo.shareUrl);
                intent.putExtra("inActivityFrom", 0);
                intent.putExtra("enterFrom", AppUtil.getChannelAction(channel + "", "banner"));
                startActivity(intent);
                // Unlike the footer click, this report carries the banner's bannerId instead of a
                // list position, and uses the context-taking reporter.
                EventReporter.reportBannerClickWithContext(getContext(), "71" + (channel == -1 ? "00" : channel), "92", bannerInfo.bannerId, bannerInfo.url);
            }
        });

        channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * Channel and sourceId are also put in the arguments, under "key_chanel" and
     * "key_source_id".
     */
    public static PopularChannelFragment newInstance(final int channel, int sourceId) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", channel);
        args.putInt("key_source_id", sourceId);
        PopularChannelFragment fragment = new PopularChannelFragment();
        // The fields are set directly so initViews can use them at once. The same values go into
        // the arguments so they survive re-creation.
        fragment.channel = channel;
        fragment.sourceId = sourceId;
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Skips null. Otherwise it reports the click first, then branches on playState: non-zero
     * enters the room, and zero opens the video dialog or the profile.
     */
    private void onRoomClick(final RoomNode roomNode, int position) {
        if (roomNode == null) {
            return;
        }
        // Here the event id has no -1 special case, so channel -1 gives "71-1", and channel 5
        // gives "715".
        EventReporter.reportRoomClick(getContext(), "71" + channel, "94", roomNode.roomId, channel + "", String.valueOf(position));

        if (roomNode.playState != 0) {
            // Both static fields are set before enterRoomFromNode is called, with the clicked
            // position stored as the room index.
            AppEnvironment.loadState = 14;
            // roomIndex
            RoomConfig.roomIndex = position;
            AppUtil.enterRoomFromNode(getContext(), roomNode);
        } else {
            RoomInfo videoInfo = roomNode.videoShowInfo;
            if (videoAutoPlay && videoInfo != null) {
                if (videoSelectDialog == null) {
                    videoSelectDialog = new MomentPlayDialog(getContext());
                }
                ArrayList<RoomInfo> list = new ArrayList<>();
                list.add(videoInfo);
                // The listener is replaced on every click. onIndexChanged fetches the requested
                // page for this room's id, and onDismiss releases the dialog and clears the field.
                videoSelectDialog.setListener(new MomentPlayDialog.Callback2() {
                    @Override
                    public void onIndexChanged(int index) {
                        loadVideoShowList(roomNode.roomId, index);
                    }

                    @Override
                    public void onDismiss() {
                        if (videoSelectDialog != null) {
                            videoSelectDialog.release();
                        }
                        videoSelectDialog = null;
                    }
                });
                // The dialog loads by the video owner's id, not by the room id.
                videoSelectDialog.loadMoment(videoInfo.ownerId, false);
            } else {
                AppUtil.openUserProfileSimple(getContext(), roomNode.userId, false, false, roomNode.avatar, roomNode.isActor());
            }

        }
    }

    @Override
    public void onViewReady(View view, @Nullable Bundle savedInstanceState) {
        // initViews must come first so the adapter exists before loadData's results arrive.
        initViews();
        loadData(false);
    }


    @Override
    protected void loadData(boolean isReload) {
        if (!isReload) {
            showLoadingState();
        }
        getPresenter().loadBanners(channel);
        getPresenter().loadRooms(channel, false, 0);
    }



    public void loadVideoShowList(long clickRoomId, final int pageIndex) {
        // Results apply only when the response succeeds and the dialog still exists. A dismissed
        // dialog makes the response a no-op.
        RequestDispatcher.getInstance().submit(new DynamicListRequest(getContext(), clickRoomId, pageIndex, 4, 15, response -> {
            if (response.isSuccess()) {
                List list = response.getNewsList();
                NullSafe.ifPresent(videoSelectDialog, dialog -> videoSelectDialog.refreshList(list));
            }
        }));


    }

    public void refreshChannel() {
        getPresenter();
    }

    /**
     * Banners are appended to the adapter's ad data. They are dropped when initViews has not yet
     * created the adapter.
     */
    public void setBannerData(ArrayList<BannerInfo> data) {
        if (adapter != null) {
            adapter.appendAdData(data);
        }
    }


    /**
     * Clears the loading state, then appends the page using the nextpage value so the adapter can
     * continue load-more from it.
     */
    public void onRoomListLoaded(String tagId, boolean isLoadMore, int nextpage, ArrayList<RoomNode> roomList, ArrayList<RoomNode> showCardlist) {
        showLoadedState();
        if (adapter != null) {
            adapter.appendRoomList(nextpage, roomList, showCardlist);
        }
        // Each non-empty page, load-more pages included, overwrites the saved first room with its
        // first entry as JSON. An empty or null list leaves the saved value unchanged.
        if (roomList != null && !roomList.isEmpty()) {
            RoomNode roomInfo = roomList.get(0);
            TaskFirstRoom firstRoom = new TaskFirstRoom(roomInfo.roomId, roomInfo.roomSource, roomInfo.streamType);
            CommonSetting.getInstance().savePopularFirstRoom(GsonUtils.toJson(firstRoom));
        }
    }

    public void refreshAdapter() {
        showLoadedState();
        // Empties the room items and redraws, so the list shows only what the adapter keeps apart
        // from rooms.
        NullSafe.ifPresent(adapter, baseRoomAdapter -> {
            adapter.clearRoomItems();
            adapter.notifyDataSetChanged();
        });
    }

    public void setVideoAutoPlay(int videoAutoPlay) {
        // Only 1 enables auto-play. Any other value, including 0, disables it.
        this.videoAutoPlay = videoAutoPlay == 1;
    }

    @Override
    public ListView getListView() {
        return channelListView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the country picker (request 32) reloads. A cancelled
        // result leaves the list untouched.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            setRefreshing(true);
            NullSafe.ifPresent(adapter, baseRoomAdapter -> adapter.notifyDataSetChanged());
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            refreshChannel();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_home_551_channel, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads the hint back after super stores it, so visibleToUser matches
        // getUserVisibleHint().
        if (getUserVisibleHint()) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
    }
    @Override
    public void checkEmptyAdapter(boolean isAdapterEmpty) {
        // Resets the adapter's load-more state before the base class handles the empty view.
        if (adapter != null) {
            adapter.resetLoadMore();
        }
        super.checkEmptyAdapter(isAdapterEmpty);
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // Forwards tab visibility to the adapter's load state.
        if (adapter != null) {
            adapter.resetLoadState(isVisible);
        }
    }
}
