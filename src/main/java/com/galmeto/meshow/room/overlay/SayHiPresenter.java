/*
 * Shows a say-hi reply popup at the bottom of the room's popup layer and reports that it was
 * shown. Each call builds a fresh SayHiPop2 bound to the current room and the given data, and the
 * text it returns is sent in the report along with the actor id. onRoomChanged must have stored a
 * room first, because the report reads that room's actor id.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.Gravity;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.poplayout.SayHiPop2;
import com.galmeto.meshow.struct.RoomSayHiInfo;

import java.util.HashMap;

public class SayHiPresenter extends BaseRoomView {

    private Context context;
    protected PopupLayer popup;
    private SayHiPop2 sayHiView;
    private LongCallback listener;
    private LiveRoomInfo roomInfo;

    public SayHiPresenter(Context context, PopupLayer popup, LongCallback listener) {
        this.popup = popup;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // The room is stored after the base handling, for use by the next showSayHi call.
        super.onRoomChanged(roomInfo);
        this.roomInfo = roomInfo;
    }

    public void showSayHi(RoomSayHiInfo sayHi) {

        sayHiView = new SayHiPop2(context, popup, listener);
        String text = sayHiView.bindData(roomInfo, sayHi);
        popup.setPopView(sayHiView);
        popup.showAtGravity(Gravity.BOTTOM);
        HashMap<String, Object> map = new HashMap<>();
        map.put("actorId", this.roomInfo.getActorId());
        map.put("content", text);
        EventReporter.reportWithMap("300", "sayHi_reply_show", map);

    }


    @Override
    public void destroy() {
        super.destroy();
    }
}
