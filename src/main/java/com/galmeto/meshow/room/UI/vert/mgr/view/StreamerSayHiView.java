/*
 * A streamer-side "say hi" button: a bubble whose colour, counter label and shaking grow with the
 * number of viewers, which the streamer taps to greet them. initView must run first, because it
 * inflates the layout, wires the click listener and starts a repeating shake check on the handler.
 * setMemberCount feeds the viewer count, and onClick plays the effects, resets the state and
 * notifies the SayHiClickListener. All timed effects go through SayHiHandler message codes 1 to 4.
 * Attach and detach restart or stop the repeating shake message and create or release the
 * SoundPool.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ArgbEvaluatorUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.BubbleLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;

import java.util.HashMap;

/**
 * 主播端点击打招呼
 */

@NBSInstrumented
public class StreamerSayHiView extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept to load the layout and the click sound resource.
     */
    private Context context;
    private SVGAImageView svgaClickBg;
    private RelativeLayout sayHiTips, bubbleLayout;
    private TextView sendNumText, roomNumText;
    private BubbleLayout bubble;
    private ImageView clickImage;
    /**
     * Three bubble colours, resolved once when the class loads. setMemberCount blends between them
     * as the viewer count rises.
     */
    private static final int colorLow = ResourceUtil.getColor(R.color.kk_FF3689);
    private static final int colorMid = ResourceUtil.getColor(R.color.kk_D600AF);
    private static final int colorHigh = ResourceUtil.getColor(R.color.kk_9300B5);
    /**
     * Runs on the thread that creates the view. It drives the post-click counter (1), the periodic
     * bubble shake (2), tip fade-in (3) and tip shrink-out (4).
     */
    private SayHiHandler handler = new SayHiHandler();
    private ObjectAnimator rotateAnimator;
    /**
     * Set by setMemberCount whenever the count is non-zero and cleared by message 2 after it
     * shakes the bubble, so each count update causes at most one shake on the next tick.
     */
    private boolean hasViewers = false;
    /**
     * Lets the hand hint in playShakeAnimation play once per climb to 250 or more viewers. It is
     * re-armed whenever the count falls below 250 or the state is reset.
     */
    private boolean shakePending = true;
    /**
     * Viewer count from the last setMemberCount call. It is zeroed by resetState and clearView, so
     * a tap with no new count shows the no-viewer toast.
     */
    private int memberCount;
    /**
     * Null until initSoundPool runs, and set back to null after release on detach.
     */
    private SoundPool soundPool;
    private SayHiClickListener clickCallback;

    /**
     * Neither constructor inflates anything, so every view field stays null until initView is
     * called.
     */
    public StreamerSayHiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StreamerSayHiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public class SayHiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shown 1500 ms after a tap: the "sent N" label fades in and grows from its centre
                // over 300 ms, then runs a follow-up motion.
                case 1:
                    //发送之后动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(sendNumText, "alpha", 0f, 1f);
                    animator.setDuration(300);

                    ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Keyframes in pixels: it bobs ±10 around its place, returns to 0,
                            // then rises 50 above it. Spread over 1500 ms, the whole label effect
                            // lasts about 1.8 s before the label is hidden.
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(sendNumText, "translationY",
                                    0f, -10f, 10f, -10f, 10f,
                                    0f, -50f);
                            animator2.setDuration(1500);
                            animator2.setInterpolator(new LinearInterpolator());
                            animator2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    sendNumText.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

                            animator2.start();
                        }
                    });
                    sendNumText.setVisibility(View.VISIBLE);
                    sendNumText.startAnimation(animation);
                    animator.start();
                    break;
                // Shake strength follows memberCount. At 300 the swing is 6° over 360 ms,
                // repeating forever. At 150 it is 5° over 800 ms, played once. At 120 or fewer it
                // is 2° over 800 ms, played once.
                case 2:

                    //晃动气泡，观众越多晃动越大
                    long duration = 360;
                    int degree = 2;
                    int repeat = 0;
                    if (hasViewers) {
                        if (memberCount > 120 && memberCount < 250) {
                            degree = 5;
                        }

                        if (memberCount >= 250) {
                            degree = 6;
                            duration = 360;
                            repeat = ObjectAnimator.INFINITE;
                        } else {
                            duration = 800;
                            repeat = 0;
                        }
                        // Has no effect if the previous rotation is still running, so an endless
                        // 250+ shake is not restarted on every tick.
                        startRotateAnimation(bubbleLayout,degree,duration,repeat);

                        hasViewers = false;
                    }
                    // Re-queues itself every 7 s, forming a loop that runs until
                    // onDetachedFromWindow removes message 2.
                    sendDelayedMessage(2, 0, 0, 7000L);
                    break;

                // Fades the say-hi tip in over 500 ms, then queues message 4 to hide it 3 s later.
                case 3:
                    ObjectAnimator anim = ObjectAnimator.ofFloat(sayHiTips, "alpha", 0f, 1f);
                    anim.setDuration(500);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            sayHiTips.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            handler.sendEmptyMessageDelayed(4, 3000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();

                    break;

                // Shrinks the tip to nothing around a pivot at 90% of its width and its bottom
                // edge, then hides it.
                case 4:
                    ScaleAnimation anim2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
                            0.90f, Animation.RELATIVE_TO_SELF, 1f);
                    anim2.setDuration(300);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sayHiTips.setVisibility(View.GONE);
                        }
                    });
                    sayHiTips.startAnimation(anim2);
                    break;

            }
        }
    }

    /**
     * Allows a single stream at a time, so overlapping taps do not stack the sound. Lollipop and
     * newer use the builder with music-stream attributes; older systems use the legacy constructor
     * with the same stream type.
     */
    private void initSoundPool() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            // 设置音频流的合适的属性
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // 设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Grows or shrinks the room counter label from its centre over 300 ms. It is made visible when
     * a grow starts and hidden only after a shrink ends, so the shrink stays on screen.
     */
    private void animateRoomNum(final boolean show) {
        ScaleAnimation anim;
        if (show) {
            anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    roomNumText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    roomNumText.setVisibility(View.GONE);
                }
            }
        });
        roomNumText.startAnimation(anim);
    }

    /**
     * Loads the sound on every call and plays it from the load callback, because SoundPool can
     * only play a sample after it has finished loading. Status 0 means the load succeeded, and the
     * sound then plays once at full volume and normal rate.
     */
    private void playClickSound() {
        final int soundId = soundPool.load(context, R.raw.kk_click_say_hi_ding_dong, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                }
            }
        });
    }

    /**
     * Drops any message already queued with the same code before queuing the new one, so calling
     * it repeatedly keeps one pending instance instead of piling them up.
     */
    private void sendDelayedMessage(int msgId, int arg1, int arg2, long delayMillis) {
        Message msg = new Message();
        msg.what = msgId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Shows the tapping-hand hint in three stages. It slides in over 300 ms from 50 px right and
     * 80 px down, wobbles its rotation for 800 ms, then slides back to that offset over 500 ms and
     * is hidden.
     */
    private void playShakeAnimation() {
        //摇摇晃晃
        TranslateAnimation translateAnimation
                = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 50, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 80, TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                clickImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(clickImage, "rotation",
                        0f, -15f, 5f, -15f, 5f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(0);
                animator.setDuration(800);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //向右下方移动
                        TranslateAnimation translateAnimation
                                = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 50,
                                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 80);
                        translateAnimation.setDuration(500);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                clickImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        clickImage.startAnimation(translateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clickImage.startAnimation(translateAnimation);
    }

    /**
     * Only one rotation runs at a time: while rotateAnimator is running, new requests are ignored.
     * A repeat of INFINITE keeps it going until a caller sets the repeat count to 0, after which
     * it stops at the end of its current cycle.
     */
    private void startRotateAnimation(View view, float muti, long duration, int repeat) {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            return;
        }

        // Swings to -muti and +muti three times and returns to 0 within one duration. With muti 6
        // and 360 ms, that is eight keyframes about 51 ms apart.
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation",
                0f, -muti, muti, -muti, muti, -muti, muti, 0f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(repeat);
        rotateAnimator.setDuration(duration);
        rotateAnimator.start();
    }

    /**
     * Used right after a tap. Unlike clearView, it leaves the click background, the pending "sent"
     * message and the sent label alone, so the post-click feedback still plays.
     */
    public void resetState() {
        hasViewers = false;
        shakePending = true;
        memberCount = 0;
        sayHiTips.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.setRepeatCount(0);
            bubbleLayout.clearAnimation();
        }
        setBubbleColor(colorLow);
        roomNumText.setVisibility(View.GONE);
        clickImage.setVisibility(View.GONE);
    }

    /**
     * Must be called once before any other public method, because they all use the views found
     * here. It also starts the 7 s shake loop.
     */
    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.kk_room_say_hi, this);
        svgaClickBg = findViewById(R.id.svga_click_bg);
        sayHiTips = findViewById(R.id.say_hi_tips);
        sendNumText = findViewById(R.id.tv_send_num);
        bubbleLayout = findViewById(R.id.layout_bubble);
        bubble = findViewById(R.id.bubble);
        roomNumText = findViewById(R.id.tv_in_room_num);
        clickImage = findViewById(R.id.img_click);

        bubbleLayout.setOnClickListener(this);
        //初始化点击音效
        initSoundPool();

        svgaClickBg.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                svgaClickBg.setVisibility(View.GONE);
            }

            @Override
            public void onStep(int frameIndex, double percentage) {

            }

            @Override
            public void onRepeat() {

            }
        });

        //初始化之后就开始进行动画逻辑
        sendDelayedMessage(2, 0, 0, 7000L);
    }

    /**
     * A null bubbleLayout means initView has not run yet, so the shake loop is not started early.
     * The SoundPool is rebuilt here because detach releases it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bubbleLayout != null) {
            if (soundPool == null) {
                initSoundPool();
            }
            sendDelayedMessage(2, 0, 0, 7000L);
        }
    }

    /**
     * Stops the shake loop and frees the audio. Messages 1, 3 and 4 are left queued.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(2);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Tapping the bubble with a zero count only shows a toast and reports an event. Otherwise it
     * plays the background animation and sound, shows "sent N", reports N, resets the state and
     * notifies the listener.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.layout_bubble) {
            if (memberCount == 0) {
                AppUtil.showToastRes(R.string.kk_no_new_view_yet);
                EventReporter.report("300", "sayHi_noViewer_toast");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            svgaClickBg.setVisibility(View.VISIBLE);
            svgaClickBg.startAnimation();
            //播放点击音效
            playClickSound();
            // Must run before resetState, which zeroes memberCount. The label and the reported
            // count both need the value from before the reset.
            sendNumText.setText(ResourceUtil.getString(R.string.kk_Sent) + " " + memberCount);

            //上报打点
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("sayHiCount", memberCount);
            EventReporter.reportWithParams("300", "sayHi_room_click", eventMap);

            // Delays the sent label so it appears after the click background has started.
            handler.sendEmptyMessageDelayed(1, 1500);

            resetState();
            // Called without a null check, so setClickCallBack must be used before any tap with
            // viewers.
            clickCallback.onSayHiClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Full reset for leaving or reusing the view. It also cancels the pending sent label and hides
     * the click background and label.
     */
    public void clearView() {
        hasViewers = false;
        shakePending = true;
        memberCount = 0;
        svgaClickBg.setVisibility(View.GONE);
        sayHiTips.setVisibility(View.GONE);
        handler.removeMessages(1);
        sendNumText.setVisibility(View.GONE);
        sendNumText.clearAnimation();
        if (rotateAnimator != null) {
            rotateAnimator.setRepeatCount(0);
            bubbleLayout.clearAnimation();
        }
        setBubbleColor(colorLow);
        roomNumText.setVisibility(View.GONE);
        clickImage.setVisibility(View.GONE);
    }

    public void setBubbleColor(int color) {
        bubble.setBackGroundColor(color);
    }

    public void setClickCallBack(SayHiClickListener callBack) {
        clickCallback = callBack;
    }

    /**
     * Drives the whole display from one count. Below 100 the counter label hides. From 100 to 249
     * it shows the number. At 250 or more it shows "250+", shakes the bubble right away and plays
     * the hand hint once. Then the bubble colour is recomputed.
     */
    public void setMemberCount(int c) {
        memberCount = c;
        hasViewers = memberCount != 0;

        // Re-arms the hand hint, so a later climb past 250 plays it again.
        if (c >= 100 && c < 250) {
            shakePending = true;
            if (roomNumText.getVisibility() != View.VISIBLE) {
                animateRoomNum(true);
            }
            roomNumText.setText(String.valueOf(memberCount));
        }

        if (c >= 250) {
            // Sent directly rather than through sendDelayedMessage, so any queued 7 s tick stays.
            // Both may run, but the running check in startRotateAnimation keeps only one rotation
            // going.
            handler.sendEmptyMessage(2);
            if (roomNumText.getVisibility() != View.VISIBLE) {
                animateRoomNum(true);
            }
            if (shakePending) {
                shakePending = false;
                playShakeAnimation();
            }
            roomNumText.setText("250+");
        } else {
            // Ends an endless 250+ shake after its current cycle once the count falls below 250.
            if (rotateAnimator != null) {
                rotateAnimator.setRepeatCount(0);
            }
        }

        // Re-arms the hand hint and shrinks the counter label only if it is not already gone.
        if (c < 100) {
            shakePending = true;
            if (roomNumText.getVisibility() != View.GONE) {
                animateRoomNum(false);
            }
        }

        // The ramp has no jumps: 120 gives fraction 1 (exactly colorMid), and 250 gives 130/130
        // (exactly colorHigh). Counts above 250 stay at colorHigh.
        int bubbleColor;
        // For example, 60 viewers is 0.5 of the way from colorLow to colorMid. At 121 viewers the
        // fraction is 1/130 of the way from colorMid to colorHigh.
        if (memberCount <= 120) {
            bubbleColor = (int) ArgbEvaluatorUtil.getInstance().evaluate(memberCount / 120f, colorLow, colorMid);
        } else if (memberCount <= 250) {
            bubbleColor = (int) ArgbEvaluatorUtil.getInstance().evaluate((memberCount - 120) / 130f, colorMid, colorHigh);
        } else {
            bubbleColor = colorHigh;
        }
        setBubbleColor(bubbleColor);
    }

    /**
     * Showing starts the fade-in and reports a guide-shown event. Hiding cancels the queued
     * shrink-out and hides the tip at once.
     */
    public void setSayHiTipsVisible(boolean show) {
        //这里是否展示打招呼提示
        if (show) {
            handler.sendEmptyMessage(3);
            EventReporter.report("300", "sayHiGuide_show");
        } else {
            handler.removeMessages(4);
            sayHiTips.setVisibility(View.GONE);
        }
    }

    /**
     * Told after a successful tap, once the view has already reset its own state.
     */
    public interface SayHiClickListener {
        void onSayHiClick();
    }
}
