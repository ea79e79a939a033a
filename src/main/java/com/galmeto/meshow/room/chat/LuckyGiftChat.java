package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.LuckyGiftReportBean;

/**
 * The row of a lucky gift win: who won how many beans with which gift.
 */
public class LuckyGiftChat extends ChatMessage<LuckyGiftChat> {
	public final LuckyGiftReportBean report;

	public LuckyGiftChat(Context context, LuckyGiftReportBean report) {
		this.report = report;
		appendName(report.getNickname());
		appendText(" " + ResourceUtil.getString(R.string.kk_chat_lucky_win, report.getGiftName(), report.getBeans()), SYSTEM_COLOR);
	}
}
