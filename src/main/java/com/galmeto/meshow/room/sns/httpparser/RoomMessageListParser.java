/*
 * Builds one message list for a given user and message category from a response's messageList,
 * choosing the bean type by messageType. The constructor fixes userId and messageType; each parse
 * replaces messages with a new list, and clearList drops it until the next parse. Entries are read
 * only when TagCode is 0 and both constructor values are positive; otherwise the TagCode, or -1
 * when absent, comes back with an empty list. Shared fields such as id, time and readFlag are
 * filled the same way in every branch.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.NoticeEntry;
import com.galmeto.kkcommon.struct.RankEntry;
import com.galmeto.kkcommon.struct.RoomMsgSheet;
import com.galmeto.kkcommon.struct.SystemMessage;
import com.galmeto.kkcommon.struct.SystemNoticeEntry;
import com.galmeto.kkcommon.struct.TimedBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class RoomMessageListParser extends ResponseParser {
	/**
	 * Null until the first parse and again after clearList; it holds a single bean type per
	 * parser, since messageType never changes.
	 */
	public List<BaseBean> messages;
	public int total;
	public Long lastReadTime = 0L;
	public String pathPrefix;

	public long userId;
	public int messageType;

	/**
	 * Overwritten by each category 3 or 9 message, so after parse it holds the last such message's
	 * target.
	 */
	public long target;

	public RoomMessageListParser(long userId, int messageType) {
		this.userId = userId;
		this.messageType = messageType;
	}

	@Override
	public long parse(String jsonRes) {
		long contentRc = -1;
		try {
			// A fresh list on each call, so entries from an earlier parse never carry over, even
			// if this call fails.
			this.messages = new ArrayList<BaseBean>();
			this.json = NBSJSONObjectInstrumentation.init(jsonRes);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					contentRc = Long.parseLong(tagCode);
				}
				// With messageType 0 or a non-positive userId, a TagCode of 0 still returns 0 but
				// with an empty list and total, lastReadTime and pathPrefix unchanged.
				if (contentRc == 0 && messageType > 0 && userId > 0) {
					this.total = readInt("total");
					this.lastReadTime = readLong("lastReadTime");
					this.pathPrefix = readString("pathPrefix");

					// A missing messageList leaves the list empty yet still returns 0; an
					// exception inside the loop returns 0 too, keeping the entries added before
					// it.
					if (json.has("messageList")) {
						JSONArray msgList = json.getJSONArray("messageList");
						for (int i = 0; i < msgList.length(); i++) {
							JSONObject msg = msgList.getJSONObject(i);
							// Categories other than 1, 2, 3, 5, 6, 9 and 10 add nothing, so the
							// list can end up shorter than messageList.
							switch (messageType) {
							case 2:
								TimedBean systemMsg = new TimedBean();
								systemMsg.userId = this.userId;
								systemMsg.gender = readInt(msg, "gender");
								systemMsg.fromUserId = readLong(msg, "userId");
								systemMsg.title = readString(msg, "nickname");
								if (msg.has("portrait_path_48")) {
									// The portrait path is joined to the response-wide pathPrefix;
									// without the key, imageUrl keeps the bean's default.
									systemMsg.imageUrl = pathPrefix + readString(msg, "portrait_path_48");
								}
								systemMsg.content = readString(msg, "message");
								systemMsg.time = readLong(msg, "msgtime");
								// isnew is inverted into readFlag: isnew 0 gives readFlag 1, and
								// any other value, say 1, gives readFlag 0.
								systemMsg.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								systemMsg.id = readLong(msg, "id");
								messages.add(systemMsg);
								break;
							case 3:
								RankEntry rankEntry = new RankEntry();
								rankEntry.gender = readInt(msg, "gender");
								rankEntry.userId = this.userId;
								rankEntry.fromUserId = readLong(msg, "userId");
								rankEntry.newsId = readLong(msg, "newsid");
								rankEntry.title = readString(msg, "nickname");
								if (msg.has("portrait_path_48")) {
									rankEntry.imageUrl = pathPrefix + readString(msg, "portrait_path_48");
								}
								target = readLong(msg, "target");
								rankEntry.targetId = target;
								String content = readString(msg, "message");
								// When the message targets the signed-in user and has text, the
								// text, the local nickname and the stored tab title go to
								// AppUtil.replaceFirstOccurrence; otherwise the text is stored as
								// received.
								if(target == LocalSettings.getInstance().getUserId() &&  !TextUtils.isEmpty(content)) {
									rankEntry.content = AppUtil.replaceFirstOccurrence(content, LocalSettings.getInstance().getNickName(), LocalSettings.getInstance().getMeTabTitle());
								} else {
									rankEntry.content = readString(msg, "message");
								}
								rankEntry.time = readLong(msg, "msgtime");
								rankEntry.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								rankEntry.id = readLong(msg, "id");
								messages.add(rankEntry);
								break;
							case 9:
								RankEntry incomeRankEntry = new RankEntry();
								incomeRankEntry.gender = readInt(msg, "gender");
								incomeRankEntry.userId = this.userId;
								incomeRankEntry.fromUserId = readLong(msg, "userId");
								incomeRankEntry.newsId = readLong(msg, "newsid");
								incomeRankEntry.title = readString(msg, "nickname");
								if (msg.has("portrait_path_48")) {
									incomeRankEntry.imageUrl = pathPrefix + readString(msg, "portrait_path_48");
								}
								// Category 9 repeats category 3 field for field, including the
								// rewrite of messages aimed at the signed-in user.
								target = readLong(msg, "target");
								incomeRankEntry.targetId = target;
								String beanTarget = readString(msg, "message");
								if(target == LocalSettings.getInstance().getUserId() &&  !TextUtils.isEmpty(beanTarget)) {
									incomeRankEntry.content = AppUtil.replaceFirstOccurrence(beanTarget, LocalSettings.getInstance().getNickName(), LocalSettings.getInstance().getMeTabTitle());
								} else {
									incomeRankEntry.content = readString(msg, "message");
								}
							    incomeRankEntry.time = readLong(msg, "msgtime");
								incomeRankEntry.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								incomeRankEntry.id = readLong(msg, "id");
								messages.add(incomeRankEntry);
								break;
							case 1:
								// This category stores no sender id or gender, only the owner,
								// text, portrait and timing fields.
								BaseBean roomMsgSheet = new RoomMsgSheet();
								roomMsgSheet.userId = this.userId;
								readLong(msg, "userId");
								roomMsgSheet.title = readString(msg, "nickname");
								if (msg.has("portrait_path_48")) {
									roomMsgSheet.imageUrl = pathPrefix + readString(msg, "portrait_path_48");
								}
								roomMsgSheet.content = readString(msg, "message");
								roomMsgSheet.time = readLong(msg, "msgtime");
								roomMsgSheet.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								roomMsgSheet.id = readLong(msg, "id");
								messages.add(roomMsgSheet);
								break;
							case 10:
								SystemMessage sysMsgE = new SystemMessage();
								sysMsgE.userId = this.userId;
								sysMsgE.title = readString(msg, "title");
								// Images here are used as given, with no pathPrefix joined, and
								// the text comes from describe rather than message.
								if (msg.has("img")) {
									sysMsgE.imageUrl = readString(msg, "img");
								}
								if (msg.has("img_large")) {
									sysMsgE.largeImageUrl = readString(msg, "img_large");
								}
								sysMsgE.content = readString(msg, "describe");
								sysMsgE.time = readLong(msg, "msgtime");
								sysMsgE.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								sysMsgE.id = readLong(msg, "id");
								messages.add(sysMsgE);
								break;
							case 5:
								NoticeEntry noticeEntry = new NoticeEntry();
								noticeEntry.userId = this.userId;
								noticeEntry.title = readString(msg, "title");
								if (msg.has("img")) {
									noticeEntry.imageUrl = readString(msg, "img");
								}
								noticeEntry.content = readString(msg, "message");
								noticeEntry.time = readLong(msg, "msgtime");
								noticeEntry.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								noticeEntry.id = readLong(msg, "id");
								// Categories 5 and 6 differ only in bean class; both also keep the
								// activityURL string.
								noticeEntry.activityUrl = readString(msg, "activityURL");
								messages.add(noticeEntry);
								break;
							case 6:
								SystemNoticeEntry systemNoticeEntry = new SystemNoticeEntry();
								systemNoticeEntry.userId = this.userId;
								systemNoticeEntry.title = readString(msg, "title");
								if (msg.has("img")) {
									systemNoticeEntry.imageUrl = readString(msg, "img");
								}
								systemNoticeEntry.content = readString(msg, "message");
								systemNoticeEntry.time = readLong(msg, "msgtime");
								systemNoticeEntry.readFlag = readInt(msg, "isnew") == 0 ? 1 : 0;
								systemNoticeEntry.id = readLong(msg, "id");
								systemNoticeEntry.activityUrl = readString(msg, "activityURL");
								messages.add(systemNoticeEntry);
								break;

							}
						}
						contentRc = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentRc;
	}

	public void clearList() {
		// Empties the list before dropping it, so any caller still holding the same list object
		// also sees it empty.
		if (messages != null)
			messages.clear();
		messages = null;
	}
}
