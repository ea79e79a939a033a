/*
 * Runs a floating, draggable mic-request button for a live room: its views are inflated lazily
 * from a ViewStub, and it switches between an idle layout, a compact requesting layout and a full
 * requesting layout. Seat, room and screen-mode callbacks all funnel into updateMicStatus, which
 * decides what is visible from an integer status, while the dismissing and micEnabled flags can
 * override it and hide everything. Every time the button moves, its margins and size are reported
 * to the RoomPopupCallback, whether the move comes from placement, a drag or the snap animation.
 * initViews has to run before the view fields are used, so view-touching methods either call it or
 * check their view field for null first.
 */
package com.galmeto.meshow.room.onmic;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ScreenModeNotifier;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.overlay.RoomPopupCallback;

import java.util.ArrayList;

/**
 * Registers itself with ScreenModeNotifier in the constructor, so orientation changes reach
 * onPortrait and onLandscape even before any view exists.
 */
public class MicRequestFloatController extends BaseRoomView implements  RoomEventView.SeatListener, RoomEventView.VisibilityListener, ScreenModeNotifier.Listener {

    private ImageView requestingCoverImage;
    private ImageView muteIcon;
    private CircleImageView requestingCoverCircle;
    private Context context;
    private View micButton;
    private View idleLayout;
    /**
     * Status 0 shows the idle layout, 1 the full requesting layout, and 2 the compact layout if a
     * pending flag is set; -1 and any other value hide everything. The value is stored even while
     * hidden, so later calls can replay it.
     */
    private int micStatus = -1;
    private TextView tipText;
    /**
     * Any of requestPending, pendingMessage or waitingHide lets status 2 show the compact view;
     * pendingMessage and waitingHide are cleared once they are used, but requestPending stays
     * until it is set again.
     */
    private boolean requestPending = false;
    private boolean waitingHide = false;
    private boolean micEnabled = false;
    /**
     * Set by onHide and cleared by onShow; while true, updateMicStatus hides both views whatever
     * the status is.
     */
    private boolean dismissing = false;
    private boolean pendingMessage = false;
    private LiveRoomInfo roomInfo;
    private RoomPopupCallback listener;
    private View rootView;
    private ImageView cancelButton;
    private View floatBottomLayout;
    /**
     * This is the largest raw-pixel distance between the down and up points at which a release
     * still counts as a tap.
     */
    int snapDistance = 40;
    /**
     * minTopMargin and bottomMargin are converted from dp in initViews and are only read by the
     * drag clamp, which exists only after that point.
     */
    private int minTopMargin = 0;
    private int bottomMargin = 0;
    /**
     * Set true by onPortrait and false by onLandscape; when it is true on a large screen,
     * onSeatOrder raises the template position by half of heightOffset.
     */
    private boolean landscapeMode = true;

    /**
     * Holds the last non-null list passed to onSeatOrder, so orientation changes can replay it.
     */
    private ArrayList<Long> micUserIds;
    /**
     * Only updated when the local user is not in the seat list; showIdle needs it to be below 3.
     */
    private int userCount = 0;
    private int micPosition;

    /**
     * Inflates nothing here; the views are created on the first call that needs them.
     */
    public MicRequestFloatController(View rootView, Context context, RoomPopupCallback listener) {
        ScreenModeNotifier.addListener(this);
        this.listener = listener;
        this.rootView = rootView;
        this.context = context;
    }

    /**
     * x and y give the button's bottom-right corner, so each margin is that coordinate minus the
     * size. For example, with deviceWidth 1080, 9dp = 27px and width 150, leftMargin = 1053 - 150
     * = 903.
     */
    private void placeMicButton(int x, int y) {
        initViews();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButton.getLayoutParams();
        params.leftMargin = x - params.width;
        params.topMargin = y - params.height;
        micButton.setLayoutParams(params);
        if (listener != null) {
            listener.onLayoutChange(params.leftMargin, params.topMargin, params.width, params.height);
        }
    }

