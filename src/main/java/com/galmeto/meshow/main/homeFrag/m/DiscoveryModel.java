/*
 * Feeds a DiscoveryFragment with banners and paged room lists. loadBanners reports only successful
 * banner responses, with the template type the response carries; loadRooms requests 40 rooms with
 * area 0. handleRoomResult keeps the rooms field across responses, clearing it when refresh is
 * false and appending when true, and caches a replaced list in RoomNodeCache.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.main.homeFrag.channel.DiscoveryFragment;
import com.galmeto.meshow.main.homeFrag.i.DiscoveryInterface$IModel;
import com.galmeto.meshow.room.http.request.BannerRequest;
import com.galmeto.meshow.room.http.request.RoomListRequest;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

import java.util.ArrayList;

public class DiscoveryModel extends DiscoveryInterface$IModel<DiscoveryFragment> {
    private ArrayList<RoomNode> rooms;

    public void loadBanners(int templateType) {
        RequestDispatcher.getInstance().submit(new BannerRequest(result -> {
            // Failed banner responses are dropped without notifying the view.
            if (result.isSuccess()) {
                ArrayList<BannerInfo> bannerList = result.bannerList;
                if (bannerList == null || bannerList.size() <= 0) {
                    getView().setBanners(new ArrayList<>(),
                            result.templateType);
                } else {
                    getView().setBanners(bannerList, result.templateType);
                }
            }
        }, templateType));
    }

    public void loadRooms(int channelId, boolean refresh, int pageIndex) {
        // Area argument fixed at 0; the page size is 40 rooms.
        RequestDispatcher.getInstance().submit(new RoomListRequest(
                getContext(), result -> handleRoomResult(result, refresh, channelId),
                channelId, 0, pageIndex, 40));
    }

    private void handleRoomResult(RoomListParser result, boolean isRefresh, int channelId) {
        getView().markRefreshTime();
        if (result.getCode() == 0) {
            // Only an empty page with refresh false stops here; with refresh true a null or empty
            // page still goes on, adding nothing but restamping the kept rooms and notifying the
            // view.
            if (!isRefresh && (result.rooms == null || result.rooms.isEmpty())) {
                getView().onRefreshFinished();
            } else {
                getView().onVisibleChanged(isRefresh);
                if (rooms == null) {
                    rooms = new ArrayList<>();
                }
                if (!isRefresh) {
                    rooms.clear();
                }
                if (result.rooms != null) {
                    rooms.addAll(result.rooms);
                }
                // Every kept room, old and new, gets the enter-from value built from the channel
                // id.
                String enterFrom = AppUtil.getChannelAction(channelId + "", null);
                for (int i = 0; i < rooms.size(); i++) {
                    rooms.get(i).enterFrom = enterFrom;
                }
                // Only a replaced list is published to RoomNodeCache.
                if (!isRefresh) {
                    RoomNodeCache.getInstance().setRooms(rooms);
                }
                getView().onRoomsLoaded(result.titleName, isRefresh, result.roomTotal, rooms, result.rooms);
            }
        } else {
            getView().checkEmptyAdapter(isRefresh);
        }
    }
}
