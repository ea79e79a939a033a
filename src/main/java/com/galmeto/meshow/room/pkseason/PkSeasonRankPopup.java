package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * Full-screen popup for one past season's ranking, opened from the season history list. It
 * keeps the season it was asked for and shows it in its title.
 */
public class PkSeasonRankPopup extends BasePopup {

    private long rankUserId = -1;
    private final TextView titleView;

    public PkSeasonRankPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_season_rank_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setAnimationStyle(R.style.AnimationRightFade);
        getContentView().findViewById(R.id.pk_season_rank_left_bt).setOnClickListener(v -> dismiss());
        titleView = getContentView().findViewById(R.id.pk_season_rank_title_tv);
    }

    /** The id the history list hands on for the chosen season. */
    public void setRankUserId(long rankUserId) {
        this.rankUserId = rankUserId;
        titleView.setText(ResourceUtil.getString(R.string.kk_pk_season_rank_title, rankUserId));
    }
}
