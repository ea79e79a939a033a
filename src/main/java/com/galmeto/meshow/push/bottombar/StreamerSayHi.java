/*
 * Drives the streamer say-hi view. A click picks a random configured greeting, wraps it as a chat
 * message and passes it to SayHiCallback. On each room change the view is cleared, and a tip is
 * shown once, then hidden after three seconds or when tapped.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.sns.message.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.StreamerSayHiView;
import com.galmeto.meshow.room.overlay.BaseRoomView;

import java.util.List;
import java.util.Random;

/*
 * PushSayHi
 * */

public class StreamerSayHi extends BaseRoomView implements StreamerSayHiView.SayHiClickListener {

    public interface SayHiCallback {
        void onSayHiSent(String content);
    }

    private StreamerSayHiView sayHiView;
    private SayHiCallback callback;
    private View rootView;
    private View tipsView;

    /**
     * parent must contain the say-hi view, and that view's layout must contain the tips view.
     * Tapping the tip hides it and turns off the view's own tips flag.
     */
    public StreamerSayHi(Context context, View parent, SayHiCallback callback) {
        rootView = parent;
        this.callback = callback;
        sayHiView = (StreamerSayHiView) parent.findViewById(R.id.streamer_say_hi_view);
        sayHiView.initView();
        sayHiView.setClickCallBack(this);
        tipsView = sayHiView.findViewById(R.id.say_hi_tips);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsView.setVisibility(View.GONE);
                sayHiView.setSayHiTipsVisible(false);
            }
        });
    }

    @Override
    public void onSayHiClick() {
        // With no configured messages, nothing is sent. Otherwise nextInt gives an index from 0 to
        // size minus one, for example 0 to 3 for four messages.
        List<SayHiBean.MessageBean> messages = CommonSetting.getInstance().getSayHiMessages();
        if (messages != null && messages.size() > 0) {
            Random random = new Random();
            int index = random.nextInt(messages.size());
            String msg = messages.get(index).getMsg();
            String content = SocketMessageBuilder.buildChatMessage(3, -1, msg, 0, 0);
            callback.onSayHiSent(content);
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        sayHiView.clearView();
        if (!CommonSetting.getInstance().isSayHiGuideShown()) {
            tipsView.setVisibility(View.VISIBLE);
            // The guide flag is saved as soon as the tip is shown, so the tip appears once in
            // total rather than once per room. The Handler is bound to the calling thread's Looper
            // and hides the tip after 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.setVisibility(View.GONE);
                }
            },3000);
            CommonSetting.getInstance().saveSayHiGuideShown(true);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onProductTypeChanged(int productType) {
        super.onProductTypeChanged(productType);
    }

    @Override
    public void release() {
        super.release();
    }


    public void setMemberCount(int count) {
        sayHiView.setMemberCount(count);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
