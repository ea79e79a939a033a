/*
 * Shows a super-hot overlay in a room: a brand view with talent and user avatars and names, and a
 * rank view with a countdown. Both views come from a ViewStub that ensureViewInflated inflates on
 * first use. CustomEvent posts on the event bus drive the brand, and each carries a talent id that
 * must appear in a JSON id list read from settings while the panel is enabled. onShow sets
 * enabled, as does entering a room whose id equals the local user id, and onHide clears it;
 * showRank also requires it. setHotData must run before showSuperHot has anything to show.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.RankTimer;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuperHotPanel extends BaseRoomView implements RoomEventView.VisibilityListener {

    private final static String TAG = "he";
    View rankView;
    TextView timeText;
    Context context;
    private View rootView;
    private CircleImageView talentAvatar, userAvatar;
    private TextView talentName, userName, rankText;
    private View superHotRoot;
    private View brandView;
    /**
     * Created with the views on first inflation, so it is null until then.
     */
    private RankTimer rankTimer;
    /**
     * Talent and user shown by showSuperHot; null until setHotData is called.
     */
    private MicEvent hotData;
    private LiveRoomInfo roomInfo;
    /**
     * Gate for brand events and showRank: true after onShow or after entering the user's own room,
     * false after onHide.
     */
    private boolean enabled;

    /** rootView holds the super-hot stub; CustomEvent posts reach onMessageEvent until destroy. */
    public SuperHotPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        EventBusHelper.register(this);
    }

    @Override
    public void onShow() {
        this.enabled = true;
    }

    @Override
    public void onHide() {
        // Stops the countdown and hides the rank view but leaves the brand view as it is. hideRankAndBrand
        // also hides the brand view.
        this.enabled = false;

        if (rankTimer != null) {
            rankTimer.stop();
        }
        if (rankView != null) {
            rankView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // Any room state change hides both views and stops the countdown.
        hideRankAndBrand();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        // A null room is ignored and the previous roomInfo is kept.
        if (liveRoomInfo == null) {
            return;
        }
        roomInfo = liveRoomInfo;

        // A room id equal to the local user id enables the panel without an onShow call.
        if (liveRoomInfo.getRoomId() == CommonSetting.getInstance().getUserId()) {
            enabled = true;
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        // Views are hidden before unregistering; after this the panel receives no more CustomEvent
        // posts.
        hideRankAndBrand();
        EventBusHelper.unregister(this);
    }

    @Override
    public void hideAll() {
        hideRankAndBrand();
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        int type = event.type;
        Logger.logDebug(TAG, "onMessageEvent event.type = " + type);
        switch (type) {
            // show the super-hot brand
            case -65417:
                // The payload is unboxed to an int talent id, then widened to long for the lookup.
                int talentId = (int) event.payload;
                if (isSuperHotUser(talentId)) {
                    showSuperHot();
                }
                break;
            // hide the super-hot brand
            case -65416:
                int talentId2 = (int) event.payload;
                if (isSuperHotUser(talentId2)) {
                    hideBrand();
                }
                break;

        }
    }

    public void setHotData(MicEvent hotData) {
        this.hotData = hotData;
    }


    private boolean isSuperHotUser(long id) {
        // The id list is parsed from the JSON stored under getWebToken on every check; empty or
        // missing JSON means there are no super-hot users.
        String json = CommonSetting.getInstance().getWebToken();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        List<Long> ids = GsonUtils.fromJsonWithType(json, new TypeToken<List<Long>>() {
        }.getType());
        if (ids != null && !ids.isEmpty()) {
            // Both membership and enabled must hold; for example, with ids [5, 9], talent 9 gives
            // true only while enabled.
            return ids.contains(id) && enabled;
        }
        return false;
    }


    /**
     * Returns false when the stub cannot be found; once inflated, superHotRoot stays set and later
     * calls return true at once.
     */
    private boolean ensureViewInflated() {
        if (superHotRoot == null) {
            ViewStub superHotStub = rootView.findViewById(R.id.kk_room_super_hot);
            if (superHotStub == null) {
                return false;
            }
            // Inflating removes the stub from the hierarchy, so all children are then looked up
            // from the new root.
            superHotStub.inflate();
            superHotRoot = rootView.findViewById(R.id.kk_room_super_hot_root);
            rankView = superHotRoot.findViewById(R.id.kk_room_super_hot_rank_view);
            brandView = superHotRoot.findViewById(R.id.kk_room_super_hot_brand_view);
            talentAvatar = (CircleImageView) superHotRoot.findViewById(R.id.kk_room_super_hot_talent_avatar);
            userAvatar = (CircleImageView) superHotRoot.findViewById(R.id.kk_room_super_hot_user_avatar);
            talentName = (TextView) superHotRoot.findViewById(R.id.kk_room_super_hot_talent_name);
            userName = (TextView) superHotRoot.findViewById(R.id.kk_room_super_hot_user_name);
            rankText = (TextView) superHotRoot.findViewById(R.id.kk_room_super_hot_rank);
            timeText = (TextView) superHotRoot.findViewById(R.id.kk_room_super_hot_time);
            rankTimer = new RankTimer();
        }
        return true;
    }

    private void hideRankAndBrand() {
        if (rankTimer != null) {
            rankTimer.stop();
        }
        if (rankView != null) {
            rankView.setVisibility(View.GONE);
        }
        if (brandView != null) {
            brandView.setVisibility(View.GONE);
        }
    }


    private void hideBrand() {
        if (brandView != null) {
            brandView.setVisibility(View.GONE);
        }
    }

    public void showSuperHot() {
        // Without hot data nothing is shown and the stub is not inflated.
        if (hotData == null) {
            return;
        }
        runOnMainThread(() -> {
            if (!ensureViewInflated()) {
                return;
            }
            if (brandView == null) {
                return;
            }
            brandView.setVisibility(View.VISIBLE);
            UserInfo talent = hotData.getTalent();
            UserInfo user = hotData.getUser();
            if (talent != null) {
                // The avatar is loaded from the talent's getState and getOccupation values, and
                // the name text comes from getProvince.
                AvatarImageLoader.loadResizedAvatar(context, talent.getState(), 0, talent.getOccupation(), talentAvatar);
                talentName.setText(talent.getProvince());
            }
            if (user != null) {
                AvatarImageLoader.loadResizedAvatar(context, user.getState(), 0, user.getOccupation(), userAvatar);
                userName.setText(user.getProvince());
            }
            EventReporter.reportEvent("room_super_hot_animate", "room_super_hot_animate_appear");

        });


    }

    public void showRank(int rank, long time) {

        // Only ranks from 1 to 5 with a positive time are shown, and only while enabled; for
        // example, rank 6, rank 0 or time 0 stops any running countdown and hides the rank view.
        if (time <= 0 || rank == 0 || rank > 5 || !enabled) {
            NullSafe.ifPresent(rankTimer, t -> rankTimer.stop());
            NullSafe.ifPresent(rankView, view -> rankView.setVisibility(View.GONE));
            return;
        }
        runOnMainThread(() -> {
            if (!ensureViewInflated()) {
                return;
            }
            if (rankView == null) {
                return;
            }
            Logger.logVerbose(TAG, "time == " + time);

            // The slide-in animation is set only when the view is not already shown, so repeated
            // updates don't replay it.
            if (!rankView.isShown()) {
                rankView.setAnimation(AnimationUtils.makeInAnimation(context, true));
            }
            rankView.setVisibility(View.VISIBLE);
            rankText.setText(context.getString(R.string.kk_super_hot_rank_, String.valueOf(rank)));
            // Each call restarts the timer: it is stopped, given the new time and an interval of
            // 1, and reports to a new CountdownListener.
            if (rankTimer != null) {
                rankTimer.stop();
                rankTimer.setTime(time);
                rankTimer.setInterval(1);
                rankTimer.setListener(new CountdownListener(this));
                rankTimer.start();
            }
        });

    }
}
