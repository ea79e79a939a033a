/*
 * Builds a guard-expiry system message once, in the constructor, and shows it on each bind. Level
 * 0 picks the bronze expiry string and purchase link, and any other level picks the silver ones.
 * The whole text takes the system message color, and characters 45 to 50 become a tap target that
 * passes the purchase URL with type 1 to onEmoSelectListener. bindView installs LinkMovementMethod
 * so that span receives taps, while getUrl and getType report the silver URL and 1 for every
 * level.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GuardExpireItem implements IChatMessage<ChatViewHolder>, IChatMessage.UrlMessage {
    private SpannableStringBuilder buffer = new SpannableStringBuilder();
    /**
     * Filled only by buildText and handed to the text view as it is on every bind, so calling
     * buildText again would append a second message.
     */
    private SpannableStringBuilder content = new SpannableStringBuilder();

    public GuardExpireItem(Context context, OnEmoSelectListener onEmoSelectListener, int level) {
        context.getApplicationContext();

        buildText(context, onEmoSelectListener, level);
    }

    @Override
    public void destroy() {
        buffer.clear();
    }

    public void buildText(Context context, OnEmoSelectListener
            onEmoSelectListener, int level) {
        // Only 0 selects bronze; every other value, negatives included, takes the silver branch.
        if (level == 0) {
            content.append(context.getString(R.string.kk_room_guard_bronze_expire_msg));

            content.setSpan(new ForegroundColorSpan(IChatMessage.SYSTEM_MESSAGE_COLOR), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The click range is fixed at 45 to 50, so the expiry string must be at least 50
            // characters long or setSpan throws IndexOutOfBoundsException.
            content.setSpan(new ChatClickSpan() {

                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    super.onClick(widget);
                    if (onEmoSelectListener != null) {
                        onEmoSelectListener.onEmoSelect("http://www.liveroom.example/buyGuardBronzeFromRoom",
                                1);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }

            }, 45, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            content.append(context.getString(R.string.kk_room_guard_silver_expire_msg));

            content.setSpan(new ForegroundColorSpan(IChatMessage.SYSTEM_MESSAGE_COLOR), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Same fixed range as the bronze branch, so the silver string must also reach 50
            // characters.
            content.setSpan(new ChatClickSpan() {

                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    super.onClick(widget);
                    if (onEmoSelectListener != null) {
                        onEmoSelectListener.onEmoSelect("http://www.liveroom.example/buyGuardSilverFromRoom",
                                1);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, 45, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }

    @Override
    public void bindView(ChatViewHolder viewHolder) {
        if (viewHolder == null)
            return;

        viewHolder.messageText.setClickable(false);
        // A highlight color of 0 is fully transparent, so a tap on the link paints no highlight
        // behind it.
        viewHolder.messageText.setHighlightColor(0);
        viewHolder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.messageText.setText(content);
    }

    @Override
    public String getUrl() {
        return "http://www.liveroom.example/buyGuardSilverFromRoom";
    }

    @Override
    public int getType() {
        return 1;
    }

}
