/*
 * Builds a chat line announcing a cash bag, with the sender's nickname cut to 10 characters and
 * the whole text in the shared chat text color. Tapping the line passes the bag's sendId to the
 * listener's onError. If context or cashBag is null, the constructor returns early, content stays
 * null and a tap does nothing.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.CashBagListener;

public class CashBagChatMessage extends ChatMessage<CashBagChatMessage> implements IChatMessage<ChatViewHolder> {
    private SpannableStringBuilder content;
    private CashBagDetailBean cashBag;
    private CashBagListener listener;
    public CashBagChatMessage(Context context, CashBagDetailBean cashBag, CashBagListener listener) {
        // With a null context or bag every field stays null, so bindView sets null text and clicks
        // are ignored.
        if (cashBag == null || context == null) {
            return;
        }
        this.cashBag = cashBag;
        this.listener = listener;
        content = new SpannableStringBuilder(context.getString(R.string.kk_room_cash_bag_msg, AppUtil.truncateText(cashBag.nickName, 10)));
        // The span runs from 0 to the full length, so every character of the formatted string gets
        // TEXT_COLOR.
        content.setSpan(new ForegroundColorSpan(IChatMessage.TEXT_COLOR), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void bindView(com.galmeto.kkcommon.room.chat.ChatViewHolder chatVh) {
        if (chatVh == null) {
            return;
        }
        chatVh.contentView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        chatVh.contentView.setText(content);
        // cashBag and listener are read when the view is tapped rather than when it is bound, so a
        // tap reports this message's sendId.
        chatVh.contentView.setOnClickListener(v -> {
            if (cashBag == null) {
                return;
            }
            if (listener != null) {
                listener.onError(cashBag.sendId);
            }
        });
    }

    @Override
    public void destroy() {
        // Clearing and then nulling means a later bindView sets null text, and a second destroy
        // call does nothing.
        if (content != null) {
            this.content.clear();
            this.content = null;
        }
    }
}
