/*
 * Inflates a three-tab bar and wires it into the inherited tab machinery. initView first resets
 * the inherited indicator state, then inflates the layout into this view. It then picks up the
 * indicator image and registers each tab's TextView with the shared click listener and tab list,
 * in the order record, rank, battle.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

/**
 * The tab bar of the PK battle situation pages: record, rank and battle, over a sliding
 * indicator.
 */
public class PKRankBattleSituationBarIndicator extends BaseBarIndicator {

    public PKRankBattleSituationBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PKRankBattleSituationBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        indicatorState.reset();
        LayoutInflater.from(getContext()).inflate(R.layout.kk_pk_rank_battle_indicator, this, true);
        indicatorView = (ImageView) findViewById(R.id.kk_pk_battle_indicator);
        // The order of this array is the order the tabs are added to tabViews, and its length must
        // match the count returned by getItemNum.
        int[] ids = {R.id.kk_pk_battle_tab_record, R.id.kk_pk_battle_tab_rank, R.id.kk_pk_battle_tab_battle};
        for (int id : ids) {
            TextView tab = (TextView) findViewById(id);
            tab.setOnClickListener(tabClickListener);
            tabViews.add(tab);
        }
    }

    /**
     * Left empty, so page scrolling moves nothing in this bar.
     */
    @Override
    public void onScrolled(int position, float positionOffset, float positionOffsetPixels) {
    }

    @Override
    public int getItemNum() {
        // Fixed at 3, the number of tab ids registered in initView.
        return 3;
    }
}
