/*
 * Drives the room's top bar: a marquee runway of texture items, a breaking-news queue, a
 * weekly-star badge, a rank icon, and a daily-task progress bar with its popup. initViews binds
 * the views, running in the constructor for push rooms and otherwise on the first onRoomChanged,
 * so several entry points return early until then. The marquee and breaking news alternate through
 * onNewsShown and onNewsHidden. Keyboard events, landscape changes and a set of string pause
 * tokens decide whether arriving runway items are shown. Taps on runway items and news go through
 * one status callback, which either confirms entering another room or opens a web page.
 */
package com.galmeto.meshow.room.overlay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArraySet;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.flyway.GiftBroadcastItem;
import com.galmeto.kkcommon.room.flyway.MarqueeView;
import com.galmeto.kkcommon.room.flyway.RunwayItem;
import com.galmeto.kkcommon.room.flyway.TextureItem;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AnimationEndAdapter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.ActorDailyProgressbarBar;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.breakingnews.BreakingNewsController;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem;
import com.galmeto.meshow.room.breakingnews.BreakingNewsTextView;
import com.galmeto.meshow.room.http.request.RoomInfoRequest;
import com.galmeto.meshow.room.http.request.RoomListRequest2;
import com.galmeto.meshow.room.poplayout.ActorDailyTaskPop;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.List;

