/*
 * Builds a level-up chat line made of five parts in this order: congratulation text, the clickable
 * nickname, a for-reaching phrase, a level icon drawn over a five-character placeholder, and a
 * level-up phrase. The text is assembled once in the constructor, and bindView only sets it. A tap
 * on the name reports userId to the listener set through setListener.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.chat.CenteredImageSpan;
import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.kkcommon.room.flyway.NameClickSpan;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class LevelUpChatMessage implements IChatMessage<ChatViewHolder>, IChatMessage.UserClickable {
	private long userId;
	private String nickname;
	private int level;
	private Context context;

	private SpannableStringBuilder content = new SpannableStringBuilder();
	private IChatMessage.UserClickListener listener;

	private UserInfo msgBean = null;

	private int nameColorType;

	public LevelUpChatMessage(Context context, long userId, String nickname, int level, int nameColorType) {
		this(context, userId, nickname, level, false, nameColorType);
	}

	public LevelUpChatMessage(Context context, long userId, String nickname, int level, boolean flag, int nameColorType) {
		// Holds the application context rather than the one passed in, for the lifetime of the
		// message.
		this.context = context.getApplicationContext();
		this.userId = userId;
		this.nickname = nickname;
		this.level = level;
		this.nameColorType = nameColorType;
		this.msgBean = new UserInfo();
		this.msgBean.setSessionStart(userId);
		this.msgBean.setProvince(nickname);
		this.msgBean.setVerified(false);

		buildMessage();
	}

	private void buildMessage() {
		content.append(context.getString(R.string.kk_congratulations_to));
		content.setSpan(new ForegroundColorSpan(android.graphics.Color.WHITE), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// beforeSessionStart marks where the next styled segment begins, and each step advances it
		// by the length just appended.
		int beforeSessionStart = content.length();
		if (nickname != null) {
			content.append(nickname);
			NameClickSpan span = new NameClickSpan() {
				@Override
				public void onClick(View widget) {
					NBSActionInstrumentation.onClickEventEnter(widget, this);
					super.onClick(widget);
					// listener is read at click time, so setListener may be called after
					// construction.
					if (listener != null) {
						listener.onUserClick(userId);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			};
			// A nameColorType of 100004 gives the name the kk_ff0084 color, and any other value
			// uses the normal name color.
			if (100004 == nameColorType) {
				span.setTextColor(context.getResources().getColor(R.color.kk_ff0084));
			} else {
				span.setTextColor(context.getResources().getColor(R.color.kk_message_normal_name));
			}
			content.setSpan(span, beforeSessionStart, beforeSessionStart + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			beforeSessionStart = beforeSessionStart + nickname.length();
		}
		content.append(" ");
		content.append(context.getString(R.string.kk_for_reaching));
		// The white span covers the space plus the phrase; if 10 characters come before it and the
		// phrase has 6, the span runs from 10 to 17.
		content.setSpan(new ForegroundColorSpan(android.graphics.Color.WHITE), beforeSessionStart, beforeSessionStart + 1 + context.getString(R.string.kk_for_reaching).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		beforeSessionStart += 1 + context.getString(R.string.kk_for_reaching).length();

		// "level" 占位文字由等级图标替换
		content.append("level");
		// Both the icon resource and its width come from the level, while the height is fixed at
		// 14 scaled by screen density.
		int emotionRes = AppUtil.getResColor(level);
		int defaultSize = AppUtil.getSpacingPx(level);
		// The resource must be a bitmap drawable or the cast throws.
		BitmapDrawable emotionDrawable = (BitmapDrawable) context.getResources().getDrawable(emotionRes);

		emotionDrawable.setGravity(Gravity.CENTER);
		emotionDrawable.setBounds(0, 0, defaultSize,(int)(14* AppEnvironment.screenDensity));

		// The image span covers exactly the five characters of "level", which the icon replaces on
		// screen.
		content.setSpan(new CenteredImageSpan(emotionDrawable), beforeSessionStart, beforeSessionStart + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		beforeSessionStart += 5;
		content.append(context.getString(R.string.kk_actor_level_up));
		content.setSpan(new ForegroundColorSpan(android.graphics.Color.WHITE), beforeSessionStart, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void setListener(IChatMessage.UserClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		// Clears the text, so a later bindView shows an empty line.
		content.clear();
	}

	@Override
	public void bindView(ChatViewHolder chatVh) {
		if (chatVh == null) {
			return;
		}

		chatVh.contentView.setHighlightColor(android.graphics.Color.TRANSPARENT); // 设置点击后的颜色为透明
		chatVh.contentView.setText(content);
	}

}
