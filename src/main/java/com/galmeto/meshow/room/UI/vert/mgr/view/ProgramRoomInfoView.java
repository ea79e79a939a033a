/*
 * Shows a program room's header: the channel poster, the owner's user id, the online count, and a
 * host name with a follow button. The shown host can differ from the channel owner. setRoomInfo
 * stores the channel's LiveRoomInfo. applyPendingRoom shows another user and, like suspend, stops
 * setRoomInfo changing the name and follow state until resetRoom. currentRoomId tracks who is
 * shown, and the click handlers compare it with roomInfo to pick the user passed to the callback.
 * A main-thread handler times the cover slide between base and next-host panels.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.anim.AnimationListenerAdapter;
import com.galmeto.kkcommon.room.chat.ChatTextFormatter;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;
import com.galmeto.meshow.room.fragment2.ProgramRoomFragment.GiftPanelListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ProgramRoomInfoView implements RoomInfoView {
    /**
     * Cast to GiftPanelListener in both click handlers, so bindViews must receive an
     * implementation of it.
     */
    RoomPanelCallback callback;
    TextView nameView;
    View followView;
    ImageView avatarView;
    TextView roomNameView;
    TextView onlineNumView;
    /**
     * nextActorPanel and basePanel swap visibility: one shows the next host and the other shows
     * the channel info.
     */
    View nextActorPanel;
    TextView nextTitleView;
    TextView nextActorNameView;
    View basePanel;

    private View ownerInfoView;
    View rootView;
    LiveRoomInfo roomInfo;
    /**
     * Id of the user whose name is shown: roomInfo's owner normally, or the pending user after
     * applyPendingRoom.
     */
    long currentRoomId;
    /**
     * Raw nickname from the last setRoomInfo, kept so resetRoom can restore it after a pending
     * user.
     */
    private String roomName;
    /**
     * Rest translation for the owner-info slides; both animations start or end at this value.
     */
    private float animStartY;
    /**
     * Either this flag or suspended stops setRoomInfo from changing the name, currentRoomId and
     * follow state. Only resetRoom clears them.
     */
    private boolean hasPendingRoom = false;
    private boolean suspended;
    /**
     * Bound to the main looper so posted cover steps run on the UI thread.
     * removeCallbacksAndMessages(null) drops all of them at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last user given to applyPendingRoom. resetRoom leaves it set, but the click handlers use it
     * only while currentRoomId differs from roomInfo's id.
     */
    UserInfo pendingRoom;

    /**
     * Shows the button with no token, or when the id is neither followed nor the logged-in user;
     * otherwise hides it. Example: token present, roomId 42 not followed, own id 7, so showFollow
     * runs.
     */
    private void refreshFollowState(long roomId) {
        String token = LocalSettings.getInstance().getToken();
        if (TextUtils.isEmpty(token) || (!LocalSettings.getInstance().isFollowed(roomId) && LocalSettings.getInstance().getUserId() != roomId)) {
            showFollow();
        } else {
            hideFollow();
        }

    }

    public void resetChannelCover() {
        // Cancels every posted cover step, including the pending return, then stops the cover
        // animation and shows the base panel.
        handler.removeCallbacksAndMessages(null);
        channelCover.clearAnimation();
        nextActorPanel.setVisibility(View.GONE);
        basePanel.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelCover.getLayoutParams();
        // Sets the cover's left margin to screenDensity × 107 by editing the params in place; for
        // example, 321 at density 3.0.
        params.setMargins((int)(AppEnvironment.screenDensity*107),0,0,0);
    }
    /**
     * Slid by both cover animations; it must be found in bindViews before any of them run.
     */
    View channelCover;

    public long getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * Returns the display to roomInfo, so setRoomInfo must have run first. hasPendingRoom is
     * cleared, so later setRoomInfo calls update the name and follow state again.
     */
    public void resetRoom() {
        String name = trimName(roomName);
        nameView.setText(name);
        // suspend is lifted here as well, so this is the one call that restores setRoomInfo's name
        // updates.
        suspended = false;
        hasPendingRoom = false;
        // currentRoomId goes back to the owner's id, so both click handlers pass roomInfo again.
        currentRoomId = roomInfo.getUserId();
        refreshFollowState(currentRoomId);

    }


    /**
     * Null or empty gives "". Names whose getStringWidth exceeds 10 are cut with the chat
     * formatter's truncate at 4; shorter names pass through unchanged.
     */
    private String trimName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (!TextUtils.isEmpty(name) && AppUtil.getStringWidth(name) > 10) {
            name = ChatTextFormatter.formatter.truncate(name, 4);
        }
        return name;
    }

    /**
     * 显示黄条动画
     */
    private void showChannelInfoAnimation() {
        Logger.logDebug("MeshowProgramRoomInfoView", "bug 7654 showChannelInfoAnimation 黄条开始 ");
        // The next-host texts hide at once, while the return slide starts 500 ms later.
        nextTitleView.setVisibility(View.GONE);
        nextActorNameView.setVisibility(View.GONE);
        // The runnable is posted on the main Looper. resetChannelCover and showNextActorName
        // cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing first drops any running cover animation so the return slide starts
                // fresh.
                channelCover.clearAnimation();
                // Mirror of the slide in showNextActorName, with the -310 and 0 arguments swapped.
                TranslateAnimation animation = AnimationHelper.createTranslateAnimation(500, -310, 0, 0, 0);
                animation.setRepeatCount(0);
                channelCover.startAnimation(animation);
                // The panels swap back as the return slide starts, not when it ends.
                nextActorPanel.setVisibility(View.GONE);
                basePanel.setVisibility(View.VISIBLE);
                animation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                Logger.logDebug("MeshowProgramRoomInfoView", "bug 7654 showChannelInfoAnimation 黄条结束 ");
            }
        }, 500);
    }

    @Override
    public void setOnlineNum(int number) {
        onlineNumView.setText(ResourceUtil.getString(R.string.kk_onlive_num, String.valueOf(number)));
    }

    @Override
    public void setRoomInfo(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // roomInfo must be non-null, since this method dereferences it directly.
        AvatarImageLoader.loadAvatar(avatarView.getContext(), roomInfo.getPoster(), avatarView);
        roomName = roomInfo.getNickName();
        // Poster and id text update on every call, even while locked; only the name, currentRoomId
        // and follow state wait. Example: after applyPendingRoom with user B, new info for owner A
        // refreshes the poster but the name stays B's.
        roomNameView.setText(String.valueOf(roomInfo.getUserId()));
        if (!suspended && !hasPendingRoom) {
            String name = trimName(roomInfo.getNickName());
            nameView.setText(name);
            currentRoomId = this.roomInfo.getUserId();
            refreshFollowState(roomInfo.getUserId());
        }
    }

    @Override
    public void hideFollow() {
        followView.setVisibility(View.GONE);
        // Sets the name's left and right margins to 14 × screenDensity in place. showFollow sets
        // the right one back to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        params.setMargins((int) (AppEnvironment.screenDensity * 14), 0,
                (int) (AppEnvironment.screenDensity * 14), 0);
    }

    @Override
    public void bindViews(Context context, View rootView, RoomPanelCallback listener) {
        this.callback = listener;
        this.rootView = rootView;
        this.basePanel = rootView.findViewById(R.id.base_roominfo_panel);
        ownerInfoView = rootView.findViewById(R.id.owner_info);
        nameView = (TextView) rootView.findViewById(R.id.name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The user passed matches the shown name: pendingRoom while another user is shown,
                // otherwise roomInfo. Both handlers need setRoomInfo to have run before any tap.
                if (currentRoomId != roomInfo.getUserId()) {
                    if (pendingRoom != null) {
                        ((GiftPanelListener)callback).onShowGift(pendingRoom);
                    } else {
                        ((GiftPanelListener)callback).onShowGift(roomInfo);
                    }
                } else {
                    ((GiftPanelListener)callback).onShowGift(roomInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        followView = rootView.findViewById(R.id.follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Opens the user currently shown: roomInfo when ids match, otherwise pendingRoom,
                // or roomInfo if none was applied.
                if (currentRoomId == roomInfo.getUserId() || pendingRoom == null)
                    ((GiftPanelListener)callback).onClickUser(roomInfo);
                else
                    ((GiftPanelListener)callback).onClickUser(pendingRoom);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        avatarView = (ImageView) rootView.findViewById(R.id.channel_avatar);
        roomNameView = (TextView) rootView.findViewById(R.id.room_name);
        onlineNumView = (TextView) rootView.findViewById(R.id.visitor_num);
        nextActorPanel = rootView.findViewById(R.id.nextactor_panel);
        nextTitleView = (TextView) rootView.findViewById(R.id.next_title);
        nextActorNameView = (TextView) rootView.findViewById(R.id.next_actor_name);
        channelCover = this.rootView.findViewById(R.id.channel_cover);
    }

    @Override
    public void showFollow() {
        followView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        nameParams.setMargins((int) (AppEnvironment.screenDensity * 14), 0, 0, 0);
    }

    /**
     * Shows another user without touching roomInfo. Setting hasPendingRoom makes later setRoomInfo
     * calls skip the name and follow updates until resetRoom. room must be non-null.
     */
    public void applyPendingRoom(UserInfo room) {
        hasPendingRoom = true;
        pendingRoom = room;
        currentRoomId = room.getUserId();

        String nickName = room.getNickName();
        String name = trimName(nickName);
        nameView.setText(name);
        refreshFollowState(room.getUserId());

        // Stops a running cover slide but leaves posted handler steps in place, so a queued return
        // slide can still run.
        channelCover.clearAnimation();
    }

    public void suspend() {
        // Only blocks setRoomInfo's name, id and follow updates; resetRoom lifts it.
        suspended = true;
    }


    /**
     * 显示频道信息
     */
    public void showRoomInfo() {
        nextActorPanel.setVisibility(View.GONE);
        basePanel.setVisibility(View.VISIBLE);
    }

    /**
     * 显示下一个节目的主持人名字
     */
    public void showNextActorName(final String nextActorName) {
        Logger.logDebug("MeshowProgramRoomInfoView", "bug 7654 showNextActorName start 开始动画 名字左移出来");
        // Drops earlier posted steps first, so repeated calls restart the cycle instead of
        // queueing several returns.
        handler.removeCallbacksAndMessages(null);
        channelCover.clearAnimation();
        TranslateAnimation animation = AnimationHelper.createTranslateAnimation(500, 0, -310, 0, 0);
        animation.setRepeatCount(0);
        channelCover.startAnimation(animation);

        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.logDebug("MeshowProgramRoomInfoView", "bug 7654 showNextActorName start 开始动画 名字左移完");
                basePanel.setVisibility(View.GONE);
                nextActorPanel.setVisibility(View.VISIBLE);
                nextTitleView.setVisibility(View.VISIBLE);
                nextActorNameView.setVisibility(View.VISIBLE);
                nextActorNameView.setText(nextActorName);
                // This delayed call is cancelled by resetChannelCover and the next showNextActorName.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showChannelInfoAnimation();
                    }
                }, 10000);
            }
        });


    }

    public void slideOwnerUp() {
        // Moves owner_info from animStartY to -500 over 300 ms. slideOwnerDown plays the same
        // range in reverse.
        ValueAnimator anim = ValueAnimator.ofFloat(animStartY, -500.0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                ownerInfoView.setTranslationY(value);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    public void slideOwnerDown() {
        ValueAnimator anim = ValueAnimator.ofFloat(-500.0f, animStartY);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                ownerInfoView.setTranslationY(value);
            }
        });
        anim.setDuration(300);
        anim.start();
    }
}
