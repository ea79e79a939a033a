/*
 * Draws the voice-party seats as a grid and turns taps on them into seat actions. The panel
 * extends MultipleSeatControl and supplies SeatGridAdapter, whose holders show each seat as
 * locked, empty or occupied and attach click listeners to the join area, the whole seat and the
 * income badge. Taps go on through actionListener, and the voice-party calls (seat change, invite,
 * seat click) reach it only when it is a SeatEventDelegate. The panel keeps one reused rank popup
 * and invite dialog. It also plays and stops per-seat SVGA emoji animations, posting a
 * playing-state event when the seat is the current user's own.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.SeatRankPopup;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyInviteDialog;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.multimic.MultipleSeatControl;
import com.galmeto.meshow.room.multimic.MultipleVideoManager;
import com.galmeto.meshow.room.multimic.SeatFlags;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.struct.VoicePartyInComeListInfo;
import com.noober.background.drawable.DrawableCreator;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.List;

/**
 * Also listens for RoomEventView switch and auction events; only onSwitch does work, while
 * onCancel and onConfirm are empty.
 */
public class VoicePartySeatPanel extends MultipleSeatControl implements RoomEventView.SwitchListener, RoomEventView.AuctionListener {

    static final String TAG = "f1";
    /**
     * Built by showRankPopup on the first income tap and kept for the panel's life.
     */
    private SeatRankPopup rankPopup;
    /**
     * Created on first use by showInvitePopup and reset before each show.
     */
    private VoicePartyInviteDialog invitePopup;
    /**
     * Last room given to onRoomChanged, passed to the invite dialog's setUserInfo; null until the
     * first room change.
     */
    private LiveRoomInfo roomInfo;

    public VoicePartySeatPanel(Context context, int mode, MultipleVideoManager videoManager, View rootView, PopupLayer popupLayer) {
        super(context, mode, videoManager, rootView, popupLayer);
    }

    /**
     * Shows nothing for a null seat, an empty seat, or when there is no popup layer. A
     * zero amount shows a toast instead of an empty list. The popup is built once and reused, and
     * its select listener forwards only when actionListener is a SeatEventDelegate.
     */
    private void showRankPopup(RoomUserInfo seat) {
        if (seat == null || seat.isEmptySeat()) {
            return;
        }
        if (popupLayer == null) {
            return;
        }
        if (seat.amount == 0L) {
            AppUtil.showToastResId(R.string.kk_voice_party_rank_empty);
            return;
        }
        if (rankPopup == null) {
            rankPopup = new SeatRankPopup(context);

            rankPopup.setOnSelectListener((user, pos) -> {
                if (actionListener instanceof SeatEventDelegate) {
                    actionListener.onUserSelected(user);
                }
            });
        }
        // Whatever the layer already shows is closed first, so the rank popup replaces it.
        if (popupLayer.isShowing()) {
            popupLayer.dismiss();

        }
        rankPopup.setSeat(seat);
        popupLayer.show(rankPopup);
        popupLayer.setGravity(Gravity.BOTTOM);
        if (actionListener instanceof SeatEventDelegate) {
            ((SeatEventDelegate) actionListener).onInviteSeat(roomId, seat.seatIndex);
        }

    }

    /**
     * Reuses one dialog: its old state is reset, friends are reloaded and the current room is set
     * before it is shown.
     */
    private void showInvitePopup() {
        if (invitePopup == null) {
            invitePopup = new VoicePartyInviteDialog(context);
        }
        invitePopup.reset();
        invitePopup.loadFriends(false);
        invitePopup.setUserInfo(roomInfo);
        // The data is loaded either way, but the dialog is shown only while the activity is alive;
        // Android throws when a dialog is shown for a finished activity.
        if (AppUtil.isActivityAlive(context)) {
            invitePopup.show();
        }

    }

    /**
     * Gives the seat's position in the window only in the hasBits3 mode with a grid adapter; a
     * null seat, another mode or another adapter returns null.
     */
    public int[] getSeatLocation(RoomUserInfo seat) {
        if (seat == null) {
            return null;
        }
        if (SeatFlags.hasBits3(mode)) {
            if (adapter != null && adapter instanceof SeatGridAdapter) {
                return ((SeatGridAdapter) adapter).getSeatLocation(seat);
            }
        }
        return null;
    }

