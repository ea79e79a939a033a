/*
 * Builds and shows one chat line for a sender's message. The constructor copies the sender's rank
 * fields and then calls appendBadge. appendBadge either builds the text at once or waits for an
 * asynchronous Glide load of the sender's icon. buildSpannable then assembles the line: rank
 * icons, clickable names, clickable keywords and the message tail. It appends the result to
 * content and only then passes the item to the panel through addMessage. bind later puts content
 * into a view holder and sends clicks to the listener given by setListener. destroy empties the
 * buffers and stops any running animation.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.chat.AnimatedImageSpan;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.util.UserLabelUtils;
import com.galmeto.kkcommon.util.anim.AnimDrawable;
import com.galmeto.kkcommon.util.anim.AnimImageLoader;
import com.galmeto.kkcommon.util.anim.callback.SimpleLoadCallback;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.ChatPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One chat line for a sender's message. The text is built once, possibly after an async icon load.
 * The item reaches the chat panel (addMessage) only when that build finishes.
 */
public class ChatMessageItem extends ChatMessage<ChatMessageItem> implements ChatItem.HasListener {
	/**
	 * The most recently bound holder; the animated-image callback reads this field rather than its
	 * argument, so a result that arrives late lands in whichever holder is bound at that time.
	 */
	private com.galmeto.kkcommon.room.chat.ChatViewHolder holder;
	private Context context;
	/**
	 * Starts empty and is filled only once buildSpannable runs, which may happen after the
	 * constructor returns when an icon URL is present; a bind before that shows empty text.
	 */
	private SpannableStringBuilder content = new SpannableStringBuilder();
	private SpannableStringBuilder extraContent = new SpannableStringBuilder();
	/**
	 * Copied from the sender's identity; buildSpannable switches on it to pick the role icon, and
	 * the value 3 also switches the level icon to the noble level.
	 */
	private int userType = 0;
	private int level;
	private int nobleLevel;
	private int vipType;
	private boolean showImage;
	private int imageId;
	private AnimDrawable animDrawable;
	private ChatItem.OnItemListener listener;
	public final RoomMember message;
	/**
	 * Maps a keyword found in the message to the id passed to onUserClick when that keyword is
	 * tapped; null or empty skips keyword handling.
	 */
	private HashMap<String, Long> keywordMap;
	/**
	 * Receives this item through addMessage once the text is built; when null the item is never
	 * added by this class.
	 */
	private ChatPanel chatListener;
	public static final int TEXT_COLOR = Color.parseColor("#474747");

	public ChatMessageItem(final Context context, final RoomMember userNameFrom,
	                       final RoomMember userNameTo, CharSequence msg, boolean showImage, int imageId) {
		// Both nulls resolve to the eight-argument overload taking a keyword map and a panel, so
		// no keywords and no panel.
		this(context, userNameFrom, userNameTo, msg, showImage, imageId, null, null);
	}

	/** extra: the text that the history's line carries beside the message. */
	public ChatMessageItem(final Context context, final RoomMember userNameFrom,
	                       final RoomMember userNameTo, CharSequence msg, boolean showImage, int imageId, String extra) {
		this(context, userNameFrom, userNameTo, msg, showImage, imageId);
		// The extra text is appended after the delegated constructor returns; it lands in
		// extraContent, not in content, and null or empty text is ignored.
		if (!TextUtils.isEmpty(extra)) {
			extraContent.append(extra);
		}
	}

	public ChatMessageItem(final Context context, final RoomMember userNameFrom,
	                       final RoomMember userNameTo, CharSequence msg, boolean showImage, int imageId,
	                       ChatPanel listener) {
		this(context, userNameFrom, userNameTo, msg, showImage, imageId, null, listener);
	}

	public ChatMessageItem(final Context context, final RoomMember userNameFrom,
	                       final RoomMember userNameTo, CharSequence msg, boolean showImage, int imageId, HashMap<String, Long> keywordMap) {
		this(context, userNameFrom, userNameTo, msg, showImage, imageId, false, keywordMap, null);
	}

