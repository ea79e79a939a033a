/*
 * Shows a row of preset quick chat messages in a room and sends a tapped message through the chat
 * panel. The constructor inflates the chat stub if it is still present and finds the quick-message
 * view. onRoomChanged then decides, for each room, whether the row is collapsed to zero height or
 * filled with the saved messages at 30 dp. Taps come back through onMessage.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.QuickMessageView;

import java.util.ArrayList;
import java.util.List;

public class QuickMessagePanel extends BaseRoomView implements QuickMessageView.QuickMessageCallback {

    private View rootView;
    private QuickMessageView quickMessageView;
    private ChatPanel callback;

    public QuickMessagePanel(Context context, View rootView, ChatPanel callback) {
        this.rootView = rootView;
        this.callback = callback;

        ViewStub chatStub = rootView.findViewById(R.id.stub_chat);
        if (chatStub != null) {
            chatStub.inflate();
        }
        // Relies on real_chat_view existing after the stub step, whether it was inflated just now
        // or earlier.
        quickMessageView = rootView.findViewById(R.id.real_chat_view).findViewById(R.id.quick_message);

    }

    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        super.onRoomChanged(liveRoomInfo);
        // Room type 33 returns without touching the view, so it keeps whatever height it already
        // had.
        if (liveRoomInfo.getRoomType() == 33) {
            return;
        }
        boolean hide = CommonSetting.getInstance().isQuickMessageHidden();
        if (hide) {
            // The row is hidden by giving it zero height; its visibility is left unchanged.
            quickMessageView.getLayoutParams().height = 0;
            quickMessageView.requestLayout();
            return;
        }
        // After 5 or more closes the row stays hidden while at most 48 whole hours have passed
        // since the last close, and integer division counts anything under 49 hours as 48. For
        // example, a close 49 hours ago resets the count and time to 0 and shows the row again.
        if (CommonSetting.getInstance().getCloseQuickMessageCount() >= 5) {
            if ((System.currentTimeMillis() - CommonSetting.getInstance().getCloseQuickMessageTime()) / 3600000 <= 48) {
                quickMessageView.getLayoutParams().height = 0;
                quickMessageView.requestLayout();
                return;
            } else {
                CommonSetting.getInstance().saveQuickMessageState(0);
                CommonSetting.getInstance().saveCloseQuickMessageTime(0);
            }
        }
        quickMessageView.setQuickMessageCallBack(this);
        List<String> messages = new ArrayList<>();
        List<SayHiBean.MessageBean> messageBeanList = CommonSetting.getInstance().getQuickMessages();
        // With no saved messages it returns before setting the height, so the view keeps its old
        // height even though the callback is already attached.
        if (messageBeanList == null || messageBeanList.size() == 0) return;
        for (SayHiBean.MessageBean bean : messageBeanList) {
            messages.add(bean.getMsg());
        }
        quickMessageView.getLayoutParams().height = AppUtil.dpToPx(30);
        quickMessageView.requestLayout();
        EventReporter.reportEventWithParams("300", "quickTalk_show", "roomId", "" + liveRoomInfo.getRoomId());
        quickMessageView.setNewData(messages);
        quickMessageView.setRoomId(liveRoomInfo.getRoomId());
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
    }

    @Override
    public void hideAll() {
        super.hideAll();
    }

    @Override
    public void onMessage(String text) {
        // Null or empty text is ignored and nothing is sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        callback.sendText(text);
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
    }
}
