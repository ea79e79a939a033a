/*
 * A rank list page that reuses the shared list fragment unchanged except for setting rankKind to 8
 * after super.onCreate, which replaces the default 0 used in its request and adapter.
 */
package com.galmeto.meshow.main.leaderboard;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class ActorRankFragment extends RankListFragment {

    public static ActorRankFragment newInstance(int type) {
        ActorRankFragment fragment = new ActorRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankKind = 8;
    }
}
