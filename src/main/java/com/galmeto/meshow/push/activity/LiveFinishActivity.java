/*
 * Shows the summary screen after a live broadcast ends. onCreate inflates the layout and calls
 * initViews, which fills the anchor name, the head image and up to three room nodes taken from
 * PushConfig. It then resolves a user id and submits a FinishDataRequest for that id. A result
 * code of 0 posts the durations and counts onto the shared handler, and any other code reveals the
 * network error layout. The same handler also hides the chat tip three seconds after the fan
 * entries are built. The lifecycle overrides wrap each super call in the instrumentation library's
 * begin and end calls.
 */
package com.galmeto.meshow.push.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.ImFlags;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.im.ImChatPopup;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.http.api.response.LiveFinishResponse;
import com.galmeto.meshow.push.http.api.request.FinishDataRequest;
import com.galmeto.meshow.push.widgets.CircleDownloadImageView;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * The instrumentation annotation and the explicit tracing calls in the lifecycle methods work
 * together, so the tracing calls should be kept in place when these methods are changed.
 */
@NBSInstrumented()
public class LiveFinishActivity extends BaseActivity {

    {
        new PageDataHolder();
    }

    /**
     * The first four fields show the whole broadcast duration. timeText and timeUnitText always
     * hold the last unit, and the hour pair is made visible only when the duration reaches an
     * hour.
     */
    private TextView timeText;
    private TextView timeUnitText;
    private TextView hourText;
    private TextView hourUnitText;
    /**
     * These four fields show the day duration, following the same layout rule as the
     * whole-broadcast fields above.
     */
    private TextView dayTimeText;
    private TextView dayTimeUnitText;
    private TextView dayHourText;
    private TextView dayHourUnitText;
    /**
     * These count fields are filled only from a successful response. Until then they keep whatever
     * the layout sets.
     */
    private TextView audienceCountText;
    private TextView xiubiCountText;
    private TextView shareCountText;
    private TextView giftCountText;
    private ImageView backgroundImage;
    /**
     * The handler is created with no Looper argument, so it binds to the thread that builds the
     * activity. It is used both for the delayed chat tip hide and for applying the response to the
     * views.
     */
    private Handler handler = new Handler();
    private ImageView chatTipImage;
    private View networkErrLayout;
    /**
     * roomNodes holds the first three entries of PushConfig's room node list at most, and its size
     * picks the switch case in initViews.
     */
    ArrayList<RoomNode> roomNodes = new ArrayList<>();

