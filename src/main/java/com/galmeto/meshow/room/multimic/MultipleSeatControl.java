/*
 * Drives the seat grid of a multi-guest live room: it builds a RecyclerView grid over the seat
 * list held by the video manager's seat manager, rebinds seats when SeatManager callbacks arrive,
 * and manages the request-mic button. Clicks on seats become either bottom-menu dialogs or calls
 * on a SeatActionListener, which does the real work; each dialog action and dismissal is reported
 * through EventReporter under a page name picked by liveType and host status. Video SurfaceViews
 * are cached per user id in surfaceViews and moved into the seat holder of that user whenever the
 * seat is bound with its camera on. The flags in mode, tested through SeatFlags, choose the
 * avatar-or-video look and the dialog layout.
 */
package com.galmeto.meshow.room.multimic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.DateWave;
import com.galmeto.kkcommon.widget.RecyclerViewTouch;
import com.galmeto.kkcommon.widget.SeatItemDecoration;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.poplayout.BeautyPopup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleSeatControl extends BaseRoomView implements SeatManager.SeatAnimListener, SeatManager.SeatQueueListener {
    protected Context context;
    protected View rootView;
    protected MultipleVideoManager videoManager;
    protected View dateArea;
    /**
     * Bit flags read only through SeatFlags helpers; they select how seats are drawn, which
     * self-seat menu opens and whether the mic button can show. setMode only stores a new value,
     * so holders keep their old look until they are next bound.
     */
    protected int mode;
    protected RecyclerViewTouch seatGrid;
    /**
     * Mirrors the label of reqMicText as last set by refreshMicButton or hideMicRequest; the idle
     * layout click sends its inverse, so true here means the next click cancels the request.
     */
    protected boolean micRequested;
    protected TextView reqMicText;
    protected View micIdleLayout;
    protected SeatAdapter adapter;
    /**
     * Compared with the current user id in isSelfHost; set, along with roomId and liveType, only
     * in onRoomChanged.
     */
    protected long hostId;
    protected long roomId;
    protected int liveType;
    protected SeatActionListener actionListener;
    /**
     * User id to video surface, filled by setSurfaceView even when the seat is off screen, so a
     * later bind of that user's seat can pick the surface up. Cleared by hideIdleLayout and
     * destroy.
     */
    protected Map<Long, SurfaceView> surfaceViews;
    protected PopupLayer popupLayer;
    private BeautyPopup beautyPopup;
    /**
     * Shared by every bottom menu in this class so closing a menu without choosing reports
     * "cancel" under the current fubar page name.
     */
    protected DialogInterface.OnDismissListener dismissListener =
            (dialogInterface) -> EventReporter.report(getFubarPageName(), "cancel");

    /**
     * Callbacks through which the grid hands user actions to the room; this class shows menus and
     * toasts but leaves seat, mic and camera changes to the listener.
     */
    public interface SeatActionListener {

        /**
         * Receives the inverse of micRequested, so true asks to join the mic queue and false
         * cancels.
         */
        void onRequestMic(boolean req);

        void onGridTouch(MotionEvent event);

        void onUserSelected(long userId);

        void onSeatClick(RoomMember user, boolean isHost, boolean micBanned);

        /**
         * locked is the inverse of the seat's current isMuted, so true asks to lock an unlocked
         * seat.
         */
        void onLockSeat(int index, boolean locked);

        /**
         * muted is the seat's isMicOpen value at click time, so an open mic sends true to mute it.
         */
        void onToggleMute(int seatIndex, boolean muted);

        void onFlipCamera();

        void onDisconnect(int seatIndex, long userId);

        void onBeautyEmoticon(EmoticonInfo beauty);

        void onRequestSeat(int seatIndex, long userId);

        /**
         * close is true when the camera was open at the time the menu was built.
         */
        void onToggleCamera(int seatIndex, boolean close);

        void onBeautyFilterChanged(String color, int value);

        void onBeautyValueChanged(int type, int value);

    }


    /**
     * Order matters here: the layout manager and item decoration go on the grid before the adapter
     * is set, and the adapter takes its list straight from the seat manager's getSeats, so seat
     * callbacks can rebind holders in place. Spacing and span count come from overridable getters,
     * so subclasses can change the grid shape.
     */
    public MultipleSeatControl(Context context, int mode, MultipleVideoManager manager, View rootView, PopupLayer popup) {
        this.popupLayer = popup;
        this.rootView = rootView;
        this.context = context;
        this.videoManager = manager;
        this.dateArea = rootView.findViewById(R.id.date_area);
        this.mode = mode;
        this.seatGrid = (RecyclerViewTouch) rootView.findViewById(R.id.grid_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, getSpanCount());
        SeatItemDecoration.SeatItemDecorationBuilder builder = new SeatItemDecoration.SeatItemDecorationBuilder(context);
        builder.setHorizontalSpacing(getHorizontalSpacing());
        builder.setVerticalSpacing(getVerticalSpacing());
        builder.setColorRes(R.color.transparent);
        builder.setIncludeEdge(false);
        SeatItemDecoration itemDecoration = builder.build();
        this.seatGrid.addItemDecoration(itemDecoration);
        this.seatGrid.setLayoutManager(layoutManager);
        // Reads actionListener when a touch arrives, not at construction, so setActionListener may
        // be called after this constructor.
        this.seatGrid.setTouchCallback((event) -> {
            actionListener.onGridTouch(event);
        });
        this.adapter = createAdapter(context, manager.getSeatManager().getSeats(), this.seatGrid);
        this.seatGrid.setAdapter(this.adapter);
        this.surfaceViews = new HashMap<>();
        this.micIdleLayout = rootView.findViewById(R.id.mic_idle_layout);
        this.reqMicText = (TextView) rootView.findViewById(R.id.req_mic_tv);
        // Applies the margin once at start; later calls to refreshDateMargin or resetDateMargin
        // reapply it.
        refreshDateMargin();
        this.micIdleLayout.setOnClickListener((view) -> {

            // When SeatFlags.hasBit2 is set for the mode, devices below API level 21 only get a
            // toast and the listener is never called.
            if (SeatFlags.hasBit2(this.mode) && Build.VERSION.SDK_INT < 21) {
                AppUtil.showToastMessage(this.context.getResources().getString(R.string.kk_system_too_old_tip));
                return;
            }

            SeatActionListener listener = this.actionListener;
            if (listener != null) {
                listener.onRequestMic(!this.micRequested);
            }

        });
    }


    protected int getVerticalSpacing() {
        return AppUtil.dpToPx(2.0F);
    }

    protected int getHorizontalSpacing() {
        return AppUtil.dpToPx(2.0F);
    }

    protected int getSpanCount() {
        return 3;
    }

    /**
     * Only the top margin changes; the other margin values stay as the layout gave them.
     */
    private void updateDateMargin(int top) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.dateArea.getLayoutParams();
        lp.topMargin = top;
        this.dateArea.setLayoutParams(lp);
    }

    private SurfaceView getSurfaceView(long userId) {
        return this.surfaceViews.get(userId);
    }

    public void removeSurface(long userId) {
        if (this.adapter != null) {
            this.adapter.removeSurface(userId);
        }

    }

    /**
     * Uses the value of getMicStatus directly as a top margin in pixels.
     */
    public void resetDateMargin() {
        updateDateMargin(this.videoManager.getMicStatus());
    }

    /**
     * Both branches of the conditional read getMicStatus, so the margin is the same whether or not
     * SeatFlags.hasBit4 is set.
     */
    public void refreshDateMargin() {
        int micStatus = this.videoManager.getMicStatus();
        updateDateMargin(SeatFlags.hasBit4(this.mode) ? this.videoManager.getMicStatus() : micStatus);
    }

    @Override
    public void onMicStateChanged(int state) {

    }

    @Override
    public void onFreeMicChanged(boolean free, int seatPrice) {
        // Free-mic state changes the seat icon (join versus unfree) and whether the mic button can
        // show, so visible seats are rebound and the button state is recomputed.
        this.adapter.refreshAllSeats();
        refreshMicButton();
    }

    public void setActionListener(SeatActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onSeatChanged(RoomUserInfo user) {
        this.adapter.refreshSeat(user);
    }

    @Override
    public void onSeatSwitched(int fromSeatIndex, int toSeatIndex) {

    }

    @Override
    public void onSelfSeatChanged(RoomUserInfo self) {
        this.adapter.refreshSeat(self);
    }

    /**
     * A full seat list update also reverses hideMicRequest by making dateArea visible again. The
     * host path rebinds only the holders on screen and always hides the mic button; other users
     * get a full adapter refresh plus a mic button recomputation.
     */
    @Override
    public void onSeatsChanged(List<RoomUserInfo> seats) {
        if (!this.dateArea.isShown()) {
            this.dateArea.setVisibility(View.VISIBLE);
        }

        if (isSelfHost()) {
            for (RoomUserInfo userInfo : seats) {
                this.adapter.refreshSeat(userInfo);
            }
            this.micIdleLayout.setVisibility(View.GONE);
        } else {
            this.adapter.notifyDataSetChanged();
            refreshMicButton();
        }

    }

    @Override
    public void onSeatVolume(RoomUserInfo user) {
        // Returns unless SeatFlags.hasBit1 or SeatFlags.hasBits3 is set, or SeatFlags.hasBit2 is
        // set with the camera closed. An open camera covers the seat with video, so there is no
        // wave to animate.
        if (!SeatFlags.hasBit1(this.mode) && !SeatFlags.hasBits3(this.mode) && (!SeatFlags.hasBit2(this.mode) || user.isCameraOpen())) {
            return;
        }

        this.adapter.updateCircle(user);
    }

    @Override
    public void onSeatEffect(List<RoomUserInfo> seats, RoomUserInfo user) {
        this.adapter.refreshSeat(user);
    }

    @Override
    public void onEmojiPlayed(RoomUserInfo user, VoicePartyEmojConfigBean.ValueBean emoji) {

    }

    @Override
    public void onSeatUpdated(List<RoomUserInfo> seats, int index, RoomUserInfo user) {
        this.adapter.refreshSeat(user);
    }

    @Override
    public void onSeatMuted(List<RoomUserInfo> seats, RoomUserInfo muted) {
        this.adapter.refreshSeat(muted);
    }

    @Override
    public void onSeatRemoved(List<RoomUserInfo> seats, int seatIndex, RoomUserInfo removed) {
        this.adapter.refreshSeat(removed);
    }

    @Override
    public void onSeatBeforeRemoved(int seatIndex, RoomUserInfo removed) {

    }

    @Override
    public void onSeatUserKicked(long userId) {
        refreshMicButton();
    }

    @Override
    public void onLayoutChanged() {

    }

    /**
     * Shows the request-mic button only when all four checks fail: not free mic, no
     * SeatFlags.hasBit4 flag, not the host and not already seated. For example, a guest off seat
     * in a non-free room gets the button, and the label reads "cancel" only while isSelfInQueue is
     * true. micRequested follows the label so the next click sends the opposite request.
     */
    protected void refreshMicButton() {

        boolean freeMic = videoManager.getSeatManager().isFreeMic();
        boolean locked = SeatFlags.hasBit4(mode);
        boolean selfHost = isSelfHost();
        boolean inSeat = videoManager.getSeatManager().isUserOnSeat(CommonSetting.getInstance().getUserId());
        if (!freeMic && !locked && !selfHost && !inSeat) {
            this.micIdleLayout.setVisibility(View.VISIBLE);

            if (videoManager.getSeatManager().isSelfInQueue()) {
                reqMicText.setText(R.string.kk_meshow_audio_cancel_request_mic);
                this.micRequested = true;
            } else {
                reqMicText.setText(R.string.kk_room_memlist_req_mic);
                this.micRequested = false;
            }
        } else {
            this.micIdleLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Overridable so subclasses can supply their own adapter; the constructor calls it once before
     * surfaceViews is created.
     */
    protected SeatAdapter createAdapter(Context context, List<RoomUserInfo> seats, RecyclerView grid) {
        return new SeatAdapter(context, seats, grid);
    }

    /**
     * Hides dateArea with INVISIBLE rather than GONE, so its space stays in the layout until
     * onSeatsChanged shows it again.
     */
    public void hideMicRequest() {
        this.dateArea.setVisibility(View.INVISIBLE);
        this.reqMicText.setText(R.string.kk_room_memlist_req_mic);
        this.micRequested = false;
    }

    /**
     * Clearing the cache means a later bind cannot find a surface until setSurfaceView adds it
     * again.
     */
    public void hideIdleLayout() {
        this.micIdleLayout.setVisibility(View.GONE);
        if (surfaceViews != null) {
            surfaceViews.clear();
        }
    }

    @Override
    public void onQueueUserAdded(UserInfo user, int totalQueueUserCount) {
        refreshMicButton();
    }

    @Override
    public void onQueueUserRemoved(long userId, int totalQueueUserCount) {
        refreshMicButton();
    }

    @Override
    public  void destroy() {
        super.destroy();
        surfaceViews.clear();
    }

    /**
     * The attach is posted to the grid so it runs later on the UI thread, after work already
     * queued there such as a pending layout, which gives findViewHolderForLayoutPosition a chance
     * to return the seat holder.
     */
    public void attachSurface(long userId, SurfaceView surface) {
        if (adapter != null && seatGrid != null) {
            seatGrid.post(() -> adapter.setSurfaceView(userId, surface));
        }


    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Binds one grid cell per entry in the shared seat list; the list index, RoomUserInfo.position
     * and the RecyclerView layout position are all treated as the same seat number.
     */
    public class SeatAdapter<T extends MultipleSeatControl.SeatAdapter.SeatViewHolder> extends RecyclerView.Adapter<T> {

        protected RecyclerView gridView;
        protected List<RoomUserInfo> seats;
        protected LayoutInflater inflater;

        /**
         * Ignores empty seats and clicks that come before a listener is set. A click on your own
         * seat with SeatFlags.hasBit2 set opens a menu with beauty, mute, flip, camera and
         * disconnect, or flips the camera at once when SeatFlags.hasBits5 is also set. The two
         * other self-seat branches show only mute and disconnect. Clicks on other users go to
         * onSeatClick with the host flag. Every path that gets past the early returns, except the
         * direct flip, ends with the "set_down_custom" report.
         */
        protected View.OnClickListener seatClickListener = (view) -> {

            RoomUserInfo userInfo = (RoomUserInfo) view.getTag(R.id.data_id);
            if (userInfo == null || actionListener == null) {
                return;
            }

            if (userInfo.isEmptySeat()) {
                return;
            }

            long userId = userInfo.getUserId();
            if(CommonSetting.getInstance().getUserId() == userId) {
                if (SeatFlags.hasBit2(mode)) {
                    if (SeatFlags.hasBits5(mode)) {
                        actionListener.onFlipCamera();
                        return;
                    }

                    boolean isMuted = userInfo.isMicBanned();
                    String mute = AppUtil.getResStringApp(R.string.kk_mute);
                    String cancelMute = AppUtil.getResStringApp(R.string.kk_cancel_mute);
                    String muteText = userInfo.isMicOpen() ? mute : cancelMute;

                    BottomMenuDialog dialog = new BottomMenuDialog(context);

                    // Beauty is offered only to a guest whose camera is open; the host never sees
                    // this item here.
                    if (!isSelfHost() && userInfo.isCameraOpen()) {
                        dialog.addItem(AppUtil.getResStringApp(R.string.kk_beauty_nav_text), (v) -> {
                            showBeautyPopup();
                            dialog.dismiss();
                            EventReporter.report(getFubarPageName(), "beauty");
                        });
                    }

                    dialog.addToggleItem(muteText, (v) -> {
                        // The mic state is read again when the item is tapped, not taken from when
                        // the menu was built.
                        boolean shouldMute = userInfo.isMicOpen();
                        if (actionListener != null) {
                            actionListener.onToggleMute(userInfo.seatIndex, shouldMute);
                        }

                        dialog.dismiss();
                        EventReporter.report(getFubarPageName(), "mute");
                    }, isMuted);

                    if (userInfo.isCameraOpen()) {
                        dialog.addResItem(R.string.kk_flipcamera, (v) -> {
                            if (actionListener != null) {
                                actionListener.onFlipCamera();
                            }

                            dialog.dismiss();
                            EventReporter.report(getFubarPageName(), "flip_camera");
                        });
                    }

                    // Captured when the menu is built, so the label and the value passed to
                    // onToggleCamera agree even if the state changes while the menu is open.
                    boolean camera = userInfo.isCameraOpen(); //是否打开摄像头
                    String closeCamera = AppUtil.getResStringApp(R.string.kk_close_camera);
                    String openCamera = AppUtil.getResStringApp(R.string.kk_open_camera);

                    dialog.addItem(camera ?  closeCamera :  openCamera , (v) -> {
                        if (actionListener != null) {
                            actionListener.onToggleCamera(userInfo.seatIndex, camera);
                        }

                        dialog.dismiss();
                        EventReporter.report(getFubarPageName(), camera ? "close_camera" : "open_camera");
                    });
                    // The host has no disconnect item for its own seat.
                    if (!isSelfHost()) {
                        dialog.addResItem(R.string.kk_disconnect, (v) -> {
                            if (actionListener != null) {
                                actionListener.onDisconnect(userInfo.seatIndex, userInfo.getUserId());
                            }

                            dialog.dismiss();
                            EventReporter.report(getFubarPageName(), "disconnect");
                        });
                    }
                    dialog.setDismissListener(MultipleSeatControl.this.dismissListener);
                    dialog.show();
                } else if (SeatFlags.hasBit1(mode) && !SeatFlags.hasBits3(mode)) {
                    boolean isMuted = userInfo.isMicBanned();
                    String mute = AppUtil.getResStringApp(R.string.kk_mute);
                    String cancelMute = AppUtil.getResStringApp(R.string.kk_cancel_mute);
                    String muteText = userInfo.isMicOpen() ? mute : cancelMute;

                    BottomMenuDialog dialog = new BottomMenuDialog(context);
                    dialog.addToggleItem(muteText, (v) -> {
                        boolean shouldMute = userInfo.isMicOpen();
                        if (actionListener != null) {
                            actionListener.onToggleMute(userInfo.seatIndex, shouldMute);
                        }

                        dialog.dismiss();
                        EventReporter.report(getFubarPageName(), "mute");
                    }, isMuted);

                    if (!isSelfHost()) {
                        dialog.addResItem(R.string.kk_disconnect, (v) -> {
                            if (actionListener != null) {
                                actionListener.onDisconnect(userInfo.seatIndex, userInfo.getUserId());
                            }

                            dialog.dismiss();
                            EventReporter.report(getFubarPageName(), "disconnect");
                        });
                    }

                    dialog.setDismissListener(MultipleSeatControl.this.dismissListener);
                    dialog.show();
                } else if (SeatFlags.hasBits3(mode) && !SeatFlags.isType7(mode)) {
                    boolean isMuted = userInfo.isMicBanned();
                    String mute = AppUtil.getResStringApp(R.string.kk_mute);
                    String cancelMute = AppUtil.getResStringApp(R.string.kk_cancel_mute);
                    String muteText = userInfo.isMicOpen() ? mute : cancelMute;

                    BottomMenuDialog dialog = new BottomMenuDialog(context);
                    dialog.addToggleItem(muteText, (v) -> {
                        boolean shouldMute = userInfo.isMicOpen();
                        if (actionListener != null) {
                            actionListener.onToggleMute(userInfo.seatIndex, shouldMute);
                        }

                        dialog.dismiss();
                        EventReporter.report(getFubarPageName(), "mute");
                    }, isMuted);

                    if (!isSelfHost()) {
                        dialog.addResItem(R.string.kk_disconnect, (v) -> {
                            if (actionListener != null) {
                                actionListener.onDisconnect(userInfo.seatIndex, userInfo.getUserId());
                            }

                            dialog.dismiss();
                            EventReporter.report(getFubarPageName(), "disconnect");
                        });
                    }

                    dialog.setDismissListener(MultipleSeatControl.this.dismissListener);
                    dialog.show();
                }
            } else if (isSelfHost()) {
                actionListener.onSeatClick(userInfo, true, userInfo.isMicBanned());
            } else {
                actionListener.onSeatClick(userInfo, false, userInfo.isMicBanned());
            }

            EventReporter.report(getPageName(), "set_down_custom");

        };


        /**
         * Handles taps on the join or lock icon. The position is reported first for every tap that
         * carries a seat. The host gets a one-item menu to lock or unlock the seat. A guest passes
         * a chain of checks in order (operation in progress, locked seat, not a free seat, blocked
         * mic request, mystery mode, click throttle) before requestJoinSeat. Every return path
         * first calls onClickEventExit to pair with the enter call at the top.
         */
        protected View.OnClickListener joinClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);

                Object o = v.getTag(R.id.data_id);
                if (o == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                RoomUserInfo userInfo = (RoomUserInfo) o;

                HashMap<String, Object> map = new HashMap<>();
                map.put("position", userInfo.position);
                EventReporter.reportWithParams(getPageName(), "unset", map);

                if (isSelfHost()) {
                    // isMuted is used as the seat's locked flag; the item text and the value sent
                    // to onLockSeat are both derived from it, so they always agree.
                    String muteText = AppUtil.getResStringApp(userInfo.isMuted ? R.string.kk_unlock_seat : R.string.kk_lock_seat);
                    final BottomMenuDialog dialog = new BottomMenuDialog(context);
                    dialog.addItem(muteText, (vv) -> {
                        actionListener.onLockSeat(userInfo.seatIndex, !userInfo.isMuted);
                        dialog.dismiss();

                        EventReporter.report(getUnsetFubarPageName(), userInfo.isMuted ? "unlock" : "lock");
                    });

                    dialog.setDismissListener(dismissListener);
                    dialog.show();
                } else {
                    if (videoManager.getSeatManager().isOperating()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    if (userInfo.isMuted) {
                        AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_seat_locked_tip));
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    if (!userInfo.isFreeSeat()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    if (userInfo.isEmptySeat() && videoManager.isMicRequestBlocked()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // Mystery mode is checked here only for empty seats; requestJoinSeat checks it
                    // again for any seat.
                    if (userInfo.isEmptySeat() && CommonSetting.getInstance().isMysteryMode()) {
                        AppUtil.showToastText(context, context.getString(R.string.kk_mystery_cant_date));
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // isClickAllowed throttles repeated taps; a tap it rejects does nothing with
                    // no message.
                    if (AppUtil.isClickAllowed()) {
                        requestJoinSeat(userInfo);
                    }

                }

                NBSActionInstrumentation.onClickEventExit();
            }
        };

        public SeatAdapter(Context context, List<RoomUserInfo> seats, RecyclerView gridView) {
            this.seats = seats;
            this.inflater = LayoutInflater.from(context);
            this.gridView = gridView;
        }

        /**
         * Uses the position as the item id, so an id names a seat slot rather than the user in it.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null when no holder is laid out at that position, for example when the seat is
         * scrolled off screen; every caller checks for null.
         */
        private SeatViewHolder findHolderAt(int seatIndex) {
            return (SeatViewHolder) gridView.findViewHolderForLayoutPosition(seatIndex);
        }

        @Override
        public int getItemCount() {
            return seats.size();
        }

        /**
         * The bounds check skips a bind when the seat list has shrunk since RecyclerView asked for
         * this position.
         */
        @Override
        public void onBindViewHolder(@NonNull T holder, int position) {
            if (position < seats.size()) {
                holder.bind(seats.get(position), position);
            }
        }

        @NonNull
        @Override
        public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View gridView = inflater.inflate(R.layout.kk_multiple_grid_seat, parent, false);
            return (T) new SeatViewHolder(gridView);
        }

        /**
         * Goes through refreshSeat, so only seats that currently have a laid-out holder are
         * rebound.
         */
        public void refreshAllSeats() {
            for (RoomUserInfo user : seats) {
                refreshSeat(user);
            }

        }

        /**
         * Only starts or stops the wave of the visible holder; it does not change the avatar,
         * nickname or surface.
         */
        public void updateCircle(RoomUserInfo userInfo) {
            SeatViewHolder holder = findHolder(userInfo);
            if (holder != null) {
                if (userInfo.isSpeaking()) {
                    holder.waveView.setVisibility(View.VISIBLE);
                    holder.waveView.startWave();
                    holder.waveView.setCicleGender(userInfo.getGender());
                } else {
                    holder.waveView.setVisibility(View.GONE);
                    holder.waveView.stopWave();
                }

            }
        }

        protected SeatViewHolder findHolder(RoomUserInfo userInfo) {
            if (userInfo == null) {
                return null;
            } else {
                return findHolderAt(userInfo.position);
            }
        }

        /**
         * Rebinds a single holder in place instead of calling notifyItemChanged. Seats that are
         * not on screen are skipped and get their current data the next time RecyclerView binds
         * them.
         */
        public void refreshSeat(RoomUserInfo userInfo) {
            SeatViewHolder holder = findHolder(userInfo);
            if (holder != null) {

                holder.bind(userInfo, userInfo.position);
            }

        }

        /**
         * Registering the same surface again for a user does nothing. A different surface first
         * detaches the old one through this adapter's removeSurface. The new surface is attached
         * now only if the user has a seat with a visible holder, but it is always stored in
         * surfaceViews so a later bind can attach it. An empty seat list is only logged, so the
         * surface is still cached.
         */
        public void setSurfaceView(long userId, SurfaceView surfaceView) {
            if (seats == null || surfaceView == null) {
                return;
            }

            if (seats.isEmpty()) {
                Logger.debug("MultipleRoomUiControl", "add addSurfaceView delay because guest is empty");
            }

            if (MultipleSeatControl.this.surfaceViews.containsKey(userId)) {
                if (MultipleSeatControl.this.surfaceViews.get(userId).equals(surfaceView)) {
                    Logger.debug("MultipleRoomUiControl", "surfaceView is same not add!");
                    return;
                } else {
                    removeSurface(userId);
                }
            }

            RoomUserInfo userInfo = null;

            for (RoomUserInfo roomUserInfo : seats) {
                if (roomUserInfo.getUserId() == userId) {
                    userInfo = roomUserInfo;
                    break;
                }
            }

            if (userInfo != null) {
                SeatViewHolder holder = findHolder(userInfo);
                if (holder != null) {
                    holder.addSurface(userId, surfaceView);
                }
            }

            MultipleSeatControl.this.surfaceViews.put(userId, surfaceView);

        }

        /**
         * Does nothing when the user has no seat. The map entry is dropped only when a visible
         * holder was found and detached; otherwise the cached surface stays.
         */
        public void removeSurface(long userId) {
            if (seats == null) {
                return;
            }

            RoomUserInfo userInfo = null;
            for (RoomUserInfo roomUserInfo : seats) {
                if (roomUserInfo.getUserId() == userId) {
                    userInfo = roomUserInfo;
                    break;
                }
            }

            if (userInfo == null) {
                return;
            }

            SeatViewHolder holder = findHolder(userInfo);
            if (holder != null) {
                holder.detachSurface();
                MultipleSeatControl.this.surfaceViews.remove(userId);
            }
        }

        /**
         * Checks are repeated because subclasses can call this without going through
         * joinClickListener. The seat is only asked for through the listener; nothing here changes
         * the seat list.
         */
        protected void requestJoinSeat(RoomUserInfo userInfo) {
            if (userInfo == null) {
                return;
            }

            if (CommonSetting.getInstance().isMysteryMode()) {
                AppUtil.showToastText(context, context.getString(R.string.kk_mystery_cant_date));
                return;
            }

            if (videoManager.getSeatManager().isOperating()) {
                return;
            }

            int seatIndex = userInfo.position;

            if (SeatFlags.hasBit2(mode) && Build.VERSION.SDK_INT < 21) {
                AppUtil.showToastMessage(context.getResources().getString(R.string.kk_system_too_old_tip));
                return;
            }

            if (actionListener != null) {
                actionListener.onRequestSeat(userInfo.seatIndex, userInfo.getUserId());
            }

        }

        /**
         * Holds the views of one seat cell. surfaceView is the video currently added to
         * rootLayout, and its tag records which user it belongs to.
         */
        public class SeatViewHolder extends RecyclerView.ViewHolder {
            protected RelativeLayout rootLayout;
            protected CommonAvatarView avatarView;
            protected TextView nicknameText;
            protected View audioIcon;
            protected DateWave waveView;
            protected ImageView joinIcon;
            protected TextView positionText;
            protected SurfaceView surfaceView;

            public SeatViewHolder(View itemView) {
                super(itemView);
                this.rootLayout = (RelativeLayout) itemView;
                this.avatarView = itemView.findViewById(R.id.avatar);
                this.nicknameText = itemView.findViewById(R.id.nickname);
                this.audioIcon = itemView.findViewById(R.id.audio_icon);
                this.waveView = itemView.findViewById(R.id.wave_view);

                // Width of one cell in a three-column grid with four 2dp gaps. For example, with a
                // 1080px wide device and 2dp equal to 6px, the width is (1080 - 24) / 3 = 352px;
                // the height is fixed at 142dp.
                int w = (AppEnvironment.deviceWidth - AppUtil.dpToPx(2.0F) * 4) / 3;
                int h = AppUtil.dpToPx(142.0F);
                this.waveView.setLayout(AppUtil.dpToPx(80.0F), w, h);

                this.joinIcon = itemView.findViewById(R.id.join);
                this.positionText = itemView.findViewById(R.id.position);
            }

            /**
             * Hides the occupied-seat views but leaves joinIcon and any attached surface alone;
             * callers set the icon and decide on the surface themselves.
             */
            public void clearSeatInfo() {
                if (this.rootLayout == null) {
                    return;
                }
                this.waveView.stopWave();
                this.nicknameText.setVisibility(View.GONE);
                this.audioIcon.setSelected(false);
                this.avatarView.setVisibility(View.GONE);
                this.waveView.stopWave();
                this.audioIcon.setVisibility(View.GONE);
            }

            /**
             * A surface already inside this cell is left as is. One inside another parent is
             * removed from it first, because a view with a parent cannot be added to a second one.
             */
            protected void addSurface(long userId, SurfaceView surfaceView) {
                // Attach the surface view to this seat, moving it from any previous parent
                if (surfaceView == null) {
                    return;
                }

                ViewParent parent = surfaceView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    if (parent.equals(rootLayout)) {
                        Logger.debug("MultipleRoomUiControl", "parent is same not add!");
                        return;
                    }

                    ((ViewGroup) parent).removeView(surfaceView);
                    Logger.debug("MultipleRoomUiControl", "remove origin surface parent!!!");
                }

                this.surfaceView = surfaceView;
                this.surfaceView.setTag(userId);

                this.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                if (surfaceView instanceof KkGLSurfaceView) {
                    ((KkGLSurfaceView) surfaceView).setIsRemoveOrAdd(true);
                }

                // Index 0 puts the video first in drawing order, beneath the avatar, nickname and
                // icons of the cell.
                this.rootLayout.addView(this.surfaceView, 0);

            }

            /**
             * Chooses one of three looks: locked (isMuted) shows the lock icon, an empty seat
             * shows a join or unfree icon, and an occupied seat shows the mic icon, nickname and
             * either avatar or video. Click tags and listeners are set again on every bind, so the
             * views always carry the seat they last showed.
             */
            public void bind(RoomUserInfo userInfo, int position) {
                if (userInfo == null) {
                    return;
                }

                long userId = userInfo.getUserId();
                if (userInfo.isMuted) {
                    this.clearSeatInfo();
                    this.joinIcon.setVisibility(View.VISIBLE);
                    this.joinIcon.setImageResource(R.drawable.kk_multipe_lock);
                } else if (userInfo.isEmptySeat()) {
                    this.clearSeatInfo();
                    this.joinIcon.setVisibility(View.VISIBLE);
                    if (userInfo.isMuted) {
                        this.joinIcon.setImageResource(R.drawable.kk_multiple_seat_lock);
                    } else if (userInfo.isFreeSeat()) {
                        this.joinIcon.setImageResource(R.drawable.kk_multiple_join);
                    } else {
                        this.joinIcon.setImageResource(R.drawable.kk_multiple_unfree_seat);
                    }
                    // Drops the video only when SeatFlags.hasBit2 is the one seat flag set, that
                    // is, when seats can show video.
                    if (!SeatFlags.hasBit1(mode) && !SeatFlags.hasBits3(mode) && SeatFlags.hasBit2(mode)) {
                        this.detachSurface();
                    }
                } else {
                    this.joinIcon.setVisibility(View.GONE);
                    this.audioIcon.setVisibility(View.VISIBLE);
                    // The icon is selected when the mic is closed.
                    if (userInfo.isMicOpen()) {
                        this.audioIcon.setSelected(false);
                    } else {
                        this.audioIcon.setSelected(true);
                    }
                    this.nicknameText.setVisibility(View.VISIBLE);
                    // Seat 0 always shows the room master label instead of a nickname.
                    if (position == 0) {
                        this.nicknameText.setText(R.string.kk_room_master);
                    } else {
                        this.nicknameText.setText(userInfo.getNickName());
                    }

                    // These modes always show the avatar and wave; no surface is attached here.
                    if (SeatFlags.hasBit1(mode) || SeatFlags.hasBits3(mode)) {
                        this.avatarView.loadAvatar(userInfo.getGender(), AppUtil.dpToPx(80.0F), userInfo.getPortraitUrl());
                        this.avatarView.setHeadwear(userInfo.getGender(), userInfo.getHeadwear(), userInfo.headwearId);
                        this.avatarView.setVisibility(View.VISIBLE);
                        if (userInfo.isSpeaking()) {
                            this.waveView.startWave();
                            this.waveView.setCicleGender(userInfo.getGender());
                        } else {
                            this.waveView.stopWave();
                        }
                    } else if (SeatFlags.hasBit2(mode)) {
                        if (!userInfo.isCameraOpen()) {
                            this.avatarView.loadAvatar(userInfo.getGender(), AppUtil.dpToPx(80.0F), userInfo.getPortraitUrl());
                            this.avatarView.setHeadwear(userInfo.getGender(), userInfo.getHeadwear(), userInfo.headwearId);
                            this.avatarView.setVisibility(View.VISIBLE);
                            this.waveView.setVisibility(View.VISIBLE);
                            this.detachSurface();
                        } else {
                            this.avatarView.setVisibility(View.GONE);
                            this.waveView.setVisibility(View.GONE);
                            // Reuses the attached surface when its tag matches this user. If it
                            // belongs to another user, it is swapped for the cached surface of
                            // this user, or the cell is left without video when none is cached.
                            SurfaceView v = this.surfaceView;
                            if (v == null) {
                                v = getSurfaceView(userId);
                                if (v != null) {
                                    this.addSurface(userId, v);
                                }
                            } else {
                                if(((Long)surfaceView.getTag()) != userId){
                                    this.detachSurface();
                                    v = getSurfaceView(userId);
                                    if (v != null) {
                                        this.addSurface(userId, v);
                                    } else {
                                        Logger.debug("MultipleRoomUiControl", "no surfaceView");
                                    }
                                }
                            }
                        }
                    }
                }

                this.joinIcon.setTag(R.id.data_id, userInfo);
                this.joinIcon.setOnClickListener(joinClickListener);
                this.rootLayout.setTag(R.id.data_id, userInfo);
                this.rootLayout.setOnClickListener(seatClickListener);
                ViewGroup.LayoutParams layoutParams = this.nicknameText.getLayoutParams();
                // Seat 0 hides its number and uses a 71dp anchor background; other seats show a
                // one-based number, so position 3 shows "4", with an 85dp transparent name area.
                if (position == 0) {
                    this.positionText.setVisibility(View.GONE);
                    this.nicknameText.setBackgroundResource(R.drawable.kk_anchor_name_bg);
                    layoutParams.width = AppUtil.dpToPx(71.0F);
                    this.nicknameText.setLayoutParams(layoutParams);
                } else {
                    this.positionText.setVisibility(View.VISIBLE);
                    this.positionText.setText("" + (position + 1));
                    this.nicknameText.setBackgroundResource(R.color.transparent);
                    layoutParams.width = AppUtil.dpToPx(85.0F);
                    this.nicknameText.setLayoutParams(layoutParams);
                }
            }

            /**
             * Safe to call on a cell with no video; surfaceViews is not touched, so the cached
             * surface can be attached again later.
             */
            protected void detachSurface() {
                if (this.surfaceView == null) {
                    return;
                }
                if (this.surfaceView instanceof KkGLSurfaceView) {
                    ((KkGLSurfaceView) this.surfaceView).setIsRemoveOrAdd(true);
                }
                this.rootLayout.removeView(this.surfaceView);
                this.surfaceView = null;
            }

        }

    }

    protected boolean isSelfHost() {
        // hostId stays 0 until onRoomChanged receives a room.
        return CommonSetting.getInstance().getUserId() == this.hostId;
    }

    /**
     * A null room leaves hostId, roomId and liveType as they were.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        if (room != null) {
            hostId = room.getUserId();
            roomId = room.getRoomId();
            liveType = room.getLiveType();

        }
    }

    /**
     * Names depend on liveType and isSelfHost: liveType 23 gives the video names, any other value
     * the audio names. For example, the host in a room with liveType 23 reports under
     * "multi_video_host_page".
     */
    protected String getPageName() {
        if (liveType == 23) {
            return isSelfHost() ? "multi_video_host_page" : "multi_video_custom_page";
        } else {
            return isSelfHost() ? "multi_audio_host_page" : "multi_audio_custom_page";
        }
    }


    protected String getFubarPageName() {
        if (liveType == 23) {
            return isSelfHost() ? "multi_video_host_fubar_page" : "multi_video_custom_fubar_page";
        } else {
            return isSelfHost() ? "multi_audio_host_fubar_page" : "multi_audio_custom_fubar_page";
        }
    }

    /**
     * Has no guest variant, because only the host path of joinClickListener reports under this
     * name.
     */
    protected String getUnsetFubarPageName() {
        if (liveType == 23) {
            return "multi_video_host_unset_fubar_page";
        } else {
            return "multi_audio_host_unset_fubar_page";
        }
    }

    /**
     * Closes whatever the popup layer is showing before putting up the beauty panel. The panel is
     * built once and reused; its callbacks read actionListener each time they fire, so a listener
     * set later still receives them.
     */
    protected void showBeautyPopup() {
        if (popupLayer == null || context == null) {
            return;
        }

        if (popupLayer.isShowing()) {
            popupLayer.dismiss();
        }

        if (beautyPopup == null) {
            beautyPopup = new BeautyPopup(context, new BeautyPopup.BeautyListener() {

                @Override
                public void onEmotionSelected(EmoticonInfo emoticonInfo) {
                    if (actionListener != null) {
                        actionListener.onBeautyEmoticon(emoticonInfo);
                    }
                }

                @Override
                public void onFilterChanged(String key, int value) {
                    if (actionListener != null) {
                        actionListener.onBeautyFilterChanged(key, value);
                    }
                }

                @Override
                public void onBeautyChanged(int type, int value) {
                    if (actionListener != null) {
                        actionListener.onBeautyValueChanged(type, value);
                    }
                }

            }, true);

        }

        popupLayer.setContent(beautyPopup);
        popupLayer.showAtGravity(Gravity.BOTTOM);
    }

}
