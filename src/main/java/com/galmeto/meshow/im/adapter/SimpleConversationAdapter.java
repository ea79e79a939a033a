package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.im.bean.IMConversationBean;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Only view type 1 is registered and bound. Items of any other type go through convert unchanged.
 */
public class SimpleConversationAdapter extends BaseMultiItemQuickAdapter<IMConversationItem, BaseViewHolder> {

    private Drawable smallBadgeBg;
    private Drawable largeBadgeBg;
    private HashMap<String, CachedUserInfo> userInfoCache;
    private Drawable sendFailIcon;

    public SimpleConversationAdapter(List<IMConversationItem> data) {
        super(data);
        smallBadgeBg = BadgeDrawables.createBadgeBackground(true);
        largeBadgeBg = BadgeDrawables.createBadgeBackground(false);
        addItemType(1, R.layout.kk_item_msssage_list_custom);
        userInfoCache = new LinkedHashMap<>();
        sendFailIcon = ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_base_im_send_fail);
        // setCompoundDrawables uses the drawable's own bounds, so without these the icon has zero
        // size. The 40x40 is in pixels.
        sendFailIcon.setBounds(0, 0, 40, 40);
    }

    /**
     * Zero hides the badge. Above 9 uses the large background, and above 99 shows "99+".
     */
    private void setUnreadCount(TextView countView, long count) {
        if(countView == null)
            return;
        countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        countView.setBackground(count > 9 ? largeBadgeBg : smallBadgeBg);
        countView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * Clears the icon when the send did not fail, so recycled rows do not keep it. The text is set
     * as plain text, not parsed as HTML.
     */
    private void setContentWithFailIcon(TextView v, boolean sendFail, String str) {
        if (v != null && sendFailIcon != null){
            if (sendFail) {
                v.setCompoundDrawables(sendFailIcon, null, null, null);
                v.setCompoundDrawablePadding(AppUtil.dpToPxWithContext(mContext, 3.0F));
            } else
                v.setCompoundDrawables(null, null, null, null);
            v.setText(str);
        }
    }

    /**
     * A cache hit binds at once. A miss shows the placeholder and loads in the background, caching
     * only non-null results so failed loads are retried.
     */
    private void bindCustomAvatar(BaseViewHolder holder, String identify){
        if (holder != null && userInfoCache != null && !TextUtils.isEmpty(identify)) {
            if (userInfoCache.containsKey(identify)) {
                CachedUserInfo info = userInfoCache.get(identify);
                if(info != null){
                    AvatarImageLoader.loadResizedAvatar(mContext, info.getAvatar(), 0, info.getSex(), holder.getView(R.id.kk_item_msg_list_custom_avatar));
                    holder.setText(R.id.kk_item_msg_list_custom_title, info.getNickName())
                            .setImageResource(R.id.kk_item_msg_list_custom_tag, RoomTextUtil.getTagIcon(info.getTag()));
                }
            } else {
                holder.setImageResource(R.id.kk_item_msg_list_custom_avatar, R.drawable.app_avatar_place_holder);
                ChatManager.getInstance().loadUserInfo(identify, data -> {
                    if(data != null){
                       userInfoCache.put(identify, data);
                        AvatarImageLoader.loadResizedAvatar(mContext, data.getAvatar(), 0, data.getSex(), holder.getView(R.id.kk_item_msg_list_custom_avatar));
                        holder.setText(R.id.kk_item_msg_list_custom_title, data.getNickName())
                               .setImageResource(R.id.kk_item_msg_list_custom_tag, RoomTextUtil.getTagIcon(data.getTag()));
                    }
                });
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, IMConversationItem item) {
        // Unlike the full conversation adapter, there is no pinned highlight here.
        if (holder.getItemViewType() == 1) {
            IMConversationBean data = item.getConversation();
            bindCustomAvatar(holder, data.identify);
            setUnreadCount((TextView) holder.getView(R.id.kk_item_msg_list_custom_count), data.unReadNum);
            holder.setText(R.id.kk_item_msg_list_custom_time, RoomTextUtil.formatTime(mContext, data.lastMessageTime));
            setContentWithFailIcon((TextView) holder.getView(R.id.kk_item_msg_list_custom_content), data.sendFail, data.lastMessage);

        }
    }
}
