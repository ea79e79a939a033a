/*
 * Edits notification preferences: a master switch, sound and vibration, message alerts, follow
 * alerts, comment and praise alerts, and a quiet-time summary line. Values are loaded from
 * LocalSettings into boolean fields. Each switch's change listener flips its own field, and each
 * flip writes every field back through saveSettings, most also reporting an event code under the
 * current page name. The master switch fades the dependent section in or out. Turning it off
 * forces the comment and praise switches off on screen while their fields keep the stored values,
 * so turning it back on restores them. Listeners are attached only after the initial states are
 * applied, so loading fires none of them.
 */
package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class NotifySettingActivity extends BaseActivity {

    private Switch notifySwitch, voiceSwitch, vibrateSwitch, newsAlertActorSwitch, newsAlertAllSwitch, followActorSwitch, praiseSwitch, commentSwitch;
    /**
     * Source of truth for each switch: handlers flip these, saveSettings persists them, and the
     * switches only mirror them.
     */
    private boolean notifyEnabled, voiceEnabled, vibrateEnabled, newsAlertActorEnabled, newsAlertAllEnabled, followEnabled,commentEnabled,praiseEnabled;
    /**
     * Quiet-time bounds, loaded by updateTimeText only when a time is set. Otherwise they keep
     * their previous values, 0 on first load, and are saved as such.
     */
    private int startHour, startMinute, endHour, endMinute;
    private View newsLaterLayout, newsAlertActorLayout, followActorLayout;
    private TextView notifyTimeText;
    /**
     * False until the first hide, which sets the section invisible at once instead of fading it.
     */
    private boolean shownTimeLayout;
    /**
     * True while the comment and praise switches are set from code. Their toggle handlers then
     * return early, so a programmatic setChecked neither flips nor saves their fields.
     */
    private boolean applyingNotifyState;

    private void initViews() {
        ((TextView) findViewById(com.galmeto.future.R.id.kk_title_text)).setText(R.string.more_setting_notify);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                ((ActivityDelegate) NotifySettingActivity.this.callback).backPressed.set(true);
                NotifySettingActivity.this.onBackPressed();
                NotifySettingActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // INVISIBLE hides the right button but keeps its space in the title bar.
        findViewById(com.galmeto.future.R.id.right_bt).setVisibility(View.INVISIBLE);

        notifySwitch = findViewById(com.galmeto.future.R.id.notify_choice);
        voiceSwitch = findViewById(com.galmeto.future.R.id.voice_choice);
        vibrateSwitch = findViewById(com.galmeto.future.R.id.vibrate_choice);
        notifyTimeText = findViewById(com.galmeto.future.R.id.notify_time_btn);

        newsLaterLayout = findViewById(com.galmeto.future.R.id.newslater_seeting_layout);// 收到信息后的设置
        newsAlertActorSwitch = findViewById(com.galmeto.future.R.id.newsalert_actor);// 收到关注主播消息
        newsAlertAllSwitch = findViewById(com.galmeto.future.R.id.newsalert_all);// 收到所有私信
        followActorSwitch = findViewById(com.galmeto.future.R.id.follow_actor);// 关注主播开播通知
        commentSwitch = findViewById(com.galmeto.future.R.id.dynamic_comment_sb);// 收到动态评论人通知
        praiseSwitch = findViewById(com.galmeto.future.R.id.dynamic_praise_sb); // 收到赞通知
        View gpsHintLayout = findViewById(com.galmeto.future.R.id.newslater_seeting_actor_layout);
        followActorLayout = findViewById(com.galmeto.future.R.id.follow_actor_layout);
        newsAlertActorLayout = findViewById(com.galmeto.future.R.id.newsalert_actor_layout);

        // The hint row is hidden when location is enabled; otherwise it keeps its layout
        // visibility.
        if (LocalSettings.getInstance().isLocationEnabled()) {
            gpsHintLayout.setVisibility(View.GONE);
        }

        // 先从缓存中读
        newsAlertActorEnabled = LocalSettings.getInstance().isNotifyActorLive();
        newsAlertAllEnabled = LocalSettings.getInstance().isNotifyAll();
        followEnabled = LocalSettings.getInstance().isNotifyFollow();
        notifyEnabled = LocalSettings.getInstance().isNotifyOn();
        vibrateEnabled = LocalSettings.getInstance().isNotifyVibrate();
        voiceEnabled = LocalSettings.getInstance().isNotifyVoice();
        // Comment and praise are stored as ints; only 1 counts as on.
        commentEnabled = LocalSettings.getInstance().getDynamicComment() == 1;
        praiseEnabled = LocalSettings.getInstance().getDynamicPraise() == 1;

        updateTimeText();

        // No listeners exist yet, so setChecked on the master switch here fires nothing.
        applyNotifyEnabled(notifyEnabled);

        if (notifyEnabled) {
            setVoiceSwitchChecked(voiceEnabled);
            setVibrateSwitchChecked(vibrateEnabled);
            setNewsAlertActorChecked(newsAlertActorEnabled);
            setNewsAlertAllChecked(newsAlertAllEnabled);
            setFollowActorChecked(followEnabled);
            setCommentChecked(commentEnabled);
            setPraiseChecked(praiseEnabled);
        } else {
            setCommentChecked(false);
            setPraiseChecked(false);
        }

        // Must stay after every initial setChecked above. Binding earlier would make each one run
        // a toggle handler, flip its field and save.
        bindSwitchListeners();
    }

    private void setPraiseChecked(final boolean checked) {
        if (checked) {
            praiseSwitch.setChecked(true);
        } else {
            praiseSwitch.setChecked(false);
        }
    }

    /**
     * Flips praiseEnabled, mirrors it on the switch, saves all settings and reports on or off.
     * When called from the listener the switch already shows the new value, so setChecked here
     * fires no second change event. Example: a tap from off to on turns praiseEnabled from false
     * to true, and setChecked(true) changes nothing.
     */
    private void onPraiseToggled() {
        if (applyingNotifyState) {
            return;
        }
        setPraiseChecked(praiseEnabled = !praiseEnabled);
        saveSettings();

        if (praiseEnabled) {
            EventReporter.report(this, ActivityDelegate.pageName, "14416");
        } else {
            EventReporter.report(this, ActivityDelegate.pageName, "14417");
        }
    }

    private void setCommentChecked(final boolean checked) {
        if (checked) {
            commentSwitch.setChecked(true);
        } else {
            commentSwitch.setChecked(false);
        }
    }

    /**
     * Same flow as onPraiseToggled for the comment switch: guard, flip, save, then report on or
     * off.
     */
    private void onCommentToggled() {
        if (applyingNotifyState) {
            return;
        }
        setCommentChecked(commentEnabled = !commentEnabled);
        saveSettings();

        if (commentEnabled) {
            EventReporter.report(this, ActivityDelegate.pageName, "14414");
        } else {
            EventReporter.report(this, "144", "14415");
        }
    }

    /**
     * On: checks the master switch, fades the section from 0.1 to full alpha over 500 ms and makes
     * it visible when the fade ends, then restores comment and praise from their fields. Off:
     * hides the section, re-applies five switches from their fields, forces comment and praise
     * off, and refreshes the time text.
     */
    private void applyNotifyEnabled(final boolean checked) {
        if (checked) {
            AlphaAnimation appearAnim = new AlphaAnimation(0.1f, 1.0f);
            appearAnim.setDuration(500);
            appearAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    newsLaterLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // When reached from the master listener, the switch already shows this state, so
            // setChecked fires nothing.
            notifySwitch.setChecked(true);
            newsLaterLayout.startAnimation(appearAnim);

            // restore comment/praise state
            applyingNotifyState = true;
            setCommentChecked(commentEnabled);
            setPraiseChecked(praiseEnabled);
            applyingNotifyState = false;
        } else {
            AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.1f);
            hideAnim.setDuration(500);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    newsLaterLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The first hide in this activity's life skips the fade and sets the section invisible
            // directly; later hides animate.
            if (shownTimeLayout) {
                notifySwitch.setChecked(false);
                newsLaterLayout.startAnimation(hideAnim);
            } else {
                newsLaterLayout.setVisibility(View.INVISIBLE);
                notifySwitch.setChecked(false);
                shownTimeLayout = true;
            }

            // These setChecked calls can fire toggle handlers if a switch differs from its field.
            // Coming from onNotifyToggled, notifyEnabled is already false, so the voice and
            // vibrate handlers return without flipping.
            setVoiceSwitchChecked(voiceEnabled);
            setVibrateSwitchChecked(vibrateEnabled);
            setNewsAlertActorChecked(newsAlertActorEnabled);
            setFollowActorChecked(followEnabled);
            setNewsAlertAllChecked(newsAlertAllEnabled);
            applyingNotifyState = true;
            setCommentChecked(false);
            setPraiseChecked(false);
            applyingNotifyState = false;

            updateTimeText();
        }
    }

    /**
     * Writes every field, not only the one that changed. The argument order follows setConfig,
     * with the end time before the start time; comment and praise go through a separate call.
     */
    private void saveSettings() {
        LocalSettings.getInstance().setConfig(notifyEnabled, vibrateEnabled, voiceEnabled, endHour, endMinute, startHour, startMinute,
                newsAlertActorEnabled, followEnabled, newsAlertAllEnabled);
        LocalSettings.getInstance().updateDynamicSettings(commentEnabled, praiseEnabled);
    }

    /**
     * Three cases. With no time set, the always text is shown. With equal start and end, for
     * example 23:30 to 23:30, the never text is shown. Otherwise the four parts go through
     * formatTwoDigits into the range string, for example 22:00 to 08:00. Only the set case reloads
     * the time fields.
     */
    private void updateTimeText() {
        if (!LocalSettings.getInstance().isNotifyTimeSet()) {
            // 不设置时一直提醒
            notifyTimeText.setText(com.galmeto.future.R.string.more_setting_notify_time_all);
        } else {
            startHour = LocalSettings.getInstance().getNotifyStartHour();
            startMinute = LocalSettings.getInstance().getNotifyStartMinute();
            endHour = LocalSettings.getInstance().getNotifyEndHour();
            endMinute = LocalSettings.getInstance().getNotifyEndMinute();

            if (startHour == endHour && startMinute == endMinute) {
                notifyTimeText.setText(R.string.more_setting_notify_time_never);
            } else {
                notifyTimeText.setText(getString(R.string.more_setting_notify_time,
                        AppUtil.formatTwoDigits(startHour), AppUtil.formatTwoDigits(startMinute),
                        AppUtil.formatTwoDigits(endHour), AppUtil.formatTwoDigits(endMinute)));
            }
        }
    }

    public void onVibrateToggled() {
        // Returns early while notifications are off, so no flip, save or report happens in that
        // state.
        if (!notifyEnabled) {
            return;
        }

        setVibrateSwitchChecked(vibrateEnabled = !vibrateEnabled);
        saveSettings();

        if (vibrateEnabled) {
            EventReporter.report(this, ActivityDelegate.pageName, "14406");
        } else {
            EventReporter.report(this, ActivityDelegate.pageName, "14407");
        }
    }

    public void onVoiceToggled() {
        // Same master-switch check as onVibrateToggled.
        if (!notifyEnabled) {
            return;
        }

        setVoiceSwitchChecked(voiceEnabled = !voiceEnabled);
        saveSettings();

        if (voiceEnabled) {
            EventReporter.report(this, ActivityDelegate.pageName, "14404");
        } else {
            EventReporter.report(this, ActivityDelegate.pageName, "14405");
        }
    }

    public void onNewsAlertActorToggled() {
        // Unlike voice and vibrate, this handler and the two below have no master-switch check.
        setNewsAlertActorChecked(newsAlertActorEnabled = !newsAlertActorEnabled);
        saveSettings();

        if (newsAlertActorEnabled) {
            EventReporter.report(this, ActivityDelegate.pageName, "14410");
        } else {
            EventReporter.report(this, ActivityDelegate.pageName, "14411");
        }
    }

    public void onFollowToggled() {
        setFollowActorChecked(followEnabled = !followEnabled);
        saveSettings();
    }

    public void onNewsAlertAllToggled() {
        // Turning receive-all on also hides the actor-message and follow rows through
        // setNewsAlertAllChecked. Here the report comes before the save.
        setNewsAlertAllChecked(newsAlertAllEnabled = !newsAlertAllEnabled);
        if (newsAlertAllEnabled) {
            EventReporter.report(this, ActivityDelegate.pageName, "14412");
        } else {
            EventReporter.report(this, ActivityDelegate.pageName, "14413");
        }
        saveSettings();
    }

    /**
     * Flips the master field before applying it, so applyNotifyEnabled and any handler it triggers
     * see the new state. Turning off is skipped while the activity is finishing; turning on always
     * proceeds.
     */
    public void onNotifyToggled() {
        if (notifyEnabled) {
            if (!isFinishing()) {
                applyNotifyEnabled(notifyEnabled = !(notifyEnabled));
                saveSettings();
                EventReporter.report(this, ActivityDelegate.pageName, "14403");
            }
        } else {
            applyNotifyEnabled(notifyEnabled = !(notifyEnabled));
            saveSettings();
            EventReporter.report(this, ActivityDelegate.pageName, "14402");
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It opens the time screen only while
     * notifications are on.
     */
    public void notifyTimeSet(View v) {
        if (notifyEnabled) {
            Intent intent = new Intent(this, NotifyTimeSetActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NotifySettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_notify_setting);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NotifySettingActivity.class.getName());
        // Refreshed on each resume so the summary matches LocalSettings after returning from the
        // time screen. The static pageName is set here for the event reports made on this screen.
        updateTimeText();
        ActivityDelegate.pageName = "144";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NotifySettingActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, NotifySettingActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NotifySettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NotifySettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Each listener ignores isChecked and calls a handler that flips its own field, so switch and
     * field stay paired only if each change event is matched by exactly one flip.
     */
    void bindSwitchListeners() {
        notifySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNotifyToggled();
            }
        });
        voiceSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onVoiceToggled();
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onVibrateToggled();
            }
        });
        newsAlertActorSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNewsAlertActorToggled();
            }
        });
        followActorSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onFollowToggled();
            }
        });
        newsAlertAllSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNewsAlertAllToggled();
            }
        });
        praiseSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onPraiseToggled();
            }
        });
        commentSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCommentToggled();
            }
        });
    }

    /**
     * set vibrate switcher checked
     */
    private void setVibrateSwitchChecked(boolean checked) {
        if (checked) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }
    }

    /**
     * set voice switcher checked
     */
    private void setVoiceSwitchChecked(boolean checked) {
        if (checked) {
            voiceSwitch.setChecked(true);
        } else {
            voiceSwitch.setChecked(false);
        }
    }

    /**
     * set followed actor newsalert switcher checked
     */
    private void setNewsAlertActorChecked(boolean checked) {
        if (checked) {
            newsAlertActorSwitch.setChecked(true);
        } else {
            newsAlertActorSwitch.setChecked(false);
        }
    }

    /**
     * set all user newsalert switcher checked
     */
    private void setNewsAlertAllChecked(boolean checked) {
        if (checked) {
            // The actor-message and follow-actor rows show only while receive-all is off.
            newsAlertActorLayout.setVisibility(View.GONE);
            followActorLayout.setVisibility(View.GONE);
            newsAlertAllSwitch.setChecked(true);
        } else {
            newsAlertActorLayout.setVisibility(View.VISIBLE);
            followActorLayout.setVisibility(View.VISIBLE);
            newsAlertAllSwitch.setChecked(false);
        }
    }

    /**
     * set follow actor broadcast notice switcher checked
     */
    private void setFollowActorChecked(boolean checked) {
        if (checked) {
            followActorSwitch.setChecked(true);
        } else {
            followActorSwitch.setChecked(false);
        }
    }
}
