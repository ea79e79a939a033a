/*
 * Drives a RecyclerView that shows one dynamic post as a header row, followed by its comments and,
 * when more pages exist, a load-more footer. Callers feed it through setDynamicInfo, resetDynamic
 * and appendComments, then keep it current with upsertComment, removeComment and the like/unlike
 * setters. Each mutator edits the shared comment list or the RoomInfo counters and then notifies
 * the RecyclerView. Posting, replying and loading the header queue a RequestTask on
 * CallbackManager, while report and delete go through RequestDispatcher with the row's position
 * and comment attached to the parser. Header clicks, like taps and avatar taps are forwarded to a
 * DetailActionListener.
 */
package com.galmeto.meshow.dynamic.detail;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.ItemRecord;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoDetailDialog;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.room.http.request.CommentRequest;
import com.galmeto.meshow.room.http.request.DeleteCommentRequest;
import com.galmeto.meshow.widget.DynamicContentView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows are laid out as position 0 for the header, positions 1..n for comments (comment index =
 * position - 1), and a final footer row that exists only while hasMore is true and the list is
 * non-empty.
 */
public class DynamicDetailAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    protected Context context;
    private VideoPlaybackHost videoPlayerCallback;
    protected RoomInfo dynamicInfo;
    /**
     * Holds the comments in display order. The newest posted comment is inserted at index 0, and
     * each user appears at most once through upsertComment, which matches on userId.
     */
    protected List<ChatItem> comments = new ArrayList<>();
    /**
     * Starts true so the footer appears as soon as the first page arrives. Only appendComments
     * changes it afterwards.
     */
    protected boolean hasMore = true;
    private long currentUserId;
    /**
     * Holds user ids whose next bind with status == 1 should play the like animation.
     * bindCommentHolder consumes each id once, so an id that is never bound as liked stays in the
     * list.
     */
    protected ArrayList<Long> pendingLikes = new ArrayList<>();
    /**
     * Non-null only while the full-screen video dialog exists. The wrapped playback host reads it
     * to stop autoplay in the header.
     */
    private VideoDetailDialog videoDialog;
    protected RecyclerView recyclerView;

    /**
     * Removes by equals() on the given item and decrements fansCount, which the header shows as
     * the comment count. The count is lowered even if the item was not in the list.
     */
    public void removeComment(ChatItem chatItem) {
        if(comments != null){
            comments.remove(chatItem);
            if(dynamicInfo != null) {
                dynamicInfo.fansCount -= 1;
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Returns the first comment whose userId matches, or null. The argument must be non-null.
     */
    public ChatItem findComment(ChatItem chatItem) {
        for (int i = 0; i < comments.size(); i++) {
            ChatItem item = comments.get(i);
            if (item.userId == chatItem.userId) {
                return item;
            }
        }
        return null;
    }

    public int getCommentCount() {
        return comments.size();
    }

    /**
     * Reports a like when any comment with the same userId has status 1. A null argument gives
     * false instead of throwing.
     */
    public boolean isLikedByMe(ChatItem chatItem) {
        if (chatItem == null) {
            return false;
        }

        for (int i = 0; i < comments.size(); i++) {
            ChatItem item = comments.get(i);
            if (chatItem.userId == item.userId) {
                if(item.status == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the existing comment from the same user in place, or inserts a new one at the top.
     * Only an insert raises fansCount, so editing or re-sending a comment does not inflate the
     * header count.
     */
    public void upsertComment(ChatItem chatItem) {
        int position = 0;
        boolean newUser = true;
        for (int i = 0; i < comments.size(); i++) {
            ChatItem item = comments.get(i);
            if (item.userId == chatItem.userId) {
                comments.remove(item);
                comments.add(i, chatItem);
                newUser = false;
                // The adapter position is one past the list index because of the header, so a
                // match at index 2 refreshes row 3.
                position = i + 1;
                break;
            }
        }
        if (newUser) {
            comments.add(0, chatItem);
            if (dynamicInfo != null) {
                dynamicInfo.fansCount += 1;
            }
        }
        // A replacement always leaves position at 1 or more, so position 0 means an insert, and
        // every row has shifted down by one.
        if (position > 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }

        if (newUser) {
            // Position 1 is the first comment row just below the header, where the new comment was
            // placed. recyclerView must be non-null here.
            recyclerView.smoothScrollToPosition(1);
        }

    }

    /**
     * Updates the list optimistically before queuing the request, so the comment shows even if the
     * request later fails. The record carries the dynamic's ownerId as its timestamp, or the
     * default when no dynamic is set.
     */
    public void postComment(ChatItem chatItem) {
        ItemRecord itemRecord = new ItemRecord();

        upsertComment(chatItem);

        if(dynamicInfo != null) {
            itemRecord.timestamp = dynamicInfo.ownerId;
        }
        itemRecord.item = chatItem;

        RequestTask task = new RequestTask() {

            @Override
            public CallMessage createMessage() {
                CallMessage callMessage = new CallMessage();
                callMessage.setRecord(itemRecord);
                return callMessage;
            }

            @Override
            public int getRequestCode() {
                return -65519;
            }
        };

        CallbackManager.getInstance().submitRequest(task);

    }

    /**
     * Call this before the like state is rebound (for example before upsertComment with status 1)
     * so that bind plays the animation once for this user.
     */
    public void markPendingLike(long userId) {
        pendingLikes.add(userId);
    }

    public enum ItemType {
        ITEM_TYPE_HEADER, ITEM_TYPE_ITEM, ITEM_TYPE_LOAD_MORE
    }

    public interface DetailActionListener {
        void onFollowClick();
        void onCommentClick();
        void onShareClick();
        void onMoreClick();
        void onLikeClick(ChatItem user, int position);
        void onVideoPlay(long currentValue);
    }

    protected DetailActionListener actionListener;

    /**
     * Wraps the caller's host so that every call is null-checked. A null callback yields no
     * player, position 0 and no-op playback calls.
     */
    public DynamicDetailAdapter(Context context, RecyclerView recyclerView, VideoPlaybackHost callback) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.videoPlayerCallback = new VideoPlaybackHost() {
            @Override
            public void playFromPosition(TextureVideoPlayer exoPlayer, long fromPosition) {
                if(callback != null) {
                    callback.playFromPosition(exoPlayer, fromPosition);
                }
            }

            @Override
            public boolean canAutoPlay() {
                // Autoplay is decided here and not by the caller's host: it is allowed only when
                // no dialog exists or the dialog is hidden.
                return videoDialog == null || videoDialog.isShowing() == false;
            }

            @Override
            public TextureVideoPlayer getVideoPlayer() {
                if(callback != null) {
                    return callback.getVideoPlayer();
                }
                return null;
            }

            @Override
            public long getPlaybackPosition() {
                if(callback != null) {
                    return callback.getPlaybackPosition();
                }
                return 0;
            }

            @Override
            public void pausePlayback() {
                if(callback != null) {
                    callback.pausePlayback();
                }
            }
        };
    }

    @NBSInstrumented
    public class ShareHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout shareLayout;
        RelativeLayout followLayout;
        RelativeLayout commentLayout;
        RelativeLayout shareButtonLayout;
        ImageView moreLayout;
        ImageView followIcon;
        TextView followText;
        TextView shareText;
        TextView commentText;
        TextView titleText;
        DynamicContentView contentView;

        ShareHeaderHolder(View itemView) {
            super(itemView);
            contentView = (DynamicContentView) itemView.findViewById(R.id.dynamic_content_view);
            contentView.setDynamicVideoPlayerListener(videoPlayerCallback);
            contentView.setOnDynamicClickListener(new DynamicContentView.DynamicClickListener() {
                @Override
                public void onVideoEnd() {

                }

                @Override
                public void onVideoPause(TextureVideoPlayer videoPlayer) {

                }

                @Override
                public void onVideoClick(long userId, int position, TextureVideoPlayer videoPlayerListener) {

                    // The dialog is built lazily and shares the wrapped host, so it sees the same
                    // player and autoplay rule as the header.
                    if(videoDialog == null) {
                        videoDialog = new VideoDetailDialog(context, videoPlayerCallback);
                        videoDialog.setDismissCallback(new VideoDetailDialog.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                // Rebinds the header so its inline player resumes. Clearing the
                                // field lets canAutoPlay return true again and makes the next
                                // click build a fresh dialog.
                                notifyItemChanged(0);
                                videoDialog = null;
                            }
                        });
                    }

                    videoDialog.setData(null, dynamicInfo, userId);
                    videoDialog.show();

                }
            });
            shareLayout = itemView.findViewById(R.id.share_white_layout);
            followLayout = itemView.findViewById(R.id.white_share_follow_ly);
            commentLayout = itemView.findViewById(R.id.white_share_comment_ly);
            shareButtonLayout = itemView.findViewById(R.id.white_share_share_ly);
            moreLayout = itemView.findViewById(R.id.white_share_more_ly);
            followLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareButtonLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
            followIcon = itemView.findViewById(R.id.white_share_follow_img);
            followText = itemView.findViewById(R.id.white_share_follow_tv);
            commentText = itemView.findViewById(R.id.white_share_comment_tv);
            shareText = itemView.findViewById(R.id.white_share_share_tv);
            titleText = itemView.findViewById(R.id.content_title_tv);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);

            // Dispatches by view identity against the four fields registered in the constructor.
            // The listener may be null, in which case the click is ignored. Everything sits
            // between the instrumentation enter and exit calls.
            if (v == followLayout) {
                if (actionListener != null) {
                    actionListener.onFollowClick();
                }
            } else if (v == commentLayout) {
                if (actionListener != null) {
                    actionListener.onCommentClick();
                }
            } else if (v == shareButtonLayout) {
                if (actionListener != null) {
                    actionListener.onShareClick();
                }
            } else if (v == moreLayout) {
                if (actionListener != null) {
                    actionListener.onMoreClick();
                }
            }

            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class CommentHolder extends RecyclerView.ViewHolder{
        ImageView avatarView;
        ImageView likeIcon;
        TextView timeText;
        TextView contentText;
        TextView userNameText;
        TextView likeCountText;
        CommentHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.avatar);
            likeIcon = itemView.findViewById(R.id.zan_img);
            contentText = itemView.findViewById(R.id.textView);
            userNameText = itemView.findViewById(R.id.user_name);
            likeCountText = itemView.findViewById(R.id.zan_tv);
            timeText = itemView.findViewById(R.id.comment_time);

        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder{

        LoadMoreHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Acts only when the dynamic's roomId matches. It sets viewerCount to 1, and setVideoUnliked
     * sets it to 0, and the whole list is refreshed so the header redraws.
     */
    public void setVideoLiked(long userId) {
        if (dynamicInfo != null && dynamicInfo.roomId == userId) {
            dynamicInfo.viewerCount = 1;
            notifyDataSetChanged();
        }
    }

    public void setVideoUnliked(long userId) {
        if (dynamicInfo != null && dynamicInfo.roomId == userId) {
            dynamicInfo.viewerCount = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Same flow as postComment (local upsert, then a queued record with ownerId and the item),
     * differing only in the request code.
     */
    public void postReply(ChatItem chatItem) {
        ItemRecord itemRecord = new ItemRecord();

        upsertComment(chatItem);

        if(dynamicInfo != null) {
            itemRecord.timestamp = dynamicInfo.ownerId;
        }
        itemRecord.item = chatItem;

        RequestTask task = new RequestTask() {

            @Override
            public CallMessage createMessage() {
                CallMessage callMessage = new CallMessage();
                callMessage.setRecord(itemRecord);
                return callMessage;
            }

            @Override
            public int getRequestCode() {
                return -65518;
            }
        };

        CallbackManager.getInstance().submitRequest(task);
    }

    /**
     * Refreshes first so the header binds the new info, then queues a request whose record carries
     * ownerId and the follow state. With null info the request is still sent with a default
     * record.
     */
    public void setDynamicInfo(RoomInfo info) {
        dynamicInfo = info;
        this.notifyDataSetChanged();
        ItemRecord itemRecord = new ItemRecord();

        if(dynamicInfo != null) {
            itemRecord.timestamp = dynamicInfo.ownerId;
            itemRecord.selected = dynamicInfo.followed;
        }


        RequestTask task = new RequestTask() {

            @Override
            public CallMessage createMessage() {
                CallMessage callMessage = new CallMessage();
                callMessage.setRecord(itemRecord);
                return callMessage;
            }

            @Override
            public int getRequestCode() {
                return -65481;
            }
        };

        CallbackManager.getInstance().submitRequest(task);

    }

    /**
     * Both extras ride on the parser so whoever handles the result can locate the row. position is
     * the adapter position the caller passed, not re-checked against the list.
     */
    public void reportComment(ChatItem chatItem, int position) {

        CommentRequest request = new CommentRequest(context, chatItem.userId) {
            @Override
            public ResponseParser createParser() {
                ApiResult parser = new ApiResult();
                parser.putExtra("position", position);
                parser.putExtra("NewsComment", chatItem);
                return parser;
            }
        };

        RequestDispatcher.getInstance().submit(request);
    }

    public void deleteComment(ChatItem chatItem, int position) {
        // The dialog's 20006006 branch reads "NewsComment" back to remove the deleted row.
        RequestDispatcher.getInstance().submit(new DeleteCommentRequest(context, chatItem.userId) {
            @Override
            public ResponseParser createParser() {
                ApiResult parser = new ApiResult();
                parser.putExtra("position", position);
                parser.putExtra("NewsComment", chatItem);
                return parser;
            }
        });
    }

    /**
     * Empties the comment list but leaves hasMore unchanged, so the footer reappears as soon as
     * comments are appended again.
     */
    public void resetDynamic(RoomInfo info) {
        this.dynamicInfo = info;
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing comments, so pages must arrive in order. hasMore from the latest
     * page decides whether the footer stays.
     */
    public void appendComments(List<ChatItem> comments, boolean hasMore) {
        this.comments.addAll(comments);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object, so changes made by callers show up on the next
     * notify.
     */
    public List<ChatItem> getData(){
        return comments;
    }

    @Override
    public int getItemCount() {
        // Example: 3 comments with hasMore gives 5 rows (header, 3 comments, footer). With hasMore
        // but no comments it gives 1 row, just the header.
        return hasMore && comments.size() > 0 ? comments.size() + 2 : comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ItemType.ITEM_TYPE_HEADER.ordinal();
        } else if (position == getItemCount() - 1) {
            if (hasMore) {
                return ItemType.ITEM_TYPE_LOAD_MORE.ordinal();
            } else {
                return ItemType.ITEM_TYPE_ITEM.ordinal();
            }
        } else {
            return ItemType.ITEM_TYPE_ITEM.ordinal();
        }
    }

    /**
     * Expects dynamicInfo to be non-null, as onBindViewHolder checks. The follow count text is
     * written only when flag > 0, so otherwise the view keeps its layout or recycled text.
     */
    public void bindHeaderHolder(ShareHeaderHolder holder, int position) {


        //关注
        if(dynamicInfo.flag > 0){
            holder.followText.setText(String.valueOf(dynamicInfo.flag));
        }

        Drawable drawable;

        if(dynamicInfo.followed) {
            drawable = context.getResources().getDrawable(R.drawable.kk_white_share_heart_pressed);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.kk_white_share_heart_normal);
        }

        holder.followText.setTextColor(dynamicInfo.followed?context.getResources().getColor(com.galmeto.bangim.R.color.kk_df2a8b):context.getResources().getColor(com.galmeto.bangim.R.color.kk_999999));
        holder.followIcon.setImageDrawable(drawable);

        //评论
        String value = context.getResources().getString(R.string.comment);
        // Example: fansCount 5 gives the comment string followed by "(5)" as the title. At 0 the
        // title is empty and the button falls back to the plain label.
        if(dynamicInfo.fansCount > 0){
            value = value + "(" + dynamicInfo.fansCount + ")";
        } else {
            value = "";
        }
        holder.titleText.setText(value);

        if(dynamicInfo.flag > 0){
            holder.followText.setText(String.valueOf(dynamicInfo.flag));
        }

        if(dynamicInfo.fansCount > 0){
            holder.commentText.setText(String.valueOf(dynamicInfo.fansCount));
        } else {
            holder.commentText.setText(context.getString(R.string.comment));
        }
    }

    public interface ItemClickListener {
        void onItemClick(ChatItem chatItem, int position);
    }

    protected ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void bindCommentHolder(CommentHolder holder, int position) {
        // Converts the adapter position to a list index by removing the header. Position 1 maps to
        // comments[0].
        int index = position - 1;
        final ChatItem user = comments.get(index);
        holder.contentText.setText(user.content);
        holder.userNameText.setText(user.name);

        ImageLoader.with(context).load(user.extra).placeholder(R.drawable.app_avatar_place_holder).into(holder.avatarView);
        // A type above 0 is shown as the like count; otherwise the like label string is shown.
        holder.likeCountText.setText(user.type>0?String.valueOf(user.type):context.getString(R.string.zan));
        if(user.status == 1) {
            holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.kk_dynamic_video_item_heart_pressed));
            // Plays the animation only for ids queued through markPendingLike, and removes them so
            // rebinding or scrolling does not replay it.
            Iterator iterator = pendingLikes.iterator();
            while (iterator.hasNext()) {
                Long userId = (Long)iterator.next();
                if(user.userId == userId) {
                    playLikeAnimation(holder.likeIcon);
                    iterator.remove();
                }
            }
        } else {
            holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.kk_dynamic_video_item_heart_normal));
        }

        holder.avatarView.setOnClickListener(v -> {
            // Tapping the avatar passes the comment's roomId to onVideoPlay when a listener is
            // set.
            NullSafe.ifPresent(actionListener, listener -> listener.onVideoPlay(user.roomId));
        });
        holder.timeText.setText(AppUtil.formatRelativeTime(context, user.seq));

        holder.likeIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);

                if(actionListener != null) {
                    // position is the value captured at bind time. After an insert it can be stale
                    // until the row is rebound.
                    actionListener.onLikeClick(user, position);
                }

                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.itemView.setOnClickListener(v -> {
            // Clicks proceed only when the dynamic's roomId (its owner) or the comment's roomId is
            // the logged-in user.
            if((dynamicInfo == null || dynamicInfo.roomId != CommonSetting.getInstance().getUserId()) && user.roomId != CommonSetting.getInstance().getUserId()) {
                return;
            }

            if(itemClickListener != null) {
                // Re-reads by index at click time and stamps the dynamic's ownerId into time
                // before handing the item over, so the listener receives the owner along with the
                // comment.
                ChatItem chatItem = comments.get(index);
                if(dynamicInfo != null) {
                    chatItem.time = dynamicInfo.ownerId;
                }
                itemClickListener.onItemClick(chatItem, index);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DynamicDetailAdapter.ItemType.ITEM_TYPE_HEADER.ordinal()) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_detail_item_new, parent, false);
            ShareHeaderHolder holder = new ShareHeaderHolder(headerView);
            return holder;
        } else if(viewType == DynamicDetailAdapter.ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
            View loadmoreView = LayoutInflater.from(context).inflate(com.galmeto.bangim.R.layout.kk_room_mem_item_loadmore, parent, false);
            LoadMoreHolder holder = new LoadMoreHolder(loadmoreView);
            return holder;
        } else {
            View contentView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_detail_item, parent, false);
            CommentHolder holder = new CommentHolder(contentView);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ShareHeaderHolder) {
            if (dynamicInfo != null) {
                ShareHeaderHolder headerHolder = (ShareHeaderHolder) holder;
                // The header is left unbound while no dynamic is set, and it is filled by the
                // notify in setDynamicInfo.
                headerHolder.contentView.bindData(dynamicInfo, 2);
                bindHeaderHolder(headerHolder, position);
            }
        }

        if(holder instanceof CommentHolder) {
            bindCommentHolder((CommentHolder)holder, position);
        }

        if(holder instanceof LoadMoreHolder) {

        }

    }


    /**
     * Scales the view through 1, 1.7, 1, 1.3 and back to 1 over 800 ms, about 200 ms per segment,
     * so the view ends at its normal size.
     */
    public void playLikeAnimation(View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.7f, 1.0f, 1.3f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    public void setActionListener(DetailActionListener listener) {
        this.actionListener = listener;
    }
}
