/*
 * Builds one chat line made of a tappable sender name, a space and the message content in white,
 * and puts it into a MessageViewHolder's text view. The constructor assembles the styled text once
 * through buildMessage. The name span reads the listener field only when tapped, so setListener
 * may be called after construction. bindView installs LinkMovementMethod so that taps on the name
 * span reach it.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.MessageViewHolder;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.galmeto.kkcommon.util.MemoryUtil;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ClickableNameChatMessage implements ChatItem<MessageViewHolder>, ChatItem.ClickableItem{

	/**
	 * Holds the application context rather than the one passed in, because the item outlives a
	 * single bind.
	 */
	private Context context;
	private SpannableStringBuilder messageText = new SpannableStringBuilder();

	private int type;
	private String userName;
	private String content;
	private ChatItem.OnUserClickListener listener;

	private int userId;

	/**
	 * meshowId becomes the id reported when the name is tapped, and extra becomes the type that
	 * picks the name colour.
	 */
	public ClickableNameChatMessage(Context context, final int meshowId, String userName, int extra, int userIdx, final String content) {
		this.context = context.getApplicationContext();
		this.userId = meshowId;
		this.userName = userName;
		this.type = extra;
		this.content = content;
		buildMessage();
	}

	@Override
	public void setListener(ChatItem.OnUserClickListener clickListener) {
		this.listener = clickListener;
	}

	/**
	 * index follows the end of the text built so far. With userName "Ann" and content "hi", the
	 * name span covers 0..3, the space sits at 3 and the white span covers 4..6. With a null
	 * userName the text is " hi" and the white span covers 1..3.
	 */
	private void buildMessage() {
		int index = 0;

		if (null != userName) {
			messageText.append(userName);
			LinkSpan span = new LinkSpan() {
				@Override
                public void onClick(View widget) {
					NBSActionInstrumentation.onClickEventEnter(widget, this);
					super.onClick(widget);
					// The listener is looked up at tap time, so a listener set after construction
					// still works, and a null listener makes the tap do nothing.
					if (listener != null) listener.onUserClick(userId);
					NBSActionInstrumentation.onClickEventExit();
				}
			};
			// A type of exactly 100004 gets the kk_ff0084 name colour, and every other type gets
			// the normal name colour.
			if (100004 == type) {
				span.setLinkColor(context.getResources().getColor(R.color.kk_ff0084));
			} else {
				span.setLinkColor(context.getResources().getColor(R.color.kk_message_normal_name));
			}
			// The start argument is evaluated before index += runs, so the span starts at the old
			// index and index moves past the name.
			messageText.setSpan(span, index, index += userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		messageText.append(" ");
		index++;

		messageText.append(content);
		// content must be non-null because its length is read here.
		messageText.setSpan(new ForegroundColorSpan(0xFFFFFFFF), index, index += content.length(),
		                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void destroy() {
		if (messageText != null)
			messageText.clear();
		MemoryUtil.release();
	}

	@Override
	public void bindView(MessageViewHolder viewHolder) {
		if (viewHolder == null)
			return;
		// The view itself stays non-clickable, and LinkMovementMethod sends touches to the
		// LinkSpan instead. The transparent highlight keeps the tapped name from being shaded.
		viewHolder.messageView.setClickable(false);
		viewHolder.messageView.setHighlightColor(0x00000000);
		viewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.messageView.setText(messageText);
	}
}
