package com.galmeto.meshow.room.chat;

/**
 * A site that a chat row links to: its name and where it leads.
 */
public class SiteItem {
	public String name;
	public String url;

	public SiteItem(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
