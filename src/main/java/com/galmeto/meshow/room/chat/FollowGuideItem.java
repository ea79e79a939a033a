/*
 * Turns a chat row into a follow prompt. bindView hides the holder's normal message layout and
 * reuses its guide button as a follow button with a 15 dp add icon, and a tap on it passes the
 * target user id to the follow listener. The followVisible flag is read on every bind to show or
 * hide that button, and destroy drops any work still queued on the main-thread handler.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

public class FollowGuideItem implements IChatMessage<ChatViewHolder>, IChatMessage.FollowGuide {
    private Context appContext;
    private final Handler handler;
    private final IChatMessage.OnUserClickListener followUserListener;
    private final long userTo;


    /**
     * Package-private and true by default; clearing it before a bind keeps the guide button gone
     * while the message layout is still hidden.
     */
    boolean followVisible = true;

    public FollowGuideItem(Context context, long userId, long ueserTo, IChatMessage.OnUserClickListener followUserListener) {
        this.appContext = context.getApplicationContext();
        handler = new Handler(context.getMainLooper());
        this.followUserListener = followUserListener;
        this.userTo = ueserTo;
    }

    @Override
    public void destroy() {
        // Passing null as the token removes every pending callback and message of this handler.
        NullSafe.ifPresent(handler, h -> h.removeCallbacksAndMessages(null));
    }

    @Override
    public void bindView(ChatViewHolder viewHolder) {
        if (viewHolder == null)
            return;
        Drawable addImg = appContext.getResources().getDrawable(R.drawable.app_follow_add_icon);
        // Compound drawables are drawn at their own bounds, so the icon needs its 15 dp square set
        // before it is attached.
        addImg.setBounds(0, 0, AppUtil.dpToPx(15f), AppUtil.dpToPx(15f));
        viewHolder.messageLayout.setVisibility(View.GONE);

        if (followVisible){
            viewHolder.guideButton.setVisibility(View.VISIBLE);
        }else {
            viewHolder.guideButton.setVisibility(View.GONE);
        }

        viewHolder.guideButton.setTextColor(appContext.getResources().getColor(R.color.kk_333333));
        viewHolder.guideButton.setText(R.string.kk_room_guide_follow_button);
        viewHolder.guideButton.setTextSize(13);
        viewHolder.guideButton.setCompoundDrawables(addImg, null, null, null);
        // A tap hands the user to follow to the follow listener.
        viewHolder.guideButton.setOnClickListener(v -> NullSafe.ifPresent(followUserListener, l -> l.onUserClick(userTo)));
    }

    public void reset() {

    }

}