    /**
     * Hides the seat area (the host's seat first) until the seats come: onSeatsChanged shows it
     * again. The panel's root is the room's whole screen, preview included, so it stays.
     */
    public void hideAnchorView() {
        if (dateArea != null) {
            dateArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Income data is applied only while the rank popup is the layer's current content; otherwise
     * it is dropped.
     */
    public void updateIncomeList(VoicePartyInComeListInfo seatResult) {
        if (seatResult == null) {
            return;
        }
        if (popupLayer != null && rankPopup != null && popupLayer.isShowing()) {
            if (popupLayer.getContent() instanceof SeatRankPopup) {
                rankPopup.updateIncome(seatResult);
            }
        }

    }

    @Override
    public void onEmojiPlayed(RoomUserInfo seat, VoicePartyEmojConfigBean.ValueBean emojBean) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onPlayEmoj seat = " + seat + " emojBean = " + emojBean);

        // Emoji play only in the hasBits3 mode; in other modes the event is ignored.
        if (SeatFlags.hasBits3(mode)) {
            if (adapter != null && adapter instanceof SeatGridAdapter) {
                ((SeatGridAdapter) adapter).playEmoji(seat, emojBean);
            }
        }
    }

    @Override
    public void onSwitch(boolean video, long userId) {
        // The switched user is taken out of the rank list whenever the layer is showing, even if
        // the layer holds other content.
        if (rankPopup != null && popupLayer.isShowing()) {
            rankPopup.removeUser(userId);
        }
    }

    /**
     * This panel attaches no surfaces, so the call is ignored.
     */
    @Override
    public void attachSurface(long userId, SurfaceView surfaceView) {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // The base class handles the change first; the room is then kept for the invite dialog.
        super.onRoomChanged(roomInfo);
        this.roomInfo = roomInfo;
    }

    @Override
    protected SeatAdapter createAdapter(Context context, List<RoomUserInfo> seats, RecyclerView recyclerView) {
        // Every adapter this panel creates is a SeatGridAdapter; the instanceof checks elsewhere
        // still also guard a null adapter.
        return new SeatGridAdapter(context, seats, recyclerView);
    }

    @Override
    protected String getFubarPageName() {
        // Page name for each EventReporter call in this file: "voice_party_push_room" when the
        // current user hosts, "voice_party_room" for everyone else.
        return isSelfHost() ? "voice_party_push_room" : "voice_party_room";
    }

    @Override
    public void onSeatRemoved(List<RoomUserInfo> seats, int index, RoomUserInfo seat) {
        super.onSeatRemoved(seats, index, seat);
    }

    @Override
    public void onSeatBeforeRemoved(int index, RoomUserInfo seat) {
        super.onSeatBeforeRemoved(index, seat);
        // The emoji is stopped before the removal, while the seat can still be found by
        // findHolder; stopEmoji does nothing without a grid holder, so it would neither stop the
        // animation nor post the current user's FALSE state.
        if (adapter != null && adapter instanceof SeatGridAdapter) {
            ((SeatGridAdapter) adapter).stopEmoji(seat);
        }
    }

    @Override
    protected int getSpanCount() {
        // Layout values for the base class: a span count of 4, and 10 dp horizontal and 2 dp
        // vertical spacing converted to pixels for the screen density.
        return 4;
    }

    @Override
    protected int getHorizontalSpacing() {
        return AppUtil.dpToPx(10);
    }

    @Override
    protected int getVerticalSpacing() {
        return AppUtil.dpToPx(2);
    }


    /**
     * Grid adapter whose holders render seat state; it owns the shared click listeners, the three
     * badge backgrounds and the single SVGA parser used by every emoji play.
     */
    protected class SeatGridAdapter extends SeatAdapter<SeatGridAdapter.GridSeatViewHolder> {


        protected class GridSeatViewHolder extends SeatAdapter.SeatViewHolder {

            /**
             * Read once when the holder is built, so a recycled holder keeps the mode it had when
             * it was created.
             */
            protected boolean isAudienceMode = KKCommonApplication.getInstance().isAudienceMode();
            protected View positionLayout;
            protected View joinLayout;

            protected SVGAImageView emojiView;

            protected View locationView;
            protected View diamondView;
            protected TextView diamondText;

            public GridSeatViewHolder(View itemView) {
                super(itemView);
                positionLayout = itemView.findViewById(R.id.position_rl);
                joinLayout = itemView.findViewById(R.id.join_rl);
                waveView.setLayout(AppUtil.dpToPx(60), AppUtil.dpToPx(84), AppUtil.dpToPx(84));
                emojiView =  (SVGAImageView)itemView.findViewById(R.id.emoj_svga_v);
                // locationView is the view that getSeatLocation measures for this seat.
                locationView = itemView.findViewById(R.id.loc_v);

                diamondView = itemView.findViewById(R.id.diamond_v);
                diamondText = itemView.findViewById(R.id.diamond_tv);


            }

            /**
             * Does nothing when rootLayout is null. It clears only ring, avatar and selection.
             * bindData sets joinLayout, positionLayout, tip and diamond itself for every state.
             */
            @Override
            public void clearSeatInfo() {
                if (rootLayout == null) {
                    return;
                }
                waveView.stopWave();
                audioIcon.setSelected(false);
                avatarView.setVisibility(View.GONE);
                waveView.stopWave();
                audioIcon.setVisibility(View.GONE);
            }

            @Override
            protected void detachSurface() {
            }


            /**
             * Seat states are checked in order: locked (isMuted), empty (isEmptySeat), then
             * occupied. The seat number is index + 1, so index 0 shows "1". Text size is 11 for
             * locked or empty seats and 8 for occupied ones. INVISIBLE on the diamond keeps its
             * space in the layout.
             */
            @Override
            public void bind(RoomUserInfo seat, int index) {
                if (seat == null) {
                    return;
                }
                long userId = seat.getUserId();

                if (seat.isMuted) {
                    // The seat is cleared first so that a recycled holder that last showed a user
                    // loses its avatar, wave and audio icon.
                    clearSeatInfo();
                    joinLayout.setVisibility(View.VISIBLE);
                    joinIcon.setImageResource(R.drawable.kk_voice_party_join_lock);
                    if (emptyBackground != null)
                        positionLayout.setBackground(emptyBackground);
                    positionText.setTextSize(11);
                    positionText.setText("" + (index + 1));
                    positionLayout.setVisibility(View.VISIBLE);
                    nicknameText.setVisibility(View.GONE);
                    diamondView.setVisibility(View.INVISIBLE);
                } else if (seat.isEmptySeat()) {
                    clearSeatInfo();
                    joinLayout.setVisibility(View.VISIBLE);
                    if (seat.isMuted) {
                        joinIcon.setImageResource(R.drawable.kk_voice_party_join_lock);
                    } else {
                        // On an empty seat that is not locked, isVip picks the join icon;
                        // otherwise the unfree-seat icon is shown.
                        if (seat.isVip()) {
                            joinIcon.setImageResource(R.drawable.kk_voice_party_join);
                        } else {
                            joinIcon.setImageResource(R.drawable.kk_voice_party_unfree_seat);
                        }
                    }
                    // Audience mode never shows the tap-to-join prompt; it shows the seat number,
                    // the same as a non-VIP seat.
                    if (seat.isVip() && !isAudienceMode) {
                        nicknameText.setText(AppUtil.getResStringApp(R.string.kk_voice_party_tap_to_join));
                        nicknameText.setVisibility(View.VISIBLE);
                        positionLayout.setVisibility(View.GONE);
                    } else {
                        if (emptyBackground != null)
                            positionLayout.setBackground(emptyBackground);
                        positionText.setText("" + (index + 1));
                        positionText.setTextSize(11);
                        positionLayout.setVisibility(View.VISIBLE);
                        nicknameText.setVisibility(View.GONE);
                    }
                    diamondView.setVisibility(View.INVISIBLE);

                } else {
                    joinLayout.setVisibility(View.GONE);

                    // An idle seat hides the audio icon; any other state shows it.
                    if (seat.isIdle()) {
                        audioIcon.setVisibility(View.GONE);
                    } else {
                        audioIcon.setVisibility(View.VISIBLE);
                    }
                    // Gender 0 gets the female badge background; any other value gets the male
                    // one.
                    if (seat.getGender() == 0) {
                        if (femaleBackground != null)
                            positionLayout.setBackground(femaleBackground);
                    } else {
                        if (femaleBackground != null)
                            positionLayout.setBackground(maleBackground);
                    }
                    positionLayout.setVisibility(View.VISIBLE);

                    positionText.setTextSize(8);
                    positionText.setText("" + (index + 1));

                    nicknameText.setText(seat.getStatusText());
                    nicknameText.setVisibility(View.VISIBLE);

                    // The seat is stored on the badge so that onIncomeClickListener can read it
                    // back from the tag.
                    diamondView.setTag(R.id.data_id, seat);

                    diamondText.setText(RoomTextUtil.formatNumber(VoicePartySeatPanel.this.context, seat.amount));
                    diamondView.setVisibility(View.VISIBLE);
                    // Only occupied seats get the income listener; in the other states the diamond
                    // is INVISIBLE, and Android does not deliver taps to invisible views.
                    diamondView.setOnClickListener(onIncomeClickListener);

                    // Avatar and wave are filled in only in the hasBit1 or hasBits3 modes.
                    if (SeatFlags.hasBit1(mode) || SeatFlags.hasBits3(mode)) {
                        avatarView.setAvatarWithWide(seat.getGender(), AppUtil.dpToPx(60), seat.getAvatarUrl());
                        avatarView.setLevelInfo(seat.getGender(), seat.getLevel(), seat.levelType);
                        avatarView.setVisibility(View.VISIBLE);
                        // A long-idle seat starts the wave in the seat's gender colour; any other
                        // seat stops it.
                        if (seat.isLongIdle()) {
                            waveView.startWave();
                            waveView.setCicleGender(seat.getGender());
                        } else {
                            waveView.stopWave();
                        }
                    }
                }
                // Tags and listeners are set for every state, so a recycled holder never keeps
                // click data from the seat it showed before.
                joinLayout.setTag(R.id.data_id, seat);
                joinLayout.setOnClickListener(onSeatClickListener);
                rootLayout.setTag(R.id.data_id, seat);
                rootLayout.setOnClickListener(onAnchorClickListener);


            }

            @Override
            protected void addSurface(long userId, SurfaceView surfaceView) {
            }

        }

        /**
         * Handles taps on the join area. The host gets a menu. Anyone else passes checks in this
         * order: a locked seat shows a toast, a non-VIP seat stops, an empty seat stops while
         * videoManager is connected, an empty seat in mystery mode shows a toast, and only then
         * comes a debounced join or seat change.
         */
        protected View.OnClickListener onSeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag(R.id.data_id);
                if (obj == null) {
                    return;
                }
                RoomUserInfo seatInfo = (RoomUserInfo) obj;
                // Reported for every tap, before any check, with the seat's position as pos.
                EventReporter.reportWithParams(getFubarPageName(), "voice_party_empty_seat_click", "pos", String.valueOf(seatInfo.position));
                if (isSelfHost()) {
                    BottomMenuDialog menuDialog = new BottomMenuDialog(VoicePartySeatPanel.this.context);
                    // The label follows the state at the time the menu is built: a locked seat
                    // offers unlock, an unlocked one offers lock.
                    String lockText = AppUtil.getResStringApp(
                            seatInfo.isMuted ? R.string.kk_voice_party_unlock_seat : R.string.kk_voice_party_lock_seat);
                    String inviuteText = AppUtil.getResStringApp(
                            R.string.kk_voice_party_invite_friends);
                    menuDialog.addItem(inviuteText, v1 -> {
                        showInvitePopup();
                        menuDialog.dismiss();
                        EventReporter.reportWithParams(getFubarPageName(), "voice_party_invite", "pos", String.valueOf(seatInfo.position));
                    });
                    menuDialog.addItem(lockText, v1 -> {
                        // Passing !isMuted flips the state: for a locked seat (isMuted true) lock
                        // is false, so the seat is unlocked.
                        actionListener.onLockSeat(seatInfo.seatIndex, !seatInfo.isMuted);
                        menuDialog.dismiss();
                        EventReporter.reportWithParams(getFubarPageName(), seatInfo.isMuted ? "unlock" : "lock", "pos", String.valueOf(seatInfo.position));
                    });
                    menuDialog.setAnchor(rootView);
                    menuDialog.show();
                    return;
                }

                if (seatInfo.isMuted) {
                    AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_seat_locked_tip));
                    return;
                }
                // For anyone but the host, tapping a non-VIP seat does nothing.
                if (!seatInfo.isVip()) {
                    return;
                }
                if (seatInfo.isEmptySeat() && videoManager.isConnected()) {
                    return;
                }
                if (seatInfo.isEmptySeat() && CommonSetting.getInstance().isMysteryMode()) {
                    AppUtil.showToastText(VoicePartySeatPanel.this.context, VoicePartySeatPanel.this.context.getString(R.string.kk_mystery_cant_date));
                    return;
                }

