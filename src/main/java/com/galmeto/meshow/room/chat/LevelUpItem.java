/*
 * Builds a level-up announcement once in the constructor and shows it on each bind. The message is
 * appended piece by piece, and each piece is colored or replaced by a span over the range it just
 * added. The pieces are white lead-in text, a level badge image over a placeholder, a line break,
 * a clickable nickname, then white text with the formatted amount, a money unit, a period and a
 * guide text. A tap on the nickname passes roomId to the listener set through
 * setUserClickListener, and bindView installs LinkMovementMethod so that span receives taps.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.chat.ChatImageSpan;
import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class LevelUpItem implements IChatMessage<ChatViewHolder>, IChatMessage.UserClickable {

    private SpannableStringBuilder spanBuffer1 = new SpannableStringBuilder();
    private SpannableStringBuilder spanBuffer2 = new SpannableStringBuilder();
    private SpannableStringBuilder message = new SpannableStringBuilder();

    private Context appContext;

    private String nickname;

    private int userType;

    private int level;

    private long amount;

    /**
     * Read at tap time, so it may be set after the message is built; null makes the nickname tap
     * do nothing.
     */
    private IChatMessage.OnUserClickListener listener;

    private long roomId;

    private UserInfo userInfo;

    static {
        Color.parseColor("#7CB945");
    }

    public LevelUpItem(Context context, long roomId, String nickname, int level, long amount, int userType) {
        super();

        this.appContext = context.getApplicationContext();

        this.roomId = roomId;

        this.nickname = nickname;

        this.level = level;

        this.amount = amount;

        this.userType = userType;

        this.userInfo = new UserInfo();

        this.userInfo.setSessionStart(roomId);
        this.userInfo.setProvince(nickname);
        this.userInfo.setVerified(false);

        buildMessage();
    }

    private void buildMessage() {

        // spanStart and spanEnd track the piece just appended, and each piece starts at the
        // previous end. If the lead-in were 10 characters, it would span 0 to 10, the placeholder
        // 10 to 15, and the comma and line break 15 to 17.
        int spanStart = 0;
        int spanEnd = 0;

        spanStart = spanEnd;
        message.append(appContext.getString(R.string.kk_be_level_up));
        spanEnd = spanStart + appContext.getString(R.string.kk_be_level_up).length();
        message.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // placeholder text replaced by the level image
        spanStart = spanEnd;
        message.append("level");
        // The 5 must equal the length of the placeholder word, or the image span would cover the
        // wrong characters.
        spanEnd = spanStart + 5;
        int res = AppUtil.getResColor(level);
        int privilegeImageSpacing = AppUtil.getSpacingPx(level);
        // The drawable for this id must be a BitmapDrawable, or the cast throws
        // ClassCastException.
        BitmapDrawable levelImage = (BitmapDrawable) appContext.getResources().getDrawable(res);
        levelImage.setGravity(Gravity.CENTER);
        // The badge is 14 dp high, truncated to whole pixels, so a density of 3.0 gives 42 px; its
        // width comes from getSpacingPx for the level.
        levelImage.setBounds(0, 0, privilegeImageSpacing, (int) (AppEnvironment.screenDensity * 14.0F));
        message.setSpan(new ChatImageSpan(levelImage), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStart = spanEnd;
        message.append(",\n");
        spanEnd = spanStart + 2;
        message.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A null nickname skips the name and its click span; spanEnd stays put, so the next piece
        // starts right after the line break.
        if (nickname != null) {
            spanStart = spanEnd;
            message.append(nickname);
            spanEnd = spanStart + nickname.length();
            LinkSpan span = new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    super.onClick(widget);
                    if (listener != null) {
                        // The tap reports roomId to the listener.
                        listener.onUserClick(roomId);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            };
            // User type 100004 gets the kk_ff0084 name color; all others get
            // kk_message_normal_name.
            if (100004 == userType) {
                span.setColor(appContext.getResources().getColor(R.color.kk_ff0084));
            } else {
                span.setColor(appContext.getResources().getColor(R.color.kk_message_normal_name));
            }
            message.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        spanStart = spanEnd;
        message.append(appContext.getString(R.string.kk_only));
        spanEnd = spanStart + appContext.getString(R.string.kk_only).length();
        message.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStart = spanEnd;
        message.append(AppUtil.formatCountPlain(amount));
        // The end offset comes from a second formatCountPlain call, so both calls must return the
        // same string for the span to match the text.
        spanEnd = spanStart + AppUtil.formatCountPlain(amount).length();
        message.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStart = spanEnd;
        message.append(appContext.getString(R.string.kk_money) + ".");
        // The extra 1 covers the period appended after the money string.
        spanEnd = spanStart + appContext.getString(R.string.kk_money).length() + 1;
        message.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStart = spanEnd;
        message.append(appContext.getString(R.string.kk_guide_level_up));
        // The last piece ends at the message length, which reaches the same offset without
        // measuring the guide text.
        spanEnd = message.length();
        message.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void setUserClickListener(IChatMessage.OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        spanBuffer1.clear();
        spanBuffer2.clear();

        // After destroy the message is empty, so a later bind shows a blank line.
        message.clear();
    }

    @Override
    public void bindView(ChatViewHolder viewHolder) {
        if (viewHolder == null)
            return;

        viewHolder.messageText.setClickable(false);
        // Color 0 is transparent, so tapping the nickname paints no highlight.
        viewHolder.messageText.setHighlightColor(0);
        viewHolder.messageText.setMovementMethod(LinkMovementMethod.getInstance());

        viewHolder.messageText.setText(message);
    }
}
