/*
 * Feeds a RecommendChannelFragment with banners, paged room lists and a short 8-room list.
 * loadRooms unpacks the parser's title, code, rooms, total and video state into handleRoomResult,
 * which keeps the rooms field across responses: refresh false replaces its contents and refresh
 * true appends. loadFeaturedRooms asks for a single 8-room page and passes it straight to the view
 * without touching the kept list.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.main.homeFrag.channel.RecommendChannelFragment;
import com.galmeto.meshow.main.homeFrag.i.RecommendInterface$IModel;
import com.galmeto.meshow.room.http.request.BannerRequest;
import com.galmeto.meshow.room.http.request.RoomListRequest;

import java.util.ArrayList;

public class RecommendModel extends RecommendInterface$IModel<RecommendChannelFragment> {
    private ArrayList<RoomNode> rooms;

    public void loadBanners(int channelId) {
        RequestDispatcher.getInstance().submit(new BannerRequest(result -> {
            // Failed banner responses are dropped; otherwise a missing list becomes an empty one
            // and the response's template type goes with it.
            if (result.isSuccess()) {
                ArrayList<BannerInfo> bannerList = result.bannerList;
                if (bannerList == null || bannerList.size() <= 0) {
                    getView().setBannerData(new ArrayList<>(), result.templateType);
                } else {
                    getView().setBannerData(bannerList, result.templateType);
                }
            }
        }, channelId));
    }

    public void loadRooms(int channelId, boolean refresh, int pageIndex) {
        RequestDispatcher.getInstance().submit(new RoomListRequest(
                getContext(), result -> handleRoomResult(result.titleName,
                result.getCode(), result.rooms, result.roomTotal, refresh, channelId,
                result.videoShowState),
                channelId, 0, pageIndex, 40));
    }

    private void handleRoomResult(String channelName, long returnCode,
                                  ArrayList<RoomNode> listRooms, int roomCount,
                                  boolean refresh, int channelId, int videoShowState) {
        getView().markRefreshTime();
        if (returnCode != 0) {
            getView().checkEmptyAdapter(refresh);
            return;
        }
        // && binds tighter than ||, so this reads refresh or a non-empty page; an empty page with
        // refresh false ends with onRefreshComplete.
        if (refresh || listRooms != null && listRooms.size() != 0) {
            getView().setVideoAutoPlay(videoShowState);
            getView().onVisibleChanged(refresh);
            if (rooms == null) {
                rooms = new ArrayList<>();
            }
            if (!refresh) {
                rooms.clear();
            }
            if (listRooms != null) {
                rooms.addAll(listRooms);
            }
            // Every kept room, old and new, is stamped with the enter-from value built from the
            // channel id.
            String enterFrom = AppUtil.getChannelAction(channelId + "", null);
            for (int i = 0; i < rooms.size(); i++) {
                rooms.get(i).enterFrom = enterFrom;
            }
            // Only a replaced list is published to RoomNodeCache.
            if (!refresh) {
                RoomNodeCache.getInstance().setRooms(rooms);
            }
            getView().onRoomListLoaded(channelName, refresh, roomCount, rooms, listRooms);
        } else {
            getView().onRefreshComplete();
        }
    }

    public void loadFeaturedRooms(int channelId) {
        RequestDispatcher.getInstance().submit(new RoomListRequest(getContext(), result -> {
            if (result.isSuccess()) {
                // A null room list becomes empty so the view always gets a list; failures are not
                // reported.
                ArrayList<RoomNode> listRooms = result.rooms == null ? new ArrayList<>() : result.rooms;
                getView().onTagRoomsLoaded(listRooms, result.titleName);
            }
        }, channelId, 0, 0, 8));
    }
}
