/*
 * Builds a room moderation line in which an admin kicks or mutes a member. The constructor builds
 * the text once from the two RoomMembers and the kick type. Type 10010223 yields admin name,
 * kicked string, member name and out string, and type 10010224 yields admin name, muted string and
 * member name. Both names are click spans that pass that member's user id to the listener set
 * through setUserClickListener. That listener is read at tap time, so it can be set after
 * construction. bindView shows the text with LinkMovementMethod, and destroy clears it.
 */
package com.galmeto.meshow.room.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class KickMessageItem extends ChatMessage<KickMessageItem> implements IChatMessage<ChatViewHolder>, IChatMessage.UserClickable {

    private Context appContext;
    private SpannableStringBuilder text;
    /**
     * Null until setUserClickListener is called; taps on a name are ignored while it stays null.
     */
    private IChatMessage.OnUserClickListener listener;

    @SuppressLint("SetTextI18n")
    public KickMessageItem(final Context context, final RoomMember adminUser, final RoomMember kickUser, final CharSequence displayId, int messageType, int type) {
        this.appContext = context.getApplicationContext();
        // Starting from an empty builder keeps destroy and bindView working when buildText returns
        // early or the kick type matches neither case.
        this.text = new SpannableStringBuilder();
        buildText(adminUser, kickUser, type);
    }

    @ColorInt
    private int resolveColor(@ColorRes int resId) {
        return appContext.getResources().getColor(resId);
    }

    /**
     * User type 100004 gets the kk_ff0084 color; every other type, such as 1, gets the shared
     * NAME_COLOR.
     */
    private int resolveNameColor(int userType) {
        return (100004 == userType) ? resolveColor(R.color.kk_ff0084) : IChatMessage.NAME_COLOR;
    }

    private void buildText(final RoomMember adminUser, final RoomMember userKicked, int kickType) {


        // A missing admin or member leaves the text empty.
        if (adminUser == null || userKicked == null) return;

        final String adminName = adminUser.getNickName();
        final String userKickedName = userKicked.getNickName();
        // There is no default case, so any other kick type also leaves the text empty.
        switch (kickType) {
            case 10010223:// kick
                SpanUtils spanKick = new SpanUtils().append(adminName)
                        .setForegroundColor(resolveNameColor(adminUser.getUserType()))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget, this);
                                if (listener != null) {
                                    // Sends the admin's id; the member's span below sends the
                                    // kicked user's id.
                                    listener.onUserClick(adminUser.getUserId());
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            // ClickableSpan's default draw state paints the link color with an
                            // underline; this override keeps the admin's type color and drops the
                            // underline.
                            @SuppressLint("ResourceAsColor")
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(resolveNameColor(adminUser.getUserType()));
                                ds.setUnderlineText(false);
                            }
                        }).append(ResourceUtil.getString(R.string.kk_booted)).setForegroundColor(resolveColor(R.color.kk_white))
                        .append(userKickedName).setForegroundColor(resolveNameColor(userKicked.getUserType())).setClickSpan(
                            new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                                    if (listener != null) {
                                        listener.onUserClick(userKicked.getUserId());
                                    }
                                    NBSActionInstrumentation.onClickEventExit();
                                }

                                // Same override for the member's span, so both names keep their
                                // type color without underline.
                                @SuppressLint("ResourceAsColor")
                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setColor(resolveNameColor(userKicked.getUserType()));
                                    ds.setUnderlineText(false);
                                }
                            }).append(ResourceUtil.getString(R.string.kk_out)).setForegroundColor(resolveColor(R.color.kk_white));
                // create() yields a new builder that replaces the empty one from the constructor.
                text = spanKick.create();
                break;
            // The mute branch repeats the kick branch's clickable names, but its middle string
            // differs and the text ends at the member's name with no trailing string.
            case 10010224:// forbid
                SpanUtils spanForbid = new SpanUtils().append(adminName)
                        .setForegroundColor(resolveNameColor(adminUser.getUserType()))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget, this);
                                if (listener != null) {
                                    listener.onUserClick(adminUser.getUserId());
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @SuppressLint("ResourceAsColor")
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(resolveNameColor(adminUser.getUserType()));
                                ds.setUnderlineText(false);
                            }
                        }).append(ResourceUtil.getString(R.string.kk_muted_)).setForegroundColor(resolveColor(R.color.kk_white))
                        .append(userKickedName).setForegroundColor(resolveNameColor(userKicked.getUserType())).setClickSpan(
                            new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                                    if (listener != null) {
                                        listener.onUserClick(userKicked.getUserId());
                                    }
                                    NBSActionInstrumentation.onClickEventExit();
                                }

                                @SuppressLint("ResourceAsColor")
                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setColor(resolveNameColor(userKicked.getUserType()));
                                    ds.setUnderlineText(false);
                                }
                            });
                text = spanForbid.create();
                break;
        }
    }

    @Override
    public void setUserClickListener(IChatMessage.OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Clears whichever builder text holds, so a later bind shows an empty line.
        text.clear();
    }

    @Override
    public void bindView(com.galmeto.kkcommon.room.chat.ChatViewHolder viewHolder) {
        if (viewHolder == null)
            return;
        // The click spans receive taps only with a movement method, so this item sets
        // LinkMovementMethod on the holder's text view.
        viewHolder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.messageText.setText(text);
    }
}
