/*
 * Owns one ranking tab. It lazily inflates the tab layout, wraps it in a FansRankListView, and
 * pairs it with a FansRankRequester whose callbacks feed results straight back into that view.
 * Loading starts only when setRoomId is called. The room id is kept in a field, so later
 * pull-to-refresh and retry requests reuse the most recent room.
 */
package com.galmeto.meshow.room.fansrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.FansRankingListV2;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

public class FansRankPage {

    private Context context;
    private View rootView;

    private long roomId;
    private int rankType;

    private FansRankListView listView;
    private FansRankRequester fetcher;
    private Consumer itemClickListener;

    public FansRankPage(Context context, int rankType) {
        this.context = context;
        this.rankType = rankType;

        initListeners();
    }

    private void initListeners() {
        // getView inflates the layout here, so the list view and the pager share that single view
        // instance.
        listView = new FansRankListView(context, getView(), rankType);
        fetcher = new FansRankRequester();

        // roomId is read when the refresh runs, not captured now, so refreshes follow later
        // setRoomId calls.
        listView.setRefreshListener(() -> fetcher.loadFansRanking(roomId, rankType));
        // Forwards through the field, so a listener set after construction still receives taps.
        listView.setItemClickListener(o ->
                NullSafe.ifPresent(itemClickListener, listener -> listener.accept(o)));

        fetcher.setCallback(new FansRankRequester.FansRankCallback() {
            @Override
            public void onError(long errorCode, String errorMessage) {
                listView.showError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(FansRankingListV2 response) {
                listView.showData(response);
            }

            @Override
            public void onEmpty() {
                // The own-room empty message is chosen when the room id equals the logged-in
                // user's id.
                listView.showEmpty(roomId == CommonSetting.getInstance().getUserId());
            }
        });
    }

    public View getView() {
        // Inflated once and cached, so the pager adapter adds and removes this same view each
        // time.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_new_rank_page, null);
        }
        return rootView;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;

        // Clears the previous room's rows and shows loading before the new request goes out.
        NullSafe.ifPresent(listView, view -> listView.clearList());
        NullSafe.ifPresent(fetcher, requester -> requester.loadFansRanking(roomId, rankType));
    }

    public void setItemClickListener(Consumer itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
