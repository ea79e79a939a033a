/*
 * Renders a horn broadcast as one system-colored chat line built from a MediaInfo, which supplies
 * the sender name from mediaUrl, the content from mediaMd5 and the sender id from mediaSize. The
 * constructor builds the text once, bindView shows it as plain text without link handling, and
 * destroy clears it. getClickParams packs the receiver fields of the same MediaInfo into a
 * UserInfo, and getHornType reports mediaType, where 2 selects the red-packet title and layout.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.struct.MediaInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

public class HornItem implements IChatMessage<ChatViewHolder>, IChatMessage.HornMessage, HornMessage {
    private SpannableStringBuilder tempBuffer = new SpannableStringBuilder();
    private SpannableStringBuilder hornText = new SpannableStringBuilder();
    private boolean showOnlookers;
    private Context appContext;
    private String senderName;
    private String content;
    private long senderId;


    /**
     * Kept after construction because getClickParams and getHornType read it again.
     */
    MediaInfo hornInfo;

    public HornItem(Context context, MediaInfo hornInfo, boolean showOnlookers) {
        this(context, hornInfo, showOnlookers, false);
    }

    public HornItem(Context context, MediaInfo hornInfo, boolean showOnlookers, boolean isPl) {
        this.appContext = context.getApplicationContext();
        this.showOnlookers = showOnlookers;
        // hornInfo is dereferenced here, so a null MediaInfo throws NullPointerException.
        this.senderName = hornInfo.mediaUrl;

        this.content = hornInfo.mediaMd5;
        this.senderId = (hornInfo.mediaSize);

        String userIcon = hornInfo.mediaName;
        int width = hornInfo.mediaWidth;
        int height = hornInfo.mediaHeight;
        long carId = hornInfo.mediaDuration;
        this.hornInfo = hornInfo;

        long selfId = LocalSettings.getInstance().getUserId();
        int relation = senderId < selfId ? -1
                : (senderId == selfId ? 0 : 1);

        buildText();
    }


    @Override
    public IChatMessage.ClickParams getClickParams() {
        IChatMessage.ClickParams param = new IChatMessage.ClickParams();
        UserInfo sender = new UserInfo();
        sender.setSessionStart(hornInfo.mediaSize);
        sender.setProvince(hornInfo.mediaUrl);
        UserInfo receiver = new UserInfo();
        receiver.setPageIndex(hornInfo.mediaStatus);
        receiver.setSessionStart(hornInfo.mediaDuration);
        receiver.setVipLevel(hornInfo.mediaFlag);
        // Only the receiver, built from mediaStatus, mediaDuration and mediaFlag, is returned as
        // the click target.
        param.user = receiver;
        return param;
    }

    private void buildText() {

        // The title is appended even when the content is empty; in that case nothing else is added
        // and no color span is set.
        hornText.append(appContext.getString(hornInfo.mediaType == 2 ? R.string.kk_redpacket_horn_title : R.string.kk_horn_title));

        if (!TextUtils.isEmpty(content)) {
            String message = content.replace("\n", " ");
            // Both line break characters become spaces, so hi, CR, LF, you turns into hi, two
            // spaces, you, and the horn stays on one line.
            message = message.replace("\r", " ");
            if (hornInfo.mediaType == 2) {
                hornText.append(message);
            } else {
                // Red-packet horns (type 2) omit the sender name; others show the name, two
                // spaces, then the message.
                hornText.append(senderName + "  " + message);
            }
            if (showOnlookers) {
                hornText.append("   ");
                hornText.append(appContext.getString(R.string.kk_room_onlookers)).append(">>");
            }

            // The span starts at 0, so the title and the onlookers suffix take the system color
            // too.
            hornText.setSpan(new ForegroundColorSpan(IChatMessage.SYSTEM_MESSAGE_COLOR), 0, hornText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    public void destroy() {
        tempBuffer.clear();
        hornText.clear();
    }

    @Override
    public void bindView(ChatViewHolder viewHolder) {
        if (viewHolder == null)
            return;

        viewHolder.messageText.setClickable(false);
        // A null movement method leaves the text without link handling, since this item adds no
        // click spans.
        viewHolder.messageText.setMovementMethod(null);
        viewHolder.messageText.setText(hornText);
    }

    public int getHornType() {
        // Falls back to 1 when hornInfo is null.
        if (hornInfo != null)
            return hornInfo.mediaType;
        else return 1;
    }
}
