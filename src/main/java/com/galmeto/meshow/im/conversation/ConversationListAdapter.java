package com.galmeto.meshow.im.conversation;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.frame.model.ConversationBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

import java.util.List;

/**
 * The rows of the conversation list: the peer's avatar and name (or the strangers' row, or the
 * group), the last message, its time and an unread badge.
 */
public class ConversationListAdapter extends BaseMultiItemQuickAdapter<ConversationItem, BaseViewHolder> {

    public ConversationListAdapter(List<ConversationItem> data) {
        super(data);
        addItemType(2, R.layout.kk_item_room_msssage_list_custom);
        addItemType(3, R.layout.kk_item_room_msssage_list_custom);
        addItemType(4, R.layout.kk_item_room_msssage_list_custom);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationItem item) {
        TextView title = helper.getView(R.id.kk_item_msg_list_custom_title);
        ImageView avatar = helper.getView(R.id.kk_item_msg_list_custom_avatar);
        String peer = item.conversation != null ? item.conversation.getPeer() : null;
        if (item.getItemType() == 3) {
            title.setText(R.string.kk_im_strangers);
        } else if (item.getItemType() == 4) {
            title.setText(R.string.kk_My_Squad);
        } else {
            CachedUserInfo user = ChatManager.getInstance().getUserInfo(peer, info -> title.post(this::notifyDataSetChanged));
            title.setText(user.getDisplayName());
            if (user.getAvatar() != null) {
                AvatarImageLoader.loadGenderAvatar(mContext, 0, 0, user.getAvatar(), avatar);
            }
        }
        TextView content = helper.getView(R.id.kk_item_msg_list_custom_content);
        TextView time = helper.getView(R.id.kk_item_msg_list_custom_time);
        TextView count = helper.getView(R.id.kk_item_msg_list_custom_count);
        if (item.conversation instanceof ConversationBean) {
            ConversationBean bean = (ConversationBean) item.conversation;
            content.setText(bean.getSummary());
            content.setTextColor(bean.getSummaryColor());
            int unread = bean.getUnreadNum();
            count.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
            count.setBackground(BadgeDrawables.getBadgeBackground(unread <= 9));
            count.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            content.setText("");
            count.setVisibility(View.GONE);
        }
        long timestamp = item.conversation != null ? item.conversation.getTimestamp() : 0;
        time.setText(timestamp > 0 ? DateFormat.format("MM-dd HH:mm", timestamp * 1000) : "");
    }
}