                // Only a tap that passes isDebounceElapsed sends a request; the others are
                // dropped.
                if (AppUtil.isDebounceElapsed()) {
                    // A user who already has a seat moves: their seat number is looked up by the
                    // current user id and passed to changeSeat. A user without a seat asks to join
                    // this one.
                    if (videoManager.getSeatManager().isSelfOnSeat()) {
                        int pos = videoManager.getSeatManager().getSeatNoByUserId(CommonSetting.getInstance().getCurrentUserId());
                        changeSeat(CommonSetting.getInstance().getCurrentUserId(), pos, seatInfo);
                        EventReporter.reportWithParams(getFubarPageName(), "voice_party_user_change_seat", "pos", String.valueOf(seatInfo.position), "userId", String.valueOf(LocalSettings.getInstance().getUserId()), "roomId", String.valueOf(roomId));
                    } else {
                        requestJoinSeat(seatInfo);
                        EventReporter.reportWithParams(getFubarPageName(), "voice_party_user_seat_down", "pos", String.valueOf(seatInfo.position), "userId", String.valueOf(LocalSettings.getInstance().getUserId()), "roomId", String.valueOf(roomId));
                    }
                }
            }
        };
        /**
         * Opens the rank popup from a seat's income badge; income_click is reported before the tag
         * check, so even a tap without a seat is counted.
         */
        private View.OnClickListener onIncomeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent(getFubarPageName(), "income_click");
                Object obj = v.getTag(R.id.data_id);
                if (obj == null) {
                    return;
                }
                // A null actionListener blocks the popup, although showRankPopup itself only needs
                // the popup layer.
                if (actionListener != null) {
                    RoomUserInfo seatInfo = (RoomUserInfo) obj;
                    showRankPopup(seatInfo);
                }
            }
        };


        /**
         * Handles taps on a whole seat; taps without a seat tag, with no listener, or on an empty
         * seat are ignored.
         */
        protected View.OnClickListener onAnchorClickListener = v -> {

            Object obj = v.getTag(R.id.data_id);
            if (obj == null) {
                return;
            }
            if (actionListener == null) {
                return;
            }
            RoomUserInfo seat = (RoomUserInfo) obj;
            if (seat.isEmptySeat()) {
                return;
            }
            long userId = seat.getUserId();
            // On one's own seat, the tap works only in the hasBits3 mode and not in type 7. The
            // host then selects itself, and a guest gets a menu with a disconnect item.
            if (CommonSetting.getInstance().getCurrentUserId() == userId) {
                if (!SeatFlags.hasBits3(mode)) {
                    return;
                }
                if (SeatFlags.isType7(mode)) {
                    return;
                }
                if (isSelfHost()) {
                    if (actionListener != null && actionListener instanceof SeatEventDelegate) {
                        ((SeatEventDelegate) actionListener).onUserSelected(seat.getUserId());
                    }
                    EventReporter.reportWithParams(getFubarPageName(), "voice_party_anchor_click_self", "pos", String.valueOf(seat.position), "userId", String.valueOf(LocalSettings.getInstance().getUserId()), "roomId", String.valueOf(roomId));
                    return;
                }
                BottomMenuDialog menuDialog = new BottomMenuDialog(VoicePartySeatPanel.this.context);
                if (!isSelfHost()) {
                    menuDialog.addItem(R.string.kk_disconnect, item -> {
                        if (actionListener != null) {
                            actionListener.onDisconnect(seat.seatIndex, seat.getUserId());
                        }
                        menuDialog.dismiss();
                        EventReporter.reportEvent(getFubarPageName(), "disconnect");
                    });
                    EventReporter.reportWithParams(getFubarPageName(), "voice_party_user_click_self", "pos", String.valueOf(seat.position), "userId", String.valueOf(LocalSettings.getInstance().getUserId()), "roomId", String.valueOf(roomId));
                }
                menuDialog.setAnchor(rootView);
                menuDialog.show();
            } else {
                // For another user's seat, host and guest both forward onSeatClicked; only the
                // reported event name differs.
                if (isSelfHost()) {
                    if (actionListener != null && actionListener instanceof SeatEventDelegate) {
                        ((SeatEventDelegate) actionListener).onSeatClicked(seat);
                    }
                    EventReporter.reportWithParams(getFubarPageName(), "voice_party_anchor_click_other", "pos", String.valueOf(seat.position), "userId", String.valueOf(LocalSettings.getInstance().getUserId()), "roomId", String.valueOf(roomId));
                } else {
                    if (actionListener != null && actionListener instanceof SeatEventDelegate) {
                        ((SeatEventDelegate) actionListener).onSeatClicked(seat);
                    }
                    EventReporter.reportWithParams(getFubarPageName(), "voice_party_user_click_other", "pos", String.valueOf(seat.position), "userId", String.valueOf(LocalSettings.getInstance().getUserId()), "roomId", String.valueOf(roomId));
                }
            }
        };

        /**
         * Badge backgrounds with a shared 6.5 dp corner radius, built once per adapter: a female
         * fill, a male fill, and a transparent one that bind uses for empty or locked seats.
         */
        private Drawable femaleBackground = new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(6.5f)).setSolidColor(ResourceUtil.getColor(R.color.kk_FF66B3)).build();
        private Drawable maleBackground = new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(6.5f)).setSolidColor(ResourceUtil.getColor(R.color.kk_66B3FF)).build();
        private Drawable emptyBackground = new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(6.5f)).setSolidColor(ResourceUtil.getColor(R.color.transparent)).build();

        private SVGAParser svgaParser;

        public SeatGridAdapter(Context context, List<RoomUserInfo> data, RecyclerView recyclerView) {
            super(context, data, recyclerView);
            // One parser serves every playEmoji call made on this adapter.
            svgaParser = new SVGAParser(context);
        }

        /**
         * Finds the holder bound to the seat and measures its locationView; returns null when
         * findHolder gives no grid holder.
         */
        public int[] getSeatLocation(RoomUserInfo seat) {
            if (seat == null) {
                return null;
            }
            SeatAdapter.SeatViewHolder holder = findHolder(seat);
            if (holder != null && holder instanceof SeatGridAdapter.GridSeatViewHolder) {
                int[] loc = new int[2];
                ((SeatGridAdapter.GridSeatViewHolder) holder).locationView.getLocationInWindow(loc);
                // Moves y from window space to below the status bar: a window y of 300 with a 72
                // px bar returns 228, while x stays as measured.
                loc[1] -= AppUtil.getStatusBarHeightSafe(VoicePartySeatPanel.this.context);
                return loc;
            }
            return null;
        }

        @NonNull
        @Override
        public GridSeatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the list itself.
            View itemView = inflater.inflate(R.layout.kk_void_party_grid_seat_item, parent, false);
            return new GridSeatViewHolder(itemView);
        }

        public void playEmoji(RoomUserInfo seat, VoicePartyEmojConfigBean.ValueBean emojBean) {

            SeatAdapter.SeatViewHolder holder = findHolder(seat);
            com.paytm.pgsdk.PaytmLog.debug(TAG, "refreshPlayEmoj seat = " + seat + " emojBean = " + emojBean + " holder = " + holder);

            if (holder != null && holder instanceof SeatGridAdapter.GridSeatViewHolder) {
                SeatGridAdapter.GridSeatViewHolder seatHolder = (SeatGridAdapter.GridSeatViewHolder) holder;
                // While a seat is already playing, a new emoji is dropped, not queued.
                if (seatHolder.emojiView.isAnimating())
                    return;
                // Type 1 plays once and type 2 twice; any other type keeps the loop count the view
                // already had.
                if (emojBean.type == 1) {
                    seatHolder.emojiView.setLoops(1);
                } else if (emojBean.type == 2) {
                    seatHolder.emojiView.setLoops(2);
                }
                // An empty animation URL plays nothing.
                if (!TextUtils.isEmpty(emojBean.animation)) {
                    // new URL throws for a malformed address; the catch below prints the stack
                    // trace, and nothing plays.
                    try {

                        svgaParser.decodeFromURL(new URL(emojBean.animation), new SVGAParser.ParseCompletion() {
                            // A failed parse is ignored: nothing plays and no state event is
                            // posted.
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                com.paytm.pgsdk.PaytmLog.debug(TAG, "refreshPlayEmoj parse complete");
                                // The holder is looked up again, since the seat may have been
                                // recycled or removed while the animation was loading.
                                SeatAdapter.SeatViewHolder currentHolder = findHolder(seat);
                                // When the seat has no grid holder any more, the animation is
                                // skipped before TRUE is posted, so no FALSE is owed.
                                if (!(currentHolder instanceof SeatGridAdapter.GridSeatViewHolder)) {
                                    return;
                                }
                                SeatGridAdapter.GridSeatViewHolder current = (SeatGridAdapter.GridSeatViewHolder) currentHolder;
                                if (videoItem != null) {
                                    SVGADrawable drawable = new SVGADrawable(videoItem);
                                    current.emojiView.setImageDrawable(drawable);
                                    // When the animation finishes, the drawable is cleared and,
                                    // for the current user's own seat, FALSE is posted to close
                                    // the playing state that TRUE opened below.
                                    current.emojiView.setCallback(new SVGACallback() {
                                        @Override
                                        public void onFinished() {
                                            current.emojiView.setImageDrawable(null);

                                            if (seat.getUserId() == LocalSettings.getInstance().getUserId()) {
                                                com.paytm.pgsdk.PaytmLog.debug(TAG, "play anim End and send EMOJ_STATE false");

                                                // -65280: emoji playing state event
                                                EventBusHelper.post(new CustomEvent<>(Boolean.FALSE, -65280));
                                            }
                                        }

                                        @Override
                                        public void onStep(int i, double v) {

                                        }

                                        @Override
                                        public void onPause() {
                                        }

                                        @Override
                                        public void onRepeat() {
                                        }
                                    });
                                    // The callback is attached before TRUE is posted and the animation
                                    // starts, so the matching FALSE cannot be missed.
                                    if (seat.getUserId() == LocalSettings.getInstance().getUserId()) {
                                        com.paytm.pgsdk.PaytmLog.debug(TAG, "play anim  send EMOJ_STATE true");

                                        EventBusHelper.post(new CustomEvent<>(Boolean.TRUE, -65280));
                                    }
                                    current.emojiView.startAnimation();

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Stops a running emoji and clears its drawable. For the current user's seat, FALSE is
         * posted whenever a grid holder is found, even if nothing was playing, so the playing
         * state ends closed either way.
         */
        public void stopEmoji(RoomUserInfo seat) {
            com.paytm.pgsdk.PaytmLog.debug(TAG, "stopPlayEmoj seat = " + seat);
            if (seat == null) {
                return;
            }
            SeatAdapter.SeatViewHolder holder = findHolder(seat);
            if (holder != null && holder instanceof SeatGridAdapter.GridSeatViewHolder) {
                SeatGridAdapter.GridSeatViewHolder seatHolder = (SeatGridAdapter.GridSeatViewHolder) holder;
                if (seatHolder.emojiView.isAnimating()) {
                    seatHolder.emojiView.stopAnimation();
                    seatHolder.emojiView.setImageDrawable(null);
                }
                if (seat.getUserId() == LocalSettings.getInstance().getUserId()) {
                    com.paytm.pgsdk.PaytmLog.debug(TAG, "stopPlayEmoj and  send EMOJ_STATE fase");

                    EventBusHelper.post(new CustomEvent<>(Boolean.FALSE, -65280));
                }
            }
        }


        @Override
        public void refreshSeat(RoomUserInfo seatInfo) {
            super.refreshSeat(seatInfo);
        }


        /**
         * Asks the delegate to move the current user from seat number pos to seatInfo's seat. A
         * non-positive id, a negative pos, a null target, a non-VIP target or a locked target
         * stops it, and mystery mode shows a toast instead. For example, currentId 42, pos 1 and a
         * target seatIndex of 5 forward (42, 1, 5).
         */
        protected void changeSeat(long currentId, int pos, RoomUserInfo seatInfo) {
            if (currentId <= 0 || pos < 0 || seatInfo == null) {
                return;
            }
            if (!seatInfo.isVip() || seatInfo.isMuted) {
                return;
            }
            if (CommonSetting.getInstance().isMysteryMode()) {
                AppUtil.showToastText(VoicePartySeatPanel.this.context, VoicePartySeatPanel.this.context.getString(R.string.kk_mystery_cant_date));
                return;
            }
            int targetPos = seatInfo.position;
            if (actionListener != null && actionListener instanceof SeatEventDelegate) {
                ((SeatEventDelegate) actionListener).onSeatUserChange(currentId, pos, seatInfo.seatIndex);
            }
        }
    }


    /**
     * Wraps another SeatActionListener. Each shared callback shown here either passes to it when
     * it is non-null, and does nothing when it is null, or is dropped outright, like the beauty
     * callbacks and onSeatClick. Subclasses supply the three voice-party callbacks.
     */
    public static abstract class SeatEventDelegate implements SeatActionListener {
        private SeatActionListener delegate;

        public SeatEventDelegate(SeatActionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onGridTouch(MotionEvent event) {
            if (delegate != null) {
                delegate.onGridTouch(event);
            }
        }

        @Override
        public void onRequestMic(boolean mute) {
            if (delegate != null) {
                delegate.onRequestMic(mute);
            }
        }

        @Override
        public void onToggleMute(int index, boolean mute) {
            if (delegate != null) {
                delegate.onToggleMute(index, mute);
            }
        }

        @Override
        public void onLockSeat(int index, boolean lock) {
            if (delegate != null) {
                delegate.onLockSeat(index, lock);
            }
        }

        @Override
        public void onToggleCamera(int index, boolean open) {
            if (delegate != null) {
                delegate.onToggleCamera(index, open);
            }
        }

        @Override
        public void onDisconnect(int index, long userId) {
            if (delegate != null) {
                delegate.onDisconnect(index, userId);
            }
        }

        @Override
        public void onFlipCamera() {
            if (delegate != null) {
                delegate.onFlipCamera();
            }
        }

        /**
         * Called by changeSeat with the user's current seat number and the target seat's
         * seatIndex.
         */
        public abstract void onSeatUserChange(long currentId, int pos, int targetPos);

        /**
         * Called by showRankPopup after the rank popup opens, with the panel's roomId and the
         * seat's seatIndex.
         */
        public abstract void onInviteSeat(long roomId, int pos);

        /**
         * Called when a non-empty seat of another user is tapped, by the host and by guests alike.
         */
        public abstract void onSeatClicked(RoomUserInfo seatInfo);

        @Override
        public void onSeatClick(RoomMember roomMember, boolean mute, boolean isOnSeat) {
        }

        @Override
        public void onBeautyValueChanged(int pos, int status) {
        }

        /**
         * Reached from the rank popup's select listener and when the host taps its own seat.
         */
        @Override
        public void onUserSelected(long userId) {
            if (delegate != null) {
                delegate.onUserSelected(userId);
            }
        }

        @Override
        public void onBeautyFilterChanged(String message, int color) {
        }

        @Override
        public void onBeautyEmoticon(EmoticonInfo info) {
        }

        @Override
        public void onRequestSeat(int pos, long userId) {
            if (delegate != null) {
                delegate.onRequestSeat(pos, userId);
            }
        }
    }
}
