/*
 * Provides a full-width 83 dp popup, built entirely in the constructor, that shows a streamer's
 * avatar and a greeting and offers a reply tap. Four heart icons pulse and a greeting icon rocks
 * back and forth from construction onward. Every animator is kept in one list so release can
 * cancel them all. bindData sets the actor id and picks the message for the app language. The
 * reply tap dismisses the PopupLayer and passes that actor id to the LongCallback 100 ms later.
 */
package com.galmeto.meshow.room.poplayout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.LongCallback;
import com.galmeto.meshow.struct.RoomSayHiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SayHiPop2 implements PopupContent {

    protected Context context;
    protected PopupLayer popListener;
    protected View rootView;
    private CircleImageView headView;
    private TextView replyView, contentView;
    private ImageView loveIcon1,loveIcon2,loveIcon3,loveIcon4;
    private ImageView sayHiIcon;


    private LongCallback sayHiCallback;
    private long actorId ;
    /**
     * Holds all six pulse pairs and the shake animator started in the constructor, nine in total;
     * release cancels them and empties the list.
     */
    private final List<ObjectAnimator> animators = new ArrayList<>();

    public SayHiPop2(Context con, PopupLayer popLayer, LongCallback sayHiCallback) {
        context = con;
        popListener = popLayer;
        this.sayHiCallback = sayHiCallback;
        initView();
    }

    private void initView() {
        Logger.d("VertBottomGiftGuidePop", "init View");
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_say_hi_layout, null);
        headView = (CircleImageView) rootView.findViewById(R.id.head);
        replyView = rootView.findViewById(R.id.kk_room_chat_rv);
        contentView = rootView.findViewById(R.id.tv_content);
        loveIcon1 = rootView.findViewById(R.id.img_love1);
        loveIcon2 = rootView.findViewById(R.id.img_love2);
        loveIcon3 = rootView.findViewById(R.id.img_love3);
        loveIcon4 = rootView.findViewById(R.id.img_love4);
        sayHiIcon = rootView.findViewById(R.id.img_say_hi_icon);

        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer is dismissed first and the callback is posted for 100 ms later, so it
                // runs after the dismiss call has returned.
                popListener.dismiss();
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // actorId is read when the runnable runs, so a bindData during the 100 ms
                        // delay changes the id passed on, while the event below uses the id from
                        // click time.
                        sayHiCallback.onResult(actorId);
                    }
                },100);
                HashMap<String, Object> params = new HashMap<>();
                params.put("actorId", actorId);
                EventReporter.reportEvent("300", "sayHi_reply_click", params);
            }
        });

        // The animations start at construction, before the popup is shown or bound, and keep
        // running until release cancels them.
        startPulseAnimation(loveIcon1);
        startPulseAnimation(loveIcon2);
        startPulseAnimation(loveIcon3);
        startPulseAnimation(loveIcon4);
        startShakeAnimation();
    }


    /**
     * Keyframes 0, -5, 5, -5, 5, 0 degrees give four swings of 120 ms each in a 600 ms loop that
     * repeats forever. The pivot is one third across the icon and at its bottom edge, using the
     * size the view reports after each layout.
     */
    private void startShakeAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(sayHiIcon, "rotation", 0f, -5.0f, 5.0f, -5.0f, 5.0f,0f);
        sayHiIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Integer division: a 50 px wide icon gets its pivot at x = 16.
                v.setPivotX(v.getWidth() / 3);
                v.setPivotY(v.getHeight());
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(600);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animators.add(animator);
    }

    /**
     * Both axes share the same keyframes and timing, so the icon scales evenly. Each 1.8 s loop
     * goes to 1.15, back to 1, up to 1.2, back, to 1.15 and back, and each of the six steps takes
     * 300 ms.
     */
    private void startPulseAnimation(View animView) {
        // 创建两个 ObjectAnimator，分别对 scaleY 和 scaleX 进行连续调整
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animView, "scaleY", 1.0f, 1.15f, 1.0f, 1.2f, 1.0f, 1.15f, 1.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animView, "scaleX", 1.0f, 1.15f, 1.0f, 1.2f, 1.0f, 1.15f, 1.0f);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        scaleYAnimator.setDuration(1800); // 总时长为1.8秒，可调整
        scaleXAnimator.setDuration(1800);
        scaleXAnimator.setInterpolator(new LinearInterpolator()); // 线性插值器
        scaleYAnimator.setInterpolator(new LinearInterpolator()); // 线性插值器

        // The two animators are started one after the other rather than through an AnimatorSet;
        // they stay together only because their durations and interpolators match.
        scaleYAnimator.start();
        scaleXAnimator.start();
        animators.add(scaleYAnimator);
        animators.add(scaleXAnimator);
    }
    /**
     * Loads a 48 dp avatar and picks the greeting from the CommonSetting language. en and vi_VN
     * set and return their own message, and in_ID sets the in_ID message. Any other language
     * leaves the text as it was but still returns the in_ID message, so that entry has to be
     * present for every language except en and vi_VN.
     */
    public String bindData(LiveRoomInfo data,RoomSayHiInfo roomSayHiInfo) {
        actorId = data.getActorId();
        AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPx(48), data.getAvatarUrl(), headView);
        if(CommonSetting.getInstance().getLanguage().equals("en")){
            contentView.setText(roomSayHiInfo.getPrivateMsg().getEn().getMsg());
            return roomSayHiInfo.getPrivateMsg().getEn().getMsg();
        }else if(CommonSetting.getInstance().getLanguage().equals("vi_VN")){
            contentView.setText(roomSayHiInfo.getPrivateMsg().getVi_VN().getMsg());
            return roomSayHiInfo.getPrivateMsg().getVi_VN().getMsg();
        }else if(CommonSetting.getInstance().getLanguage().equals("in_ID")) {
            contentView.setText(roomSayHiInfo.getPrivateMsg().getIn_ID().getMsg());
        }
            return roomSayHiInfo.getPrivateMsg().getIn_ID().getMsg();
    }




    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPx(83);
    }

    @SuppressLint({ "NewApi", "InflateParams" })
    @Override
    public View getView() {
        // Always returns the view built in the constructor; nothing is inflated here.
        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public void release() {
        // Cancelling leaves each icon at its current scale or rotation. Nothing here restarts the
        // animators, and the cleared list makes a second release do nothing.
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

}
