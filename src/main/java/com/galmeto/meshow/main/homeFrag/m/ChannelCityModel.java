/*
 * Loads rooms for a city channel in pages of 40 and reports them to a ChannelCityFragment.
 * loadRooms picks the request by city id, and city responses pass through handleRoomResult. That
 * method keeps the rooms field across calls: isDown false replaces its contents and isDown true
 * appends the new page. Every room in the list is then stamped with the channel's enter-from value
 * before the fragment receives both the full list and the latest page.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface$IModel;
import com.galmeto.meshow.room.http.request.CityRoomListRequest;
import com.galmeto.meshow.room.http.request.DefaultRoomListRequest;
import com.galmeto.meshow.room.struct.StreamInfo.StreamSource;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

import java.util.ArrayList;

public class ChannelCityModel extends ChannelInterface$IModel<ChannelCityFragment> {
    /**
     * Rooms kept across responses; created on the first accepted result and kept for this model's
     * lifetime.
     */
    private ArrayList<RoomNode> rooms;
    private int pageIndex;

    @Override
    public void loadChannelList(int channelId) {

    }

    @Override
    public void loadRooms(int channelId, boolean isDown, int pageIndex) {
        int cityId = getCityId();
        // A positive city id selects the city request; otherwise the default room list request is
        // sent.
        if (cityId > 0) {
            RequestDispatcher.getInstance().submit(new CityRoomListRequest(
                    getContext(), new Callback2<RoomListParser>() {
                @Override
                public void onResult2(RoomListParser result) {
                    // Marked before the response code is checked, so failed responses also update
                    // the refresh time.
                    getView().markRefreshTime();
                    handleRoomResult(result, isDown, channelId);
                }
            }, cityId, this.pageIndex, pageIndex, 40));
        } else {
            RequestDispatcher.getInstance().submit(new DefaultRoomListRequest(new Callback2<com.galmeto.kkcommon.sns.parser.RoomListParser>() {
                @Override
                public void onResult2(com.galmeto.kkcommon.sns.parser.RoomListParser result) throws Exception {

                }
            }, "", StreamSource.API, pageIndex, 40));
        }
    }

    private int getCityId() {
        return 0;
    }

    private void handleRoomResult(RoomListParser result, boolean isDown, int channelId) {
        if (result.getCode() == 0) {
            // An empty page with isDown false skips the update and just ends the refresh, so the
            // current list stays on screen.
            if (isDown || (result.rooms != null && result.rooms.size() != 0)) {
                getView().onVisibleChanged(isDown);
                if (rooms == null) {
                    rooms = new ArrayList<>();
                }
                if (!isDown) {
                    rooms.clear();
                }
                rooms.addAll(result.rooms);
                String enterFrom = AppUtil.getChannelAction(channelId + "", null);
                for (int i = 0; i < rooms.size(); i++) {
                    rooms.get(i).enterFrom = enterFrom;
                }
                getView().onRoomsLoaded(result.titleName, isDown, result.roomTotal, rooms, result.rooms);
            } else {
                getView().onRefreshFinished();
            }
        } else {
            getView().checkEmptyAdapter(isDown);
        }
    }
}
