/*
 * Shows a full-screen popup listing the entries of one CashBagDetailBean. After construction,
 * show() builds the views once, sets the slide animation and places the popup at the bottom of the
 * anchor. While the list scrolls, the title bar switches between an image at the top and a solid
 * red colour, with the change posted through a weakly held handler. Dismissal calls
 * callback.setPosition(1), then release clears the handler, the adapter and the stored references.
 * onPause and onResume switch the window animation off and back on.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.PopupHolder;
import com.galmeto.meshow.room.overlay.RoomEventView;

import java.lang.ref.WeakReference;

/**
 * show red packet detail list
 *
 */
public class RedPacketDetailPopup extends KKPopupWindow implements RoomEventView.LifecycleListener {
    private static final String TAG = RedPacketDetailPopup.class.getSimpleName();

    private WeakHandler handler;
    private Context context;
    private View anchorView;
    private View rootView;
    private ListView listView;
    private RedPacketDetailAdapter adapter;
    private PopupHolder callback;
    private CashBagDetailBean detailBean;
    private RelativeLayout titleBar;

    public RedPacketDetailPopup(Context context, final View anchor, CashBagDetailBean detailBean, PopupHolder cb) {
        // The five-argument constructor runs first and sets rootView and back-key handling; the
        // remaining fields are assigned afterwards.
        this(context,
                LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_acty, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        this.context = context;
        this.anchorView = anchor;
        this.callback = cb;
        this.detailBean = detailBean;
    }

    /**
     * Called only from release, after handler and adapter are already torn down.
     */
    private void clearData() {
        Logger.logDebug(TAG, "RedPacket clearData");
        detailBean = null;
        context = null;
        rootView = null;
        listView = null;
        callback = null;
    }


    private void initViews() {
        // listView is set on the first run, so later show() calls skip building the views again.
        if (listView != null) return;
        // Pads the top of the content by AppEnvironment.fixedWidth.
        rootView.setPadding(0, AppEnvironment.fixedWidth, 0, 0);
        ((TextView) rootView.findViewById(R.id.kk_title_text)).setText(context.getString(R.string.kk_redpacket_details));
        rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        titleBar  = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on each scroll state change, not on each scrolled pixel. At position 0 the
                // title gets the image background, otherwise the red colour. The resource id
                // travels in arg1 of message 1.
                if (listView != null && listView.getFirstVisiblePosition() ==0){
                    if (handler != null){
                        Message message = handler.obtainMessage(1);
                        message.arg1 = R.drawable.kk_redpacket_detail_title_bg_01;
                        handler.sendMessage(message);
                    }
                } else if (handler != null) {
                    Message message = handler.obtainMessage(1);
                    message.arg1 = R.color.kk_redpacket_title_red;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter = new RedPacketDetailAdapter(context, listView);
        adapter.setBagDetail(detailBean);
        listView.setAdapter(adapter);
        // Back button, back key and outside dismissals all end here, so the callback and cleanup
        // run once per dismissal.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.setPosition(1);
                    callback = null;
                }
                release();
            }
        });

        // Created last; scroll events before this point find handler null and change nothing.
        handler = new WeakHandler(RedPacketDetailPopup.this);
    }


    /**
     * Message 1 sets the title bar background to the resource in arg1; message 2 restores the
     * slide animation.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<RedPacketDetailPopup> popupRef;

        public WeakHandler(RedPacketDetailPopup popup) {
            popupRef = new WeakReference<>(popup);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final RedPacketDetailPopup popup = popupRef.get();
            if (popup == null)
                return;
            switch (msg.what) {
                case 1:
                    popup.titleBar.setBackgroundResource(msg.arg1);
                    break;

                case 2:
                    popup.setAnimationStyle(R.style.AnimationRightFade);
                    popup.update();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Pending messages are removed before the references are cleared, so none dispatch after
     * cleanup. The adapter is told the activity is destroyed before it is dropped.
     */
    private void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adapter != null) {
            adapter.onActivityDestroy();
            adapter = null;
        }
        clearData();
    }

    /**
     * Animation style is set and applied before showAtLocation, so the first appearance slides in.
     */
    public void show() {
        initViews();
        setAnimationStyle(R.style.AnimationRightFade);
        update();
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Style 0 disables window animation while the host activity is paused.
     */
    @Override
    public void onPause() {
        setAnimationStyle(0);
        update();
    }

    /**
     * Posts the animation restore 400 ms after resume, replacing any restore still pending.
     */
    @Override
    public void onResume() {
        if (handler != null) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 400);
        }
    }

    /**
     * Outside touches do not close this popup; the content becomes focusable in touch mode so the
     * back key reaches the listener, which dismisses.
     */
    public RedPacketDetailPopup(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setTouchable(true);
        setOutsideTouchable(false);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        rootView = contentView;
    }


}
