/*
 * Picks one of three message-receive modes, the all, attention and limit rows, and, for the limit
 * mode, actor and rich level thresholds. On create it shows a spinner and asks the server for the
 * current setting. A successful reply is cached in LocalSettings, then the cache is read back into
 * fields and views. The three rows share one click handler that records the mode as 1, 2 or 3.
 * Level thresholds are chosen in a popup at the bottom of the screen. Nothing is saved from this
 * screen; pressing back returns the mode and both levels to the caller as the activity result.
 */
package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.request.UserLevelRequest;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.galmeto.meshow.room.sns.httpparser.UserLevelParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class ImSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, allChoice, attentionChoice, limitChoice, actorLevelImage, richLevelImage;
    private TextView titleText, bottomTip;
    private View allLayout, attentionLayout, limitLayout, levelLayout;
    /**
     * imSettingType is 1, 2 or 3 once a row is clicked, matching the all, attention and limit
     * rows. The two limits are level numbers passed to ResourceUtil for icons and to the popup as
     * its current choice. All three stay 0 until applySettings runs.
     */
    private int imSettingType, actorLevelLimit, richLevelLimit;
    /**
     * Wraps the popup shown over the im_setting_root view. It is created in initView, so
     * showLevelPopup only bails out if it is called before that.
     */
    private PopupWindowController levelPopup;
    private View actorLevelLayout, richLevelLayout;
    /**
     * Built on the first popup and reused for both level popups. Its primary callback writes the
     * actor limit and its secondary callback the rich limit.
     */
    private SettingPopup.SettingListener levelPopupListener;
    private RelativeLayout loadingProgress;

    private void initView() {
        backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view,this);
                // Routes through onBackPressed so the result intent is set the same way as for the
                // hardware back key.
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleText = findViewById(com.galmeto.future.R.id.kk_title_text);
        titleText.setText(R.string.kk_im_setting_title);

        allChoice = findViewById(com.galmeto.future.R.id.all_choice);
        attentionChoice = findViewById(com.galmeto.future.R.id.attention_choice);
        limitChoice = findViewById(com.galmeto.future.R.id.limit_choice);
        allLayout = findViewById(com.galmeto.future.R.id.all_layout);
        attentionLayout = findViewById(com.galmeto.future.R.id.attention_layout);
        limitLayout = findViewById(com.galmeto.future.R.id.limit_layout);
        allLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        limitLayout.setOnClickListener(this);

        levelLayout = findViewById(com.galmeto.future.R.id.level_layout);
        actorLevelImage = findViewById(com.galmeto.future.R.id.actor_level_img);
        richLevelImage = findViewById(com.galmeto.future.R.id.rich_level_img);
        actorLevelLayout = findViewById(com.galmeto.future.R.id.actor_level_layout);
        richLevelLayout = findViewById(com.galmeto.future.R.id.rich_level_layout);
        actorLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                // Type 1 opens the actor level popup; the rich layout below passes 2.
                showLevelPopup(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        richLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                showLevelPopup(2);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The limit fields are still 0 here, so these icons show level 0 until applySettings
        // replaces them with cached values.
        actorLevelImage.setImageResource(ResourceUtil.getActorLevelIcon(actorLevelLimit));
        richLevelImage.setImageResource(ResourceUtil.getRichLevelIcon(richLevelLimit));
        levelPopup = new PopupWindowController(findViewById(com.galmeto.future.R.id.im_setting_root));

        loadingProgress = findViewById(com.galmeto.future.R.id.loading_progress);
        // The spinner stays until the request answers; applySettings hides it.
        loadingProgress.setVisibility(View.VISIBLE);

        bottomTip = findViewById(com.galmeto.future.R.id.kk_im_setting_bottom_tip);

        // Runs last because the reply ends in applySettings, which touches every view looked up
        // above.
        loadSettings();
    }

    /**
     * Fetches the current setting. Only on result code 0 is the reply copied into LocalSettings,
     * but applySettings runs in every case and reads LocalSettings, so a failed request still
     * shows the last cached values. Example: receiveType 0, actorLevel 5, richLevel 0 caches mode
     * 1, actor 5, rich 1.
     */
    private void loadSettings() {
        UserLevelRequest request = new UserLevelRequest(this, new Callback2<UserLevelParser>() {
            @Override
            public void onResult2(UserLevelParser parser) {
                if (parser.getResultCode() == 0L) {
                    // a value of 0 from the server falls back to 1
                    LocalSettings.getInstance().setImSettingType(parser.receiveType == 0 ? 1 : parser.receiveType);
                    LocalSettings.getInstance().setImLimitActorLevel(parser.actorLevel == 0 ? 1 : parser.actorLevel);
                    LocalSettings.getInstance().setImLimitRichLevel(parser.richLevel == 0 ? 1 : parser.richLevel);
                }
                applySettings();
            }
        });
        RequestDispatcher.getInstance().submit(request);
    }

    /**
     * Closes any popup already open, then shows a fresh SettingPopup seeded with the current limit
     * so it opens on that value, positioned at the bottom.
     */
    private void showLevelPopup(int type) {
        if (levelPopup == null)
            return;

        if (levelPopup.isShowing()) {
            levelPopup.dismiss();
        }

        if (levelPopupListener == null) {
            levelPopupListener = new SettingPopup.SettingListener() {
                @Override
                public void onPrimarySelected(int selected) {
                    actorLevelLimit = selected;
                    actorLevelImage.setImageResource(ResourceUtil.getActorLevelIcon(selected));
                }

                @Override
                public void onSecondarySelected(int selected) {
                    richLevelLimit = selected;
                    richLevelImage.setImageResource(ResourceUtil.getRichLevelIcon(selected));
                }

                @Override
                public void onCloseRequested() {
                    levelPopup.dismiss();
                }
            };
        }
        SettingPopup levelSetting;
        // Any type other than 1 falls through to the rich level popup.
        if (type == 1) {
            levelSetting = new SettingPopup(this, 1, levelPopupListener, actorLevelLimit);
        } else {
            levelSetting = new SettingPopup(this, 2, levelPopupListener, richLevelLimit);
        }

        // The content is given to the controller before it is positioned and shown.
        levelPopup.show(levelSetting);
        levelPopup.showAtGravity(Gravity.BOTTOM);
    }

    /**
     * Copies the cached mode and limits into fields, refreshes both icons, then clicks the
     * matching row so onClick sets the check marks, level section and tip exactly as a user tap
     * would. A mode outside 1 to 3 clicks nothing, leaves the rows as the layout set them and
     * keeps that value in imSettingType.
     */
    private void applySettings() {
        loadingProgress.setVisibility(View.GONE);
        imSettingType = LocalSettings.getInstance().getImSettingType();
        actorLevelLimit = LocalSettings.getInstance().getImLimitActorLevel();
        richLevelLimit = LocalSettings.getInstance().getImLimitRichLevel();
        actorLevelImage.setImageResource(ResourceUtil.getActorLevelIcon(actorLevelLimit));
        richLevelImage.setImageResource(ResourceUtil.getRichLevelIcon(richLevelLimit));

        switch (imSettingType) {
            case 1:
                allLayout.performClick();
                break;
            case 2:
                attentionLayout.performClick();
                break;
            case 3:
                limitLayout.performClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result carries the current fields, including popup choices made on this screen.
        // Before the request answers these are still all 0.
        Intent intent = new Intent();
        intent.putExtra("im_setting_type", imSettingType);
        intent.putExtra("im_setting_limit_actor_level", actorLevelLimit);
        intent.putExtra("im_setting_limit_rich_level", richLevelLimit);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view,this);
        // Only the limit row shows the level section and the bottom tip. Each branch shows its own
        // check mark and hides the other two, so exactly one mark is visible after any row click;
        // other ids change nothing.
        int id = view.getId();
        if (id == com.galmeto.future.R.id.all_layout) {
            levelLayout.setVisibility(View.GONE);
            allChoice.setVisibility(View.VISIBLE);
            attentionChoice.setVisibility(View.GONE);
            limitChoice.setVisibility(View.GONE);
            imSettingType = 1;
            bottomTip.setVisibility(View.GONE);
        } else if (id == com.galmeto.future.R.id.attention_layout) {
            levelLayout.setVisibility(View.GONE);
            allChoice.setVisibility(View.GONE);
            attentionChoice.setVisibility(View.VISIBLE);
            limitChoice.setVisibility(View.GONE);
            imSettingType = 2;
            bottomTip.setVisibility(View.GONE);
        } else if (id == com.galmeto.future.R.id.limit_layout) {
            levelLayout.setVisibility(View.VISIBLE);
            allChoice.setVisibility(View.GONE);
            attentionChoice.setVisibility(View.GONE);
            limitChoice.setVisibility(View.VISIBLE);
            imSettingType = 3;
            bottomTip.setVisibility(View.VISIBLE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ImSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_im_setting);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This override and the lifecycle overrides below only wrap the super call in tracing calls,
     * apart from what the base class does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, ImSettingActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ImSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ImSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ImSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ImSettingActivity.class.getName());
        super.onStop();
    }
}
