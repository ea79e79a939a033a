/*
 * Serializable value holder for a room post, with a type code, tag, colour, content text and
 * mobile URL. It has no logic beyond plain getters and setters, and every field starts as null or
 * zero.
 */
package com.galmeto.meshow.room.chat;

import java.io.Serializable;

public class RoomPost implements Serializable {

    /** 消息类型 */
	private int type;
    /** 消息标签　*/
	private String tag;
    /** 消息颜色　*/
	private String color;
    /** 消息内容　*/
	private String content;
    /** 跳转网址　*/
	private String mobileUrl;

	public String getTag() {
		return tag;
	}

	public String getColor() {
		return color;
	}

	public String getContent() {
		return content;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public int getType() {
		return type;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Lists content, colour, type and URL; the tag is left out of this text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RoomPost:[").append("content=").append(content)
				.append(",color = ").append(color).append(",type=").append(type)
				.append(",mobileUrl=").append(mobileUrl).append("]");
		return sb.toString();
	}
}
