/*
 * Base class for chat lines whose text is built once. The constructor lets the subclass fill a
 * private SpannableStringBuilder through buildContent, and bindView shows that text with clickable
 * spans enabled.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;

public abstract class SpannableChatMessage implements IChatMessage<ChatViewHolder> {
	/**
	 * Called from the base constructor before any subclass field initializers run, so
	 * implementations must rely only on their arguments.
	 */
	protected abstract void buildContent(Context ctx, OnEmoSelectListener listener, SpannableStringBuilder contentBuilder);

	private SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

	public SpannableChatMessage(Context ctx, OnEmoSelectListener listener) {
		ctx.getApplicationContext();
		// Runs before buildContent, while the builder is still empty.
		applyColorSpan(ctx);
		buildContent(ctx, listener, contentBuilder);
	}

	public void applyColorSpan(Context ctx) {
		contentBuilder.setSpan(new ForegroundColorSpan(IChatMessage.TEXT_COLOR), 0, contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void destroy() {
		contentBuilder.clear();
	}

	@Override
	public void bindView(ChatViewHolder chatVh) {
		if (chatVh == null) {
			return;
		}
		// LinkMovementMethod lets clickable spans in the text handle taps, while the view itself
		// is made non-clickable.
		chatVh.contentView.setClickable(false);
		chatVh.contentView.setHighlightColor(android.graphics.Color.TRANSPARENT); // 设置点击后的颜色为透明
		chatVh.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		chatVh.contentView.setText(contentBuilder);
	}
}
