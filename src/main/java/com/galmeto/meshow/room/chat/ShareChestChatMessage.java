/*
 * Shows a notice line with a 15dp share icon and share text, hiding the holder's header. The text
 * starts as a string resource and is replaced by the app config's shareChestText when that is
 * non-empty. destroy drops the text, and after that bindView returns without touching the holder.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.MessageViewHolder;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.MemoryUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

public class ShareChestChatMessage implements ChatItem<MessageViewHolder>, ChatItem.NoticeItem{

	private Context context;

	private SpannableStringBuilder shareText;
	private Drawable shareIcon;

	public ShareChestChatMessage(Context context) {
		this.context = context.getApplicationContext();
		initShareContent();
	}

	private void initShareContent(){
            // The default text is built first and then replaced in place, so the builder always
            // exists even when the config text is empty.
            shareText = new SpannableStringBuilder(context.getString(R.string.kk_meshow_sharechest_auto));
		if(!TextUtils.isEmpty(AppConfigManager.getInstance().getAppConfig().shareChestText)) {
			shareText.clear();
			shareText.append(AppConfigManager.getInstance().getAppConfig().shareChestText);
		}
		shareIcon = context.getResources().getDrawable(R.drawable.app_share_icon);
		// setCompoundDrawables draws using the bounds already set on the drawable, so the icon
		// needs its 15dp square bounds before binding.
		shareIcon.setBounds(0, 0, AppUtil.dpToPx(15.0F), AppUtil.dpToPx(15.0F));
	}

	@Override
	public void destroy() {
		// Clearing and then nulling the text makes any later bindView stop at its null check.
		NullSafe.ifPresent(shareText, (p) -> {
			shareText.clear();
			shareText = null;
		});
		MemoryUtil.release();
	}

	@Override
	public void bindView(MessageViewHolder viewHolder) {
		/* viewHolder保护 */
		if (NullSafe.isNull(viewHolder) || NullSafe.isNull(viewHolder.headerView) || NullSafe.isNull(shareIcon)
				|| NullSafe.isNull(shareText))
			return;

		// The row is reused as a notice, so the header is hidden and the notice view is shown and
		// styled.
		viewHolder.headerView.setVisibility(View.GONE);
		viewHolder.noticeView.setVisibility(View.VISIBLE);
		viewHolder.noticeView.setTextSize(13);
		viewHolder.noticeView.setTextColor(context.getResources().getColor(R.color.kk_333333));
		viewHolder.noticeView.setCompoundDrawables(shareIcon, null, null, null);
		viewHolder.noticeView.setText(shareText);
	}
}
