/*
 * Shows a moment's detail list with three row kinds: a play-time header, a comment-count title and
 * comment rows. Each MomentFeedItem picks its layout by item type, and convert fills it from the
 * item's user or content. addComment keeps the title's count in step with inserted comments.
 * refreshComment rebinds one row, which it finds through MomentFeedItem equality.
 */
package com.galmeto.meshow.main.profile.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.profile.struct.MomentFeedItem;

import java.util.List;

public class MomentCommentAdapter extends BaseMultiItemQuickAdapter<MomentFeedItem, BaseViewHolder> {


    public MomentCommentAdapter(List<MomentFeedItem> data) {
        super(data);

        // 0: play time, 1: comment title, 2: comment
        addItemType(0, R.layout.kk_item_moment_play_time);
        addItemType(1, R.layout.kk_item_moment_comment_title);
        addItemType(2, R.layout.kk_item_moment_play_comment);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MomentFeedItem item) {
        // The view type comes from the holder, which BaseMultiItemQuickAdapter created from the
        // item's type, so it matches the layouts registered in the constructor.
        switch (helper.getItemViewType()) {
            case 0:
                if (item.user == null) {
                    return;
                }
                // Header rows without a user are left unbound. Otherwise user.endTime is shown as
                // a time relative to now.
                helper.setText(R.id.kk_moment_play_time_text, AppUtil.formatRelativeTime(mContext, item.user.endTime));
                break;
            case 1:
                // item.index serves as the comment count filled into the title string, so a title
                // item with index 3 shows the string formatted with "3".
                helper.setText(R.id.kk_comment_title, mContext.getString(R.string.kk_moment_comments, String.valueOf(item.index)));
                break;
            case 2:
                if (item.content == null) {
                    return;
                }
                ChatItem comment = item.content;
                // The avatar comes from comment.extra, the like counter shows comment.type and the
                // time comes from comment.seq. The like icon has two drawables, chosen by
                // isActive(). Clicks on the like icon and the avatar go to the adapter's
                // child-click listener.
                AvatarImageLoader.loadAvatar(mContext, comment.extra, helper.getView(R.id.kk_comment_avatar));
                helper.setText(R.id.kk_comment_name, comment.content)
                        .setText(R.id.kk_comment_zan_tv, String.valueOf(comment.type))
                        .setText(R.id.kk_comment_content, comment.name)
                        .setText(R.id.kk_comment_time, AppUtil.formatRelativeTime(mContext, comment.seq))
                        .setImageResource(R.id.kk_comment_zan_img, comment.isActive() ? R.drawable.kk_moment_stay_like_h : R.drawable.kk_moment_stay_like_g)
                        .addOnClickListener(R.id.kk_comment_zan_img)
                        .addOnClickListener(R.id.kk_comment_avatar);
                break;
        }
    }

    /**
     * Finds the title row by equality with a bare type-1 item. If found, the title's count is
     * bumped and the new comment is inserted just below it, so the newest comment comes first;
     * e.g. a title at 1 with count 3 becomes 4 and the comment goes to 2. Without a title, a new
     * title and the comment are appended at the end.
     */
    public void addComment(ChatItem comment) {
        List<MomentFeedItem> list = getData();
        int position = list.indexOf(new MomentFeedItem(1));
        if (position >= 0) {
            MomentFeedItem titleItem = list.get(position);
            titleItem.index++;
            setData(position, titleItem);
            addData(position + 1, new MomentFeedItem(2, comment, comment.userId));
        } else {
            addData(new MomentFeedItem(1, 1));
            addData(new MomentFeedItem(2, comment, comment.userId));
        }
    }

    /**
     * Locates the row through MomentFeedItem equality with an item built from the same comment and
     * userId, then rebinds it. Comments with no matching row are ignored.
     */
    public void refreshComment(ChatItem comment) {
        List<MomentFeedItem> list = getData();
        int position = list.indexOf(new MomentFeedItem(2, comment, comment.userId));
        if (position >= 0) {
            refreshNotifyItemChanged(position);
        }
    }
}
