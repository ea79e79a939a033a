/*
 * Shows a PK popup with invite, random-match and season-info actions plus the user's season name,
 * avatar, points and rank. getView inflates and wires the layout on its first call and caches it.
 * bindSeasonInfo fills the season title and bindRankInfo fills points and rank; both write into
 * views that exist only after getView. Rank data arrives through the listener that getRankListener
 * creates lazily, which forwards onActorRank to bindRankInfo. Rank data is ignored until
 * bindSeasonInfo has stored a season. Button taps go to SeasonRankListener, and two of them are
 * also reported as events.
 */
package com.galmeto.meshow.push.pk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.ActorSeasonRankInfo;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.pkseason.PkSeasonDataLoader;
import com.galmeto.meshow.room.pkseason.PkSeasonHistoryCallbackAdapter;

public class SeasonRankPop implements PopupContent {

	private Context context;
	private View contentView;
	private Button inviteBtn;
	private View seasonRewardsView;
	private TextView seasonNameView;
	private CircleImageView headView;
	private View integralLayout;
	private TextView integralView;
	private View rankLayout;
	private TextView rankView;
	private Button randomMatchBtn;
	/**
	 * Holds the status bar height multiplied by screen density; getLocationY subtracts it only
	 * when the device has a smart bar.
	 */
	private int maxHeight;
	private PkSeasonDataLoader.SeasonDataListener rankListener;
	private CurrentSeasonInfo seasonInfo;
	private SeasonRankListener listener;

	public interface SeasonRankListener {
		void onInvite();

		void onSeasonInfoClick();

		void onRandomMatch();
	}

	public SeasonRankPop(Context context, SeasonRankListener listener) {
		this.context = context;
		this.listener = listener;
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		Activity activity = (Activity) context;
		maxHeight = (int) (AppEnvironment.screenDensity * AppUtil.getStatusBarHeight(activity));
	}

	@Override
	public int getLocationY() {
		// leaves room for the 269dp content and, if present, the smart bar
		int bh = AppUtil.hasSmartBar() ? maxHeight : 0;
		// For example, with density 3, fallbackHeight 2000 and no smart bar, the result is 2000 -
		// 807 = 1193.
		return AppEnvironment.fallbackHeight - (int) (AppEnvironment.screenDensity * 269) - bh;
	}

