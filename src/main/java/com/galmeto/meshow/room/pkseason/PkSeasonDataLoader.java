/*
 * Fetches PK season data through the shared API client and passes each result to every registered
 * SeasonDataListener. Current season and actor rank are single requests. Season history and actor
 * history are paged at ten items per request, and seasonPage and actorPage hold the last page
 * asked for. Load-more calls pre-increment the counter before sending, refresh calls set it back
 * to 1, and a failed later page rolls the counter back so the next load-more asks for the same
 * page again. Portrait paths are joined with the response's pathPrefix before listeners see them.
 */
package com.galmeto.meshow.room.pkseason;

import android.text.TextUtils;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.struct.ActorSeasonRankInfo;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryItemBean;
import com.galmeto.kkcommon.struct.PKSeasonHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonHistoryItemBean;
import com.galmeto.kkcommon.struct.PKSeasonHistoryRankBean;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;

import java.util.ArrayList;
import java.util.List;

public class PkSeasonDataLoader {

    private static final String TAG = "x2";

    /**
     * Cached from the last successful loadCurrentSeason and set back to null when that request
     * fails; it stays null until the first response arrives.
     */
    private CurrentSeasonInfo currentSeason;
    /**
     * Last season-history page requested; it changes through the load-more, refresh and error
     * paths, and reset() sets it to 1.
     */
    private int seasonPage = 1;
    private int actorPage = 1;

    /**
     * Listeners are notified in insertion order, and the contains check keeps the same listener
     * from being added twice.
     */
    private List<SeasonDataListener> listeners = new ArrayList<>();

    public interface SeasonDataListener {

        void onActorRank(ActorSeasonRankInfo info);

        void onSeasonHistory(PKSeasonHistoryInfo info, boolean more);

        void onSeasonHistoryError(long code, String msg, boolean more);

        void onCurrentSeason(CurrentSeasonInfo seasonInfo);

        void onActorHistoryError(long code, String msg, long userId, boolean more);

        void onActorHistory(PKSeasonActorHistoryInfo info, long userId, boolean more);
    }

    public void addListener(SeasonDataListener listener) {
        NullSafe.ifPresent(listener, t -> {
            if (!listeners.contains(t)) {
                listeners.add(t);
            }
        });
    }

    /**
     * Clears every listener as well as both page counters, so callbacks from requests still in
     * flight find no one to notify; currentSeason is kept.
     */
    public void reset() {
        listeners.clear();
        seasonPage = 1;
        actorPage = 1;
    }

    public CurrentSeasonInfo getCurrentSeason() {
        return currentSeason;
    }

    /**
     * Pre-increments the counter, so right after a refresh the first call requests page 2.
     * actorPage is one counter shared by all user ids.
     */
    public void loadMoreActorHistory(long userId) {
        loadActorHistory(++actorPage, userId);
    }

    public void loadMoreSeasonHistory() {
        loadSeasonHistory(++seasonPage);
    }

    /**
     * Page 1 is sent with more = false in the callback, which marks it as a fresh list rather than
     * an appended page.
     */
    public void refreshSeasonHistory() {
        seasonPage = 1;
        loadSeasonHistory(seasonPage);
    }

    public void refreshActorHistory(long userId) {
        actorPage = 1;
        loadActorHistory(actorPage, userId);
    }

    /**
     * Ids of zero or less send nothing. On success the info is stamped with the requested id, and
     * its portrait is prefixed only when both pathPrefix and portrait are non-empty; for example,
     * prefix "p/" and portrait "a.png" become "p/a.png". The error callback does nothing, so
     * listeners hear nothing on failure.
     */
    public void loadActorRank(long userId) {
        if (userId <= 0) return;
        KkApiClient.getInstance().getActorSeasonRank(userId, new ResponseCallback<ActorSeasonRankInfo>() {
            @Override
            public void onSuccess(ActorSeasonRankInfo info) {
                info.userId = userId;
                if (!TextUtils.isEmpty(info.pathPrefix) && !TextUtils.isEmpty(info.portrait)) {
                    info.portrait = info.pathPrefix + info.portrait;
                }
                for (SeasonDataListener listener : listeners) {
                    listener.onActorRank(info);
                }
            }

            @Override
            public void onError(long code, String msg) {

            }
        });
    }

