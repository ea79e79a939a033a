package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.R;
import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.im.bean.IMConversationBean;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Binds each conversation row by view type. It keeps a per-adapter cache of user info, keyed by
 * identify, so rebinding a row does not reload the nickname and avatar.
 */
public class ConversationAdapter extends BaseMultiItemQuickAdapter<IMConversationItem, BaseViewHolder> {

    private Drawable smallBadgeBg;
    private Drawable largeBadgeBg;
    /**
     * Filled only from non-null loadUserInfo results. Nothing here removes entries, so a user's
     * info stays as first loaded for the life of the adapter.
     */
    private HashMap<String, CachedUserInfo> userInfoCache;
    private Drawable sendFailIcon;

    public ConversationAdapter(List<IMConversationItem> data) {
        super(data);
        userInfoCache = new LinkedHashMap<>();
        smallBadgeBg = BadgeDrawables.createBadgeBackground(true);
        largeBadgeBg = BadgeDrawables.createBadgeBackground(false);
        sendFailIcon = ResourceUtil.getDrawable(R.drawable.kk_base_im_send_fail);
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have zero size. The 40x40 is in pixels, not dp.
        sendFailIcon.setBounds(0, 0, 40, 40);
        // types 0-7 share the custom row layout, type 8 is the group row
        addItemType(0, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(1, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(2, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(3, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(4, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(5, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(6, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(7, com.galmeto.future.R.layout.kk_item_msssage_list_custom);
        addItemType(8, R.layout.kk_item_message_list_group);
    }

    /**
     * Zero hides the badge. 1-9 use the small background, 10-99 the large one, and anything above
     * 99 shows "99+" on the large one (150 -> "99+"). A null view is ignored.
     */
    private void setUnreadCount(TextView countView, long count) {
        if (countView == null)
            return;
        countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        countView.setBackground(count > 9 ? largeBadgeBg : smallBadgeBg);
        countView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * Rows are recycled, so the icon must be cleared when the send did not fail, or the row keeps
     * it from an earlier failed conversation. The text is parsed as HTML, so markup in the message
     * renders.
     */
    private void setContentWithFailIcon(TextView v, boolean sendFail, String str) {
        if (v != null && sendFailIcon != null) {
            if (sendFail) {
                v.setCompoundDrawables(sendFailIcon, null, null, null);
                v.setCompoundDrawablePadding(AppUtil.dpToPxWithContext(mContext, 3.0F));
            } else
                v.setCompoundDrawables(null, null, null, null);
            v.setText(Html.fromHtml(str));
        }
    }

    /**
     * Fills the group row from the given group info plus the conversation's unread count, time and
     * last message.
     */
    private void bindGroupRow(GroupInfo group, BaseViewHolder holder, IMConversationBean data) {
        AvatarImageLoader.loadGroupAvatar(mContext, group.smallPortrait, (ImageView) holder.getView(R.id.kk_item_msg_list_group_avatar));
        AvatarImageLoader.loadImage(mContext, group.smallMark, (ImageView) holder.getView(R.id.kk_item_msg_list_group_flag));
        holder.setText(R.id.kk_item_msg_list_group_title, group.name);
        setUnreadCount((TextView) holder.getView(R.id.kk_item_msg_list_group_count), data.unReadNum);
        holder.setText(R.id.kk_item_msg_list_group_time, RoomTextUtil.formatTime(mContext, data.lastMessageTime));
        setContentWithFailIcon((TextView) holder.getView(R.id.kk_item_msg_list_group_content), data.sendFail, data.lastMessage);
    }

    /**
     * Uses the group info stored as JSON in CommonSetting. Only when that yields no object is it
     * fetched from the server, and then the row is bound in the callback. On error nothing is
     * bound.
     */
    private void bindGroupItem(BaseViewHolder holder, IMConversationBean data) {
        GroupInfo defGroup = GsonUtils.fromJson(CommonSetting.getInstance().getUserGroupInfo(), GroupInfo.class);
        if (defGroup == null) {
            KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
                @Override
                public void onSuccess(GroupInfoBean response) {
                    GroupInfo group = response.groupInfo;
                    if (group != null) {
                        // Saved before binding so later binds take the stored path instead of
                        // fetching again.
                        CommonSetting.getInstance().saveUserGroupInfo(GsonUtils.toJson(group));
                        bindGroupRow(group, holder, data);
                    }
                }

                @Override
                public void onError(long code, String message) {
                }
            });
        } else {
            bindGroupRow(defGroup, holder, data);
        }
    }

    /**
     * The caller sets the title and avatar first. This fills the content, time and badge from the
     * conversation.
     */
    private void bindSystemItem(BaseViewHolder holder, IMConversationItem item) {
        if (item == null || holder == null)
            return;
        setUnreadCount((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_count), 0);
        IMConversationBean data = item.getConversation();
        // A missing conversation or an empty last message gives a blank content line, a time
        // formatted from 0 and a hidden badge.
        if (data == null || TextUtils.isEmpty(data.lastMessage)) {
            holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_content, "")
                    .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_time, RoomTextUtil.formatTime(mContext, 0));
            setUnreadCount((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_count), 0);
        } else {
            holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_content, data.lastMessage)
                    .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_time, RoomTextUtil.formatTime(mContext, data.lastMessageTime));
            setUnreadCount((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_count), data.unReadNum);
        }
    }

    /**
     * A cache hit binds at once. A miss shows the placeholder avatar and loads in the background.
     * Only non-null results are cached, so a failed load is tried again on the next bind.
     */
    private void bindCustomAvatar(BaseViewHolder holder, String identify) {
        if (holder != null && userInfoCache != null && !TextUtils.isEmpty(identify)) {
            if (userInfoCache.containsKey(identify)) {
                CachedUserInfo info = userInfoCache.get(identify);
                if (info != null) {
                    AvatarImageLoader.loadResizedAvatar(mContext, info.getAvatar(), 0, info.getSex(), holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar));
                    holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, info.getNickName())
                            .setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_tag, RoomTextUtil.getTagIcon(info.getTag()));
                }
            } else {
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.app_avatar_place_holder);
                // The callback writes into the holder passed to this call.
                ChatManager.getInstance().loadUserInfo(identify, data -> {
                    if(data != null){
                        userInfoCache.put(identify, data);
                        AvatarImageLoader.loadResizedAvatar(mContext, data.getAvatar(), 0, data.getSex(), holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar));
                        holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, data.getNickName())
                                .setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_tag, RoomTextUtil.getTagIcon(data.getTag()));
                    }
                });
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, IMConversationItem item) {
        // Type 0 is a one-to-one chat, type 1 the stranger summary, types 2-7 fixed system entries
        // and type 8 the group row.
        switch (holder.getItemViewType()) {
            case 0:
                IMConversationBean data = item.getConversation();
                bindCustomAvatar(holder, data.identify);
                setUnreadCount((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_count), data.unReadNum);
                holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_time, RoomTextUtil.formatTime(mContext, data.lastMessageTime));
                setContentWithFailIcon((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_content), data.sendFail, data.lastMessage);
                // Pinned conversations get a flat highlight. Others get the selector back, since a
                // recycled view may still carry the highlight.
                if (data.isTop()) {
                    holder.setBackgroundColor(com.galmeto.future.R.id.kk_item_msg_list_custom_bg, ResourceUtil.getColor(R.color.kk_fffeec));
                } else {
                    holder.setBackgroundRes(com.galmeto.future.R.id.kk_item_msg_list_custom_bg, R.drawable.kk_layout_selector);
                }
                break;
            case 1:
                holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_message_stranger_title))
                        .setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.kk_im_stranger_icon);
                IMConversationBean strange = item.getConversation();
                // The badge shows the total from StrangerManager, not this conversation's
                // unReadNum.
                setUnreadCount((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_count), StrangerManager.getInstance().getUnreadCount());
                holder.setText(com.galmeto.future.R.id.kk_item_msg_list_custom_time, RoomTextUtil.formatTime(mContext, strange.lastMessageTime));
                setContentWithFailIcon((TextView) holder.getView(com.galmeto.future.R.id.kk_item_msg_list_custom_content), strange.sendFail, strange.lastMessage);
                break;
            // Types 2-7 differ only in icon and title; the rest is bound by bindSystemItem.
            case 2:
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.inbox_sysnotices_btn)
                        .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_msg_notices));
                bindSystemItem(holder, item);
                break;
            case 3:
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.kk_im_assistant_talent_icon)
                        .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_Talent_Assistant));
                bindSystemItem(holder, item);
                break;
            case 4:
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.kk_im_assistant_user_icon)
                        .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_SK_Play_Assistant));
                bindSystemItem(holder, item);
                break;
            case 5:
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.inbox_newnotices_btn)
                        .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_new_notices));
                bindSystemItem(holder, item);
                break;
            case 6:
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.inbox_comments_btn)
                        .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_comments));
                bindSystemItem(holder, item);
                break;
            case 7:
                holder.setImageResource(com.galmeto.future.R.id.kk_item_msg_list_custom_avatar, com.galmeto.future.R.drawable.inbox_likes_btn)
                        .setText(com.galmeto.future.R.id.kk_item_msg_list_custom_title, mContext.getString(com.galmeto.future.R.string.kk_likes));
                bindSystemItem(holder, item);
                break;
            case 8:
                bindGroupItem(holder, item.getConversation());
                break;
            default:
                break;
        }
    }
}
