/*
 * Supplies the room side of RoomModule: entering a room, asking the server for room data with or
 * without a password, sending a room password, reading the room state, and building the room's
 * login popup and more-menu. create() builds an instance and discards the reference, so the
 * instance stays reachable only through whatever the RoomModule constructor does with it.
 */
package com.galmeto.meshow.roombridge;

import android.content.Context;

import com.galmeto.kkcommon.module.RoomModule;
import com.galmeto.kkcommon.pop.MoreMenuPop;
import com.galmeto.kkcommon.pop.PopupView;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.entry.AppContext;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.entry.RoomTarget;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.poplayout.LoginPopupView;

/**
 * Implements the RoomModule room hooks by forwarding each call to AppContext, HttpManager or
 * RoomConfig; a room notice shows as a toast. It keeps no state of its own.
 */
public class RoomEntryBridge extends RoomModule
{

    /**
     * Entry point for setting up the bridge; it returns nothing to the caller.
     */
    public static void create()
    {
        new RoomEntryBridge();
    }

    /**
     * Empty, as this class holds no state to clear.
     */
    @Override
    public void clear()
    {

    }

    @Override
    public void enterRoom(RoomNode carrier)
    {
        // Only a RoomTarget carries room parameters; any other node enters with null parameters
        // but keeps its enterFrom value.
        if (carrier instanceof RoomTarget){
            AppContext.getInstance().enterRoom(((RoomTarget) carrier).roomParams, carrier.enterFrom);
        }else {
            AppContext.getInstance().enterRoom(null, carrier.enterFrom);
        }
    }

    @Override
    public void showRoomNotice(String notice) {
        AppUtil.showToast(notice);
    }

    /**
     * Each call returns a new popup for the given context.
     */
    @Override
    public PopupView createRoomPopup(Context context) {
        return new LoginPopupView(context);
    }

    @Override
    public MoreMenuPop createMoreMenu(Context context) {
        return new RoomMoreMenu(context);
    }

    @Override
    public int getRoomState()
    {
        // Reads the static room state from RoomConfig on each call rather than caching it.
        return RoomConfig.roomState;
    }

    @Override
    public void setRoomPassword(String pwd)
    {
        // Sends the password through HttpManager with the flag set to true and returns nothing.
        HttpManager.getInstance().submitPassword(pwd, true);
    }

    @Override
    public ServerTask requestRoom(int refer, String enterfrom)
    {
        // The returned ServerTask comes straight from HttpManager for the caller to track.
        return HttpManager.getInstance().requestRoom(refer, enterfrom);
    }

    @Override
    public ServerTask requestRoomWithPassword(int reffer, String pwd, String enterfrom)
    {
        return HttpManager.getInstance().requestRoomWithPassword(reffer, pwd, enterfrom);
    }
}