	public ChatMessageItem(final Context context, final RoomMember userNameFrom,
	                       final RoomMember userNameTo, CharSequence msg, boolean showImage, int imageId,
	                       HashMap<String, Long> keywordMap, ChatPanel listener) {
		this(context, userNameFrom, userNameTo, msg, showImage, imageId, false, keywordMap, listener);

	}

	public ChatMessageItem(final Context context, final RoomMember userNameFrom,
	                       final RoomMember userNameTo, CharSequence msg, boolean showImage, int imageId,
	                       boolean showSystemMsg, HashMap<String, Long> keywordMap,
	                       ChatPanel listener) {
		// Checked explicitly because every later step reads from the sender.
		if (userNameFrom == null)
			throw new NullPointerException("message send from can't be null");

		this.context = context.getApplicationContext();

		this.message = userNameFrom;
		this.chatListener = listener;

		// All rank fields must be stored before appendBadge, because buildSpannable reads them and
		// may run synchronously inside this constructor.
		int titleIconRes = userNameFrom.getTitleIconRes();
		level = userNameFrom.getRichLevel();
		nobleLevel = userNameFrom.nobleLevel;
		vipType = userNameFrom.getVipType();
		int liveIconRes = userNameFrom.getLiveIconRes();
		ArrayList<Integer> badgeIds = userNameFrom.badgeIds;
		userType = userNameFrom.identity;
		long userId = userNameFrom.getUserId();

		this.showImage = showImage;
		this.imageId = imageId;
		this.keywordMap = keywordMap;

		appendBadge(userNameFrom, userNameTo, msg);
	}

