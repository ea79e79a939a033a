package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.widget.CircleImageView;

/**
 * The views of one row of the room's chat list, as the chat panel finds them and the messages
 * bind them.
 */
public class ChatViewHolder {
    public View rootLayout;
    public View itemLayout;
    public View messageLayout;
    public View labelLayout;
    public TextView contentView;
    public ChatItemView content;
    public TextView messageText;
    public TextView guideButton;
    public TextView secondButton;
    public TextView sendButton;
    public TextView giveOutView;
    public CircleImageView head;
    public ImageView avatarView;
    public ImageView defaultAvatarView;
    public ImageView luckyAvatarView;
    public ImageView imageView;
    public ImageView vipEmo;
    public View lightView;
    public View luckyLayout;
    public View badgeView;
    public View king;
    public View coin;
    private ImageView[] medalViews;

    /** Sets the background of the row's content. */
    public void setItemBackground(int resId) {
        if (contentView != null) {
            contentView.setBackgroundResource(resId);
        }
    }

    public void setMedalViews(ImageView... medalViews) {
        this.medalViews = medalViews;
    }

    /** The index-th medal view of the row, or null. */
    public ImageView getMedalView(int index) {
        if (medalViews == null || index < 0 || index >= medalViews.length) {
            return null;
        }
        return medalViews[index];
    }
}
