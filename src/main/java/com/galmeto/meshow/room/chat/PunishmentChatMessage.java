/*
 * Chat message that shows one fixed punishment notice. The constructor builds the resource string
 * in the default message color, bindView puts it into the holder, and destroy empties both
 * builders.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmeto.kkcommon.room.chat.IRoomMessage;
import com.galmeto.kkcommon.room.chat.RoomMessageViewHolder;
import com.galmeto.meshow.room.R;

public class PunishmentChatMessage implements IRoomMessage<RoomMessageViewHolder>, IRoomMessage.ClickableMessage {
    private SpannableStringBuilder placeholderSpans;
    private SpannableStringBuilder punishmentText;
    private Context context;

    public PunishmentChatMessage(Context context, boolean liveFlag) {
        placeholderSpans = new SpannableStringBuilder();
        punishmentText = new SpannableStringBuilder();
        this.context = context;
        buildPunishmentText();
    }

    /**
     * Replaces the empty builder from the constructor with the one that RoomTextSpan.Builder
     * returns.
     */
    private void buildPunishmentText() {
        RoomTextSpan.Builder textBuilder = new RoomTextSpan.Builder();
        String text = context.getString(R.string.kk_meshow_punishment_text);
        textBuilder.append(text, IRoomMessage.DEFAULT_COLOR);
        punishmentText = textBuilder.build();
    }

    @Override
    public void bindView(RoomMessageViewHolder roomMessageVH) {
        if (roomMessageVH == null) {
            return;
        }
        // A null holder is ignored, and the same prebuilt text is reused on every bind.
        roomMessageVH.messageView.setText(punishmentText);
    }

    @Override
    public void destroy() {
        placeholderSpans.clear();
        punishmentText.clear();
    }

    @Override
    public void setUserClickListener(IRoomMessage.UserClickListener listener) {

    }
}