public class RoomTopOverlay extends BaseRoomView implements
        BreakingNewsTextView.BreakingNewsStateListener, RoomEventView.VisibilityListener
{
    private static final String TAG = "pe";
    public PopupLayer popupManager;
    protected Context context;
    protected long roomId;
    protected View rootView;
    private ViewStub stubView;
    private ImageView rankIcon;
    private boolean enabled = true;
    /**
     * When true, taps on the runway and on news are ignored and the flag is passed to the task
     * popup. Only the second constructor sets it.
     */
    private boolean disabled = false;
    /**
     * Cleared while the keyboard is up or the marquee is paused. Together with an empty
     * pauseTokens set, it decides whether addRunwayMessages asks the marquee to show an item.
     */
    private boolean runwayVisible = true;
    private View topLayout;
    /**
     * Resting translation of the runway layout, captured in initViews. The show and hide
     * animations move topLayout between this value and -500.
     */
    private float runwayTranslationY;
    public TextView runwayRank;
    private View runwayLayout;
    private MarqueeView marqueeView;
    private View rankLayout;
    private RoomStateListener rankListener;
    private BreakingNewsController breakingNewsView;
    private Button mStarRankLayout;
    private ObjectAnimator scaleXAnim;
    private AnimatorSet animSet;
    private boolean program = false;
    /**
     * Latest daily task, set by setActorDailyTask, by refreshActorDailyTask or by a successful
     * loadRoomTask. showTaskPopup uses it when building a popup.
     */
    private ActorDailyTaskInfoBean actorDailyTask;
    private String roomName;
    private ActorDailyTaskPop.ActorDailyTaskListener taskPopupListener;
    private ActorDailyProgressbarBar progressBar;
    /**
     * Most recent popup from showTaskPopup. setActorDailyTask pushes new data into it while the
     * popup layer is showing.
     */
    private ActorDailyTaskPop taskPopup;

    /**
     * Named holds on the marquee: while any token is present, resumeMarquee does nothing and new
     * runway items are added with the show flag false. Because this is a set, adding the same
     * token twice and removing it once releases it.
     */
    ArraySet<String> pauseTokens = new ArraySet<>();

    private void showStarRankButton(String top)
    {
        if (mStarRankLayout == null)
            return;
        mStarRankLayout.setVisibility(View.VISIBLE);
        mStarRankLayout.setText(top);
        if (scaleXAnim == null) {
            // The animator and the set are created once and reused. Setting the pivot to 0,0
            // before starting makes the badge grow horizontally from its left edge.
            scaleXAnim = ObjectAnimator.ofFloat(mStarRankLayout, "scaleX", 0.0f, 1.f);
        }
        scaleXAnim.setDuration(500);
        mStarRankLayout.setPivotX(0);
        mStarRankLayout.setPivotY(0);
        if (animSet == null) {
            animSet = new AnimatorSet();
            // When the grow animation ends, the badge's bottom coordinate is reported to the host
            // through onStateChange.
            animSet.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    NullSafe.ifPresent(hostListener, listener -> listener.onStateChange(mStarRankLayout.getBottom()));
                }
            });
        }
        animSet.play(scaleXAnim);
        animSet.start();
    }

    public void addPauseToken(String token) {
        pauseTokens.add(token);
    }

    public void setActorDailyTask(ActorDailyTaskInfoBean actorDailyTask)
    {
        this.actorDailyTask = actorDailyTask;
        // Only a popup that exists while the popup layer is showing gets the new data. Otherwise
        // the task is just stored for the next showTaskPopup.
        if (taskPopup != null && popupManager.isShowing()) {
            taskPopup.updateData(actorDailyTask);
        }
        onTaskChanged(actorDailyTask);
    }

    protected void loadRoomTask(long roomId, TaskCallback callback) {
        // Submitted under the tag BaseKKRoom. On failure nothing changes and the callback is not
        // called. On success the task is stored before the callback runs, so showTaskPopup sees
        // the fresh data.
        RequestDispatcher.getInstance().submitByTag(new RoomInfoRequest(context, response -> {
            if (response.isSuccess()) {
                actorDailyTask = response.getData();
                if (callback != null) {
                    callback.onComplete();
                }
                onTaskChanged(response.getData());
            }
        }, roomId), "BaseKKRoom");
    }

    public void resumeRunway()
    {
        // pendingHide is part of the marquee's show predicate set in initViews, so clearing it
        // lets that predicate pass again before resuming.
        pendingHide = false;
        resumeMarquee();
    }


    /** Shows the icon of the actor's gift on the top bar's icon. */
    public void showGift(long giftId) {
        // Returns until initViews has found the rank icon. The icon URL comes from GiftManager for
        // the given gift id.
        if (rankIcon == null || context == null) {
            return;
        }
        com.galmeto.kkcommon.ImageLoader.with(context).load(GiftManager.getInstance().getGiftIconUrl(giftId)).into(rankIcon);
    }

    public void updateRank(long rank) {
        if (runwayRank == null) {
            return;
        }
        // The text update goes through runOnMainThread. onRoomStateChanged uses rank 0 to reset
        // it.
        runOnMainThread(() -> {
            runwayRank.setText(RoomTextUtil.formatRankText(context, rank));
        });
    }

    protected void onTaskChanged(ActorDailyTaskInfoBean actorDailyTask) {
        if (actorDailyTask != null && progressBar == null) {
        }
    }

    public void refreshActorDailyTask(ActorDailyTaskInfoBean actorDailyTask) {
        // Unlike setActorDailyTask, this does not push the data into an open task popup.
        this.actorDailyTask = actorDailyTask;
        onTaskChanged(actorDailyTask);
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo room) {
        super.onRoomStateChanged(room);
        // A room state change clears per-room decorations: the task bar and star badge are hidden,
        // and the rank text is reset through updateRank(0).
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (mStarRankLayout != null) {
            mStarRankLayout.setVisibility(View.GONE);
        }
        updateRank(0);
    }

    /**
     * Invoked by loadRoomTask only after a successful load.
     */
    public interface TaskCallback {
        void onComplete();
    }

    public RoomTopOverlay(Context context, View rootView, Long roomId, int pnumber, RoomStateListener hostListener, PopupLayer popupManager)
    {
        this.popupManager = popupManager;
        this.context = context;
        this.roomId = roomId;
        this.rootView = rootView;
        // The stub is only looked up here. initViews inflates it later, or falls back to
        // top_2_layout when the stub is absent.
        this.stubView = (ViewStub) rootView.findViewById(R.id.stub_run_way);
        this.hostListener = hostListener;
        // Push rooms bind views immediately. Other rooms wait for onRoomChanged, which calls
        // initViews while topLayout is still null.
        if (KKCommonApplication.getInstance().isPushRoom())
            initViews();
    }

    private final RoomStateListener hostListener;

    public RoomTopOverlay(Context context, View rootView, Long roomId, int pnumber, RoomStateListener hostListener, boolean disabled, PopupLayer popupManager)
    {
        this(context, rootView, roomId, pnumber, hostListener, popupManager);
        // disabled is set after the chained constructor, so it is false while that constructor may
        // run initViews. Only click handlers and showTaskPopup read it later.
        this.disabled = disabled;
    }

    @Override
    public void onKeyboardShown(int status)
    {
        super.onKeyboardShown(status);
        // Only the flag changes and the marquee is not paused here. Items added while the keyboard
        // is up get a false show flag.
        runwayVisible = false;
    }

    @Override
    public void onKeyboardHide()
    {
        super.onKeyboardHide();
        runwayVisible = true;
    }

    @Override
    public void onNewsHidden() {
        // News and the marquee share the top bar. When a news item is hidden, the marquee is
        // resumed, subject to pause tokens.
        resumeMarquee();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void setLandscape(boolean show)
    {
        super.setLandscape(show);
        runOnMainThread(()->{
            if (marqueeView != null) {
                // True resumes and false pauses the marquee directly, bypassing pause tokens and
                // runwayVisible.
                if (show) {
                    marqueeView.resume();
                } else {
                    marqueeView.pause();
                }
            }
        });
    }

    /**
     * Read by the marquee's show predicate. In this class only resumeRunway writes it, setting it
     * false.
     */
    private boolean pendingHide;

    @Override
    public void onNewsShown(BreakingNewsItem item) {
        pauseMarquee();
    }

    /**
     * Shared tap handler for breaking news and runway items. When the info has a timestamp, that
     * value is compared with roomId and passed to enterRoomWithFrom as the room to enter. A
     * different value opens a confirmation dialog, and the same value shows the current-room
     * toast. Otherwise a title is opened as the URL of an action web page, with subtitle as its
     * title.
     */
    BreakingNewsItem.StatusCallback hornListener = new BreakingNewsItem.StatusCallback() {
        @Override
        public void onStatusLoaded(BreakingNewsItem.StatusCallback.StatusInfo info) {
            if (disabled) {
                return;
            }
            if (info.hasTimestamp()) {
                if (info.timestamp != roomId) {
                    DialogKit.Builder builder = new DialogKit.Builder(context);
                    builder.setTitle(ResourceUtil.getDefaultTitle());
                    if (!TextUtils.isEmpty(roomName)) {
                        builder.setMessage(ResourceUtil.getStringFormat(R.string.kk_room_horn_to_room, roomName));
                    } else {
                        builder.setMessage(ResourceUtil.getString(R.string.kk_room_horn_to_room_noname));
                    }
                    builder.setPositiveButton(R.string.kk_in, (dialog, which) -> {
                        AppEnvironment.loadState = 19;
                        AppUtil.enterRoomWithFrom(context, info.timestamp, info.timestamp, info.type,
                                info.level,
                                AppUtil.getChannelAction(null, "Room.Break.News")
                        );
                        EventReporter.report("300", "30009", "name", info.subtitle, "roomId", String.valueOf(roomId));
                    });
                    builder.setNegativeButton(R.string.kk_Cancel_, (dialog, which) -> dialog.dismiss());

                    builder.create().show();
                } else {
                    AppUtil.showToastResId(R.string.kk_room_current);
                }
            } else if (info.hasTitle()) {
                // A null intent opens nothing. context must be an Activity here, because it is
                // cast for startActivityForResult with request code 1.
                Intent intent = AppUtil.createActionWebIntent(context);
                if (intent != null) {
                    intent.putExtra("ActionWebview.url", info.title);
                    intent.putExtra("ActionWebview.title", info.subtitle);
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        }
    };

    /**
     * Handles a runway tap by inspecting the item the marquee is currently showing. A RunwayItem
     * is turned into a StatusInfo from its room id, type and level, and handed to hornListener.
     * Other items use their own room id: a positive id different from roomId asks to enter, the
     * same id shows the current-room toast, and 0 or less shows the room-not-exists toast. A null
     * current item does nothing.
     */
    private View.OnClickListener runwayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (disabled) {
                return;
            }
            if (marqueeView != null) {
                TextureItem item = marqueeView.getFlyWayMarqueeCurItem();
                if (item instanceof RunwayItem) {
                    RunwayItem runwayItem = (RunwayItem) item;
                    RoomMember member = new RoomMember(runwayItem.getRoomId().longValue(), "");
                    member.setUserId(runwayItem.getSenderId());
                    member.setType(runwayItem.getType());

                    BreakingNewsItem.StatusCallback.StatusInfo info = new BreakingNewsItem.StatusCallback.StatusInfo(runwayItem.getRoomId().longValue(), runwayItem.type, runwayItem.level);
                    if (hornListener != null) {
                        hornListener.onStatusLoaded(info);
                    }
                } else if (item != null) {
                    if (item.getRoomId() > 0) {
                        if (item.getRoomId() != roomId) {
                            DialogKit.Builder builder = new DialogKit.Builder(context);
                            builder.setTitle(ResourceUtil.getDefaultTitle());
                            if (!TextUtils.isEmpty(roomName)) {
                                builder.setMessage(ResourceUtil.getStringFormat(R.string.kk_room_horn_to_room, roomName));
                            } else {
                                builder.setMessage(ResourceUtil.getString(R.string.kk_room_horn_to_room_noname));
                            }
                            builder.setPositiveButton(R.string.kk_in, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppEnvironment.loadState = 3;
                                    AppUtil.enterRoomWithFrom(context, item.getRoomId(), item.getRoomId(), item.getSenderId(), item.getType(), AppUtil.getChannelAction(null, "Room.Runway"));
                                    EventReporter.report(context, "300", "30008", item.getRoomId(), null, null);
                                }
                            });
                            builder.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        } else {
                            AppUtil.showToastResId(R.string.kk_room_current);
                        }
                    } else {
                        AppUtil.showToastMessage(ResourceUtil.getString(R.string.kk_room_not_exists));
                    }
                }
            }
        }
    };

    /**
     * Queues a gift broadcast as breaking news.
     */
    public void addBreakingNews(final GiftBroadcastItem gift) {
        // Dropped when the enabled flag is off, or before initViews has created the news
        // controller.
        if (!enabled) {
            return;
        }
        if (breakingNewsView == null) {
            return;
        }
        // The status info is built on demand from the gift's room id, sender id and type, and
        // hornListener handles it when the news is tapped.
        BreakingNewsController.GiftNewsItem item = new BreakingNewsController.GiftNewsItem() {
            @Override
            public BreakingNewsItem.StatusCallback.StatusInfo getStatusInfo() {
                return new BreakingNewsItem.StatusCallback.StatusInfo(gift.getRoomId().longValue(), gift.getSenderId(), gift.getType());
            }
        };
        item.sender = gift.sender;
        Logger.logVerbose("hsw", "823=====type=" + gift.getType());
        // sortOrder is taken from the gift type, and position is fixed at 10000 for every gift
        // news item.
        item.sortOrder = gift.getType();
        int count = gift.count;
        item.receiver = gift.receiver;
        item.position = 10000;
        item.groupCount = gift.groupCount;
        item.count = count;
        item.giftName = gift.gift.giftName;
        String giftTag = gift.gift.tag;
        item.giftInfo = GiftManager.getInstance().getGiftById(gift.gift.giftId);
        item.callback = hornListener;
        breakingNewsView.enqueue(item);
    }

    public void addBreakingNewsItem(BreakingNewsController.PlainNewsItem item) {
        if (!enabled) {
            return;
        }
        // The tap callback is attached before enqueueing, so plain news taps use the same
        // room-entry and web handling as gift news.
        item.callback = hornListener;
        if (breakingNewsView != null) {
            breakingNewsView.enqueue(item);
        }
    }

    protected void initViews() {
        // A ViewStub can be inflated only once, so inflation happens only while topLayout is null.
        // Later calls reuse the inflated layout.
        if (topLayout == null) {
            if (stubView != null) {
                topLayout = stubView.inflate();
            } else {
                topLayout = rootView.findViewById(R.id.top_2_layout);
            }
        }
        // rootView must contain runway_layout and runway, because these lookups are used without a
        // null check.
        runwayLayout = rootView.findViewById(R.id.runway_layout);
        runwayTranslationY = runwayLayout.getTranslationY();
        marqueeView = (MarqueeView) rootView.findViewById(R.id.runway);
        marqueeView.setMarqueeType(1);
        marqueeView.setLayout(runwayLayout);
        // The marquee may show only in portrait, while no breaking news is active and no hide is
        // pending. The lambda reads breakingNewsView, which is assigned further down in this
        // method, so it must not be evaluated before initViews returns.
        marqueeView.setShowByHoriOrVert(() -> {
            return KKCommonApplication.getInstance().isPortrait()
                    && !breakingNewsView.isActive()
                    && !pendingHide;
        });
        marqueeView.setRunwayListener(new MarqueeView.RunwayListener() {
            @Override
            public void onShow() {
                // INVISIBLE rather than GONE keeps the runway's space in the layout while it is
                // hidden.
                runwayLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onHide() {
                runwayLayout.setVisibility(View.INVISIBLE);
            }
        });
        marqueeView.setFlowView((ImageView) rootView.findViewById(R.id.runway_flow));
        runwayLayout.setOnClickListener(runwayClickListener);
        // The host listener also serves as the rank listener. Tapping the rank area calls its
        // onShow, tapping the star badge calls its onHide, and the task popup's send-gift action
        // calls its onDismiss.
        rankListener = hostListener;
        runwayRank = (TextView)rootView.findViewById(R.id.runway_rank);

        rankLayout = rootView.findViewById(R.id.rank_layout);
        rankLayout.setOnClickListener(v->{
            if (rankListener != null) {
                rankListener.onShow();
            }
        });
        // The overlay registers itself so that onNewsShown and onNewsHidden can pause and resume
        // the marquee.
        breakingNewsView = new BreakingNewsController(rootView);
        breakingNewsView.setStateListener(this);

        mStarRankLayout = (Button) rootView.findViewById(R.id.kk_star_rank_layout);
        if (mStarRankLayout != null) {
            mStarRankLayout.setOnClickListener(v -> {
                if (rankListener != null) {
                    rankListener.onHide();
                    EventReporter.report("300", "30040", "roomId", "" + AppEnvironment.liveRoomId);
                }
            });
        }

        taskPopupListener = new ActorDailyTaskPop.ActorDailyTaskListener() {
            @Override
            public void onClose() {
                popupManager.dismiss();
            }
            @Override
            public void onSendGift() {
                if (rankListener != null) {
                    rankListener.onDismiss();
                }
            }
        };


        progressBar = (ActorDailyProgressbarBar) rootView.findViewById(R.id.actor_daily_progress_root);
        if (progressBar != null) {
            progressBar.setOnClickListener(v -> {
                // Tapping the task bar first reloads the task for roomId. The popup appears only
                // if that load succeeds, and then shows the fresh data.
                loadRoomTask(roomId, this::showTaskPopup);
            });
        }

        rankIcon = (ImageView) rootView.findViewById(R.id.kk_room_rank_icon);
        if (rankIcon != null) {
            Drawable def = ResourceUtil.getDrawable(R.drawable.kk_gem_icon_28_24);
            Drawable overlay = ResourceUtil.getDrawable(R.drawable.kk_meshow_vert_top_contribution);
            def = AppUtil.selectFirstDrawable(def, overlay);
            rankIcon.setImageDrawable(def);
        }
    }

    public void showTaskPopup() {
        // A new popup is built on every call from the stored task. Gravity is set after showPopup,
        // which uses the tag actor_daily_task_page.
        taskPopup = new ActorDailyTaskPop(context, actorDailyTask, disabled, taskPopupListener);
        popupManager.addPopup(taskPopup);
        popupManager.showPopup(null, "actor_daily_task_page", context);
        popupManager.setGravity(Gravity.CENTER);
    }

    public void showTopLayout() {
        if (topLayout == null) {
            return;
        }
        // With animations disabled, the layout jumps straight to its resting position.
        if (KKCommonApplication.getInstance().isAnimationDisabled()) {
            topLayout.setTranslationY(runwayTranslationY);
            return;
        }
        // Slides in from -500 to the resting translation over 300 ms. hideTopLayout runs the same
        // range in reverse.
        ValueAnimator animator = ValueAnimator.ofFloat(-500, runwayTranslationY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                topLayout.setTranslationY(val);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    @Override
    protected void onLayoutHeightChanged(boolean state) {
        // True selects the small background and false the regular runway background. The change
        // runs through runOnMainThread.
        runOnMainThread(() -> {
            if (runwayLayout != null) {
                if (state) {
                    runwayLayout.setBackgroundResource(R.drawable.kk_meshow_vert_top_avatar_backgound_small9);
                } else {
                    runwayLayout.setBackgroundResource(R.drawable.kk_meshow_vert_runway_bg);
                }
            }
        });
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room)
    {
        // roomId is taken from the room's user id. This is the value that the tap handlers,
        // addRunwayMessages, loadRoomTask and checkWeeklyStar compare or request with. room must
        // not be null.
        this.roomId = room.getUserId();
        this.roomName = room.getRoomName();
        room.refreshStatus();
        // The first room for a non-push overlay triggers the deferred view binding.
        if (topLayout == null) {
            initViews();
        }

        if (marqueeView != null) {
            marqueeView.reset();
        }
        // The weekly-star request is made only while the overlay is visible.
        if (isVisible()) {
            checkWeeklyStar();
        }
    }

    @Override
    public void hideAll()
    {
        super.hideAll();
        if (breakingNewsView != null) {
            // Besides the base hide, the breaking-news queue is paused.
            breakingNewsView.pause();
        }
    }

    public void addRunwayMessages(List<TextureItem> items) {
        Logger.logVerbose("hsw", "add runway Message isProgram " + program + " isShow=" + isVisible() + " class;" + this);
        // Messages are discarded, not buffered, while the overlay is hidden or disabled.
        if (!isVisible())
            return;
        if (!enabled)
            return;
        if (marqueeView != null) {
            for (TextureItem item : items) {
                // Items from another positive room are marked remote and get their bitmap
                // prepared, unless roomId equals the local user's id. Example: with roomId 100 and
                // local user 200, an item from room 300 is remote, while items from room 100 or
                // room 0 are not.
                if (roomId != LocalSettings.getInstance().getUserId() && item.getRoomId() > 0 && item.getRoomId() != roomId) {
                    item.setRemote(true);
                    item.prepareBitmap();
                }
                // The show flag is true only when the runway is visible and no pause token is
                // held.
                marqueeView.addItem(item, runwayVisible && pauseTokens.size() == 0);
            }
        }
    }

    public void resumeMarquee() {
        // Any pause token blocks resuming.
        if (pauseTokens.size() > 0) {
            return;
        }
        // Resuming also marks the runway visible, so later items are added with the show flag set.
        if (marqueeView != null && !marqueeView.isShown()) {
            runwayVisible = true;
            marqueeView.resume();
        }
    }

    public void pauseMarquee() {
        // Pausing ignores tokens and acts only while the marquee is shown. It clears runwayVisible
        // so that new items are added without being shown.
        if (marqueeView != null && marqueeView.isShown()) {
            runwayVisible = false;
            marqueeView.pause();
        }
    }

    public TextView getRunwayRank() {
        return runwayRank;
    }

    public void hideTopLayout() {
        if (topLayout == null) {
            return;
        }
        // Unlike showTopLayout, this always animates, regardless of the animation-disabled
        // setting.
        ValueAnimator animator = ValueAnimator.ofFloat(runwayTranslationY, -500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                topLayout.setTranslationY(val);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void setProgram(boolean program) {
        this.program = program;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (breakingNewsView != null) {
            // The news controller and the marquee are released after the base teardown.
            breakingNewsView.release();
        }
        if (marqueeView != null) {
            marqueeView.release();
        }
    }

    /**
     * Removing a token does not resume the marquee by itself; a later resumeMarquee call is
     * needed.
     */
    public void removePauseToken(String token) {
        pauseTokens.remove(token);
    }

    protected void checkWeeklyStar()
    {
        // Requests are tagged by room kind: BaseKKPushRoom for push rooms and BaseKKRoom
        // otherwise.
        String tag = KKCommonApplication.getInstance().isPushRoom() ? "BaseKKPushRoom" : "BaseKKRoom";

        RequestDispatcher.getInstance().submitByTag(new RoomListRequest2(context, listResult -> {
            if(listResult.isSuccess() && listResult.getRoomNodes() != null && !listResult.getRoomNodes().isEmpty()) {
                Logger.logVerbose(TAG,"RoomList indexOf == " + listResult.getRoomNodes().indexOf(new RoomNode(roomId)));
                // indexOf relies on RoomNode.equals to find this room in the returned list. A room
                // absent from the list shows no badge.
                if(listResult.getRoomNodes().indexOf(new RoomNode(roomId)) < 0) {
                    return;
                }
                int topNum = listResult.getRoomNodes().indexOf(new RoomNode(roomId));
                // The zero-based position picks the badge text: 0 to 2 gives top three, 3 to 4 top
                // five, 5 to 9 top ten, and 10 or more shows nothing. Example: index 4 gives the
                // top-five text.
                if (topNum < 3) {
                    showStarRankButton(ResourceUtil.getString(R.string.kk_weekly_star_top_three));
                } else if (topNum < 5) {
                    showStarRankButton(ResourceUtil.getString(R.string.kk_weekly_star_top_five));
                } else if (topNum < 10) {
                    showStarRankButton(ResourceUtil.getString(R.string.kk_weekly_star_top_ten));
                }
            }
        }, 0, 1, 20), tag);
    }
}
