package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.meshow.room.overlay.CashBagListener;

/**
 * The row of a cash bag dropped in the room; its link opens the detail of the bag.
 */
public class CashBagChat extends ChatMessage<CashBagChat> implements ChatMessage.LinkItem {
	public final CashBagDetailBean bag;
	private final CashBagListener cashBagListener;

	public CashBagChat(Context context, CashBagDetailBean bag, CashBagListener cashBagListener) {
		this.bag = bag;
		this.cashBagListener = cashBagListener;
		appendName(bag.nickName);
		appendText(" " + ResourceUtil.getString(R.string.kk_chat_cash_bag, bag.amount) + " ", SYSTEM_COLOR);
		appendLink(ResourceUtil.getString(R.string.kk_chat_see_more));
	}

	/** The bag's own listener takes the taps of its link, not the chat's. */
	@Override
	public void setLinkListener(OnChatClickListener listener) {
	}

	@Override
	protected void onLinkClick() {
		if (cashBagListener != null) {
			cashBagListener.onCashBagDetail(bag);
		}
	}
}
