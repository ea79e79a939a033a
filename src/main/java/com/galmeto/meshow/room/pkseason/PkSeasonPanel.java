/*
 * Room overlay that links a PkSeasonEntrance view to a PkSeasonDataLoader. The constructor
 * registers the entrance as a data listener and starts loading the current season. The entrance's
 * user actions come back through the listener field, which turns each action into a loader
 * request. Room changes pass the room info to the entrance and load the host's actor rank.
 * destroy() resets the loader, destroys the entrance and nulls both, so later calls behind the
 * null guards do nothing.
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.overlay.BaseRoomView;

public class PkSeasonPanel extends BaseRoomView {

    private PkSeasonEntrance panel;
    private PkSeasonDataLoader dataLoader;
    private LiveRoomInfo roomInfo;

    public PkSeasonPanel(Context context, View parent, PopupLayer popupLayer) {
        // listener is a field initializer, and those run before the constructor body, so it is
        // already set when passed here.
        panel = new PkSeasonEntrance(context, parent, popupLayer, listener);
        dataLoader = new PkSeasonDataLoader();
        dataLoader.addListener(panel);
        dataLoader.loadCurrentSeason();
    }

    public void loadActorRank(long actorId) {
        NullSafe.ifPresent(dataLoader, t -> {
            t.loadActorRank(actorId);
        });
    }

    public void setSelectedUser(long userId) {
        NullSafe.ifPresent(panel, t -> panel.showSeasonPanel(userId));
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        NullSafe.ifPresent(panel, t -> panel.hideEntrance());
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // The field is stored even when null; a null roomInfo makes onSeasonPanelOpened ignore
        // requests until a room arrives.
        if (roomInfo == null) return;
        NullSafe.ifPresent(panel, t -> {
            panel.setRoomInfo(roomInfo);
        });
        NullSafe.ifPresent(dataLoader, t -> {
            dataLoader.loadActorRank(this.roomInfo.getUserId());
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // The loader is reset first so pending responses reach no listener, then the reference is
        // dropped.
        NullSafe.ifPresent(dataLoader, t -> {
            dataLoader.reset();
            dataLoader = null;
        });
        NullSafe.ifPresent(panel, t -> {
            panel.destroy();
            panel = null;
        });
    }

    public void addListener(PkSeasonDataLoader.SeasonDataListener sdl) {
        if (sdl == null) return;
        NullSafe.ifPresent(dataLoader, t -> dataLoader.addListener(sdl));
    }

    public CurrentSeasonInfo getCurrentSeason() {
        return dataLoader == null ? null : dataLoader.getCurrentSeason();
    }

    /**
     * Showing the panel maps to the entrance's onEndPK, and hiding it maps to onStartPK.
     */
    public void showPanel() {
        NullSafe.ifPresent(panel, PkSeasonEntrance::onEndPK);
    }

    public void hidePanel() {
        NullSafe.ifPresent(panel, PkSeasonEntrance::onStartPK);
    }

    /**
     * Posted through runOnMainThread so the entrance's view update runs on the main thread.
     */
    public void loadSeasonRank(long actorId) {
        runOnMainThread(() -> {
            NullSafe.ifPresent(panel, t -> t.updateSeasonPanel(actorId));
        });
    }

    private PkSeasonEntrance.PkSeasonListener listener = new PkSeasonEntrance.PkSeasonListener() {
        @Override
        public void onRulesRequested() {
            // The rules request moves the season history forward one page; onHistoryPoolRequested
            // is the call that restarts it at page 1.
            NullSafe.ifPresent(dataLoader, PkSeasonDataLoader::loadMoreSeasonHistory);
        }

        @Override
        public void onActorHistoryRequested(long actorId) {
            NullSafe.ifPresent(dataLoader, t -> t.loadMoreActorHistory(actorId));
        }

        @Override
        public void onActorRankRequested(long userId) {
            // A rank request restarts the actor's history at page 1, while onActorHistoryRequested
            // fetches the next page.
            NullSafe.ifPresent(dataLoader, t -> t.refreshActorHistory(userId));
        }

        @Override
        public void onHistoryPoolRequested() {
            NullSafe.ifPresent(dataLoader, PkSeasonDataLoader::refreshSeasonHistory);
        }

        @Override
        public void onSeasonInfoMissing() {
            NullSafe.ifPresent(dataLoader, PkSeasonDataLoader::loadCurrentSeason);
        }

        @Override
        public void onSeasonPanelOpened(long userId) {
            if (roomInfo == null) return;
            NullSafe.ifPresent(dataLoader, t -> t.loadActorRank(userId));
        }
    };
}
