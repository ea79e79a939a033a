/*
 * Lets the user switch a notification time window on or off and pick its start and end times, and
 * keeps all of these in LocalSettings. The switch listener, both time pickers and the initial
 * setup all lead into applyNotifyState or saveSettings, so the in-memory flag and the hour and
 * minute fields follow the stored values. applyNotifyState fades the time layout in or out, then
 * reloads the four time fields from storage and shows them as text. Each save also reports a pair
 * of analytics events that depend on whether notifications are enabled.
 */
package com.galmeto.meshow.main.more;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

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
public class NotifyTimeSetActivity extends BaseActivity {
	private View timeSettingLayout;
	private SwitchCompat notifySwitch;
	private TextView startTimeText;
	private TextView endTimeText;
	// 通知时间设置开关
	private boolean notifyEnabled;
	// 通知时间设置
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	
	// 是否已执行过首次隐藏
	private boolean layoutHidden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(NotifyTimeSetActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(com.galmeto.future.R.layout.kk_notify_time_set);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	/**
	 * Sets up the title bar, reads the stored flag and wires the switch. The switch listener is
	 * attached before the closing applyNotifyState call, so the setChecked inside that call fires
	 * the listener whenever it changes the switch state. This re-enters applyNotifyState and saves
	 * the settings.
	 */
	private void initView() {
		
		((TextView) findViewById(com.galmeto.future.R.id.kk_title_text)).setText(R.string.more_setting_notify_time_set);
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				((ActivityDelegate) callback).backPressed.set(true);
				NotifyTimeSetActivity.this.onBackPressed();
				NotifyTimeSetActivity.this.finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// INVISIBLE is used rather than GONE, so the hidden right button still takes up its space
		// in the title bar.
		findViewById(com.galmeto.future.R.id.right_bt).setVisibility(View.INVISIBLE);
		notifyEnabled = LocalSettings.getInstance().isNotifyTimeEnabled();
		timeSettingLayout = findViewById(com.galmeto.future.R.id.newslater_timeseeting_layout);
		notifySwitch = (SwitchCompat) findViewById(com.galmeto.future.R.id.notify_choice);
		startTimeText = (TextView) findViewById(R.id.start_text);
		endTimeText = (TextView) findViewById(R.id.end_text);
		
		notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // applyNotifyState takes the new value as an argument, so the field is updated
                // only afterwards. saveSettings then reads the updated field along with the time
                // fields that applyNotifyState has just reloaded.
                applyNotifyState(isChecked);
                notifyEnabled = isChecked;
                saveSettings();
            }
        });
		applyNotifyState(notifyEnabled);
	}
	/**
	 * Writes the flag and all four time fields in one call. It then reports two events whose codes
	 * differ between the enabled and disabled states.
	 */
	private void saveSettings() {
		LocalSettings.getInstance().setNotifyTime(notifyEnabled, endHour, endMinute, startHour, startMinute);
		
		if(notifyEnabled) 
		{
			EventReporter.onEvent(NotifyTimeSetActivity.this,"144","14408");
			EventReporter.onEvent(NotifyTimeSetActivity.this,"145","14502");
		}
		else 
		{
			EventReporter.onEvent(NotifyTimeSetActivity.this,"144","14409");
			EventReporter.onEvent(NotifyTimeSetActivity.this,"145","14503");
		}
	}

	/**
	 * The parameter hides the field of the same name, so the branch taken follows the argument and
	 * not the stored field.
	 */
	private void applyNotifyState(boolean notifyEnabled) {
		if (notifyEnabled) {
            // Fades from 0.1 to full alpha over 500 ms. VISIBLE is set only in onAnimationEnd,
            // once the fade finishes.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					timeSettingLayout.setVisibility(View.VISIBLE);
				}
            });
            notifySwitch.setChecked(true);
            timeSettingLayout.startAnimation(alphaAnimation);
        } else {
            // Fades from full alpha down to 0.1 over 500 ms and leaves the layout INVISIBLE when
            // the fade ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					timeSettingLayout.setVisibility(View.INVISIBLE);
				}
			});
			// layoutHidden tells the first hide apart from later ones. The first hide sets
			// INVISIBLE at once before starting the fade. Later hides only animate and wait for
			// onAnimationEnd.
			if (layoutHidden) {
				notifySwitch.setChecked(false);
				timeSettingLayout.startAnimation(alphaAnimation);
			} else {
				timeSettingLayout.setVisibility(View.INVISIBLE);
				notifySwitch.setChecked(false);
				timeSettingLayout.startAnimation(alphaAnimation);
				layoutHidden = true;
			}
        }
		// Reloads the times from LocalSettings on every call, whichever branch ran, so the fields
		// and both labels match what is stored.
		startHour = LocalSettings.getInstance().getNotifyStartHour();
		startMinute = LocalSettings.getInstance().getNotifyStartMinute();
		endHour = LocalSettings.getInstance().getNotifyEndHour();
		endMinute = LocalSettings.getInstance().getNotifyEndMinute();
		startTimeText.setText(AppUtil.formatTimeNumber(startHour) + ":" + AppUtil.formatTimeNumber(startMinute));
		endTimeText.setText(AppUtil.formatTimeNumber(endHour) + ":" + AppUtil.formatTimeNumber(endMinute));
	}
	
	public void startTimeClick(View v) {
		// Does nothing while notifications are off or the activity is finishing. The final
		// argument true gives a 24-hour picker that starts at the current start time.
		if (!notifyEnabled) return;
		if (isFinishing()) return;
		new TimePickerDialog(this, startTimeListener, startHour, startMinute, true).show();
	}
	public void endTimeClick(View v)	{
		if (!notifyEnabled) return;
		if (isFinishing()) return;
		// Same guards as startTimeClick; the picker starts at the current end time.
		new TimePickerDialog(this, endTimeListener, endHour, endMinute, true).show();
	}
	private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Fields and label are updated before saveSettings so that the newly chosen start time
			// is the one persisted.
			startHour = hourOfDay;
			startMinute = minute;
			startTimeText.setText(AppUtil.formatTimeNumber(startHour) + ":" + AppUtil.formatTimeNumber(startMinute));
			saveSettings();

			// The reported time is not zero-padded: hour 9 and minute 5 give "9:5".
			EventReporter.onEventWithParam("145", "14504", true, hourOfDay + ":" + minute);
		}
	};
	private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endHour = hourOfDay;
			endMinute = minute;
			endTimeText.setText(AppUtil.formatTimeNumber(endHour) + ":" + AppUtil.formatTimeNumber(endMinute));
			saveSettings();

			// Same flow as the start listener, but it reports a different event code and passes
			// false as the flag argument.
			EventReporter.onEventWithParam("145", "14505", false, hourOfDay + ":" + minute);
		}
	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {NBSActionInstrumentation.onKeyDownAction(keyCode, NotifyTimeSetActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {NBSAppInstrumentation.activityResumeBeginIns(NotifyTimeSetActivity.class.getName());
        // Sets the shared static page name before super.onResume. It uses the same "145" page code
        // as the events in saveSettings.
        ActivityDelegate.pageName = "145";
        super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {NBSAppInstrumentation.activityRestartBeginIns(NotifyTimeSetActivity.class.getName());
        super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {NBSApplicationStateMonitor.getInstance().activityStarted(NotifyTimeSetActivity.class.getName());
        super.onStart();NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {NBSApplicationStateMonitor.getInstance().activityStopped(NotifyTimeSetActivity.class.getName());
        super.onStop();
    }
}
