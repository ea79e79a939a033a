/*
 * Gives empty bodies for the season history, season history error, current season, actor history
 * and actor history error callbacks of SeasonDataListener. A subclass overrides only the ones it
 * handles.
 */
package com.galmeto.meshow.room.pkseason;

import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonHistoryInfo;

/**
 * {@link PkSeasonDataLoader.SeasonDataListener} 的空实现
 */
public abstract class PkSeasonHistoryCallbackAdapter implements PkSeasonDataLoader.SeasonDataListener {

    @Override
    public void onSeasonHistory(PKSeasonHistoryInfo data, boolean isMore) {

    }

    @Override
    public void onSeasonHistoryError(long code, String msg, boolean isMore) {

    }

    @Override
    public void onCurrentSeason(CurrentSeasonInfo data) {

    }

    /**
     * Both actor callbacks pass userId and isMore through unchanged, so an override can forward
     * them to PkActorHistoryPopup.
     */
    @Override
    public void onActorHistoryError(long code, String msg, long userId, boolean isMore) {

    }

    @Override
    public void onActorHistory(PKSeasonActorHistoryInfo data, long userId, boolean isMore) {

    }

}
