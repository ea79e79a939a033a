/*
 * Configures the voice party bottom menu as a tools menu by overriding two hooks of
 * VoicePartyMorePop. getExtraGameInfo adds a single wheel entry, and buildItems appends a tools
 * header followed by one tool entry per position of three parallel arrays of ids, names and icons.
 * toolCount is set to the number of tool entries, not counting the header.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;

import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.BottomItemEntity;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyMorePop;

public class VoicePartyToolsPopup extends VoicePartyMorePop {

    public VoicePartyToolsPopup(Context context, VoicePartyMorePop.GameSelectListener gameSelectListener) {
        super(context, gameSelectListener);
    }

    @Override
    protected RoomGameInfo getExtraGameInfo() {
        // The extra entry uses id -9, the same string as both name and title, and an icon looked
        // up by drawable name.
        RoomGameInfo roomGameInfo = new RoomGameInfo();
        roomGameInfo.gameId = -9;
        roomGameInfo.gameName = ResourceUtil.getResString(R.string.kk_Spin_Win);
        roomGameInfo.gameTitle = ResourceUtil.getResString(R.string.kk_Spin_Win);
        roomGameInfo.drawableId = ResourceUtil.getDrawableIdByName("kk_push_bottom_wheel_pan_icon");
        return roomGameInfo;
    }

    @Override
    protected void buildItems() {
        // The header goes in before the tool entries and is appended after whatever items already
        // holds.
        BottomItemEntity toolItemEntity = new BottomItemEntity(BottomItemEntity.ItemType.ToolsBar);
        toolItemEntity.setTitle(AppUtil.getResStringApp(com.galmeto.meshow.room.R.string.kk_voice_party_tools));
        items.add(toolItemEntity);
        // The three arrays are parallel: index 0 pairs id -10 with the notice label and the room
        // notice icon, so an entry added to one must be added at the same index in the others, or
        // the loop reads past a shorter array.
        gameIds = new Integer[]{-10, -11, -12, -1, -13, -14, -15};
        gameNames = new String[]{ResourceUtil.getResString(R.string.kk_voice_party_notice_label),
                ResourceUtil.getResString(R.string.more_setting_im),
                ResourceUtil.getResString(R.string.meshow_push_bottom_public_chat),
                ResourceUtil.getResString(R.string.kk_cash_bag),
                ResourceUtil.getResString(R.string.kk_gift_record),
                ResourceUtil.getResString(R.string.kk_voice_party_room_theme),
                ResourceUtil.getResString(R.string.kk_Share)};
        iconResIds = new Integer[]{
                ResourceUtil.getDrawableIdByName("kk_voice_party_room_notice"),
                ResourceUtil.getDrawableIdByName("kk_voice_party_inbox_icon"),
                ResourceUtil.getDrawableIdByName("kk_voice_party_public_chat_icon"),
                ResourceUtil.getDrawableIdByName("kk_voice_party_casg_bag"),
                ResourceUtil.getDrawableIdByName("kk_voice_party_gift_record"),
                ResourceUtil.getDrawableIdByName("kk_voice_party_room_theme"),
                ResourceUtil.getDrawableIdByName("kk_voice_party_room_share")
        };

        for (int i = 0; i < gameIds.length; i++) {
            RoomGameInfo roomGameInfo = new RoomGameInfo();
            roomGameInfo.gameId = gameIds[i];
            roomGameInfo.gameTitle = gameNames[i];
            roomGameInfo.gameName = gameNames[i];
            // gameType takes the same value as gameId for every tool entry.
            roomGameInfo.gameType = gameIds[i];
            roomGameInfo.drawableId = iconResIds[i];
            BottomItemEntity item = new BottomItemEntity(BottomItemEntity.ItemType.ToolsContent);
            item.setGameInfo(roomGameInfo);
            items.add(item);
        }
        // Seven here, matching the seven ids; the header item is not counted.
        toolCount = gameIds.length;
    }
}
