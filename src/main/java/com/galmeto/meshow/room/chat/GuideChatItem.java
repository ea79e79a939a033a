/*
 * Shows a chat guide prompt by turning the holder's guide button into a 13 sp button with guide
 * text and a chat icon, while hiding the normal message layout. The icon is loaded by name and
 * sized once in the constructor, then reused on every bind.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class GuideChatItem implements IChatMessage<ChatViewHolder>, IChatMessage.ChatGuide {
    private Drawable guideIcon;
    private Context context;

	public GuideChatItem(Context context) {
        this.context = context;
        // Compound drawables draw at their bounds, so the 15 dp square set here is what the button
        // shows.
        guideIcon = ResourceUtil.getDrawable("kk_user_pro_chat");
        guideIcon.setBounds(0,0, AppUtil.dpToPx(15f),AppUtil.dpToPx(15f));

	}

	@Override
	public void destroy() {

	}

	@Override
	public void bindView(ChatViewHolder viewHolder) {
        // A null holder makes the bind a no-op.
        NullSafe.ifPresent(viewHolder, holder -> {
            holder.messageLayout.setVisibility(View.GONE);
            holder.guideButton.setVisibility(View.VISIBLE);
            holder.guideButton.setTextSize(13);
            holder.guideButton.setTextColor(context.getResources().getColor(R.color.kk_333333));
            holder.guideButton.setCompoundDrawables(guideIcon, null, null, null);
            holder.guideButton.setText(context.getResources().getString(R.string.kk_msg_guide_chat_));
        });

	}

}
