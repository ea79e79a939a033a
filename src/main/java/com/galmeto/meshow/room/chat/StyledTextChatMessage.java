/*
 * Joins RoomPost fragments into one colored line for the room chat list. buildSpans runs once from
 * the constructor and adds each non-empty fragment in its own color. It takes the background color
 * from the fragment tags and keeps the first non-zero type and the first non-null icon URL. Some
 * types get a trailing ">>" unless the constructor flag hides it. bindView shows the text, turns
 * on link handling, and sets or clears a rounded background.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;

import com.galmeto.kkcommon.room.chat.IRoomMessage;
import com.galmeto.kkcommon.room.chat.RoomMessageViewHolder;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;

/**
 * 按片段颜色拼接文本的聊天列表消息
 */
public class StyledTextChatMessage implements IRoomMessage<RoomMessageViewHolder>, IRoomMessage.TypedMessage {
    private SpannableStringBuilder styledText;
    private int type;
    /**
     * Background color parsed from a fragment tag; the last non-empty tag decides, and an
     * unparseable tag sets 0, which means no background.
     */
    private int textColor;
    private String iconUrl;
    private boolean hideArrow = false;

    public StyledTextChatMessage(Context appContext, ArrayList<RoomPost> roomPosts, int level, OnEmoSelectListener listener, boolean flag) {
        appContext.getApplicationContext();
        hideArrow = flag;
        buildSpans(appContext, roomPosts);
    }

    private void buildSpans(Context appContext, ArrayList<RoomPost> roomPosts) {
        if (roomPosts == null || roomPosts.size() == 0) {
            return;
        }
        SpanUtils spanUtils = new SpanUtils();
        // Reset for each fragment, so after the loop it holds the color of the last fragment
        // added, which the arrow reuses.
        int color = IRoomMessage.DEFAULT_COLOR;
        for (RoomPost roomPost : roomPosts) {
            if (roomPost == null) {
                continue;
            }
            String postContent = roomPost.getContent();
            if (postContent != null && !TextUtils.isEmpty(postContent)) {
                String c = roomPost.getColor();
                String tc = roomPost.getTag();
                if (!TextUtils.isEmpty(tc)) {
                    try {
                        textColor = Color.parseColor(tc);
                    } catch (Exception e) {
                        textColor = 0;
                    }
                }
                if (type == 0) {
                    type = roomPost.getType();
                }
                if (iconUrl == null) {
                    iconUrl = roomPost.getMobileUrl();
                }
                if (!TextUtils.isEmpty(c)) {
                    try {
                        color = Color.parseColor(c);
                    } catch (Exception e) {
                        color = IRoomMessage.DEFAULT_COLOR;
                    }
                } else {
                    color = IRoomMessage.DEFAULT_COLOR;
                }
                spanUtils.a(postContent);
                spanUtils.p(color);
            }
        }
        // Types 1 (only with an icon URL), 2, 3 and 4 get the arrow, which hideArrow can suppress.
        if (type == 1 && !TextUtils.isEmpty(iconUrl)
                || type == 2
                || type == 3
                || type == 4) {
            if (!hideArrow) {
                spanUtils.h(AppUtil.dpToPx(3f));
                spanUtils.a(">>");
                spanUtils.p(color);
            }
        }
        styledText = spanUtils.l();
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public void destroy() {
        if (styledText != null) {
            styledText.clear();
        }
        styledText = null;
    }

    @Override
    public void bindView(RoomMessageViewHolder roomMessageVH) {
        if (roomMessageVH == null) {
            return;
        }
        roomMessageVH.messageView.setClickable(false);
        roomMessageVH.messageView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod lets clickable spans react to taps, and the transparent highlight
        // keeps a tapped span from being tinted.
        roomMessageVH.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Shows empty text when no fragments were given or after destroy.
        roomMessageVH.messageView.setText(styledText == null ? "" : styledText);
        // With textColor 0 the background is cleared, so a reused holder does not keep the
        // background of an earlier message.
        if (textColor != 0) {
            Drawable backgroundDrawable = new DrawableCreator.Builder()
                    .setCornersRadius(AppUtil.dpToPx(10f))
                    .setSolidColor(textColor)
                    .build();
            roomMessageVH.backgroundView.setBackground(backgroundDrawable);
        } else {
            roomMessageVH.backgroundView.setBackground(null);
        }
    }

    @Override
    public int getType() {
        return type;
    }
}