    private void initViews() {
        // The null check makes this a one-time setup; the stub has to be inflated before the
        // findViewById calls below can find its children.
        if (micButton == null) {
            ((ViewStub) rootView.findViewById(R.id.stub_req_mic_icon)).inflate();
            micButton = rootView.findViewById(R.id.mic_btn);
            idleLayout = rootView.findViewById(R.id.mic_idle_layout);
            requestingCoverImage = rootView.findViewById(R.id.mic_requesting_cover_image);
            requestingCoverCircle = rootView.findViewById(R.id.kk_mic_cover_requesting_circle);
            requestingCoverCircle.setDrawBackground(false);
            muteIcon = (ImageView) rootView.findViewById(R.id.kk_mic_cover_requesting_audio_mute_img);

            cancelButton = rootView.findViewById(R.id.mic_requesting_cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShow();
                        EventReporter.report("317", "31701");
                    }
                }
            });
            floatBottomLayout = rootView.findViewById(R.id.mic_float_bottom_layout);
            tipText = rootView.findViewById(R.id.mic_requesting_tip);
            // Any request flag left from before the first inflation is cleared here.
            requestPending = false;
            idleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnMainThread(() -> {
                        // The release is forwarded only while the listener reports it is not
                        // active, so taps during an active session do nothing.
                        if (listener != null && !listener.isActive()) {
                            listener.onRelease();
                            EventReporter.report("300", "30033");
                        }
                    });
                }
            });
            minTopMargin = AppUtil.dpToPx(41.0F);
            bottomMargin = AppUtil.dpToPx(50.0F);

            micButton.setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture drag state: dragX and dragY are the clamped target margins, the
                // touch offsets keep the finger's grab point, and the raw down and up points are
                // used for the tap test.
                int dragX;
                int dragY;
                int touchOffsetX;
                int touchOffsetY;
                int downRawX;
                int downRawY;
                int upRawX;
                int upRawY;

                // Only leftMargin is animated; topMargin keeps its post-drag value. The listener
                // gets the position on every frame and once more at the end.
                protected void animateToEdge(final RelativeLayout.LayoutParams layout, final ValueAnimator animator) {
                    animator.setDuration(300);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onLayoutChange(layout.leftMargin, layout.topMargin, layout.width, layout.height);
                            }
                        }
                    });
                    animator.addUpdateListener(animation -> {
                        layout.leftMargin = (Integer) animation.getAnimatedValue();
                        micButton.setLayoutParams(layout);
                        if (listener != null) {
                            listener.onLayoutChange(layout.leftMargin, layout.topMargin, layout.width, layout.height);
                        }
                    });
                    animator.start();
                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButton.getLayoutParams();
                    // The action is masked so that pointer-index bits from multi-touch events do
                    // not stop the cases from matching.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            // The finger position minus the current margin lets MOVE keep the same
                            // spot of the button under the finger.
                            touchOffsetX = rawX - params.leftMargin;
                            touchOffsetY = rawY - params.topMargin;
                            downRawX = rawX;
                            downRawY = rawY;
                            // Seeding dragX and dragY with the current margins makes an UP with no
                            // MOVE use the button's present position.
                            dragX = params.leftMargin;
                            dragY = params.topMargin;
                            if (!micButton.isSelected()) {
                                micButton.setSelected(true);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            dragX = rawX - touchOffsetX;
                            dragY = rawY - touchOffsetY;
                            // Keep the button inside the screen and clear of the top and bottom bars
                            if (dragX < 0) {
                                dragX = 0;
                            }
                            if (dragY < 0) {
                                dragY = 0;
                            }
                            if (dragX > AppEnvironment.deviceWidth - params.width) {
                                dragX = AppEnvironment.deviceWidth - params.width;
                            }
                            // The bottom limit leaves room for the button's height, fixedWidth and
                            // the 50dp bottomMargin. For example, fallbackHeight 1920, height 150,
                            // fixedWidth 0 and bottomMargin 150 give a limit of 1620.
                            if (dragY > AppEnvironment.fallbackHeight - params.height - AppEnvironment.fixedWidth - bottomMargin) {
                                dragY = AppEnvironment.fallbackHeight - params.height - AppEnvironment.fixedWidth - bottomMargin;
                            }
                            // This top clamp runs after the bottom one, so if both limits
                            // conflict, minTopMargin wins.
                            if (dragY < minTopMargin) {
                                dragY = minTopMargin;
                            }
                            params.leftMargin = dragX;
                            params.topMargin = dragY;
                            micButton.setLayoutParams(params);
                            if (listener != null) {
                                listener.onLayoutChange(params.leftMargin, params.topMargin, params.width, params.height);
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            upRawX = rawX;
                            upRawY = rawY;
                            // dragX starts each gesture at the current leftMargin and then holds
                            // the last clamped MOVE value. A value of 0 ends the gesture here,
                            // before the snap animation below runs.
                            if (dragX == 0) {
                                if (listener != null) {
                                    listener.onHide();
                                }
                                if (micButton.isSelected()) {
                                    micButton.setSelected(false);
                                }
                                return true;
                            }

                            // Snap to the nearer horizontal edge
                            if (dragX * 2 < (AppEnvironment.deviceWidth - params.width)) {
                                animateToEdge(params, ValueAnimator.ofInt(dragX, 0));
                            } else {
                                animateToEdge(params, ValueAnimator.ofInt(dragX, AppEnvironment.deviceWidth - params.width));
                            }
                            // A short movement counts as a tap
                            double distance = Math.sqrt(1.0 * (upRawX - downRawX) * (upRawX - downRawX) + (upRawY - downRawY) * (upRawY - downRawY));
                            // A tap still runs the snap animation started above; it also calls
                            // onHide on the listener and reports the event.
                            if (distance < snapDistance && listener != null) {
                                listener.onHide();
                                EventReporter.report("317", "31702");
                            }
                            if (micButton.isSelected()) {
                                micButton.setSelected(false);
                            }
                            break;
                    }
                    return true;
                }
            });

            // micButton is already set at this point, so the show methods reached from here call
            // initViews without inflating again.
            updateMicStatus(micStatus);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButton.getLayoutParams();
            // Sets a default spot 9dp from the right edge and 150dp above the bottom, and reports
            // it; the placeMicButton call below then moves the button to 173dp above the bottom,
            // counted from its bottom edge.
            params.leftMargin = AppEnvironment.deviceWidth - params.width - AppUtil.dpToPx(9.0F);
            params.topMargin = AppEnvironment.fallbackHeight - params.height - AppUtil.dpToPx(150.0F);
            micButton.setLayoutParams(params);
            if (listener != null) {
                listener.onLayoutChange(params.leftMargin, params.topMargin, params.width, params.height);
            }
            // Both views start hidden, whatever the replayed status showed; a later status update
            // makes them visible again.
            hideMicViews();
            placeMicButton(AppEnvironment.deviceWidth - AppUtil.dpToPx(9.0F), AppEnvironment.fallbackHeight - AppUtil.dpToPx(173.0F));
        }
    }


    /**
     * Only micButton is checked, since it is assigned in the same block as idleLayout.
     */
    private void hideMicViews() {
        if (micButton != null) {
            idleLayout.setVisibility(View.INVISIBLE);
            micButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The compact requesting view shows the button but hides the bottom bar and the tip text;
     * showRequestingFull differs only in showing those two views.
     */
    private void showRequesting() {
        initViews();
        idleLayout.setVisibility(View.INVISIBLE);
        micButton.setVisibility(View.VISIBLE);
        floatBottomLayout.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
    }

    private void showIdle() {
        // If the gate fails, nothing is hidden, so whatever is on screen stays as it is.
        if (!dismissing && micEnabled && userCount < 3) {
            initViews();
            micButton.setVisibility(View.INVISIBLE);
            idleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showRequestingFull() {
        initViews();
        idleLayout.setVisibility(View.INVISIBLE);
        micButton.setVisibility(View.VISIBLE);
        floatBottomLayout.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow() {
        dismissing = false;
        if (roomInfo == null) {
            return;
        }
        if (roomInfo.getRoomType() == 11 && micEnabled) {
            updateMicStatus(micStatus);
        }
    }

    public void updateMicStatus(int status) {
        micStatus = status;
        // The status is stored before this gate, so onShow or onRoomChanged can replay it once the
        // gate opens.
        if (!micEnabled || dismissing) {
            hideMicViews();
            return;
        }
        switch (status) {
            case 0:
                showIdle();
                break;
            case 1:
                showRequestingFull();
                break;
            case 2:
                // The compact view consumes pendingMessage and waitingHide, so a second status-2
                // update hides it unless requestPending is still true.
                if (requestPending || pendingMessage || waitingHide) {
                    showRequesting();
                    pendingMessage = false;
                    waitingHide = false;
                } else {
                    hideMicViews();
                }
                break;
            default:
                hideMicViews();
                break;
        }
        return;
    }

    /**
     * The status is applied and stored first; when show is false, the views are hidden afterwards
     * while the stored status stays available for replay.
     */
    public void refreshMic(boolean show, int status) {

        updateMicStatus(status);
        if (!show)
            hideMicViews();
    }

    public void setRequestPending(boolean val) {
        requestPending = val;
    }

    @Override
    public void onHide() {
        // The flag is set at once so that status updates arriving in the meantime already hide the
        // views; the hiding itself is posted to the main thread.
        dismissing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideMicViews();
            }
        });
    }

    @Override
    public void onPortrait() {
        landscapeMode = true;
        // Replays the stored seat list so the button is repositioned for the new mode; if no list
        // has arrived yet, onSeatOrder returns at once.
        onSeatOrder(0, micUserIds, null);
    }

    @Override
    public void onLandscape() {
        landscapeMode = false;
        onSeatOrder(0, micUserIds, null);
    }

    @Override
    public void onSeatLock(int position) {
        // This seat position is what onSeatOrder checks with MicTemplateManager.isSupportedId
        // before doing any layout work.
        this.micPosition = position;
    }

    @Override
    public void onSeatEmpty() {

    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // The status is reset to -1, so a later replay hides the views until a new status arrives.
        super.onRoomStateChanged(roomInfo);
        hideMicViews();
        micStatus = -1;
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // The stored room info is what onShow checks for the room type before redrawing.
        this.roomInfo = roomInfo;
        updateMicStatus(micStatus);
    }

    @Override
    public void onSeatMute(boolean closed) {
        // The flag is written before the posted block runs, so updateMicStatus sees the new value;
        // true forces status 0 (idle), and false hides both views.
        this.micEnabled = closed;
        runOnMainThread(() -> {
            if (dismissing) {
                hideMicViews();
                return;
            }
            if (closed) {
                micStatus = 0;
                updateMicStatus(micStatus);
            } else {
                hideMicViews();
            }
        });
    }

    public void onSeatChanged(int status) {


        // The status argument is not used; the idle layout is hidden only when it is currently
        // visible in idle status with the mic enabled.
        if (null != idleLayout && idleLayout.getVisibility() == View.VISIBLE
                && micStatus == 0 && micEnabled) {
            idleLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideAll() {
        // Resets the status like onRoomStateChanged does, so nothing reappears until a new status
        // is set.
        super.hideAll();
        hideMicViews();
        micStatus = -1;
    }

    public void onCountChanged(int count) {
    }

    @Override
    public void onSeatName(String name) {

    }

    @Override
    public void onSeatUpdate(long anchorId, int typeId) {

    }

    @Override
    public void onSeatKick(int seat) {

    }

    @Override
    public void onSeatState(long anchorId, int state) {

    }

    @Override
    public void onSeatClear() {

    }

    @Override
    public void onSeatTitle(String message) {
        // This flag lets the next status-2 update show the compact requesting view once.
        pendingMessage = true;
    }

    public void bindMuteButton() {
        // Does nothing before inflation; the icon shows only while the cover circle is visible and
        // the listener allows it.
        NullSafe.ifPresent(muteIcon, mute -> {
            if (listener != null && requestingCoverCircle.getVisibility() == View.VISIBLE) {
                muteIcon.setVisibility(listener.canShow() ? View.VISIBLE : View.GONE);
            } else {
                muteIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSeatOrder(long timestamp, ArrayList<Long> userIds, ArrayList<Long> orderList) {
        // A null list is ignored, which keeps the previous list for orientation replays.
        if (userIds == null) {
            return;
        }
        micUserIds = userIds;
        if (MicTemplateManager.isSupportedId(micPosition)) {
            // If the local user is already seated, the method returns before userCount or any view
            // is updated.
            if (userIds.contains(LocalSettings.getInstance().getUserId())) {
                return;
            }
            userCount = userIds.size();
            runOnMainThread(() -> {
                // Three or more seated users hide the idle view; any other case replays the stored
                // status through the usual gates.
                if (userIds.size() >= 3 && micStatus == 0) {
                    hideMicViews();
                } else {
                    updateMicStatus(micStatus);
                }

                // With several users the button is placed 20dp above the template rect's top, 9dp
                // from the right; with exactly one it goes back to the default spot, and with none
                // it is not moved.
                if (userIds.size() > 1) {
                    listener.onMicTemplate((rect) -> {
                        if (AppEnvironment.hasLargeScreen() && landscapeMode) {
                            rect.y = rect.y - AppEnvironment.heightOffset / 2;
                        }
                        placeMicButton(AppEnvironment.deviceWidth - AppUtil.dpToPx(9.0F), rect.y - AppUtil.dpToPx(20.0F));
                    });

                } else if (userIds.size() == 1) {
                    placeMicButton(AppEnvironment.deviceWidth - AppUtil.dpToPx(9.0F), AppEnvironment.fallbackHeight - AppUtil.dpToPx(173.0F));
                }
            });
        }
    }

    public void setWaitingHide() {
        waitingHide = true;
    }

    public void updateCover(boolean cover) {
        // Does nothing until initViews has run; when cover is true, it loads the local user's
        // round and blurred avatars and then rechecks the mute icon.
        if (requestingCoverCircle == null || requestingCoverImage == null) {
            return;
        }
        requestingCoverImage.setVisibility(cover ? View.VISIBLE : View.GONE);
        requestingCoverCircle.setVisibility(cover ? View.VISIBLE : View.GONE);
        if (cover) {
            AvatarImageLoader.loadCircleAvatar(context, LocalSettings.getInstance().getGender(), AppUtil.dpToPx(60.0F), LocalSettings.getInstance().getAvatarUrl(), requestingCoverCircle);
            AvatarImageLoader.loadBlurredAvatar(context, LocalSettings.getInstance().getGender(), LocalSettings.getInstance().getAvatarUrl(), requestingCoverImage);
            bindMuteButton();
        }
    }

    public void onSeatRestore() {

        // Mirrors onSeatChanged: it restores the idle layout only when it is hidden in idle status
        // with the mic enabled, and showIdle still applies its own gates.
        if (null != idleLayout && idleLayout.getVisibility() != View.VISIBLE
                && micStatus == 0 && micEnabled) {
            showIdle();
        }
    }
}
