/*
 * Profile header that inflates its layout once in the constructor, caches the child views, and
 * routes taps on the friends, follower, following, bag and badge areas to one UserHeaderListener.
 * Every tap handler reads the callback field through NullSafe.ifPresent at click time, so
 * setCallback may be called before or after data arrives. setNewData fills the header from a
 * RoomRank, and setBadgeInfo fills the worn-medal strip. Both return early on null, and each call
 * overwrites what the previous call showed. The online and offline indicators send taps to
 * enterRoom, which opens the shown user's room and records a click event.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.CustomWearMedalList;
import com.galmeto.kkcommon.okhttp.bean.UserMedalInfo;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.z.WearMedalAdapter;
import com.galmeto.meshow.util.ThemeUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class UserHeaderView extends FrameLayout {

    /**
     * Constructor context, kept for inflating the layout, formatting strings and starting the room
     * activity.
     */
    private Context context;

    private View avatarLayout;

    private CommonAvatarView avatarView;
    private TextView nameText;
    private ImageView genderIcon;
    private TextView idText;
    private TextView cityText;
    private TextView descText;

    private ImageView rlvIcon;
    private ImageView alvIcon;
    private ImageView officialIcon;
    private ImageView vipIcon;
    private ImageView rankFlagIcon;
    private ShimmerLayout shimmerLayout;

    private View onlineView;
    private ImageView onlineIcon;
    private View offlineView;
    private TextView offlineTimeText;

    private TextView friendsCountText;
    private TextView followerCountText;
    private TextView followingCountText;
    private TextView beanCountText;
    private TextView gemCountText;

    private View friendsView;
    private View followerView;
    private View followingView;
    private View myBagLayout;

    private View badgesLayout;

    private RecyclerView badgesRecyclerView;
    private TextView badgesCountText;
    /**
     * Created in initView and refilled by setBadgeInfo; its item clicks are forwarded to
     * onBadgesClick.
     */
    private WearMedalAdapter badgeAdapter;


    /**
     * One method per tappable header area; both the badge strip and any badge item end up in
     * onBadgesClick.
     */
    public interface UserHeaderListener {

        void onFriendsClick();

        void onFollowerClick();

        void onFollowingClick();

        void onBadgesClick();

        void onMyBagClick();
    }

    /**
     * Package-private so HeaderBadgesClickCallback can read it; it stays null until setCallback
     * runs.
     */
    UserHeaderListener callback;

    /**
     * The handlers read the field when a tap happens, so replacing the listener affects the next
     * tap and needs no re-wiring.
     */
    public void setCallback(UserHeaderListener callback) {
        this.callback = callback;
    }



    public UserHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public UserHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs exactly once whichever one is used.
     */
    public UserHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates the header into this FrameLayout, caches the child views, and installs every click
     * listener; the fields are only valid after this returns.
     */
    private void initView() {
        View view = inflate(context, R.layout.kk_view_user_profile_head, this);

        avatarLayout = view.findViewById(R.id.kk_user_top_avatar_layout);
        // The cast requires the avatar layout's parent in the inflated XML to be a LinearLayout.
        // The top margin then pushes the avatar below the status bar plus 44dp; for example, a
        // 72px status bar at density 3 gives 72 + 132 = 204px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarLayout.getLayoutParams();
        layoutParams.topMargin = DeviceUtil.getStatusBarHeight(getContext()) + AppUtil.dpToPx(44f);
        // Setting the params back requests a new layout pass so the changed margin takes effect.
        avatarLayout.setLayoutParams(layoutParams);

        avatarView = view.findViewById(R.id.kk_user_top_avatar);
        nameText = view.findViewById(R.id.kk_user_top_name);
        genderIcon = view.findViewById(R.id.kk_user_top_gender);
        idText = view.findViewById(R.id.kk_user_top_id);
        cityText = view.findViewById(R.id.kk_user_top_city);
        descText = view.findViewById(R.id.kk_user_top_desc);

        rlvIcon = view.findViewById(R.id.kk_user_top_rlv);
        alvIcon = view.findViewById(R.id.kk_user_top_alv);
        officialIcon = view.findViewById(R.id.kk_user_top_official);
        vipIcon = view.findViewById(R.id.kk_user_top_vip);
        rankFlagIcon = view.findViewById(R.id.img_rank_flag);
        shimmerLayout = view.findViewById(R.id.shimmerLayout);

        onlineView = view.findViewById(R.id.kk_user_top_online_view);
        onlineIcon = view.findViewById(R.id.kk_user_top_online_iv);
        offlineView = view.findViewById(R.id.kk_user_top_offline_view);
        offlineTimeText = view.findViewById(R.id.kk_user_top_offline_time);

        friendsCountText = view.findViewById(R.id.kk_user_friends_count);
        followerCountText = view.findViewById(R.id.kk_user_follower_count);
        followingCountText = view.findViewById(R.id.kk_user_following_count);
        beanCountText = view.findViewById(R.id.kk_master_bean_count);
        gemCountText = view.findViewById(R.id.kk_master_gem_count);

        friendsView = view.findViewById(R.id.kk_user_friends_view);
        followerView = view.findViewById(R.id.kk_user_follower_view);
        followingView = view.findViewById(R.id.kk_user_following_view);
        myBagLayout = view.findViewById(R.id.kk_user_mybag_layout);

        badgesLayout = view.findViewById(R.id.kk_user_badges_layout);
        badgesRecyclerView = view.findViewById(R.id.kk_user_badges_rv);
        // Badges scroll horizontally, in normal (not reversed) order.
        badgesRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The assignment inside the call keeps the adapter in a field, which the item-click line
        // below and setBadgeInfo both need.
        badgesRecyclerView.setAdapter(badgeAdapter = new WearMedalAdapter());
        badgesCountText = view.findViewById(R.id.kk_user_badges_count);

        // Each area listener is bracketed by the instrumentation enter and exit calls and forwards
        // to the matching listener method.
        friendsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NullSafe.ifPresent(callback, new Consumer<UserHeaderListener>() {
                    @Override
                    public void accept(UserHeaderListener userHeaderListener) {
                        // This uses the callback field, read again at this moment, rather than the
                        // argument passed in.
                        callback.onFriendsClick();
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The item position is ignored, so tapping any badge behaves like tapping the badge strip.
        badgeAdapter.setOnItemClickListener((adapter, view1, position) -> NullSafe.ifPresent(callback, new HeaderBadgesClickCallback(this)));

        followerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NullSafe.ifPresent(callback, new Consumer<UserHeaderListener>() {
                    @Override
                    public void accept(UserHeaderListener userHeaderListener) {
                        callback.onFollowerClick();
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        followingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NullSafe.ifPresent(callback, new Consumer<UserHeaderListener>() {
                    @Override
                    public void accept(UserHeaderListener userHeaderListener) {
                        callback.onFollowingClick();
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        myBagLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NullSafe.ifPresent(callback, new Consumer<UserHeaderListener>() {
                    @Override
                    public void accept(UserHeaderListener userHeaderListener) {
                        callback.onMyBagClick();
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        badgesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NullSafe.ifPresent(callback, new Consumer<UserHeaderListener>() {
                    @Override
                    public void accept(UserHeaderListener userHeaderListener) {
                        callback.onBadgesClick();
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Fills every header field from one RoomRank; a null argument leaves the current display
     * untouched.
     */
    public void setNewData(final RoomRank userInfo) {
        if (userInfo == null) {
            return;
        }

        // The avatar is loaded at 96dp, converted to pixels for the current density.
        avatarView.loadAvatar(userInfo.getGender(), AppUtil.dpToPx(96f), userInfo.getPortraitUrl());
        avatarView.setAvatarFrame(userInfo.getGender(), userInfo.getAvatarFrame(), userInfo.getAvatarPendant());
        // Tapping the official badge opens a web dialog on the official-account URL.
        avatarView.setOfficialBadge(userInfo.getOfficialAccount(), view -> {
            WebPageDialog webPageDialog = new WebPageDialog();
            webPageDialog.init(getContext());
            String urlString = ServerUrl.Official_Account_URL.getUrl();
            AppUtil.identityString(urlString);
            webPageDialog.setUrl(urlString);
            webPageDialog.show();
        });

        nameText.setText(userInfo.getNickname());
        // Only gender 1 gets the male icon; 0 or any other value gets the female icon.
        genderIcon.setImageResource(userInfo.getGender() == 1 ? R.drawable.kk_sex_icon_man : R.drawable.kk_sex_icon_women);
        // The user id goes through the namecard string resource as text, not as a number argument.
        idText.setText(context.getString(com.galmeto.bangim.R.string.kk_room_namecard_userid, String.valueOf(userInfo.getUserId())));
        cityText.setText(City.getCityDisplayName(userInfo.getCityId(), true));
        // The signature view is hidden when the text is null or empty, but the text is still
        // assigned either way.
        descText.setVisibility(TextUtils.isEmpty(userInfo.getSignature()) ? GONE : VISIBLE);
        descText.setText(userInfo.getSignature());
        rlvIcon.setImageResource(AppUtil.getRichLevelIcon(userInfo.getRichLevel()));
        alvIcon.setImageResource(AppUtil.getActorLevelIcon(userInfo.actorLevel));
        friendsCountText.setText(String.valueOf(userInfo.getFriendsCount()));
        followerCountText.setText(String.valueOf(userInfo.getFansCount()));
        followingCountText.setText(String.valueOf(userInfo.getFollowCount()));

        AppUtil.setOfficialIcon(officialIcon, userInfo.getOfficialType());

        // 100001: normal VIP, 100004: super VIP
        if (userInfo.getVipType() == 100001) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(com.galmeto.bangim.R.drawable.kk_nomal_vip_icon);
        } else if (userInfo.getVipType() == 100004) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(com.galmeto.bangim.R.drawable.kk_super_vip_icon);
        } else {
            // Any other vipType hides the icon, so an icon from an earlier setNewData call does
            // not linger.
            vipIcon.setVisibility(View.GONE);
        }

        // The shimmer is stopped first, so one started by an earlier call cannot keep running when
        // the new flag is absent or is not type 3.
        shimmerLayout.stopShimmerAnimation();
        // The rank flag is hidden when its URL is null or empty; otherwise the image loads, and
        // only flag type 3 shimmers.
        if (TextUtils.isEmpty(userInfo.getRankFlagUrl())) {
            shimmerLayout.setVisibility(View.GONE);
        } else {
            shimmerLayout.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, userInfo.getRankFlagUrl(), rankFlagIcon);
            if (userInfo.getRankFlagType() == 3) {
                shimmerLayout.startShimmer();
            }
        }

        // The live indicator is shown only on other users' profiles; on the viewer's own profile
        // both online and offline views are hidden.
        if (userInfo.getUserId() != CommonSetting.getInstance().getUserId()) {
            if (!userInfo.isLive()) {
                onlineView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                offlineView.setBackground(ThemeUtils.getOfflineBackground());
                // A lastLiveTime of 0 shows the not-yet-live string; any other value is formatted
                // as a last-live time.
                offlineTimeText.setText(userInfo.getLastLiveTime() == 0 ? context.getString(com.galmeto.bangim.R.string.kk_not_yet_live) : RoomTextUtil.formatLastLiveTime(context, userInfo.getLastLiveTime()));
            } else {
                offlineView.setVisibility(View.GONE);
                onlineView.setVisibility(View.VISIBLE);
                // This requires onlineIcon's drawable to be an AnimationDrawable; its animation is
                // restarted each time the online state is shown.
                onlineView.setBackground(ThemeUtils.getOnlineBackground());
                ((AnimationDrawable) onlineIcon.getDrawable()).start();
            }
        } else {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
        }
        // These listeners are set whatever the visibility and capture this call's userInfo, so a
        // later setNewData call points them at the new user.
        offlineView.setOnClickListener(view -> enterRoom(userInfo));
        onlineView.setOnClickListener(view -> enterRoom(userInfo));

        // Bean and gem totals are shown in compact count form rather than as raw numbers.
        beanCountText.setText(AppUtil.formatCountCompact(userInfo.getBeanCount()));
        gemCountText.setText(AppUtil.formatCountCompact(userInfo.getGemCount()));
    }

    /**
     * A null argument changes nothing, and a null or empty wear list hides the whole strip. The
     * count text uses medalInfo.count rather than the list size, so it can differ from the number
     * of badges shown.
     */
    public void setBadgeInfo(UserMedalInfo medalInfo) {
        if (medalInfo == null) {
            return;
        }
        List<CustomWearMedalList> wearMedalList = medalInfo.wearMedalList;
        if (!(wearMedalList == null || wearMedalList.isEmpty())) {
            badgesLayout.setVisibility(View.VISIBLE);
            badgesCountText.setText(ResourceUtil.formatString(com.galmeto.bangim.R.string.kk_Badges_, String.valueOf(medalInfo.count)));
            badgeAdapter.setNewData(wearMedalList);
        } else {
            badgesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The early return on the viewer's own profile applies only when actorType is 0 or less; it
     * shows a tip, starts no room and sends no report.
     */
    private void enterRoom(RoomRank user) {
        if (user.getUserId() == CommonSetting.getInstance().getUserId() && CommonSetting.getInstance().getActorType() <= 0) {
            RoomTextUtil.showNoLiveRoomTip(context);
            return;
        }
        // 直接进入房间
        long roomId = 0;
        // roomId always ends up as the user's id. lastRoomId stays 0 if it was 0; otherwise it
        // becomes the user's id. For example, lastRoomId 5 and user 7 gives roomId 7 and
        // lastRoomId 7.
        if (AppEnvironment.lastRoomId == 0) {
            roomId = user.getUserId();
        } else if (AppEnvironment.lastRoomId == user.getUserId()) {
            roomId = user.getUserId();
            AppEnvironment.lastRoomId = user.getUserId();
        } else if (AppEnvironment.lastRoomId != user.getUserId()) {
            roomId = user.getUserId();
            AppEnvironment.lastRoomId = user.getUserId();
        }

        // A RuntimeException from building or starting the intent is printed and swallowed, so the
        // report below still runs.
        try {
            // The same roomId value is passed for both of the first two ids.
            Intent intent = AppUtil.createRoomIntent(context, roomId, roomId, user.getRoomSource(), user.getStreamType(), null);
            intent.putExtra("enterFrom", AppUtil.getChannelAction(null, "File"));
            AppUtil.startRoomIntent(context, intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The room-in click is reported with the user id whether or not the room actually opened.
        EventReporter.report("130", "room_in_click", "userId", String.valueOf(user.getUserId()));
    }

}
