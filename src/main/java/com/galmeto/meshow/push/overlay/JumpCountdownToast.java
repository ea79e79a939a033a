/*
 * Shows a toast that counts down before the room jumps, one second per tick on the main looper. A
 * caller either sets a formatter and a count and calls start, or calls startCountdown, which sets
 * a ten-second count so it ends with the PK's remaining time. Each tick shows the formatted count
 * and schedules the next tick. A count of zero hides the toast and clears the formatter. Leaving
 * landscape or destroying the view resets the count.
 */
package com.galmeto.meshow.push.overlay;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.MarqueeText;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.struct.RoomStatus;
import com.galmeto.meshow.room.overlay.BaseRoomView;

import java.util.Calendar;

/**
 * 跳转前的倒计时toast
 */
public class JumpCountdownToast extends BaseRoomView {

	int remainingSeconds;
	private View layout;
	private MarqueeText text;
	private CountdownFormatter formatter;


	public interface CountdownFormatter {
		String formatText(int seconds);
	}

	/**
	 * The formatter is cleared only when the layout exists; a tick still queued after a reset sees
	 * zero and just hides the toast.
	 */
	private void reset() {
		remainingSeconds = 0;
		if (layout != null) {
			layout.setVisibility(View.GONE);
			formatter = null;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		reset();
	}

	@Override
	public void onRoomChanged(LiveRoomInfo roomInfo) {

	}

	public JumpCountdownToast(View base) {
		layout = base.findViewById(R.id.toast_will_jump_to_other_layout);
		text = base.findViewById(R.id.toast_will_jump_to_other);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public JumpCountdownToast setRemainingSeconds(int remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
		return this;
	}

	public JumpCountdownToast setFormatter(CountdownFormatter formatter) {
		this.formatter = formatter;
		return this;
	}

	/**
	 * Posts the first tick immediately; without a formatter nothing is shown.
	 */
	public void start() {
		if (formatter == null) {
			LogUtil.logDebug("hsw", "must set build first");
			return;
		}
		mainHandler.post(tickRunnable);
	}

	/**
	 * 剩余时间超过10秒时，在结束前10秒开始10秒的倒计时
	 */
	public void startCountdown(RoomStatus pkInfo, final long pkTimer) {
		// remainingTime is treated as milliseconds counted from pkTimer. Example: remaining 30000,
		// passed 5000 gives 25000 left, so the ten-second countdown is posted 15000 ms from now.
		// With 10000 ms or less left, nothing is scheduled.
		long now = Calendar.getInstance().getTimeInMillis();
		long passedTime = now - pkTimer;
		long leftTime = pkInfo.remainingTime - passedTime;

		long leftTimeBeforeEnd = leftTime - 10 * 1000;
		if (leftTimeBeforeEnd > 0) {
			// A countdown already set up keeps its formatter and count; only the start time is
			// rescheduled.
			if (remainingSeconds <= 0) {
				setFormatter(new CountdownFormatter() {
					@Override
					public String formatText(int seconds) {
						return ResourceUtil.getString(R.string.kk_push_x_seconds_later_will_jump_to_self, seconds);
					}
				});
				setRemainingSeconds(10);
			}
			mainHandler.removeCallbacks(tickRunnable);
			mainHandler.postDelayed(tickRunnable, leftTimeBeforeEnd);
		}
	}

	Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// From 10 the toast shows 10 down to 1, one per second, and the eleventh tick hides
			// it.
			if (remainingSeconds == 0) {
				layout.setVisibility(View.GONE);
				formatter = null;
				return;
			} else {
				layout.setVisibility(View.VISIBLE);
				text.setText(formatter.formatText(remainingSeconds));
			}
			remainingSeconds--;
			mainHandler.removeCallbacks(tickRunnable);
			mainHandler.postDelayed(tickRunnable, 1000);
		}
	};


	@Override
	public void setLandscape(boolean landscape) {
		super.setLandscape(landscape);
		if (!landscape) {
			reset();
		}
	}
}