	@Override
	public int getLocationX() {
		return 0;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.kk_black_70);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public int getWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public View getView() {
		// Inflation and listener wiring happen only on the first call; later calls return the
		// cached view, so the bind methods keep updating the same widgets.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_happy_pk_pop_layout, null);
			inviteBtn = contentView.findViewById(R.id.pk_invite_btn);
			inviteBtn.setOnClickListener(v -> {
				if (listener != null) {
					listener.onInvite();
				}
			});

			contentView.findViewById(R.id.my_season_info_rl).setOnClickListener(v -> {
				EventReporter.report("401", "room_pk_random_match_info_click", "roomId", "" + AppEnvironment.liveRoomId);
				NullSafe.ifPresent(listener, (listener) -> {
					listener.onSeasonInfoClick();
				});
			});

			seasonNameView = contentView.findViewById(R.id.season_name);
			seasonRewardsView = contentView.findViewById(R.id.season_win_rewards_tv);
			headView = contentView.findViewById(R.id.my_season_head_cimg);
			integralLayout = contentView.findViewById(R.id.my_season_integreal_ll);
			integralView = contentView.findViewById(R.id.my_season_integral_tv);
			rankLayout = contentView.findViewById(R.id.my_season_rank_ll);
			rankView = contentView.findViewById(R.id.my_season_rank_tv);

			randomMatchBtn = contentView.findViewById(R.id.random_match_btn);
			randomMatchBtn.setOnClickListener(v -> {
				if (listener != null) {
					listener.onRandomMatch();
				}
				EventReporter.report("401", "room_pk_random_match_click", "roomId", "" + AppEnvironment.liveRoomId);
			});

			// Starts with the locally stored avatar; bindRankInfo later replaces it with the
			// portrait from the rank data.
			AvatarImageLoader.loadResizedAvatar(context, LocalSettings.getInstance().getGender(),
					AppUtil.dpToPx(24.0f), LocalSettings.getInstance().getAvatarUrl(), headView);
		}
		return contentView;
	}

	@Override
	public void release() {

	}

	public PkSeasonDataLoader.SeasonDataListener getRankListener() {
		if (rankListener == null) {
			// Created once and reused, so repeated registrations with the loader hand over the
			// same listener; only onActorRank is overridden, and other callbacks keep the
			// adapter's behaviour.
			rankListener = new PkSeasonHistoryCallbackAdapter() {
				@Override
				public void onActorRank(final ActorSeasonRankInfo info) {
					bindRankInfo(info);
				}
			};
		}
		return rankListener;
	}

	/**
	 * Null input leaves the views and the stored season unchanged. seasonRewardsView is used
	 * without a null check, so getView must have run first.
	 */
	public void bindSeasonInfo(CurrentSeasonInfo info) {
		if (info == null) {
			return;
		}
		this.seasonInfo = info;

		// An ongoing season with an empty name changes nothing on screen. An ended season hides
		// the rewards view and shows the next season's name inside kk_pk_match_out_seation, or a
		// generic next-season string when no name is given.
		if (info.isOngoing == 1) {
			if (!TextUtils.isEmpty(info.seasonName)) {
				seasonRewardsView.setVisibility(View.VISIBLE);
				seasonNameView.setText(TextUtils.isEmpty(info.seasonName) ? "" : info.seasonName);
			}
		} else {
			seasonRewardsView.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(info.nextSeasonName)) {
				seasonNameView.setText(AppUtil.getFormattedString(R.string.kk_pk_match_out_seation, info.nextSeasonName));
			} else {
				seasonNameView.setText(AppUtil.getFormattedString(R.string.kk_pk_match_out_seation, AppUtil.getResStringApp(R.string.kk_pk_match_next_season)));
			}
		}

	}

	public void bindRankInfo(final ActorSeasonRankInfo info) {
		// integralLayout serves as a check that getView has inflated the views, and seasonInfo as
		// a check that bindSeasonInfo has run; if either is missing, the rank update is dropped.
		if (info != null && seasonInfo != null && integralLayout != null) {
			AvatarImageLoader.loadResizedAvatar(context,
					info.gender, AppUtil.dpToPx(24.0f), info.portrait, headView);

			String integralStr;
			// Negative points display as 0, so -5 shows "0" while 120 shows "120".
			if (info.integral >= 0) {
				integralStr = String.valueOf(info.integral);
			} else {
				integralStr = "0";
			}

			// The season branch is chosen from the rank info's own isOngoing, not from the stored
			// seasonInfo.
			if (info.isOngoing == 1) { //当前赛季
				if (info.haveInCurrentSeason == 1) { //有当前赛季排名
					integralView.setText(integralStr);
					rankLayout.setVisibility(View.VISIBLE);
					// An empty rankEn falls back to the kk_none_small string rather than a blank
					// rank.
					rankView.setText(TextUtils.isEmpty(info.rankEn) ? AppUtil.getResStringApp(com.galmeto.meshow.room.R.string.kk_none_small) : info.rankEn);
				} else { //无当前赛季排名
					integralView.setText(integralStr);
					rankLayout.setVisibility(View.GONE);
				}
			} else { //历史赛季
				if (info.haveInHistorySeason == 1) { //有历史赛季排名
					integralView.setText(integralStr);
					rankLayout.setVisibility(View.VISIBLE);
					rankView.setText(TextUtils.isEmpty(info.rankEn) ? AppUtil.getResStringApp(com.galmeto.meshow.room.R.string.kk_none_small) : info.rankEn);
				} else { //无历史赛季排名
					// Without a history rank the points read 0, whatever info.integral holds.
					integralView.setText("0");
					rankLayout.setVisibility(View.GONE);
				}
			}

		}
	}
}
