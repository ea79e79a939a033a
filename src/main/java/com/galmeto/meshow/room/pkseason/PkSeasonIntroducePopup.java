/*
 * Inflates a full-screen popup, wires the back button to dismiss it and wires three entries to the
 * listener. It takes its data in separate calls: bindSeasonInfo for the title, setGoldPoolCount
 * for the pool and bindActorInfo for the rank card. Each entry reads the listener field when it is
 * tapped, so after release nulls it every entry does nothing. The actor entry also waits until an
 * actor has been bound.
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.struct.ActorSeasonRankInfo;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

/**
 * The PK season panel opened from the room's season entrance: the current season's name, the
 * gold pool, the actor's rank card, and entries to the rules, the actor's history and the last
 * seasons' pools, which the listener handles.
 */
public class PkSeasonIntroducePopup extends BasePopup {

    public interface PkSeasonIntroduceListener {
        void onIntroduceClick();

        void onActorClick(long actorId);

        void onLastPoolClick();
    }

    private PkSeasonIntroduceListener listener;
    private final Context context;
    private final TextView seasonNameView;
    private final TextView goldPoolView;
    private final CircleImageView actorAvatarView;
    private final TextView actorRankView;
    private final TextView actorIntegralView;
    /**
     * Stays -1 until bindActorInfo sets it; the actor entry ignores taps while it is negative.
     */
    private long actorId = -1;

    public PkSeasonIntroducePopup(Context context, PkSeasonIntroduceListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_season_introduce_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.listener = listener;
        setAnimationStyle(R.style.AnimationRightFade);
        View root = getContentView();
        root.findViewById(R.id.pk_season_introduce_left_bt).setOnClickListener(v -> dismiss());
        seasonNameView = root.findViewById(R.id.pk_season_introduce_name_tv);
        goldPoolView = root.findViewById(R.id.pk_season_introduce_gold_pool_tv);
        actorAvatarView = root.findViewById(R.id.pk_season_introduce_actor_head_cimg);
        actorRankView = root.findViewById(R.id.pk_season_introduce_actor_rank_tv);
        actorIntegralView = root.findViewById(R.id.pk_season_introduce_actor_integral_tv);
        root.findViewById(R.id.pk_season_introduce_rules_tv)
                .setOnClickListener(v -> NullSafe.ifPresent(this.listener, l -> l.onIntroduceClick()));
        root.findViewById(R.id.pk_season_introduce_last_pool_tv)
                .setOnClickListener(v -> NullSafe.ifPresent(this.listener, l -> l.onLastPoolClick()));
        root.findViewById(R.id.pk_season_introduce_actor_rl).setOnClickListener(v -> {
            if (actorId >= 0) {
                NullSafe.ifPresent(this.listener, l -> l.onActorClick(actorId));
            }
        });
    }

    public void bindSeasonInfo(CurrentSeasonInfo seasonInfo) {
        if (seasonInfo == null) {
            return;
        }
        // isOngoing equal to 1 shows the running season's name; any other value shows the next
        // season's name.
        seasonNameView.setText(seasonInfo.isOngoing == 1 ? seasonInfo.seasonName : seasonInfo.nextSeasonName);
    }

    public void bindActorInfo(ActorSeasonRankInfo rankInfo) {
        if (rankInfo == null) {
            return;
        }
        // Set before the views are filled, so a later tap on the card reports this user's id.
        actorId = rankInfo.userId;
        AvatarImageLoader.loadResizedAvatar(context, rankInfo.gender, AppUtil.dpToPx(40.0f),
                rankInfo.portrait, actorAvatarView);
        // An empty or null rankEn shows the "none" string instead of a blank field.
        actorRankView.setText(android.text.TextUtils.isEmpty(rankInfo.rankEn)
                ? ResourceUtil.getString(R.string.kk_none_small) : rankInfo.rankEn);
        // A negative integral is shown as 0: -5 becomes "0", while 120 stays "120".
        actorIntegralView.setText(String.valueOf(Math.max(0, rankInfo.integral)));
    }

    /** Drops the listener; later taps open nothing. */
    public void release() {
        listener = null;
        dismiss();
    }

    public void setGoldPoolCount(long goldPool) {
        // Shown as the raw number, with no grouping or units.
        goldPoolView.setText(String.valueOf(goldPool));
    }
}
