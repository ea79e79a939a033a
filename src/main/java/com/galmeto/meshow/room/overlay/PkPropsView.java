/*
 * Drives the PK props overlay of a live room: a prop icon, a horizontal list of the viewer's props
 * with counts, left and right buff badges with countdowns and a multiplier label, and an animation
 * when the viewer uses a prop. Room events reach the listener methods, go through runOnMainThread,
 * and update the shared propList, anchors and badges. BuffTask parks buff data in pendingCallback
 * until onRankListUpdate supplies props, because syncPropState fills buff details from propList.
 * Keyboard callbacks pause the icon through shouldShow and paused. onHide, hideAll, destroy and
 * onRoomStateChanged cancel timers and clear badges.
 */
package com.galmeto.meshow.room.overlay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PkBuffInfo;
import com.galmeto.kkcommon.struct.PkProp;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PkPropsView extends BaseRoomView implements RoomEventView.PkPropsListener, BaseActivity.KeyboardCallback {
    private RelativeLayout buffDebuffLayout, leftBuffLayout, rightBuffLayout;
    private LinearLayout leftBuffContainer, rightBuffContainer, propsAnimContainer;
    private TextView leftMultiple, rightMultiple;
    private ImageView leftAnimView, rightAnimView;
    /**
     * Multipliers are kept in hundredths, so 100 shows as x1.0. Each type 1 buff adds its
     * effectValue and each type 2 debuff subtracts it; for example, +20 and -10 give 110, shown as
     * x1.1.
     */
    private int leftMultiplier = 100, rightMultiplier = 100;
    /**
     * Props currently shown as badges on each side, kept in step with the container children so
     * onFinish can recompute the multiplier from what remains.
     */
    private ArrayList<PkProp> leftBuffs, rightBuffs;
    /**
     * Countdown timers of the current badges per side. They are cancelled and cleared whenever a
     * side is re-rendered or reset, so an old timer cannot remove a newer badge.
     */
    private ArrayList<CountDownTimer> leftTimers, rightTimers;
    protected Context context;
    private View hostView;
    private GiftUserCallback anchorProvider;
    /**
     * Anchor treated as the left side, refreshed from anchorProvider.getCurrentUser() before each
     * buff render or prop use; when it is null, showBuffs falls back to ownerId.
     */
    private RoomSummary leftAnchor;
    private RoomSummary secondaryAnchor;
    /**
     * Last target user read by isOwnerAnchor, written as a side effect of that check.
     */
    private RoomSummary currentAnchor;
    ExecutableTask pendingTask;
    //道具和buff区域
    ArrayList<PkProp> propList;
    private RecyclerView propsRecycler;
    private PropsAdapter propsAdapter;
    private KKPopupWindow popupWindow;
    private View parentView, contentView;
    /**
     * Id of the current room, set by onRoomChanged. It stands for the left side when no left
     * anchor is known, and it tells whether a prop targeted this room.
     */
    private long ownerId;
    /**
     * shouldShow records that the icon was requested; paused is true while the keyboard is up and
     * keeps show() from revealing the icon.
     */
    private boolean shouldShow = false, paused = false;
    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // Hides everything and cancels badge timers first, then drops buff lists, props and cached
        // anchors so the next room starts empty. Unlike hideAll and destroy, this also forgets the
        // anchors.
        onHide();
        if (leftBuffs != null) {
            leftBuffs.clear();
            leftBuffs = null;
        }
        if (rightBuffs != null) {
            rightBuffs.clear();
            rightBuffs = null;
        }
        if (propList != null) {
            propList.clear();
            propList = null;
        }
        if (pendingTask != null) {
            pendingTask = null;
        }
        if (leftAnchor != null) {
            leftAnchor = null;
        }
        if (secondaryAnchor != null) {
            secondaryAnchor = null;
        }
        if (currentAnchor != null) {
            currentAnchor = null;
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // A null roomInfo leaves the previous ownerId in place.
        if (roomInfo != null) {
            ownerId = roomInfo.getRoomId();
        }
    }

    @Override
    public void onRankCompare(PkBuffInfo buffA, PkBuffInfo buffB) {
        // buffA and buffB may each be null; BuffTask skips a null side.
        runOnMainThread(new BuffTask(this, buffA, buffB));
    }

    @Override
    public void onPropUsed(long userId, String nickname, long propId, long targetRoomId) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Looked up before consumeProp, so prop is the same list entry whose count is
                // about to drop.
                PkProp prop = findProp(propId);
                if (anchorProvider != null) {
                    // Refreshed on every use so the side decision below follows the current left
                    // anchor.
                    leftAnchor = anchorProvider.getCurrentUser();
                }
                //自己使用的道具：扣减数量并播放动画
                if (userId == CommonSetting.getInstance().getUserId()) {
                    // Only the viewer's own uses cost a prop and play the animation; uses by
                    // others only reach showUserInfo below.
                    consumeProp(propId);
                    if (prop != null) {
                        // A buff (type 1) plays on the targeted side and a debuff (type 2) on the
                        // opposite side; for example, a debuff aimed at the left anchor's room
                        // plays on rightAnimView. Other types play nothing.
                        if (leftAnchor != null && leftAnchor.roomId == targetRoomId) {
                            if (prop.type == 1) {
                                playPropAnimation(prop, leftAnimView);
                            } else if (prop.type == 2) {
                                playPropAnimation(prop, rightAnimView);
                            }
                        } else {
                            if (prop.type == 1) {
                                playPropAnimation(prop, rightAnimView);
                            } else if (prop.type == 2) {
                                playPropAnimation(prop, leftAnimView);
                            }
                        }
                    }
                }
                if (anchorProvider != null && prop != null) {
                    // True when the prop helps the left anchor: a buff aimed at the left room, or
                    // a debuff aimed at any other room. With no left anchor every debuff counts
                    // and no buff does; other types give false.
                    boolean isLeftFavored = prop.type == 1 ? leftAnchor != null && leftAnchor.roomId == targetRoomId
                            : prop.type == 2 && (leftAnchor == null || leftAnchor.roomId != targetRoomId);
                    // targetRoomId == ownerId tells whether the prop hit the room being watched.
                    anchorProvider.showUserInfo(userId, nickname, findProp(propId), targetRoomId == ownerId, isOwnerAnchor(), isLeftFavored);
                }
            }
        });
    }

    @Override
    public void onRankList(ArrayList<PkProp> props) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mergePropList(props);
            }
        });
    }

    private void mergePropList(ArrayList<PkProp> props) {
        // Null or empty input changes nothing, and the adapter is not refreshed.
        if (props == null || props.size() == 0)
            return;
        if (propList == null || propList.size() == 0) {
            // The first list is adopted by reference, so later count changes also mutate the list
            // that was passed in.
            propList = props;
        } else {
            // Otherwise counts are added to the first entry with the same id; for example, owned
            // id 7 with count 2 plus incoming id 7 with count 3 gives 5. Incoming ids not already
            // in propList are dropped.
            for (PkProp propB : props) {
                for (PkProp propA : propList) {
                    if (propA != null && propB != null && (propA.id == propB.id)) {
                        propA.count += propB.count;
                        break;
                    }
                }
            }
        }
        if (propsAdapter != null) {
            propsAdapter.replaceProps(propList);
        }
    }

    private void consumeProp(long propId) {
        if (propList == null || propList.size() == 0) {
            return;
        }
        // Decrements every entry with this id, never below zero. An unknown id changes nothing,
        // but the adapter is still refreshed.
        for (PkProp prop : propList) {
            if (prop != null && prop.id == propId) {
                if (prop.count > 0) {
                    prop.count--;
                }
            }
        }
        if (propsAdapter != null) {
            propsAdapter.replaceProps(propList);
        }
    }

    @Override
    public void onRankListUpdate(ArrayList<PkProp> props) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike mergePropList, this replaces propList outright, even with null.
                propList = props;
                if (propsAdapter != null && props != null) {
                    propsAdapter.replaceProps(props);
                }
                // The icon is hidden, and the badges cleared, when there are no props or when the
                // target user's room is this room.
                if (props == null || props.size() == 0 || isOwnerAnchor()) {
                    onHide();
                } else {
                    show();
                    // A BuffTask parked before props arrived runs here after show(), then is
                    // cleared so it cannot run again.
                    if (pendingCallback != null) {
                        pendingCallback.execute();
                        pendingCallback = null;
                    }
                }
            }
        });
    }

    @Override
    public void onRankRefresh() {}

    @Override
    public void onPropChanged(PkProp propGift) {}

    //道具列表未就绪时暂存的buff展示任务
    ExecutableTask pendingCallback;
    /**
     * Fills each buff in place with name, icon, type, effectValue and description from the first
     * propList entry with the same id, so badges and multipliers use the full prop data; duration
     * stays as received. Buffs with no match, or all buffs while propList is empty, are left
     * unchanged, and the same list is returned.
     */
    public ArrayList<PkProp> syncPropState(ArrayList<PkProp> buffs) {
        if (buffs != null && buffs.size() > 0 && propList != null && propList.size() > 0) {
            for (PkProp buffA : buffs) {
                for (PkProp buffB : propList) {
                    if (buffA == null || buffB == null) {
                        continue;
                    }
                    if (buffA.id == buffB.id) {
                        buffA.name = buffB.name;
                        buffA.iconUrl = buffB.iconUrl;
                        buffA.type = buffB.type;
                        buffA.effectValue = buffB.effectValue;
                        buffA.description = buffB.description;
                        break;
                    }
                }
            }
        }
        return buffs;
    }

    /**
     * Rebuilds one side: resets its multiplier, cancels its timers, clears its badges and list,
     * then adds one badge with its own countdown per non-null buff, and finally sizes and shows
     * the panel.
     */
    private void renderBuffs(PkBuffInfo buf, ArrayList<PkProp> buffs, final LinearLayout container, ArrayList<CountDownTimer> timers, boolean isLeft) {
        // An empty update returns before anything is cleared, so existing badges stay.
        if (buf == null || buf.buffs == null || buf.buffs.size() <= 0) {
            return;
        }
        if (isLeft) {
            leftMultiplier = 100;
        } else {
            rightMultiplier = 100;
        }
        if (container == null || buffs == null) {
            return;
        }
        if (timers != null && timers.size() > 0) {
            for (int i = 0; i < timers.size(); i++) {
                if (timers.get(i) != null) {
                    timers.get(i).cancel();
                }
            }
            timers.clear();
        }
        container.removeAllViews();
        buffs.clear();
        // The panel stays hidden until the loop has counted at least one badge; if every entry is
        // null, the side stays hidden.
        if (isLeft) {
            leftBuffLayout.setVisibility(View.GONE);
        } else {
            rightBuffLayout.setVisibility(View.GONE);
        }
        int count = 0;
        for (final PkProp buff : buf.buffs) {
            if (buff == null) {
                continue;
            }
            if (buff.type == 1) {
                if (isLeft) {
                    leftMultiplier += buff.effectValue;
                } else {
                    rightMultiplier += buff.effectValue;
                }
            } else if (buff.type == 2) {
                if (isLeft) {
                    leftMultiplier -= buff.effectValue;
                } else {
                    rightMultiplier -= buff.effectValue;
                }
            }
            // Inflated without a parent, so the item has no layout params until addView assigns
            // LinearLayout defaults; that is why the params are read after addView.
            final View buffView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_props_buff_item, null, false);
            ImageView icon = (ImageView) buffView.findViewById(R.id.buff_iv);
            if (buff.type == 1) {
                icon.setBackgroundResource(R.drawable.kk_pk_prop_buff_icon_bg);
            } else if (buff.type == 2) {
                icon.setBackgroundResource(R.drawable.kk_pk_prop_debuff_icon_bg);
            }
            if (!TextUtils.isEmpty(buff.iconUrl)) {
                ImageLoader.with(context.getApplicationContext())
                        .asBitmap()
                        .load(buff.iconUrl)
                        .into(icon);
            }
            final TextView timeView = (TextView) buffView.findViewById(R.id.buff_time_tv);
            container.addView(buffView);
            buffs.add(buff);
            //添加margin
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buffView.getLayoutParams();
            // The left side gets a 10dp left margin and the right side a 10dp right margin.
            if (isLeft) {
                params.leftMargin = AppUtil.dpToPx(10f);
            } else {
                params.rightMargin = AppUtil.dpToPx(10f);
            }
            count++;
            // buff.duration is in milliseconds and the timer ticks every second; onTick shows
            // whole remaining seconds, so 4500 ms shows 4s.
            CountDownTimer timer = new CountDownTimer(buff.duration, 1000) {
                @Override
                public void onTick(long time) {
                    if (timeView != null) {
                        timeView.setText(String.valueOf(time / 1000) + "s");
                    }
                }

                @Override
                public void onFinish() {
                    if (container == null || buffView == null) {
                        return;
                    }
                    Logger.logInfo("wmq", "onFinish");
                    // On expiry the badge and its buff are removed. An emptied side is hidden;
                    // otherwise the multiplier is recomputed from the remaining buffs and the
                    // panel width shrinks.
                    container.removeView(buffView);
                    buffs.remove(buff);
                    if (container.getChildCount() == 0) {
                        if (isLeft) {
                            leftBuffLayout.setVisibility(View.GONE);
                        } else {
                            rightBuffLayout.setVisibility(View.GONE);
                        }
                    } else {
                        //计算cb值
                        synchronized (PkPropsView.this) {
                            if (isLeft) {
                                leftMultiplier = 100;
                                if (buffs != null && buffs.size() > 0) {
                                    for (PkProp buffA : buffs) {
                                        if (buffA == null) {
                                            continue;
                                        }
                                        if (buffA.type == 1) {
                                            leftMultiplier += buffA.effectValue;
                                        } else if (buffA.type == 2) {
                                            leftMultiplier -= buffA.effectValue;
                                        }
                                    }
                                }
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftBuffLayout.getLayoutParams();
                                // Width is 10dp + 28dp + 30dp per remaining badge, so two badges
                                // give 98dp.
                                params.width = AppUtil.dpToPx(10f) + AppUtil.dpToPx(28f) + container.getChildCount() * AppUtil.dpToPx(30f);
                                leftBuffLayout.setLayoutParams(params);
                                leftMultiple.setText("x" + leftMultiplier / 100f);
                                leftBuffLayout.setVisibility(View.VISIBLE);
                            } else {
                                rightMultiplier = 100;
                                if (buffs != null && buffs.size() > 0) {
                                    for (PkProp buffA : buffs) {
                                        if (buffA == null) {
                                            continue;
                                        }
                                        if (buffA.type == 1) {
                                            rightMultiplier += buffA.effectValue;
                                        } else if (buffA.type == 2) {
                                            rightMultiplier -= buffA.effectValue;
                                        }
                                    }
                                }
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBuffLayout.getLayoutParams();
                                params.width = AppUtil.dpToPx(10f) + AppUtil.dpToPx(28f) + container.getChildCount() * AppUtil.dpToPx(30f);
                                rightBuffLayout.setLayoutParams(params);
                                rightMultiple.setText("x" + rightMultiplier / 100f);
                                rightBuffLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
            timer.start();
            if (timers != null) {
                timers.add(timer);
            }
        }
        // Takes the same lock as onFinish while the width and label are written.
        synchronized (this) {
            if (count > 0) {
                if (isLeft) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftBuffLayout.getLayoutParams();
                    // Uses the count of non-null buffs, so three badges give 10 + 28 + 3 x 30 =
                    // 128dp.
                    params.width = AppUtil.dpToPx(10f) + AppUtil.dpToPx(28f) + count * AppUtil.dpToPx(30f);
                    leftBuffLayout.setLayoutParams(params);
                    // Float division turns hundredths into a factor, so 110 shows x1.1 and 85
                    // shows x0.85.
                    leftMultiple.setText("x" + leftMultiplier / 100f);
                    leftBuffLayout.setVisibility(View.VISIBLE);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBuffLayout.getLayoutParams();
                    params.width = AppUtil.dpToPx(10f) + AppUtil.dpToPx(28f) + count * AppUtil.dpToPx(30f);
                    rightBuffLayout.setLayoutParams(params);
                    rightMultiple.setText("x" + rightMultiplier / 100f);
                    rightBuffLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void showBuffs(PkBuffInfo rankCompare) {
        // Null or empty buff data is ignored, leaving the current badges.
        if (rankCompare == null || rankCompare.buffs == null || rankCompare.buffs.size() == 0) {
            return;
        }
        if (anchorProvider != null) {
            leftAnchor = anchorProvider.getCurrentUser();
        }
        //buff数据同步
        rankCompare.buffs = syncPropState(rankCompare.buffs);
        // A room id matching the left anchor's room, or ownerId when no left anchor is known,
        // draws on the left; any other room id draws on the right.
        if (rankCompare.roomId == (leftAnchor == null ? ownerId : leftAnchor.roomId)) {
            // Lists are created lazily because room teardown sets the buff lists to null.
            if (leftTimers == null) {
                leftTimers = new ArrayList<>();
            }
            if (leftBuffs == null) {
                leftBuffs = new ArrayList<>();
            }
            renderBuffs(rankCompare, leftBuffs, leftBuffContainer, leftTimers, true);
        } else {
            if (rightTimers == null) {
                rightTimers = new ArrayList<>();
            }
            if (rightBuffs == null) {
                rightBuffs = new ArrayList<>();
            }
            renderBuffs(rankCompare, rightBuffs, rightBuffContainer, rightTimers, false);
        }
    }

    /**
     * While paused only the intent is recorded, and onKeyboardHide shows the icon later.
     */
    public void show() {
        shouldShow = true;
        if (paused) {
            return;
        }
        showIcon();
    }

    public void onHide() {
        // Clearing shouldShow keeps onKeyboardHide from bringing the icon back. resetBuffs then
        // hides the icon, popup and badges and cancels the timers; buff lists and multipliers are
        // left for the next renderBuffs to reset.
        shouldShow = false;
        resetBuffs();
    }

    /**
     * Returns the first non-null entry with this id, or null when propList is null, empty or lacks
     * the id.
     */
    public PkProp findProp(long propId) {
        if (propList == null || propList.size() == 0) {
            return null;
        }
        for (PkProp propGift : propList) {
            if (propGift == null) {
                continue;
            }
            if (propGift.id == propId) {
                return propGift;
            }
        }
        return null;
    }

    /**
     * Views are looked up from hostView at once; the props list needs a separate initRecycler call
     * with the view that holds pk_props_rv.
     */
    public PkPropsView(Context context, View hostView, GiftUserCallback anchorProvider) {
        this.context = context;
        this.hostView = hostView;
        this.anchorProvider = anchorProvider;
        initViews(hostView);
    }

    protected void onPropIconClick() {
        throw new NullPointerException();
    }

    /**
     * Tears down only what is on screen: icon, popup, both badge panels, all countdown timers and
     * badge views. leftBuffs, rightBuffs and propList are kept.
     */
    public void resetBuffs() {
        if (propIconView != null) {
            propIconView.setVisibility(View.GONE);
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        if (leftBuffLayout != null && leftBuffLayout.getVisibility() == View.VISIBLE) {
            leftBuffLayout.setVisibility(View.GONE);
        }
        if (rightBuffLayout != null && rightBuffLayout.getVisibility() == View.VISIBLE) {
            rightBuffLayout.setVisibility(View.GONE);
        }
        if (leftTimers != null && leftTimers.size() > 0) {
            for (CountDownTimer timer : leftTimers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            leftTimers.clear();
        }
        if (rightTimers != null && rightTimers.size() > 0) {
            for (CountDownTimer timer : rightTimers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            rightTimers.clear();
        }
        if (leftBuffContainer != null && leftBuffContainer.getChildCount() > 0) {
            leftBuffContainer.removeAllViews();
        }
        if (rightBuffContainer != null && rightBuffContainer.getChildCount() > 0) {
            rightBuffContainer.removeAllViews();
        }
    }
    //初始化view
    private View propIconView;
    private void initViews(View view) {
        //初始化道具按钮
        if (propIconView == null) {
            Logger.logDebug("tjr", "init mPropIcon");
            // The ViewStub is inflated on first use and is then gone from the tree, so a null stub
            // means the icon already exists.
            final ViewStub stub = (ViewStub) view.findViewById(R.id.stub_prop_icon);
            if (stub != null) {
                stub.inflate();
            }

            propIconView = view.findViewById(R.id.pkprop_icon);
            // The icon starts hidden and appears only through show() or onKeyboardHide.
            propIconView.setVisibility(View.GONE);
            propIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPropIconClick();
                }
            });
        }
        buffDebuffLayout = (RelativeLayout) view.findViewById(R.id.buff_debuff_rl);
        leftBuffLayout = (RelativeLayout) view.findViewById(R.id.left_buff_debuff_rl);
        rightBuffLayout = (RelativeLayout) view.findViewById(R.id.right_buff_debuff_rl);
        leftMultiple = (TextView) view.findViewById(R.id.left_multiple);
        rightMultiple = (TextView) view.findViewById(R.id.right_multiple);
        leftBuffContainer = (LinearLayout) view.findViewById(R.id.left_buff_debuff_ll);
        rightBuffContainer = (LinearLayout) view.findViewById(R.id.right_buff_debuff_ll);
        propsAnimContainer = (LinearLayout) view.findViewById(R.id.pk_props_animation_ll);
        leftAnimView = (ImageView) view.findViewById(R.id.left_pk_props_anim_iv);
        rightAnimView = (ImageView) view.findViewById(R.id.right_pk_props_anim_iv);
    }
    protected void initRecycler(View parentView) {
        this.parentView = parentView;
        propsRecycler = (RecyclerView) parentView.findViewById(R.id.pk_props_rv);
        propsRecycler.setItemAnimator(new DefaultItemAnimator());
        propsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        propsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            final int edge = AppUtil.dpToPx(29f);
            // Gap that spreads four 60dp items across the width inside 29dp edges: (deviceWidth -
            // 2 x edge - 4 x 60dp) / 3. For example, 1080px at 3px per dp gives (1080 - 174 - 720)
            // / 3 = 62px.
            final int itemDefMargin = (AppEnvironment.deviceWidth - edge * 2 - AppUtil.dpToPx(60f) * 4) / 3;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets the edge inset on its left and every other item gets the
                // gap; the last item also gets the edge on its right.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = edge;
                } else {
                    outRect.left = itemDefMargin;
                }
                if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                    outRect.right = edge;
                }
            }
        });
        propsAdapter = new PropsAdapter(context);
        propsAdapter.setListener(anchorProvider);
        propsRecycler.setAdapter(propsAdapter);
        // Replays props that arrived before the recycler existed.
        if (propList != null) {
            propsAdapter.replaceProps(propList);
        }
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public void showIcon() {
        if (propIconView != null) {
            propIconView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOwnerAnchor() {
        // True when the target user's room equals ownerId, and the target user is also cached in
        // currentAnchor. Without anchorProvider or a target user, the result is false.
        if (anchorProvider != null) {
            currentAnchor = anchorProvider.getTargetUser();
            if (currentAnchor != null && ownerId == currentAnchor.roomId) {
                return true;
            }
        }
        return false;
    }

    //状态入口
    @Override
    public void onKeyboardShown(int oldState) {
        super.onKeyboardShown(oldState);
        // Keeps shouldShow so onKeyboardHide can restore the icon. Badges return only with the next
        // showBuffs.
        paused = true;
        resetBuffs();
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        paused = false;
        // The icon comes back only if show() was called and no onHide followed.
        if (shouldShow) {
            showIcon();
        }
    }

    @Override
    public void hideAll() {
        super.hideAll();
        // Same teardown as onRoomStateChanged, but the anchors stay cached.
        onHide();
        if (leftBuffs != null) {
            leftBuffs.clear();
            leftBuffs = null;
        }
        if (rightBuffs != null) {
            rightBuffs.clear();
            rightBuffs = null;
        }
        if (propList != null) {
            propList.clear();
            propList = null;
        }
        if (pendingTask != null) {
            pendingTask = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Same teardown as hideAll, run after the base destroy.
        onHide();
        if (leftBuffs != null) {
            leftBuffs.clear();
            leftBuffs = null;
        }
        if (rightBuffs != null) {
            rightBuffs.clear();
            rightBuffs = null;
        }
        if (propList != null) {
            propList.clear();
            propList = null;
        }
        if (pendingTask != null) {
            pendingTask = null;
        }
    }

    /**
     * Shows its own copy of the prop list as tiles, each with an icon, a capped count and a buff
     * or debuff background, and forwards taps to the GiftUserCallback.
     */
    class PropsAdapter extends RecyclerView.Adapter<PropsAdapter.PropViewHolder> {
        private GiftUserCallback listener;
        private Context context;
        private ArrayList<PkProp> props;

        public PropsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public PropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_props_item, parent, false);
            return new PropViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PropViewHolder holder, int position) {
            if (props == null || props.size() == 0) {
                return;
            }
            final PkProp prop = props.get(position);
            if (prop == null) {
                return;
            }
            if (prop.type == 1) {
                holder.body.setBackgroundResource(R.drawable.kk_pk_prop_buff_bg);
            } else if (prop.type == 2) {
                holder.body.setBackgroundResource(R.drawable.kk_pk_prop_debuff_bg);
            }
            if (!TextUtils.isEmpty(prop.iconUrl)) {
                ImageLoader.with(context.getApplicationContext())
                        .asBitmap()
                        .load(prop.iconUrl)
                        .into(holder.icon);
            }
            // Counts above 99 display as 99.
            if (prop.count > 99) {
                holder.countView.setText(String.valueOf(99));
            } else {
                holder.countView.setText(String.valueOf(prop.count));
            }
            // Spent props are dimmed to alpha 102 of 255 with a faded text color. Any other count
            // restores full opacity, which is needed because holders are recycled.
            if (prop.count == 0) {
                holder.body.getBackground().setAlpha(102);
                holder.icon.setAlpha(102);
                holder.countView.setTextColor(ContextCompat.getColor(context, R.color.kk_99333333));
            } else {
                holder.body.getBackground().setAlpha(255);
                holder.icon.setAlpha(255);
                holder.countView.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
            }
            // A tap goes to onNameClick and a long press to onAvatarClick, each with the prop and
            // the touched view.
            holder.body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNameClick(prop, v);
                    }
                }
            });
            holder.body.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick(prop, v);
                    }
                    // Returning false reports the long press as unhandled.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return props == null ? 0 : props.size();
        }

        /**
         * Copies the entries into the adapter's own list, so clearing propList does not empty what
         * is shown. The entries themselves are shared, so count changes appear on the next notify.
         * ps must not be null, since addAll(null) throws.
         */
        public void replaceProps(ArrayList<PkProp> ps) {
            if (props == null) {
                props = new ArrayList<>();
            } else {
                props.clear();
            }
            props.addAll(ps);
            this.notifyDataSetChanged();
        }

        class PropViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout body;
            ImageView icon;
            TextView countView;

            public PropViewHolder(View itemView) {
                super(itemView);
                body = (RelativeLayout) itemView.findViewById(R.id.pk_props_body);
                icon = (ImageView) itemView.findViewById(R.id.pk_props_iv);
                countView = (TextView) itemView.findViewById(R.id.pk_props_num_tv);
            }
        }

        public void setListener(GiftUserCallback listener) {
            this.listener = listener;
        }

    }

    private void playPropAnimation(final PkProp gift, final ImageView target) {
        if (gift == null || target == null) {
            return;
        }
        // Without an icon URL, no animation runs.
        if (TextUtils.isEmpty(gift.iconUrl)) {
            return;
        }
        ImageLoader.with(context.getApplicationContext())
                .asBitmap()
                .load(gift.iconUrl)
                .into(target);
        // Runs from 0 to 2240 over 2240 ms with a linear interpolator, so the animated value is
        // the elapsed time in ms and selects the phase below.
        ValueAnimator animator = ValueAnimator.ofInt(0, 2240);
        animator.setDuration(2240);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The phases run as follows: 0-240 scales from 0 to 4, 240-440 scales back to 2,
                // and 440-1240 holds. From 1240 to 1840 the rotation swings 0, 45, -45, 45, -45,
                // 0. Then 1840-2040 scales from 2 to 3, and 2040-2240 shrinks to 0, leaving the
                // icon invisible at the end.
                if (value <= 240) {
                    //执行放大动画
                    target.setScaleX(4 * value / 240f);
                    target.setScaleY(4 * value / 240f);
                } else if (value <= 440) {
                    //执行缩小动画
                    target.setScaleX(2 * (1 - (value - 240) / 200f + 1));
                    // At value 240 this gives 2 x 2 = 4 and at 440 it gives 2 x 1 = 2, so the
                    // scale continues from the first phase and stays at 2 until 1840.
                    target.setScaleY(2 * (1 - (value - 240) / 200f + 1));
                } else if (value <= 1240) {
                    //执行停留动画
                } else if (value <= 1360) {
                    //执行旋转动画
                    target.setRotation(45 * ((value - 1240) / 120f));
                } else if (value <= 1480) {
                    //执行旋转动画
                    target.setRotation(-45 * ((2 * ((value - 1360) / 120f)) - 1));
                } else if (value <= 1600) {
                    //执行旋转动画
                    target.setRotation(45 * ((2 * ((value - 1480) / 120f)) - 1));
                } else if (value <= 1720) {
                    //执行旋转动画
                    target.setRotation(-45 * ((2 * ((value - 1600) / 120f)) - 1));
                } else if (value <= 1840) {
                    //执行旋转动画
                    target.setRotation(45 * ((value - 1720) / 120f - 1));
                } else if (value <= 2040) {
                    //执行放大动画
                    target.setScaleX(2 + (value - 1840) / 200f);
                    // Grows from 2 to 3 over 200 ms.
                    target.setScaleY(2 + (value - 1840) / 200f);
                } else if (value <= 2240) {
                    //执行缩小动画
                    target.setScaleX(3 * (1 - (value - 2040) / 200f));
                    // Shrinks from 3 at value 2040 to 0 at value 2240.
                    target.setScaleY(3 * (1 - (value - 2040) / 200f));
                }
            }
        });
        animator.start();
    }
}
