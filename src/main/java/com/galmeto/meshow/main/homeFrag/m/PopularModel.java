/*
 * Feeds a PopularChannelFragment with banners and paged room lists. loadBanners asks for the
 * popular banner type in the current RoomSession area, and loadRooms requests 40 rooms for the
 * channel in that area. handleRoomResult keeps the rooms field across responses, replacing it when
 * isDown is false and appending otherwise, applies the response's video auto-play state, and
 * caches a replaced list in RoomNodeCache.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.main.homeFrag.i.PopularInterface$IModel;
import com.galmeto.meshow.room.RoomSession;
import com.galmeto.meshow.room.http.request.BannerRequest;
import com.galmeto.meshow.room.http.request.RoomListRequest;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

import java.util.ArrayList;

public class PopularModel extends PopularInterface$IModel<PopularChannelFragment> {
    private ArrayList<RoomNode> rooms;

    public void loadBanners(int channelId) {
        RequestDispatcher.getInstance().submit(new BannerRequest(result -> {
            // Only successful banner responses reach the view; a null or empty list becomes an
            // empty one.
            if (result.isSuccess()) {
                ArrayList<BannerInfo> bannerList = result.bannerList;
                if (bannerList == null || bannerList.size() <= 0) {
                    getView().setBannerData(new ArrayList<>());
                } else {
                    getView().setBannerData(bannerList);
                }

            }
        }, BannerRequest.POPULAR_TYPE, RoomSession.getInstance().getAreaId()));
    }

    public void loadRooms(int channelId, boolean refresh, int pageIndex) {
        requestRooms(channelId, refresh, pageIndex);
    }

    private void requestRooms(int channelId, boolean isDown, int pageIndex) {
        RequestDispatcher.getInstance().submit(new RoomListRequest(getContext(), result -> {
            handleRoomResult(result, isDown, channelId);
        }, channelId, RoomSession.getInstance().getAreaId(), pageIndex, 40));
    }

    private void handleRoomResult(RoomListParser result, boolean isDown, int channelId) {
        getView().markRefreshTime();
        if (result.getCode() == 0) {
            // An empty page with isDown false skips the update and only refreshes the adapter;
            // with isDown true a null page adds nothing but the kept rooms are restamped and
            // reported.
            if (isDown || (result.rooms != null && result.rooms.size() != 0)) {
                // The auto-play state is applied before the list changes, on every accepted
                // response.
                getView().setVideoAutoPlay(result.videoShowState);
                getView().onVisibleChanged(isDown);
                if (rooms == null) {
                    rooms = new ArrayList<>();
                }
                if (!isDown) {
                    rooms.clear();
                }
                if (result.rooms != null) {
                    rooms.addAll(result.rooms);
                }
                String enterFrom = AppUtil.getChannelAction(channelId + "", null);
                for (int i = 0; i < rooms.size(); i++) {
                    rooms.get(i).enterFrom = enterFrom;
                }
                // Only a replaced list is published to RoomNodeCache.
                if (!isDown) {
                    RoomNodeCache.getInstance().setRooms(rooms);
                }
                getView().onRoomListLoaded(result.titleName, isDown, result.roomTotal, rooms, result.rooms);
            } else {
                getView().refreshAdapter();
            }
        } else {
            // A non-zero code leaves the list as is and hands isDown to the view's empty check.
            getView().checkEmptyAdapter(isDown);
        }
    }
}
