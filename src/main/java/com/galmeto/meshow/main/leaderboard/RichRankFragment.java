package com.galmeto.meshow.main.leaderboard;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Per-period user ranking list for RankTabFragment type 3.
 */
public class RichRankFragment extends RankListFragment {

    public static RichRankFragment newInstance(int type) {
        RichRankFragment fragment = new RichRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With 1, the header level icon uses richLevel instead of actorLevel.
        rankKind = 1;
    }

}
