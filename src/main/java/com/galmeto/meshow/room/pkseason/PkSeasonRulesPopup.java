/*
 * Inflates the rules layout into a full-screen popup with a right-fade animation; its only wired
 * control is the back button, which dismisses it.
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.meshow.room.R;

/**
 * Full-screen popup with the PK season's rules, opened from the season panel's introduce entry.
 */
public class PkSeasonRulesPopup extends BasePopup {

    public PkSeasonRulesPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_season_rules_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setAnimationStyle(R.style.AnimationRightFade);
        // Dismissing is the popup's own call; no listener is told of it.
        getContentView().findViewById(R.id.pk_season_rules_left_bt).setOnClickListener(v -> dismiss());
    }
}
