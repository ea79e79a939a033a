package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;

/**
 * A row that lists sites (places to go in the app), each a link; type tells what kind of list.
 */
public class SiteListChat extends ChatMessage<SiteListChat> implements ChatMessage.LinkItem {
	public final ArrayList<SiteItem> sites;
	public final int type;
	public final boolean isNew;
	private OnChatClickListener linkListener;
	/** The site whose name was tapped last; read it in the listener to open that site. */
	public SiteItem tappedSite;

	public SiteListChat(Context context, ArrayList<SiteItem> sites, int type, String title, boolean isNew) {
		this.sites = sites;
		this.type = type;
		this.isNew = isNew;
		if (title != null) {
			appendText(title + " ", SYSTEM_COLOR);
		}
		for (int i = 0; i < sites.size(); i++) {
			final SiteItem site = sites.get(i);
			if (i > 0) {
				appendText(" ", TEXT_COLOR);
			}
			int start = content.length();
			content.append(site.name == null ? "" : site.name);
			content.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
						if (linkListener != null) {
						tappedSite = site;
						linkListener.onChatClick(SiteListChat.this);
					}
				}
			}, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void setLinkListener(OnChatClickListener listener) {
		this.linkListener = listener;
	}
}
