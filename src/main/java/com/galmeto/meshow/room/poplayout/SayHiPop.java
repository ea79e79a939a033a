/*
 * Shows a full-width strip of canned greeting messages for one target user and sends the tapped
 * one to the server. The message list is copied from CommonSetting when the object is built.
 * getView inflates the layout once and fills a FlexboxLayout with one QuickMessageTextView per
 * message. A tap calls KkApiClient.setUserStatus with the target userId and the message id and
 * reports an analytics event; the response callback shows a toast and, on success, closes the
 * popup through the PopupLayer passed in.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.QuickMessageTextView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SayHiPop implements PopupContent {

    protected View contentView;
    protected Context context;
    protected PopupLayer listener;
    private FlexboxLayout flexLayout;
    /**
     * This popup's own list, so adding or removing entries in the list held by CommonSetting does
     * not reach a popup that is already built.
     */
    private List<SayHiBean.MessageBean> messages = new ArrayList();
    private long userId;


    public SayHiPop(Context context, PopupLayer listener, long userId) {
        this.context = context;
        this.listener = listener;
        this.userId = userId;
        messages.clear();
        messages.addAll(CommonSetting.getInstance().getSayHiMessages());
    }

    @Override
    @SuppressLint({"NewApi", "InflateParams"})
    public View getView() {
        if (contentView != null)
            return contentView;

        Logger.logDebug("VertBottomGiftGuidePop", "init View");

        contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_select_say_hi_layout, null);
        bindMessages(contentView);

        return contentView;
    }

    private void bindMessages(View view) {
        flexLayout = (FlexboxLayout)view.findViewById(R.id.flexboxlayout);
        // With no messages the layout is left as inflated and no message views are added;
        // flexLayout is still looked up first.
        if (messages == null || messages.size() == 0)return;
        flexLayout.removeAllViews();
        for (SayHiBean.MessageBean msg : messages) {
            QuickMessageTextView Qview = new QuickMessageTextView(context);
            Qview.setText(msg.getMsg());
            final SayHiBean.MessageBean finalMsg = msg;
            Qview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sending and the analytics report are independent: the event is reported on
                    // every tap, before any response arrives.
                    sendSayHi(finalMsg.getMsgId());

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("msgId", finalMsg.getMsgId());
                    map.put("toUserId", userId);
                    EventReporter.report("300", "sayHi_list_sendMsg", map);
                }
            });
            // Wrap-content in both directions, with 15dp left and 12dp top margins setting the
            // gaps between messages as they wrap across rows.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.setMargins(AppUtil.dpToPx(15f), AppUtil.dpToPx(12f), 0, 0);
            Qview.setLayoutParams(layoutParams);
            flexLayout.addView(Qview);
        }
    }

    private void sendSayHi(int msgId) {
        KkApiClient.getInstance().setUserStatus(userId, msgId, new ResponseCallback<BaseResponse>() {

            @Override
            public void onError(long time, String msg) {
                //提示接口错误信息
                if (time == 5306051101L){
                    AppUtil.showToast(ResourceUtil.getString(R.string.kk_user_has_left));
                }else
                    AppUtil.showToast(msg);

                HashMap<String, Object> map = new HashMap<>();
                map.put("toUserId", userId);
                EventReporter.report("300", "sayHi_list_sendToast", map);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The popup is dismissed only when the response itself reports success; otherwise
                // it stays open and no toast is shown.
                if (response.isSuccess()) {
                    listener.dismiss();
                    AppUtil.showToastRes(R.string.kk_say_hi_success);
                }

                // The same event and payload are reported here as in onError, whatever isSuccess
                // returned.
                HashMap<String, Object> map = new HashMap<>();
                map.put("toUserId", userId);
                EventReporter.report("300", "sayHi_list_sendToast", map);
            }
        });
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(
                android.R.color.transparent);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    @Override
    public int getWidth() {
        // The popup spans the full width and both location coordinates are 0; the fixed 155dp
        // height sets how much of the message grid is visible.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPx(155f);
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    @Override
    public void release() {

    }
}