	/**
	 * The builder is created here and shared with the Glide callbacks, so the icon, when it loads,
	 * sits before the role, VIP and level icons. With no icon URL the text is built synchronously.
	 */
	private void appendBadge(RoomMember userNameFrom, RoomMember userNameTo, CharSequence msg) {
		final SpanUtils spanUtils = new SpanUtils();
		String liveIconRes = userNameFrom.getIconUrl();
		if(!TextUtils.isEmpty(liveIconRes)){
			ImageLoader.with(context).asBitmap().load(liveIconRes)
					.listener(new RequestListener<Bitmap>() {

				// A failed load still builds the line, only without the icon; returning false
				// leaves Glide's normal failure handling in place.
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model,
				                 Target<Bitmap> target, boolean isFirstResource) {
					buildSpannable(spanUtils, userNameFrom, userNameTo, msg);
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model,
				                 Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
					// Scales the icon to 14dp high and keeps its aspect ratio: at 3px per dp a
					// 56x28 bitmap becomes 84x42, because 42 / 28 * 56 = 84.
					Bitmap bitmap = AppUtil.scaleBitmapTo(resource, (int) (1f * AppUtil.dpToPx(14) /
									resource.getHeight() * resource.getWidth()), AppUtil.dpToPx(14));
					spanUtils.appendImage(bitmap, 2);
					spanUtils.appendSpace(AppUtil.dpToPx(5));
					buildSpannable(spanUtils, userNameFrom, userNameTo, msg);
					return false;
				}
			}).submit();
		}else {
			buildSpannable(spanUtils, userNameFrom, userNameTo, msg);
		}
	}

	/**
	 * A null holder is ignored. The item keeps the holder so that the asynchronous image callback
	 * can reach it.
	 */
	@Override
	public void bind(com.galmeto.kkcommon.room.chat.ChatViewHolder holder) {
		if (holder == null)
			return;
		this.holder = holder;
		updateImageSpans(holder);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMessageClick(message);
				}
			}
		});
		// The badge view is only switched on here when the sender has badges; nothing in this
		// method hides it.
		if (message.badgeIds != null && message.badgeIds.size() > 0) {
			holder.badgeView.setVisibility(View.VISIBLE);
		}
		holder.contentView.setText(content);
		// Returning false leaves the long press unconsumed, so other handlers on the view still
		// see it.
		holder.contentView.setOnLongClickListener(view -> {
			if (listener != null) {
				listener.onMessageLongClick(message);
			}
			return false;
		});
		new ChatItem.LabelBinder(message).into(this.holder.labelLayout);
	}

	/**
	 * With showImage the separate image view is used and the animated spans are left alone;
	 * otherwise the animated spans in the text are attached to the content view.
	 */
	private void updateImageSpans(com.galmeto.kkcommon.room.chat.ChatViewHolder holder) {
		if (showImage) {
			holder.imageView.setVisibility(View.VISIBLE);
			if (animDrawable == null) {
				// The static image from prefix + imageId + suffix is shown first; the animated
				// version replaces it only if a cached file exists for the same id.
				ImageLoader.with(context.getApplicationContext()).load(CommonSetting
						.getInstance().getImageUrlPrefix() + imageId
						+ CommonSetting.getInstance().getImageUrlSuffix())
						.into(holder.imageView);
				String filePath = AppUtil.buildCacheKey(imageId);
				File file = new File(filePath);
				if (file.exists()) {
					AnimImageLoader
							.getInstance()
							.display("file://" + filePath,
									holder.imageView,
									new AnimImageLoader.Options(9999, true, false),
									new SimpleLoadCallback() {
										// The drawable is kept so later binds reuse it instead of
										// loading the file again.
										@Override
										public void onLoaded(AnimDrawable drawable) {
											super.onLoaded(drawable);
											animDrawable = drawable;
											ChatMessageItem.this.holder.imageView
													.setImageDrawable(animDrawable);
										}
									});
				}
			} else {
				// Stopping before starting restarts the animation from the beginning on each
				// rebind.
				animDrawable.stop();
				holder.imageView.setImageDrawable(animDrawable);
				animDrawable.start();
			}
		} else {
			AnimatedImageSpan[] spans = content.getSpans(0,
					content.length(), AnimatedImageSpan.class);
			if (spans != null && spans.length > 0) {
				for (AnimatedImageSpan span : spans) {
					if (holder != null) {
						// Each span gets the text view as its host, or null when there is no
						// holder.
						span.setHostView(holder.contentView);
					} else {
						span.setHostView(null);
					}
				}
			}
		}
	}

	private void buildSpannable(SpanUtils builder, RoomMember userNameFrom, RoomMember userNameTo, CharSequence msg) {
		int userTypeIcon = 0;
		int vipIcon = 0;
		// The role icon comes from identity; for admins (2) the VIP type picks one of three
		// variants. Unlisted identities get no role icon.
		switch (userType) {
			case 3:
				userTypeIcon = R.drawable.kk_room_owner_icon;
				break;
			case 2:
				if (vipType == 100001) {
					userTypeIcon = R.drawable.kk_room_admin2_icon;
				} else if (vipType == 100004) {
					userTypeIcon = R.drawable.kk_room_admin3_icon;
				} else {
					userTypeIcon = R.drawable.kk_room_admin1_icon;
				}
				break;
			case 5:
				userTypeIcon = R.drawable.kk_room_agency_icon;
				break;
			case 4:
				userTypeIcon = R.drawable.kk_room_offical_icon;
				break;
			case 7:
				userTypeIcon = R.drawable.kk_room_offical_icon;
				break;
			case 8:
				userTypeIcon = R.drawable.kk_room_offical_icon;
				break;
			case 9:
				userTypeIcon = R.drawable.kk_room_offical_icon;
				break;
			case 10:
				userTypeIcon = R.drawable.kk_room_guard_icon;
				break;

		}
		if (vipType == 100001) {
			vipIcon = R.drawable.kk_nomal_vip_icon;
		} else if (vipType == 100004) {
			vipIcon = R.drawable.kk_super_vip_icon;
		}

		// Drawable ids of 0 or below mean no icon, so nothing is appended for that slot. The role
		// icon is scaled to 28dp square.
		if (userTypeIcon > 0) {
			Drawable drawable = ResourceUtil.getDrawable(userTypeIcon);
			drawable = AppUtil.scaleDrawable(drawable, AppUtil.dpToPx(28), AppUtil.dpToPx(28));
			builder.appendImage(drawable, 2);
			builder.appendSpace(AppUtil.dpToPx(5));
		}
		if (vipIcon > 0) {
			builder.appendImage(vipIcon, 2);
			builder.appendSpace(AppUtil.dpToPx(5));
		}
		int levelIcon = -1;
		// Owners (3) show a noble-level icon only when nobleLevel > 0; everyone else shows a
		// rich-level icon for any level >= 0.
		if (userType == 3) {
			if (nobleLevel > 0) {
				levelIcon = ResourceUtil.getNobleLevelIcon(nobleLevel);
			}
		} else {
			if (level >= 0) {
				levelIcon = ResourceUtil.getLevelIcon(level);
			}
		}
		if (levelIcon > 0) {
			builder.appendImage(levelIcon, 2);
			builder.appendSpace(AppUtil.dpToPx(5));
		}
		// The click span set right after this append makes the nickname tappable, so the sender's
		// id goes to onUserClick.
		builder.append(userNameFrom.getNickname() + ": ");
		builder.setClickSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (listener != null) {
					listener.onUserClick(userNameFrom.getUserId());
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				// The name defaults to white; VIP type 100004 overrides this first. Otherwise a
				// rich level below the first threshold uses the normal-name colour.
				int color = ResourceUtil.getColor(R.color.kk_white);
				if (userNameFrom.getVipType() == 100004) {
					color = ResourceUtil.getColor(R.color.kk_ff0084);
				} else if (userNameFrom.getRichLevel() < ChatItem.LEVEL_THRESHOLDS[0]) {
					color = ResourceUtil.getColor(R.color.kk_message_normal_name);
				}
				ds.setUnderlineText(false);
				ds.setColor(color);
			}
		});
		if (userNameTo != null) {
			// The addressed user, when present, gets a separate clickable "@name" that reports
			// that user's id.
			String toNickName = "@" + userNameTo.getNickname();
			builder.appendSpace(5);
			builder.append(toNickName);
			builder.setClickSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					if (listener != null) {
						listener.onUserClick(userNameTo.getUserId());
					}
				}

				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					ds.setUnderlineText(false);
					ds.setColor(ResourceUtil.getColor(R.color.kk_message_normal_name));
				}
			});
		}
		String text = msg.toString();
		if (keywordMap != null && keywordMap.size() > 0) {
			// HashMap order is unspecified, so several matched keywords are appended in map order,
			// not in the order they appear in the message.
			for (Map.Entry<String, Long> entry : keywordMap.entrySet()) {
				String key = entry.getKey();
				Long value = entry.getValue();
				if (text.contains(key)) {
					// Every occurrence of the keyword followed by a space is removed from the
					// working copy, and one styled copy of it is appended instead.
					text = text.replace(key + " ", "");
					builder.append(key + " ");
					builder.setClickSpan(new ClickableSpan() {
						@Override
						public void onClick(@NonNull View widget) {
							if (listener != null) {
								listener.onUserClick(value);
							}
						}

						@Override
						public void updateDrawState(@NonNull TextPaint ds) {
							ds.setUnderlineText(false);
							ds.setColor(ChatItem.KEYWORD_COLOR);
						}
					});
				}
			}
		}
		// The tail of msg is taken by the length left in text, which keeps msg's own spans.
		// Example: for "@Ann hello" with keyword "@Ann", text becomes "hello" and the tail is
		// msg[5,10].
		builder.append(msg.subSequence(msg.length() - text.length(), msg.length()));
		builder.setForegroundColor(ResourceUtil.getColor(R.color.kk_white));

		// The panel is told only after content holds the finished line, so the panel never
		// receives an item with empty text.
		content.append(builder.create());

		if (chatListener != null) {
			chatListener.addMessage(this);
		}
	}

	@Override
	public void setListener(ChatItem.OnItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		NullSafe.ifPresent(extraContent, (it) -> {
			extraContent.clear();
			extraContent = null;
		});
		NullSafe.ifPresent(content, (it) -> {
			content.clear();
			content = null;
		});
		NullSafe.ifPresent(animDrawable, (it) -> {
			animDrawable.stop();
			animDrawable = null;
		});
		UserLabelUtils.release();
	}
}
