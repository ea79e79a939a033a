/*
 * Holds one chat message as a serializable record of public fields: sender, room, time, type,
 * status, read flag and its name, content and extra texts. isActive is true only for status 1.
 * equals and hashCode use the same fields, every one except seq, so two copies that differ only in
 * seq are equal and hash alike.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ChatItem implements Serializable {
	private static final long serialVersionUID = 9007400041440647494L;

	public long userId;
	public long roomId;
	public long time;
	public String name,content,extra;
	public int type,status;
	public boolean isRead = false;
	public long seq;

	public boolean isActive() {
		return status == 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || ChatItem.class != o.getClass()) return false;

		ChatItem chatItem = (ChatItem) o;

		if (userId != chatItem.userId) return false;
		if (roomId != chatItem.roomId) return false;
		if (time != chatItem.time) return false;
		if (type != chatItem.type) return false;
		if (status != chatItem.status) return false;
		if (isRead != chatItem.isRead) return false;
		if (name != null ? !name.equals(chatItem.name) : chatItem.name != null) return false;
		if (content != null ? !content.equals(chatItem.content) : chatItem.content != null) return false;
		return extra != null ? extra.equals(chatItem.extra) : chatItem.extra == null;

	}

	@Override
	public int hashCode() {
		// Each long is folded into an int by xoring its high and low halves, as Long.hashCode
		// does. isRead is hashed too, so flipping it on an item already stored in a hash set moves
		// it to another bucket.
		int result = (int) (userId ^ (userId >>> 32));
		result = 31 * result + (int) (roomId ^ (roomId >>> 32));
		result = 31 * result + (int) (time ^ (time >>> 32));
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + type;
		result = 31 * result + status;
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		result = 31 * result + (isRead ? 1 : 0);
		return result;
	}
}
