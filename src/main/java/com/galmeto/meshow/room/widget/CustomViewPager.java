package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.FixedSpeedScroller;

import java.lang.reflect.Field;

public class CustomViewPager extends PageEnabledViewPager {
    private boolean autoStartSwitch = false;

    private boolean noTouchAndAutoSwitch = false;
    private boolean touchToStop;
    private long switchDuration = 5000L;
    private Context context;
    private Field scrollerField;
    private FixedSpeedScroller scroller;
    private int switchCount;

    private int maxSwitchCount = Integer.MAX_VALUE;
    private CustomPageChangeListener pageChangeListener;
    /**
     * Bound to the looper of the constructing thread and used only to post switchRunnable.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    private int pageCount = 0;

    private Runnable switchRunnable = new Runnable() {

        public void run() {
            // Returning here does not repost, so the loop ends until startSwitch.
            if (!isPageEnabled() && !noTouchAndAutoSwitch) {
                return;
            }
            if (switchCount < maxSwitchCount) {
                // Wrapping to page 0 depends on setViewCount matching the adapter's page count.
                if (getCurrentItem() == (pageCount - 1)) {
                    setCurrentItem(0);
                } else {
                    setCurrentItem(getCurrentItem() + 1);
                }
                // Removes any queued copy before reposting, so only one switch loop is pending.
                stopSwitch();
                handler.postDelayed(this, switchDuration);

                switchCount++;
            } else {
                // Once the limit is reached, maxSwitchCount becomes 0, and both this runnable and
                // the touch path then stay stopped until setMaxSwitch is called again.
                maxSwitchCount = 0;
                switchCount = 0;
            }


        }
    };

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViewPager();
    }

    private void initViewPager() {
        try {

            // This swaps ViewPager's private scroller for one with a fixed 400 ms page scroll. If
            // the lookup fails, the stock scroller stays and scroller remains null, so
            // setFixedDuration must not be called.
            scrollerField = ViewPager.class
                    .getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new FixedSpeedScroller(context,
                    new DecelerateInterpolator());
            scroller.setFixedDuration(400);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        addOnPageChangeListener(new SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(CustomViewPager.this,
                            position);
                }
            }
        });
    }

    public void stopSwitch() {
        if (handler == null)
            return;

        handler.removeCallbacks(switchRunnable);
    }

    public void startSwitch() {
        if (handler == null)
            return;

        Logger.logInfo("CustomViewPager", "startSwitch");
        // Nothing pending is removed here, so call stopSwitch first to avoid two loops.
        handler.postDelayed(switchRunnable, switchDuration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (autoStartSwitch) {
            Logger.logInfo("CustomViewPager", "onAttachedToWindow");
            if (handler != null)
                handler.postDelayed(switchRunnable, switchDuration);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            Logger.logInfo("CustomViewPager", "onDetachedFromWindow");
            // Drops every pending switch. Reattaching restarts the loop only when autoStartSwitch
            // is set.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private float downX;
    private float downY;
    private boolean dragCounted;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(getParent() != null) {
            // With exactly one page, the parent may take the gesture. Otherwise it is kept out
            // from the first event, before the direction is known.
            if(getAdapter() == null || getAdapter().getCount() != 1) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }else{
                return super.onInterceptTouchEvent(ev);
            }
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragCounted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 水平方向滑动
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();

                // Raw screen coordinates keep the comparison unaffected by page scrolling.
                if (Math.abs(currentX - downX) > Math.abs(currentY - downY)){
                    // 拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    stopSwitch();
                    // With touchToStop, auto switching stays stopped after a horizontal drag.
                    if(touchToStop){
                       return super.onInterceptTouchEvent(ev);
                    }
                    // Each horizontal drag restarts the timer and counts toward maxSwitchCount.
                    if (dragCounted) {
                        startSwitch();
                    } else if(maxSwitchCount != 0 && switchCount < maxSwitchCount) {
                        startSwitch();
                        switchCount++;
                        dragCounted = true;
                    }else{
                        maxSwitchCount=0;
                        switchCount=0;
                    }

                }else {
                    // 不消费事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                downY = 0;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setAutoStartSwitch(boolean autoStartSwitch) {
        this.autoStartSwitch = autoStartSwitch;
    }

    public void setCustomPageChangeListener(CustomPageChangeListener pageListener) {
        this.pageChangeListener = pageListener;
    }

    public void setDuration(long duration) {
        this.switchDuration = duration;
    }


    public void setFixedDuration(int duration) {
        scroller.setFixedDuration(duration);
    }

    public void setMaxSwitch(int maxSwitch) {
        this.maxSwitchCount = maxSwitch;
    }

    public void setNoTouchAndAutoSwitch(boolean autoSwitchWhenNoTouch) {
        this.noTouchAndAutoSwitch = autoSwitchWhenNoTouch;
    }

    public void setTouchToStop(boolean touchToStop) {
        this.touchToStop = touchToStop;
    }

    public void setViewCount(int count) {
        this.pageCount = count;
    }

    public interface CustomPageChangeListener {
        void onPageSelected(CustomViewPager viewPager, int position);
    }
}
