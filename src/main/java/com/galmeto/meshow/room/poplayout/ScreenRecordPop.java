/*
 * Shows a screen-capture popup with screenshot, cancel and record buttons, and, while recording, a
 * non-cancelable dialog with a blinking dot, a time label and a progress bar. A tap on the record
 * button, or a long press held until release, flips the shared recording flag, updates both views
 * through updateRecordingState and reports to the RecordCallback with the elapsed milliseconds.
 * The elapsed count comes from a Timer that startRecording starts; it ticks every 100 ms on its
 * own thread and posts each update to the Handler, and at 30 seconds it stops recording itself.
 * Stopping cancels and drops the timer and its task, so the next start builds fresh ones.
 * Dismissing the popup calls onPrepare on the callback.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.ScreenRecordController;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenRecordPop extends BasePopup {

    private Context context;
    private Handler handler;

    private View recordTip;
    private ImageView recordButton;

    private View cancelButton;
    private View captureButton;

    private View contentView;

    private TimerTask timerTask;
    private Timer timer;
    /**
     * Count of 100 ms timer ticks since recording began; multiplied by 100 it gives the
     * milliseconds passed to the callback. It is increased on the timer thread and read on the
     * Handler's thread.
     */
    private int elapsedTicks;

    private ScreenRecordController.RecordCallback listener;

    private RecordProgressDialog progressDialog;

    /**
     * Shared by the popup's record button and the dialog's record icon, since both are bound
     * through bindRecordButton. longPressed marks that the current touch began with a long press.
     */
    private boolean recording, longPressed;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only this method starts the timer; updateRecordingState(true) resets the count but does not
     * start ticking.
     */
    public void startRecording() {
        startTimer();
    }

    /**
     * INVISIBLE keeps the popup's layout space; stopping a recording sets it back to VISIBLE.
     */
    public void setCaptureVisible(boolean visible) {
        if (contentView == null) {
            return;
        }
        contentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called by the 30-second limit and by back in the dialog; it reports the final duration after
     * the views have been reset.
     */
    public void stopRecording() {
        recording = false;
        updateRecordingState(false);
        if (listener != null) {
            listener.onRecordToggle(false, elapsedTicks * 100);
        }
    }

    /**
     * Dialog shown during recording. It can't be canceled by an outside touch or by back, so it
     * closes only through finishRecording.
     */
    class RecordProgressDialog extends Dialog {

        private View rootView;
        private ProgressBar progressBar;
        private ImageView recordIcon, pointIcon;
        private TextView timeText;

        private Animation blinkAnimation;

        public RecordProgressDialog(Context context) {
            // The one-argument constructor inflates the layout and hands it to the two-argument
            // one, which stores rootView; bindViews then reads that field.
            this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_pop_screen_capture_progress, null));
            bindViews(rootView);
        }

        public RecordProgressDialog(Context context, View rootView) {
            super(context, R.style.Theme_KKScreenRecordDialog);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            setContentView(rootView);
            this.rootView = rootView;
        }

        private void bindViews(View rootView) {
            progressBar = rootView.findViewById(R.id.record_progress);
            // A max of 300 matches the 30-second limit at one tick per 100 ms, so the bar fills as
            // the limit nears.
            progressBar.setMax(300);
            pointIcon = rootView.findViewById(R.id.kk_record_point);
            timeText = rootView.findViewById(R.id.kk_record_time);

            recordIcon = rootView.findViewById(R.id.kk_record);
            bindRecordButton(recordIcon);
        }

        private void startBlinkAnimation() {
            if (pointIcon == null) {
                return;
            }
            if (blinkAnimation == null) {
                blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
                // The dot fades out and back in, each half lasting 497 ms, repeating until
                // stopBlinkAnimation clears it.
                blinkAnimation.setDuration(497);
                blinkAnimation.setRepeatCount(Animation.INFINITE);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
            }
            pointIcon.setAnimation(blinkAnimation);
            blinkAnimation.start();
        }

        private void stopBlinkAnimation() {
            if (pointIcon == null) {
                return;
            }
            pointIcon.clearAnimation();
        }

        public void finishRecording() {
            stopBlinkAnimation();
            dismiss();
        }

        public void updateProgress(int elapsedTicks) {
            if (timeText == null) {
                return;
            }
            // Ticks become whole seconds with truncation: 45 ticks is 4500 ms, shown as 00:04, and
            // 123 ticks shows 00:12. The label assumes under a minute, which the 30-second limit
            // keeps.
            int totalSeconds = elapsedTicks  * 100 / 1000;
            timeText.setText(totalSeconds < 10 ? ("00:0" + totalSeconds) : ("00:" + totalSeconds));
            progressBar.setProgress(elapsedTicks);
        }


        public void showAndStart() {
            show();
            updateProgress(0);
            startBlinkAnimation();
        }

        /**
         * Since the dialog is not cancelable, back does not close it here; stopping the recording
         * is what closes it, through updateRecordingState.
         */
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            if (recording) {
                stopRecording();
            }
        }
    }

    /**
     * Both are cancelled and nulled because a cancelled Timer or TimerTask can't be scheduled
     * again; startTimer then makes new ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Switches between the idle layout and the recording layout. Turning on hides the other
     * controls, shows the progress dialog (made once and reused) and resets the tick count.
     * Turning off restores the controls and contentView, stops the timer and closes the dialog.
     */
    private void updateRecordingState(boolean recording) {
        if (recording) {
            cancelButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            recordTip.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.kk_room_pop_screen_record_stop_selector);
            if (progressDialog == null) {
                progressDialog = new RecordProgressDialog(context);
            }
            progressDialog.showAndStart();
            elapsedTicks = 0;
        } else {
            contentView.setVisibility(View.VISIBLE);

            cancelButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            recordTip.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.kk_room_pop_screen_record_start_selector);
            stopTimer();

            if (progressDialog != null) {
                progressDialog.finishRecording();
            }
        }
    }

    private void initTimerTask() {
        if (timerTask != null) {
            return;
        }
        // Runs on the Timer's thread, so only the counter changes here; view updates are posted to
        // the Handler to run on its thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedTicks++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int millis = elapsedTicks * 100;
                        // 300 ticks reach 30000 ms, which stops recording; before that, each tick
                        // refreshes the dialog.
                        if (millis >= 30000) {
                            stopRecording();
                        } else {
                            progressDialog.updateProgress(elapsedTicks);
                        }
                    }
                });
            }
        };
    }

    private void initViews(View contentView) {
        recordTip = contentView.findViewById(R.id.kk_record_tip);

        recordButton = contentView.findViewById(R.id.kk_record);

        cancelButton = contentView.findViewById(R.id.kk_cancel);
        captureButton  = contentView.findViewById(R.id.kk_capture);
        // A screenshot tap goes to the callback; a cancel tap reports an event and dismisses,
        // which in turn calls onPrepare.
        captureButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onScreenshotClick();
            }
        });
        cancelButton.setOnClickListener((v) -> {
            EventReporter.reportEvent(context, "98", "9802");
            dismiss();
        });

        bindRecordButton(recordButton);
    }

    /**
     * Gives a view both tap-to-toggle and hold-to-record behavior. A long press starts recording
     * and sets longPressed. Because onLongClick returns false, the release still fires a click,
     * which the longPressed check ignores, and the touch listener stops the recording on
     * ACTION_UP.
     */
    private void bindRecordButton(View recordButton) {
        recordButton.setOnClickListener((v) -> {
            if (longPressed) {
                return;
            }
            // A stop tap within the first two ticks, under 200 ms, is ignored.
            if (recording && elapsedTicks < 2) {
                return;
            }
            recording = !recording;
            EventReporter.reportEvent(context, "98", recording ? "9804" : "9805");
            updateRecordingState(recording);
            if (listener != null) {
                listener.onRecordToggle(recording, elapsedTicks * 100);
            }
        });


        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Each new touch clears the long-press mark, so an ordinary tap is not taken
                    // for the end of a hold.
                    longPressed = false;
                } else if (action == MotionEvent.ACTION_UP) {
                    if (longPressed && recording) {
                        recording = !recording;
                        EventReporter.reportEvent(context, "98", "9805");

                        updateRecordingState(recording);
                        if (listener != null) {
                            listener.onRecordToggle(recording, elapsedTicks * 100);
                        }
                    }
                }
                // Returning false lets the click and long-click handling still run for this touch.
                return false;
            }
        });


        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When already recording, a long press does nothing and is left unhandled.
                if (recording) {
                    return false;
                }
                longPressed = true;
                recording = !recording;
                EventReporter.reportEvent(context, "98", "9804");

                updateRecordingState(recording);
                if (listener != null) {
                    listener.onRecordToggle(recording, elapsedTicks * 100);
                }

                return false;
            }
        });
    }

    /**
     * Passes -1 for width and height, which PopupWindow takes as MATCH_PARENT. The context,
     * handler and listener are set after the delegated constructor, so the dismiss listener reads
     * listener when it fires, not at construction.
     */
    public ScreenRecordPop(Context context, Handler handler, ScreenRecordController.RecordCallback listener) {
        this(context, LayoutInflater.from(context)
                .inflate(R.layout.kk_room_pop_screen_capture_select, null), -1, -1, true);
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        initViews(contentView);
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        initTimerTask();
        // scheduleAtFixedRate with a delay of 0 gives the first tick at once, then one every 100
        // ms.
        if (timer != null && timerTask != null) {
            timer.scheduleAtFixedRate(timerTask, 0, 100);
        }
    }

    public ScreenRecordPop(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setFocusable(true);

        // Outside touches do not dismiss the popup, and the focusable content view lets it take
        // key input.
        setOutsideTouchable(false);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // Any dismissal, including the one from the cancel button, calls onPrepare on the
        // callback.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onPrepare();
                }
            }
        });

        this.contentView = contentView;
    }
}
