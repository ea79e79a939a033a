/*
 * Turns a chat-history JSON payload into ChatItem rows for the room chat list. parse decodes the
 * string under l as a JSON array and passes each element that has the fixed MsgTag value to
 * buildChatMessage. That method reads the fields through EmoticonEvent, picks the text colour and
 * renders the text with ChatSpanFactory using the stored Context. It returns an item or null, and
 * each non-null item is appended to messages.
 */
package com.galmeto.meshow.room.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatSpanFactory;
import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.chat.ChatMessageItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChatListParser extends BaseParser {

	private final static String TAG = ChatListParser.class.getSimpleName();

	private ArrayList<ChatItem> messages;

	private Context context;

	private boolean chatUi;

	public ChatListParser(Context context, JSONObject json) {
		super(json);
		messages = new ArrayList<>();
		this.context = context;
	}

	/**
	 * @return the messages
	 */
	public ArrayList<ChatItem> getMessages() {
		return messages;
	}

	public void parse() {
		try {
			if (json.has("ui"))
				chatUi = "chat".equals(json.getString("ui"));
			
			if (json.has("l")) {
				String l = json.getString("l");
				// An empty l string ends parsing with no messages added.
				if (TextUtils.isEmpty(l))
					return;
				JSONArray cl = NBSJSONArrayInstrumentation.init(l);
				int length = cl.length();
				
				for (int i = 0; i < length; i++) {
					Object objChild = cl.get(i);
					Logger.logInfo(TAG, "child:" + objChild);
					// Turning the element into a string and parsing it again accepts an element
					// that is either an object or a JSON string; anything else throws, and the
					// outer catch ends the loop but keeps the items already added.
					JSONObject child = NBSJSONObjectInstrumentation.init("" + objChild);
					if (child.has("MsgTag") && child.getInt("MsgTag") == 10010209) {
						ChatItem message = buildChatMessage(child);
						if (message != null)
							messages.add(message);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ChatItem buildChatMessage(JSONObject obj) throws JSONException {
		EmoticonEvent emote = new EmoticonEvent(obj);
		emote.parse();
		RoomMember sender = emote.getSender();
		RoomMember receiver = null;
		if (emote.getReceiver() != null)
			receiver = emote.getReceiver();
		long selfUserId = LocalSettings.getInstance().getUserId();
		boolean atMe = false;
		// atMe holds when the current user is the sender or the receiver; for example, self id 42
		// with sender 7 and receiver 42 gives atMe true.
		if (sender != null && sender.getUserId() == selfUserId)
			atMe = true;
		if (receiver != null && receiver.getUserId() == selfUserId)
			atMe = true;
		int color = Color.BLACK;// 默认黑色
		if (atMe && 2 != emote.getType()) {
			color = ChatMessageItem.TEXT_COLOR;// 与自己相关的信息
		}

		if (!TextUtils.isEmpty(emote.getContent())) {
			String contentStr = emote.getContent();
			// Both kinds of line break become spaces, so "a\r\nb" becomes "a  b" with two spaces.
			contentStr = contentStr.replace("\n", " ");
			contentStr = contentStr.replace("\r", " ");
			emote.setContent(contentStr);
		}
		CharSequence content = ChatSpanFactory.from(context).build(emote.getContent(), color);

		boolean showImage = emote.isShowImage();
		int imageId = 0;
		if (showImage)
			imageId = emote.getImageId();

		int type = emote.getType();
		// Only types 0 and 1 produce an item; type 2 and any unknown type return null, which parse
		// skips.
		switch (type) {
		case 0:
		case 1:
			return new ChatMessageItem(context, sender, receiver, content, showImage,
					imageId, emote.getExtraContent());
		case 2:
		default:
			return null;
		}
	}
}
