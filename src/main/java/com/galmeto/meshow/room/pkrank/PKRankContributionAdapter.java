/*
 * Supplies the layouts and arrow icons that PKRankAdapter needs for PK record rows. Rows come from
 * kk_pk_rank_record_item and contribution entries from kk_pk_rank_record_contribution_item, while
 * the down and up arrows mark collapsed and expanded entries.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.room.pkrank.PKRankAdapter;
import com.galmeto.meshow.room.R;

/**
 * pk排行榜、礼物贡献榜
 */
public class PKRankContributionAdapter extends PKRankAdapter {

    public PKRankContributionAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createContributionView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_record_contribution_item,null);
    }

    @Override
    protected int getCollapseIconRes() {
        return R.drawable.kk_room_arrow_down_icon;
    }

    @Override
    protected int getExpandIconRes() {
        return R.drawable.kk_room_arrow_up_icon;
    }

    @Override
    public View createItemView(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_record_item,viewGroup,false);
    }
}
