/*
 * Extends the gift pop layout with its own send-hint update, which reads the shared GiftSelection
 * singleton. When the receiver list exists but holds no entries, the name text shows the no-artist
 * string.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.R;

public class ArtistListLayout extends GiftPopLayout{
    public ArtistListLayout(Context context, View popView) {
        super(context, popView);
    }

    @Override
    public void updateSendHint() {
        if (GiftSelection.getInstance().selectedInfo != null
                && GiftSelection.getInstance().infoList != null) {
            for(RoomMember roomMember : GiftSelection.getInstance().infoList){
                if(roomMember.getUserId() == GiftSelection.getInstance().selectedInfo.getUserId()
                        && roomMember.artistId == GiftSelection.getInstance().selectedInfo.artistId){
                    break;
                }
            }
        }
        // A null list leaves nameText as it was; only a non-null list of size 0 replaces it.
        // nameText and context are inherited fields.
        if (GiftSelection.getInstance().infoList != null
                && GiftSelection.getInstance().infoList.size() == 0)
            nameText.setText(context.getString(R.string.kk_no_artist_to_send));
    }
}
