/*
 * Shows a horizontal, collapsible strip of quick-reply messages for a room. A Handler drives it
 * with three message codes: 0 animates the height down to 0, 1 smooth-scrolls to the last item and
 * 2 stops scrolling. setNewData expands the strip to 30 dp, shows the list from the start and
 * scrolls to the end after 3 s. A stopped scroll, a selected message or the close button then
 * queues a collapse, while touching the list cancels a pending one. Selected messages go to the
 * registered QuickMessageCallback, and closing and scrolling are reported as events with the room
 * id.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.QuickMessageAdapter;

import java.util.List;

/**
 * 房间快捷消息视图
 */
public class QuickMessageView extends RelativeLayout implements QuickMessageAdapter.MessageSelectListener {

    private RecyclerView messageList;
    private ImageView closeButton;

    private Context context;
    /**
     * Only sent as a parameter in event reports.
     */
    private long roomId;
    /**
     * Must be set before a message is selected, since onMessageSelected calls it directly.
     */
    private QuickMessageCallback callback;
    private QuickMessageAdapter adapter;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the view.
     */
    private MessageHandler handler = new MessageHandler();

    public QuickMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.kk_room_quick_message_view, this);
        messageList = findViewById(R.id.recycler_view);
        closeButton = findViewById(R.id.img_close);
        messageList.setLayoutManager(new ScrollSpeedLinearLayoutManger(context , LinearLayoutManager.HORIZONTAL , false));
        adapter = new QuickMessageAdapter(context , this);
        messageList.setAdapter(adapter);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 保存快捷消息关闭操作的时间戳
                CommonSetting.getInstance().saveCloseQuickMessageTime(System.currentTimeMillis());
                // Code 0 starts the collapse at once rather than after a delay.
                handler.sendEmptyMessage(0);
                EventReporter.reportEventWithParam("300", "quickTalk_close", "roomId", roomId+"");
            }
        });
        // 列表添加触摸事件监听 触摸后删除handler消息队列
        messageList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the RecyclerView still receive the touch, while the pending
                // collapse is dropped.
                if (handler.hasMessages(0))handler.removeMessages(0);
                return false;
            }
        });
        messageList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){

            public float upX;
            public float downX;


            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // A finger down halts any running scroll, including the auto-scroll started by
                // code 1, and records the x for the tap check.
                if(e.getAction()==MotionEvent.ACTION_DOWN){
                    messageList.stopScroll();
                    downX = e.getX();
                    float y = e.getY();
                }

                if(e.getAction()==MotionEvent.ACTION_UP){
                    upX = e.getX();
                    float y = e.getY();
                    // 低于一定数值视为点击时间，则独立处理点击事件,不做任何处理
                    if (Math.abs(downX - upX) < 6 ){
                        return false;
                    }
                }
                // Every path returns false, so this listener never takes over the gesture from the
                // list.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // The scroll listener is only registered on API 23 and above, so on older versions a
        // stopped scroll does not queue a collapse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // 滚动静止后，发送延时消息收起视图
                    handler.removeMessages(0);
                    // Removing first restarts the 3-second timer instead of stacking collapses.
                    // The idle state also follows the auto-scroll from code 1.
                    handler.sendEmptyMessageDelayed(0,3000);
                    EventReporter.reportEventWithParam("300", "quickTalk_scroll", "roomId", roomId+"");
                }
            }
        });

    }

    public void setNewData(List<String> data) {
        // Null or empty data leaves the view unchanged.
        if (data == null || data.size() == 0)return;
        handler.removeMessages(0);
        // Requires layout params to exist, so the view must already have them from its parent or
        // XML. The height is set instantly, without animation.
        this.getLayoutParams().height = AppUtil.dpToPx(30.0F);
        this.requestLayout();
        adapter.setNewData(data);
        adapter.notifyDataSetChanged();
        messageList.scrollToPosition(0);
        // Three seconds later, code 1 scrolls to the last message. The collapse timer then starts
        // when that scroll settles.
        handler.sendEmptyMessageDelayed(1,3000);
    }

    public void setQuickMessageCallBack(QuickMessageCallback callback){
        this.callback = callback;
    }

    public void setRoomId(long roomId){
        this.roomId = roomId;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending code so that no animation or scroll runs on a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onMessageSelected(String message) {
        // Each selection restarts the 3-second collapse timer before forwarding the text.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,3000);
        callback.onMessage(message);
    }

    public interface QuickMessageCallback{
        void onMessage(String message);
    }


    public QuickMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private class MessageHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 收起隐藏视图
                case 0:
                    // Animates from the current height to 0 over 200 ms, each frame writing the
                    // height into the layout params. For example, a 30 dp strip at 3 px per dp
                    // goes from 90 to 0 pixels.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(), 0 );
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int h = (Integer) valueAnimator.getAnimatedValue();
                            Logger.logVerbose("QuickMessage" , "h = " + h);
                            QuickMessageView.this.getLayoutParams().height = h;
                            QuickMessageView.this.requestLayout();
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    valueAnimator.setDuration(200);
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.start();
                    break;
                    // 滚动到最后一项
                case 1:
                    // Returns early when the list is empty, since the last index would be -1.
                    if (adapter.getItemCount() == 0)return;
                    messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
                    break;
                    // 停顿在当前位置
                case 2:
                    // Halts the list where it is.
                    messageList.stopScroll();
                    break;
            }

        }
    }



}
