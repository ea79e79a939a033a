/*
 * Backs a channel fragment with banners and paged room lists. loadChannelList submits a banner
 * request and loadRooms a 40-room request; both pass the area id from getChannelId along with the
 * channel id. handleRoomResult keeps the rooms field across responses, replacing it when isDown is
 * false and appending otherwise, and it publishes a replaced list to RoomNodeCache.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.homeFrag.channel.BaseChannelFragment;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface$IModel;
import com.galmeto.meshow.room.RoomSession;
import com.galmeto.meshow.room.http.request.BannerRequest;
import com.galmeto.meshow.room.http.request.RoomListRequest;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

import java.util.ArrayList;

public class ChannelModel extends ChannelInterface$IModel<BaseChannelFragment> {
    private ArrayList<RoomNode> rooms;

    @Override
    public void loadChannelList(int channelId) {
        requestChannelList(channelId);
    }

    @Override
    public void loadRooms(int channelId, boolean isDown, int pageIndex) {
        requestRooms(channelId, isDown, pageIndex);
    }

    private void requestRooms(int channelId, boolean isDown, int pageIndex) {
        RequestDispatcher.getInstance().submit(new RoomListRequest(getContext(), result -> {
            handleRoomResult(result, isDown, channelId);
        }, channelId, getChannelId(), pageIndex, 40));
    }

    private void handleRoomResult(RoomListParser result, boolean isDown, int channelId) {
        // Runs before the code check, so every response, including failures, marks the refresh
        // time.
        getView().markRefreshTime();
        if (result.getCode() == 0) {
            if (isDown || (result.rooms != null && result.rooms.size() != 0)) {
                // An appending response with no rooms ends here with onRefreshDone, leaving the
                // list and cache untouched.
                if (isDown && (result.rooms == null || result.rooms.size() == 0)) {
                    getView().onRefreshDone();
                    return;
                }
                getView().onVisibleChanged(isDown);
                if (rooms == null) {
                    rooms = new ArrayList<>();
                }
                if (!isDown) {
                    rooms.clear();
                }
                rooms.addAll(result.rooms);
                // Every kept room gets the same enter-from value, derived from the channel id as a
                // string, not just the rooms from this page.
                String enterFrom = AppUtil.getChannelAction(channelId + "", null);
                for (int i = 0; i < rooms.size(); i++) {
                    rooms.get(i).enterFrom = enterFrom;
                }
                // Only a replaced list is written to the shared cache; appended pages are not
                // published there.
                if (!isDown) {
                    RoomNodeCache.getInstance().setRooms(rooms);
                }
                getView().onRoomsLoaded(result.titleName, isDown, result.roomTotal, rooms, result.rooms);
            } else {
                getView().onRefreshFinished();
            }
        } else {
            // A non-zero code skips all list changes and hands isDown to the view's empty check.
            getView().checkEmptyAdapter(isDown);
        }
    }

    public int getChannelId() {
        // 开关打开时使用本地设置的区域，否则使用房间会话中的区域
        return CommonSetting.getInstance().isAreaSwitchOn() ? LocalSettings.getInstance().getAreaId() : RoomSession.getInstance().getAreaId();
    }

    public void requestChannelList(int channel) {
        RequestDispatcher.getInstance().submit(new BannerRequest(result -> {
            if (result.getCode() == 0) {
                ArrayList<BannerInfo> bannerList = result.bannerList;
                // A missing or empty banner list is passed on as an empty list, so the view never
                // receives null.
                if (bannerList == null || bannerList.size() <= 0) {
                    getView().setBanners(new ArrayList<>());
                } else {
                    getView().setBanners(bannerList);
                }

            } else {
                getView().onBannersFailed();
            }
        }, channel, getChannelId()));
    }
}
