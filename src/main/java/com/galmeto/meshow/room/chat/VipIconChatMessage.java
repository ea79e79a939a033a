/*
 * Builds chat text where a "{100001}" or "{100004}" placeholder is drawn as a centred VIP icon.
 * appendMessage can be called again to add more text to contentText. bindView shows the combined
 * text, and destroy clears it.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.chat.CenterImageSpan;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.MessageViewHolder;
import com.galmeto.meshow.room.R;

public class VipIconChatMessage implements ChatItem<MessageViewHolder>{

    private SpannableStringBuilder headText = new SpannableStringBuilder();
    private SpannableStringBuilder contentText = new SpannableStringBuilder();

    public VipIconChatMessage(Context context, CharSequence message) {
        context.getApplicationContext();
        appendMessage(context, message);
    }

    public void appendMessage(Context context, CharSequence message) {
        // Only the first placeholder is replaced. A message holding both placeholders gets only
        // the "{100001}" icon.
        String mString = message.toString();
        int mStart = contentText.length();
        if (mString.contains("{100001}")) {
            BitmapDrawable nomalVipDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_nomal_vip_icon);
            nomalVipDrawable.setGravity(Gravity.CENTER);
            // The icon is 13x14 dp scaled by screenDensity, so a density of 2 gives 26x28 px.
            nomalVipDrawable.setBounds(0, 0, (int) (13.0f * AppEnvironment.screenDensity), (int) (14.0f * AppEnvironment.screenDensity));

            contentText.append(message);
            // Each call recolours the whole text from 0, including text added by earlier calls.
            contentText.setSpan(new ForegroundColorSpan(ChatItem.TEXT_COLOR), 0, contentText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The offset is the previous length plus the placeholder's index. Existing length 10
            // with "hi {100001}" puts the icon over 13..21, and 8 is the placeholder's length.
            mStart = mStart + mString.indexOf("{100001}");
            contentText.setSpan(new CenterImageSpan(nomalVipDrawable), mStart, mStart + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (mString.contains("{100004}")) {
            BitmapDrawable superVipDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_super_vip_icon);
            superVipDrawable.setGravity(Gravity.CENTER);
            superVipDrawable.setBounds(0, 0, (int) (13.0f * AppEnvironment.screenDensity), (int) (14.0f * AppEnvironment.screenDensity));

            contentText.append(message);
            contentText.setSpan(new ForegroundColorSpan(ChatItem.TEXT_COLOR), 0, contentText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStart = mStart + mString.indexOf("{100004}");
            contentText.setSpan(new CenterImageSpan(superVipDrawable), mStart, mStart + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            contentText.append(message);
            contentText.setSpan(new ForegroundColorSpan(ChatItem.TEXT_COLOR), 0, contentText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void bindView(MessageViewHolder viewHolder) {
        if (viewHolder == null)
            return;
        // The view is made non-clickable because this text carries no tappable spans.
        viewHolder.messageView.setClickable(false);
        viewHolder.messageView.setText(contentText);
    }

    @Override
    public void destroy() {
        headText.clear();
        contentText.clear();
    }
}