    /**
     * Looks up and fills the views, so it must run after setContentView. It also assigns
     * networkErrLayout, which the request callback in onCreate reads later.
     */
    private void initViews() {
        CircleImageView anchorHead = (CircleImageView) findViewById(R.id.live_finish_anchor_head);
        TextView anchorName = (TextView) findViewById(R.id.live_finish_anchor_name);
        timeText = (TextView) findViewById(R.id.live_finish_time);
        timeUnitText = (TextView) findViewById(R.id.live_finish_time_unit);
        hourText = (TextView) findViewById(R.id.live_finish_time_hour);
        hourUnitText = (TextView) findViewById(R.id.live_finish_time_hour_unit);
        dayTimeText = (TextView) findViewById(R.id.live_finish_day_time);
        dayTimeUnitText = (TextView) findViewById(R.id.live_finish_day_time_unit);
        dayHourText = (TextView) findViewById(R.id.live_finish_day_time_hour);
        dayHourUnitText = (TextView) findViewById(R.id.live_finish_day_time_hour_unit);
        audienceCountText = (TextView) findViewById(R.id.live_finish_audience_count);
        xiubiCountText = (TextView) findViewById(R.id.live_finish_xiubi_count);
        shareCountText = (TextView) findViewById(R.id.live_finish_share_count);
        giftCountText = (TextView) findViewById(R.id.live_finish_gift_count);
        backgroundImage = (ImageView) findViewById(R.id.ivBackgroud);
        View fansTopLayout = findViewById(R.id.live_finish_fans_top_layout);
        View divider = findViewById(R.id.divider_4);
        chatTipImage = (ImageView) findViewById(R.id.live_finish_chat_tip);
        View fans1Layout = findViewById(R.id.live_finish_fans_1_layout);
        CircleDownloadImageView fans1Avatar = (CircleDownloadImageView) findViewById(R.id.live_finish_fans_1);
        TextView fans1Name = (TextView) findViewById(R.id.live_finish_fans_1_name);
        View fans2Layout = findViewById(R.id.live_finish_fans_2_layout);
        CircleDownloadImageView fans2Avatar = (CircleDownloadImageView) findViewById(R.id.live_finish_fans_2);
        TextView fans2Name = (TextView) findViewById(R.id.live_finish_fans_2_name);
        View fans3Layout = findViewById(R.id.live_finish_fans_3_layout);
        CircleDownloadImageView fans3Avatar = (CircleDownloadImageView) findViewById(R.id.live_finish_fans_3);
        TextView fans3Name = (TextView) findViewById(R.id.live_finish_fans_3_name);
        Button reliveButton = (Button) findViewById(R.id.live_finish_relive_btn);
        // Only the button label depends on serverType. The click still just finishes the activity
        // for every server type.
        if(AppSettings.serverType == 2){
            reliveButton.setText(getResources().getString(R.string.kk_plugin_finish_back_home));
        }
        reliveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // When PushConfig has no anchor name, the text the layout gives the name view is left as
        // it is.
        if (PushConfig.getInstance().getAnchorName() != null) {
            anchorName.setText(PushConfig.getInstance().getAnchorName());
        }
        // The string from facebookToken() is used as the image source for the anchor head, with a
        // placeholder while it loads. An empty value skips the load, so the view keeps its layout
        // image.
        if (!TextUtils.isEmpty(CommonSetting.getInstance().facebookToken()))
            ImageLoader.with(getApplicationContext()).asBitmap().load(CommonSetting.getInstance().facebookToken())
                    .placeholder(R.drawable.app_avatar_place_holder)
                    .into(anchorHead);
        ArrayList<RoomNode> roomNodeList = PushConfig.getInstance().getRoomNodes();
        if (roomNodeList != null && roomNodeList.size() != 0) {
            /*最多显示三个*/
            int maxCount = 3;
            // The loop stops at whichever comes first, the list end or index maxCount - 1. For
            // example, a list of 5 nodes copies 3, and a list of 2 copies both.
            for (int i = 0; i < roomNodeList.size() && i <= maxCount - 1; i++) {
                roomNodes.add(roomNodeList.get(i));
            }
            // The chat tip is hidden at once when IM is off. Otherwise it stays visible until the
            // delayed hide below runs.
            if (!ImFlags.enabled) {
                chatTipImage.setVisibility(View.GONE);
            }
            // Only sizes 1 to 3 can reach this switch, because the list is non-empty and capped at
            // three. Each case fills one slot per node and hides the slots left over. A null node
            // leaves its slot visible but unfilled and without a click listener.
            switch (roomNodes.size()) {
                case 1:
                    final RoomNode firstNode = roomNodes.get(0);
                    if (firstNode != null) {
                        fans1Avatar.loadAvatar(firstNode.avatar, firstNode.sex, false, false);
                        fans1Name.setText(firstNode.roomName);
                        fans1Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openIMDetail(firstNode);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    // With one node, slots 2 and 3 are hidden so only the filled slot shows.
                    fans2Layout.setVisibility(View.GONE);
                    fans3Layout.setVisibility(View.GONE);
                    break;
                case 2:
                    final RoomNode firstNode1 = roomNodes.get(0);
                    if (firstNode1 != null) {
                        fans1Avatar.loadAvatar(firstNode1.avatar, firstNode1.sex, false, false);
                        fans1Name.setText(firstNode1.roomName);
                        fans1Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openIMDetail(firstNode1);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    final RoomNode secondNode = roomNodes.get(1);
                    if (secondNode != null) {
                        fans2Avatar.loadAvatar(secondNode.avatar, secondNode.sex, false, false);
                        fans2Name.setText(secondNode.roomName);
                        fans2Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openIMDetail(secondNode);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    // With two nodes, only the third slot is hidden.
                    fans3Layout.setVisibility(View.GONE);
                    break;
                case 3:
                    final RoomNode firstNode2 = roomNodes.get(0);
                    if (firstNode2 != null) {
                        fans1Avatar.loadAvatar(firstNode2.avatar, firstNode2.sex, false, false);
                        fans1Name.setText(firstNode2.roomName);
                        fans1Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openIMDetail(firstNode2);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    final RoomNode secondNode1 = roomNodes.get(1);
                    if (secondNode1 != null) {
                        fans2Avatar.loadAvatar(secondNode1.avatar, secondNode1.sex, false, false);
                        fans2Name.setText(secondNode1.roomName);
                        fans2Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openIMDetail(secondNode1);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    final RoomNode thirdNode = roomNodes.get(2);
                    if (thirdNode != null) {
                        fans3Avatar.loadAvatar(thirdNode.avatar, thirdNode.sex, false, false);
                        fans3Name.setText(thirdNode.roomName);
                        fans3Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openIMDetail(thirdNode);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    break;
            }
            // The hide is posted whatever the IM flag is. When IM is off, the tip is already gone
            // and this call changes nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatTipImage.setVisibility(View.GONE);
                }
            }, 3000L);
        } else {
            // A null or empty room node list hides the whole fans section, its divider and the
            // chat tip.
            fansTopLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            chatTipImage.setVisibility(View.GONE);
        }
        // This view is looked up last, yet it is assigned before onCreate submits the request
        // whose failure branch shows it.
        networkErrLayout = findViewById(R.id.live_finish_network_err_layout);
    }

    /**
     * This is a no-op when the node is null or IM is disabled, so the fan slots only open a chat
     * while IM is on. The node's userId is passed through BadgeDrawables.toIdString, and the
     * detail page opens with the NAMECARD page type.
     */
    private void openIMDetail(RoomNode node) {
        if (node != null && ImFlags.enabled) {
            MeshowIMDetailActivity.start(this, BadgeDrawables.toIdString(node.userId),
                    ImChatPopup.PageType.NAMECARD, false);
        }
    }


    /**
     * Loads the image whose source is the value of googleBound() into the background view. It runs
     * only after a successful response.
     */
    private void loadBackground() {
        ImageLoader.with(this).load(CommonSetting.getInstance().googleBound()).into(backgroundImage);
    }

    /**
     * duration is in seconds, and isDayTime picks the day row or the whole-broadcast row. Below 60
     * the value is shown as seconds, and below 3600 it is shown as whole minutes with the
     * remainder dropped. From 3600 upward it is split into hours and minutes.
     */
    private void showDuration(long duration, boolean isDayTime) {
        if (duration < 60) {
            if (isDayTime) {
                dayTimeText.setText(String.valueOf(duration));
                dayTimeUnitText.setText(getResources().getString(R.string.kk_time_second));
            } else {
                timeText.setText(String.valueOf(duration));
                timeUnitText.setText(getResources().getString(R.string.kk_time_second));
            }
        } else if (duration < 3600) {
            if (isDayTime) {
                // Integer division truncates here. For example, 125 seconds shows as 2 minutes.
                dayTimeText.setText(String.valueOf(duration / 60));
                dayTimeUnitText.setText(getResources().getString(R.string.kk_minute));
            } else {
                timeText.setText(String.valueOf(duration / 60));
                timeUnitText.setText(getResources().getString(R.string.kk_minute));
            }
        } else {
            // For 3725 seconds, minute is (3725 / 60) % 60 = 62 % 60 = 2 and hour is 3725 / 3600 =
            // 1, so the row reads 1 h 2 min.
            int minute = (int) ((duration / 60) % 60);
            int hour = (int) (duration / 3600);

            if (isDayTime) {
                dayHourText.setText(String.valueOf(hour));
                dayHourUnitText.setText(getResources().getString(R.string.kk_room_chat_online_time_h));
                // The hour views are only ever made visible in this method, never hidden again.
                // The layout has to start them hidden for short durations to show one unit.
                dayHourText.setVisibility(View.VISIBLE);
                dayHourUnitText.setVisibility(View.VISIBLE);
                dayTimeText.setText(String.valueOf(minute));
                dayTimeUnitText.setText(getResources().getString(R.string.kk_minute));
            } else {
                hourText.setText(String.valueOf(hour));
                hourUnitText.setText(getResources().getString(R.string.kk_room_chat_online_time_h));
                hourText.setVisibility(View.VISIBLE);
                hourUnitText.setVisibility(View.VISIBLE);
                timeText.setText(String.valueOf(minute));
                timeUnitText.setText(getResources().getString(R.string.kk_minute));
            }
        }
    }

    /**
     * The order matters here. The views must exist before initViews runs, and initViews must
     * finish before the request is sent, because the callback writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is timed. The matching end
        // call is made on every exit of this method.
        NBSTraceEngine.startTracing(LiveFinishActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_push_live_finish_activity_layout);
        initViews();
        // A missing "user_id" extra yields -1. Any value of 0 or below falls back to the anchor id
        // stored in PushConfig.
        long longExtra = this.getIntent().getLongExtra("user_id", -1);
        if (longExtra <= 0)
            longExtra = PushConfig.getInstance().getAnchorUserId();
        // When neither source gives a positive id, the screen shows a toast and closes without
        // sending any request.
        if (longExtra <= 0) {
            AppUtil.showToastByResId(this, R.string.kk_no_this_user);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // The request carries the resolved id, and its callback receives the parsed
        // LiveFinishResponse.
        RequestDispatcher.getInstance().submit(new FinishDataRequest(new Callback2<LiveFinishResponse>() {
            @Override
            public void onResult2(final LiveFinishResponse response) throws Exception {
                // A result code of 0 is the only case that fills the statistics. Any other code
                // leaves them as the layout sets them.
                if (response.getResultCode() == 0) {
                    // Both durations are copied into final locals so the posted Runnable can read
                    // them.
                    final long durationSeconds = response.getDurationSeconds();
                    final long dayDurationSeconds = response.getDayDurationSeconds();
                    // The view updates are posted to the handler, so they run on the thread the
                    // activity was built on rather than the thread that delivers the result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // showDuration is called once per row: first the whole broadcast, then
                            // the day.
                            showDuration(durationSeconds, false);
                            showDuration(dayDurationSeconds, true);
                            audienceCountText.setText(String.valueOf(response.getAudienceCount()));
                            xiubiCountText.setText(String.valueOf(response.getXiubiCount()));
                            shareCountText.setText(String.valueOf(response.getShareCount()));
                            giftCountText.setText(String.valueOf(response.getGiftCount()));
                            loadBackground();
                        }
                    });
                } else {
                    // On a non-zero result, the error layout is shown in place of the statistics.
                    networkErrLayout.setVisibility(View.VISIBLE);
                }
            }
        }, longExtra));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This only delegates to super and adds no cleanup of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The key event is passed to the instrumentation before the normal handling. The return value
     * comes unchanged from super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, LiveFinishActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override here brackets its super call with instrumentation calls named
        // after this class.
        NBSAppInstrumentation.activityRestartBeginIns(LiveFinishActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LiveFinishActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LiveFinishActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LiveFinishActivity.class.getName());
        super.onStop();
    }
}