    public void loadCurrentSeason() {
        KkApiClient.getInstance().getCurrentSeasonInfo(new ResponseCallback<CurrentSeasonInfo>() {
            @Override
            public void onSuccess(CurrentSeasonInfo currentSeason) {
                // Stored before listeners run, so a listener that calls getCurrentSeason() during
                // onCurrentSeason already sees the new value.
                PkSeasonDataLoader.this.currentSeason = currentSeason;
                for (SeasonDataListener listener : listeners) {
                    listener.onCurrentSeason(currentSeason);
                }
            }

            @Override
            public void onError(long code, String msg) {
                PkSeasonDataLoader.this.currentSeason = null;
            }
        });
    }

    private void loadActorHistory(int page, final long userId) {
        Logger.d(TAG, "getSeasonHistoryList start = " + page + " userId + " + userId);
        KkApiClient.getInstance().getPKSeasonActorHistory(page, 10, userId, new ResponseCallback<PKSeasonActorHistoryInfo>() {
            @Override
            public void onSuccess(PKSeasonActorHistoryInfo onResult) {
                if (onResult.list != null) {
                    for (PKSeasonActorHistoryItemBean pkSeasonActorRankItemBean : onResult.list) {
                        // Portrait, gender and nickname come from the response's top level, so
                        // every item in the list ends up with the same actor profile.
                        if (!TextUtils.isEmpty(onResult.pathPrefix) && !TextUtils.isEmpty(onResult.portrait)) {
                            pkSeasonActorRankItemBean.portrait = onResult.pathPrefix + onResult.portrait;
                        }

                        pkSeasonActorRankItemBean.gender = onResult.gender;
                        pkSeasonActorRankItemBean.nickname = onResult.nickname;
                    }
                }
                for (SeasonDataListener listener : listeners) {
                    listener.onActorHistory(onResult, userId, page > 1);
                }
            }

            @Override
            public void onError(long code, String msg) {
                // Rolls back only when actorPage still equals the failed page, so a refresh or
                // newer request made in the meantime is not undone, and a page-1 failure never
                // changes the counter. For example, actorPage 3 fails, drops to 2, and the next
                // load-more asks for 3 again.
                if (page > 1 && actorPage == page) {
                    actorPage--;
                }
                for (SeasonDataListener listener : listeners) {
                    listener.onActorHistoryError(code, msg, userId, page > 1);
                }
            }
        });
    }

    private void loadSeasonHistory(final int page) {
        Logger.d(TAG, "getSeasonHistoryList start = " + page);
        KkApiClient.getInstance().getPKSeasonHistory(page, 10, new ResponseCallback<PKSeasonHistoryInfo>() {
            @Override
            public void onSuccess(PKSeasonHistoryInfo onResult) {
                if (onResult.list != null) {
                    for (PKSeasonHistoryItemBean pkSeasonRankItemBean : onResult.list) {
                        if (pkSeasonRankItemBean.list != null) {
                            for (PKSeasonHistoryRankBean pkSeasonRankBean : pkSeasonRankItemBean.list) {
                                // Each rank entry's portrait gets the response prefix; an empty
                                // pathPrefix leaves the portrait unchanged.
                                NullSafe.ifPresent(pkSeasonRankBean.portrait,
                                        t -> pkSeasonRankBean.portrait = TextUtils.isEmpty(onResult.pathPrefix) ? t : onResult.pathPrefix + t);
                            }
                        }
                    }
                }
                for (SeasonDataListener listener : listeners) {
                    listener.onSeasonHistory(onResult, page > 1);
                }
            }

            @Override
            public void onError(long code, String msg) {
                // Same rollback rule as the actor history: only a failed later page that is still
                // the current seasonPage is undone.
                if (page > 1 && seasonPage == page) {
                    seasonPage--;
                }
                for (SeasonDataListener listener : listeners) {
                    listener.onSeasonHistoryError(code, msg, page > 1);
                }
            }
        });

    }

}
