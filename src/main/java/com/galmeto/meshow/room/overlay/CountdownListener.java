/*
 * Drives a countdown on a SuperHotPanel: each tick writes the remaining whole seconds into the
 * panel's time text, and finishing hides the panel's rank view.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.util.CountDownHelper;
import com.galmeto.meshow.room.R;

/**
 * 倒计时
 */
class CountdownListener implements CountDownHelper.Callback {
  final SuperHotPanel holder;

  CountdownListener(SuperHotPanel holder) {
    this.holder = holder;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Division truncates before rounding, so 2999 ms left shows as 2; Math.round only turns the
    // long into an int.
    int times = Math.round(millisUntilFinished / 1000L );
    if (times < 0) {
      // 倒计时提前结束
      onFinish();
    } else {
      holder.timeText.setText(holder.context.getString(R.string.kk_super_hot_time_, String.valueOf(times)));
    }
  }

  @Override
  public void onFinish() {
    holder.rankView.setVisibility(View.GONE);
  }
}
