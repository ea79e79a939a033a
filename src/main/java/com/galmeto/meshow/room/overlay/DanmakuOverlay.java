/*
 * Turns user barrage data into scrolling on-screen items, drawn by a DanmakuView that is inflated
 * from a ViewStub on first use. showDanma asks for inflation first; inside it, initDanmaku builds
 * the controller, which renders each item by inflating a layout and filling a view holder. Next
 * preLoadDanmaMsg builds a DanmakuUserInfo and picks the avatar. A missing portrait uses the
 * gendered default directly, and a remote one goes through AvatarLoadTask and AvatarLoadListener.
 * Either way addDanmaMsg is the single entry that creates an item, storing the user as JSON text
 * and the avatar bitmap as the item's tag. release nulls the view and handler, and those null
 * checks then make later calls drop their messages.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.struct.DanmakuUserInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.sns.parser2.UserInfoParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

//上墙弹幕
@NBSInstrumented
public class DanmakuOverlay extends BaseRoomView {
    /**
     * Package-visible because AvatarLoadListener logs under the same tag.
     */
    static final String TAG = DanmakuOverlay.class.getSimpleName();
    /**
     * Package-visible so AvatarLoadTask and AvatarLoadListener can reach it through
     * task.overlay.context for loading and decoding.
     */
    Context context;
    private View rootView;
    /**
     * Read from rootView on the first setBottomMargin that finds the view, then reused and
     * modified on every later call.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private View view;
    private ViewStub stubView;
    private int bottomMargin;
    private boolean keepLayoutMargin;
    /**
     * Null until initDanmaku runs, and both addDanmaMsg and preLoadDanmaMsg do nothing while it is
     * null.
     */
    private DanmakuContext danmakuController;
    private DanmakuView danmakuView;
    /**
     * Set to null by release, which also makes later preLoadDanmaMsg and addDanmaMsg calls log and
     * return.
     */
    private Handler handler;

    public DanmakuOverlay(Context context, View view, ChatItem.Listener chatListener, int bottomMargin, boolean keepLayoutMargin) {
        super();
        this.context = context;
        this.view = view;
        // A Handler built without arguments binds to the looper of the constructing thread, so
        // AvatarLoadTask.run executes on that thread.
        handler = new Handler();
        // Only looked up here; the stub is inflated later, on the first call that needs the view.
        stubView = (ViewStub) view.findViewById(R.id.stub_danma);
        this.bottomMargin = bottomMargin;
        this.keepLayoutMargin = keepLayoutMargin;
    }

    /**
     * Drops the message with a log unless the controller, its factory, the view, userInfo,
     * handler and bitmap are all non-null, so calls after release are ignored.
     */
    final void addDanmaMsg(DanmakuUserInfo userInfo, Bitmap bitmap) {
        if (danmakuController != null) {
            DanmakuFactory danmakuContext = danmakuController.mDanmakuFactory;
            if (danmakuContext != null && danmakuView != null && userInfo != null && handler != null && bitmap != null) {

                // The type number 1 here must match the keys given to setMaximumLines and
                // preventOverlapping in initDanmaku.
                BaseDanmaku item = danmakuContext.createDanmaku(1);

                if (item != null) {
                    item.userId = (int) userInfo.userId;
                    item.isGuest = false;
                    // The bound view reads the user back from this JSON in onBindViewHolder, so this field must
                    // stay a DanmakuUserInfo JSON string.
                    item.text = GsonUtils.toJson(userInfo);
                    item.padding = 0;
                    item.priority = 0;
                    item.isLive = true;
                    // Stamping the view's current time makes the item due at once instead of being
                    // scheduled for later.
                    item.setTime(danmakuView.getCurrentTime());
                    item.textSize = AppUtil.spToPx(context, 14f);
                    item.textColor = Color.WHITE;
                    item.textShadowColor = 0;
                    // onBindViewHolder reads this tag as the avatar, and releaseResource sets it
                    // back to null.
                    item.setTag(bitmap);
                    danmakuView.addDanmaku(item);
                }

                // Also reached when createDanmaku returns null, so that case is dropped without
                // the log below.
                return;
            }
        }
        Logger.logVerbose(DanmakuOverlay.TAG, "addDanmaMsgImpl null");
    }

    private void ensureViewInflated() {
        // The null check runs inside the posted block, so a second request queued before the first
        // one runs still finds rootView set and does not inflate the stub again.
        runOnMainThread(() -> {
            if (rootView == null) {
                stubView.inflate();
                rootView = view.findViewById(R.id.kk_vert_danma_rootview);
                danmakuView = (DanmakuView) view.findViewById(R.id.kk_vert_danmakuview);
                // When keepLayoutMargin is false, the constructor's margin is applied without the bubble
                // offset; otherwise the inflated layout margin stays.
                if (!keepLayoutMargin) {
                    // setBottomMargin calls ensureViewInflated again, but rootView is already set
                    // here, so that nested request does not inflate anything.
                    setBottomMargin(bottomMargin, false);
                }
                // Runs only after danmakuView has been found, because initDanmaku returns early
                // while the view is null.
                initDanmaku();
            }
        });
    }

    /**
     * Looks up the four child views of one inflated item layout once, so binding only sets their
     * contents.
     */
    static class DanmakuViewHolder extends ViewCacheStuffer.ViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private ImageView levelView;
        private TextView msgView;

        public DanmakuViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView
                    .findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_avatar);
            avatarView.setDrawBackground(false);
            nameView = (TextView) itemView
                    .findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_name);
            levelView = (ImageView) itemView.findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_lv);
            msgView = (TextView) itemView
                    .findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_msg);
        }

    }

    /**
     * If the view is missing, this returns before creating the controller, which leaves every
     * later message dropped by the null checks.
     */
    private void initDanmaku() {

        if (danmakuView == null) {
            return;
        }

        //设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Key 1 matches the type number passed to createDanmaku(1) in addDanmaMsg.
        maxLinesPair.put(1, 3);

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuController = DanmakuContext.create();
        // 设置弹幕样式
        danmakuController.setDanmakuStyle(2, 3);
        // With merging off, two identical messages each get their own item.
        danmakuController.setDuplicateMergingEnabled(false);

        danmakuController.setScrollSpeedFactor(2.2f);
        danmakuController.setScaleTextSize(1.4f);

        // Each item is drawn from a real inflated view; onCreateViewHolder inflates it and
        // onBindViewHolder fills it from the item's JSON text and tag.
        danmakuController.setCacheStuffer(new ViewCacheStuffer<DanmakuViewHolder>() {
            @Override
            public void prepare(BaseDanmaku item, boolean fromWorkerThread) {
                if (item.isTimeOut()) {
                    return;
                }
            }

            @Override
            public void releaseResource(BaseDanmaku item) {
                // Drops the item's reference to its avatar bitmap once the library releases the
                // item.
                item.setTag(null);
            }

            @Override
            public void onBindViewHolder(int position, DanmakuViewHolder holder, BaseDanmaku item,
                    AndroidDisplayer.DisplayerConfig what, TextPaint richPaint) {
                Logger.logVerbose(TAG, "onBindViewHolder");
                // This parse relies on addDanmaMsg having stored a DanmakuUserInfo JSON string in
                // item.text.
                DanmakuUserInfo userInfo = GsonUtils.fromJson(item.text.toString(), DanmakuUserInfo.class);

                holder.nameView.setText(AppUtil.truncateText(userInfo.nickname, 10));
                // AppUtil.getResString turns the level into a drawable resource id, which is shown
                // as the level badge.
                holder.levelView.setImageResource(AppUtil.getResString(userInfo.level));
                holder.msgView.setText(userInfo.message);

                if (item.tag != null) {
                    holder.avatarView.setImageBitmap((Bitmap) item.tag);
                }
            }

            @Override
            public DanmakuViewHolder onCreateViewHolder(int position) {
                Logger.logVerbose(TAG, "onCreateViewHolder");
                return new DanmakuViewHolder(View.inflate(context, com.galmeto.kkcommon.R.layout.kk_danmu_layout_item, null));
            }
        }, null);

        danmakuController.setMaximumLines(maxLinesPair);
        danmakuController.preventOverlapping(overlappingEnablePair);
        // Playback begins only in prepared, after the view has finished the prepare call below.
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                DanmakuOverlay.this.danmakuView.start();
            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmu) {

            }

            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {

            }
        });

        // The parser returns an empty Danmakus, so nothing is preloaded and every item arrives
        // later through addDanmaku.
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        }, danmakuController);

        danmakuView.enableDanmakuDrawingCache(true);
    }

    // 组装弹幕信息，有头像地址时先加载头像
    private void preLoadDanmaMsg(UserInfoParser parser) {

        // After release, danmakuView and handler are null, so messages that arrive late are logged
        // and ignored here.
        if (danmakuController == null || danmakuView == null || parser == null || handler == null) {
            Logger.logVerbose(TAG, "preLoadDanmaMsg null");
            return;
        }
        DanmakuUserInfo danmakuUser = new DanmakuUserInfo();
        String url = parser.portrait;
        danmakuUser.nickname = parser.nickname;
        danmakuUser.message = parser.barrage;
        danmakuUser.level = parser.richLevel;
        int gender = parser.gender;
        long userId = parser.userId;
        danmakuUser.userId = userId;
        Logger.logVerbose(DanmakuOverlay.TAG, "preLoad url = " + url);
        // Gender 0 selects the women's default avatar, and any other value selects the men's.
        int deault = parser.gender == 0 ? ResourceUtil.getDrawableId("kk_head_avatar_women") : ResourceUtil.getDrawableId("kk_head_avatar_men");
        // A portrait that is empty or contains the text null counts as missing, so the default is
        // decoded on this thread and the message is added at once, with no download.
        if (TextUtils.isEmpty(url) || url.contains("https://img.examplenull!128") || url.contains("null")) {
            addDanmaMsg(danmakuUser, NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), deault));
        } else {
            // Remote avatars load asynchronously; AvatarLoadListener adds the message when the
            // load succeeds within 200x200, and with the default avatar when it fails.
            handler.post(new AvatarLoadTask(this, url, deault, danmakuUser));
        }


    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // Both room callbacks wipe the drawn items and the queued items, so barrages from the
        // previous room do not carry over.
        super.onRoomStateChanged(roomInfo);
        if (danmakuView != null) {
            danmakuView.clear();
            danmakuView.removeAllDanmakus(true);
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (danmakuView != null) {
            danmakuView.clear();
            danmakuView.removeAllDanmakus(true);
        }
    }

    /**
     * Inflation is requested before the message is built, because preLoadDanmaMsg needs the
     * controller created by initDanmaku; both run on the main thread, so a message from the room
     * socket's thread is built after the inflation.
     */
    public void showDanma(UserInfoParser parser) {
        ensureViewInflated();
        runOnMainThread(() -> preLoadDanmaMsg(parser));
    }

    /**
     * Posted AvatarLoadTasks are removed by removeCallbacksAndMessages(null), and a load already
     * in flight reaches addDanmaMsg, which drops it because the view is null.
     */
    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * With hasBubble the margin grows by AppUtil.dpToPx(50). For example, a bottomMargin of 120
     * becomes 120 + dpToPx(50), and without a bubble it stays 120.
     */
    public void setBottomMargin(int bottomMargin, boolean hasBubble) {
        ensureViewInflated();
        // If the inflation requested above has not run yet, rootView is still null and this call
        // changes nothing.
        if (rootView != null) {
            if (layoutParams == null) {
                layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            }
            if (layoutParams != null) {
                if (hasBubble) {
                    layoutParams.bottomMargin = bottomMargin + AppUtil.dpToPx(50);
                } else {
                    layoutParams.bottomMargin = bottomMargin;
                }
                rootView.setLayoutParams(layoutParams);
            }
        }

    }


}
