/*
 * Backs a ListView of feed posts held as TypedItem wrappers, most carrying a RoomInfo, and adds
 * one footer row that shows load-more status. Type 0 rows are drawn with a comment-and-video view
 * and get shared listeners, while the adapter tracks the active inline video through currentPlayer
 * and playingDynamicId. Tapping a video opens either a full-screen video dialog or a comment
 * dialog, both driven by the same VideoPlaybackHost. When either dialog is dismissed, only the
 * playing row is rebound. Public mutators let other screens patch comments, likes, attention marks
 * and deletions in the cached list, then refresh it.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.ItemRecord;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.TypedItem;
import com.galmeto.meshow.dynamic.VideoDetailDialog;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;
import com.galmeto.meshow.widget.DynamicContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * getDynamicFrom is protected and returns -1 here, so a subclass supplies the source page that
 * decides which row auto-plays.
 */
public class DynamicTypeAdapter extends LoadMoreAdapter<TypedItem> {

    /**
     * Inline player most recently handed over by a row or by the playback host; pausePlayback and
     * releaseResources release it and clear it.
     */
    private TextureVideoPlayer currentPlayer;
    /**
     * ownerId of the RoomInfo whose video is active, or 0 when none is; refreshPlayingItem uses it
     * to find the row to rebind.
     */
    private long playingDynamicId;
    /**
     * Full-screen video dialog, created on the first video tap and set back to null by its own
     * dismiss callback.
     */
    private VideoDetailDialog detailDialog;
    /**
     * Comment dialog, created lazily like detailDialog and cleared by its own dismiss listener.
     */
    private DynamicDetailDialog commentDialog;
    private Context context;
    /**
     * List used by the dialog dismiss handlers to rebind the playing row.
     */
    private ListView listView;
    /**
     * Passed to the video detail dialog as its target user id.
     */
    private long sourceId;

    public DynamicTypeAdapter(Context context, ListView list) {
        super(context);
        this.context = context;
        this.listView = list;
        Logger.logInfo("dev", "DynamicTypeAdapter");
    }

    /**
     * Type 0 marks a post row drawn with DynamicContentCommentMoreView; getView takes that branch
     * for it.
     */
    protected boolean isHeaderType(int type) {
        return type == 0;
    }

    /**
     * Gathers, in list order, the posts whose roomType is 3 for the video dialog to page through;
     * it builds an ArrayList, so the cast at the dialog call succeeds.
     */
    private List<RoomInfo> collectVideoDynamics() {
        List<RoomInfo> videoList = new ArrayList<>();
        for (TypedItem typedItem : items) {
            if (((typedItem.data instanceof RoomInfo))) {
                if (((RoomInfo) typedItem.data).roomType == 3) {
                    videoList.add((RoomInfo) typedItem.data);
                }
            }
        }
        return videoList;
    }

    /**
     * Adds a comment to the first post whose ownerId equals comment.timestamp, the field that
     * carries the post id here. It then raises fansCount as the comment count, refreshes the list
     * and reports an event through EventReporter.
     */
    public void insertComment(ItemRecord comment) {
        if (comment != null && comment.item != null) {
            for (TypedItem item : items) {
                // 找到对应的动态
                if (item.data != null && (item.data instanceof RoomInfo)) {
                    if (((RoomInfo) item.data).ownerId == comment.timestamp) {
                        List<ChatItem> commentList = ((RoomInfo) item.data).tags;
                        for (ChatItem c : commentList) {
                            // An existing comment from the same userId is reused and taken out, so
                            // that entry is re-added at index 0 rather than as a second copy. The
                            // break is required because advancing a for-each after remove can
                            // throw ConcurrentModificationException.
                            if (comment.item.userId == c.userId) {
                                comment.item = c;
                                commentList.remove(c);
                                break;
                            }
                        }
                        ((RoomInfo) item.data).fansCount++;
                        commentList.add(0, comment.item);
                        this.notifyDataSetChanged();
                        EventReporter.report(mContext, EventReporter.getPageKey("80"), "8009");
                        // Only the first matching post is updated.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 删除评论
     *
     * @param comment 要删除的评论
     */
    public void removeComment(ChatItem comment) {
        if (comment != null) {
            for (TypedItem item : items) {
                // 找到对应的动态
                if (item.data != null && (item.data instanceof RoomInfo)) {
                    // The post is matched by comment.time against ownerId; the first comment with
                    // the same userId is removed and fansCount drops by one.
                    if (((RoomInfo) item.data).ownerId == comment.time) {
                        List<ChatItem> commentList = ((RoomInfo) item.data).tags;
                        for (ChatItem c : commentList) {
                            if (comment.userId == c.userId) {
                                commentList.remove(c);
                                ((RoomInfo) item.data).fansCount--;
                                this.notifyDataSetChanged();
                                // Returning right after remove keeps the iterator from advancing
                                // over the changed list.
                                return;
                            }
                        }
                        // A matching post with no matching comment still ends the search, and no
                        // refresh happens.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first post with the given ownerId; the break after remove keeps the iterator
     * from advancing, and the list refreshes only if something was removed.
     */
    public void removeDynamic(long ownerId) {
        boolean delete = false;
        for (TypedItem item : items) {
            // 找到对应的动态
            if (item.data != null && (item.data instanceof RoomInfo)) {
                if (((RoomInfo) item.data).ownerId == ownerId) {
                    delete = items.remove(item);
                    break;
                }
            }
        }
        if (delete) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes show up at the next
     * refresh.
     */
    public List<TypedItem> getDynamicList(){
        return items;
    }

    public VideoPlaybackHost getVideoPlayerListener() {
        return videoPlayerListener;
    }

    /**
     * Shared by every row and both dialogs. playFromPosition stores the player and the post id
     * passed as position, canAutoPlay is true only while neither dialog is showing, and
     * pausePlayback releases the player and resets the id to 0.
     */
    private VideoPlaybackHost videoPlayerListener = new VideoPlaybackHost() {
        @Override
        public void playFromPosition(TextureVideoPlayer player, long position) {
            currentPlayer = player;
            playingDynamicId = position;
        }

        @Override
        public boolean canAutoPlay() {
            return (detailDialog == null || !detailDialog.isShowing()) &&
                    (commentDialog == null || !commentDialog.isDialogShowing());
        }

        @Override
        public TextureVideoPlayer getVideoPlayer() {
            return currentPlayer;
        }

        @Override
        public long getPlaybackPosition() {
            return playingDynamicId;
        }

        @Override
        public void pausePlayback() {
            if (currentPlayer != null) {
                currentPlayer.release();
                currentPlayer = null;
            }
            playingDynamicId = 0L;
        }
    };

    /**
     * Releases the active player and drops both dialog references without dismissing them; the
     * next video tap builds fresh dialogs.
     */
    public void releaseResources() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
        playingDynamicId = 0;

        if (detailDialog != null) {
            detailDialog = null;
        }

        if (commentDialog != null) {
            commentDialog = null;
        }
    }

    /**
     * viewerCount serves as a 0/1 attention mark. Every post whose roomId matches and whose mark
     * is still 0 is set to 1, and the list refreshes once if any changed.
     */
    private DynamicContentView.AttentionListener attentionListener = new DynamicContentView.AttentionListener() {
        @Override
        public void onUserClick(long ownerId) {
            boolean needRefresh = false;
            for (TypedItem item : items) {
                // 找到对应的动态
                if (item.data != null && (item.data instanceof RoomInfo)) {
                    if (((RoomInfo) item.data).roomId == ownerId && ((RoomInfo) item.data).viewerCount == 0) {
                        ((RoomInfo) item.data).viewerCount = 1;
                        needRefresh = true;
                    }
                }
            }
            if (needRefresh) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Lets other screens mark attention for an id through the same listener the rows use.
     */
    public void onAttentionChanged(long ownerId) {
        if (attentionListener != null) {
            attentionListener.onUserClick(ownerId);
        }
    }

    /**
     * Pauses without releasing, unlike pausePlayback on the host, so currentPlayer is kept.
     */
    public void pausePlayer() {
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }
    /**
     * Calls reset on the kept player, if there is one; no new player is created.
     */
    public void startPlayer() {
        if (currentPlayer != null) {
            currentPlayer.reset();
        }
    }

    /**
     * Rebinds only the visible row showing the playing post, by calling getView on its existing
     * child view instead of refreshing the whole list.
     */
    public void refreshPlayingItem(ListView listView){
        if (listView == null) {
            return;
        }

        final int start = listView.getFirstVisiblePosition();
        final int end = listView.getLastVisiblePosition();

        // Negative positions mean there are no laid-out rows to scan.
        if(start < 0 || end < 0) {
            return;
        }

        List<TypedItem> list = null;

        // When headers are added, the list is wrapped by HeaderViewListAdapter, so the items are
        // looked up through the wrapped adapter.
        if(listView.getAdapter() instanceof DynamicTypeAdapter) {
            list = ((DynamicTypeAdapter)listView.getAdapter()).getDynamicList();
        } else if(listView.getAdapter() instanceof HeaderViewListAdapter) {
            if(((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter() instanceof DynamicTypeAdapter) {
                list = ((DynamicTypeAdapter)(((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter())).getDynamicList();
            }
        }

        if(list != null) {
            for (int i = start; i <= end; i++) {

                int position = i;
                if(listView.getAdapter() instanceof HeaderViewListAdapter) {
                    // Visible positions count header rows, and subtracting them gives the item
                    // index. For example, first visible 3 with one header maps to item 2, while
                    // header rows give negatives and are skipped.
                    position = i - listView.getHeaderViewsCount();
                    if(position < 0) {
                        continue;
                    }
                }

                if(position >= 0 && position < list.size()
                        && list.get(position).data instanceof RoomInfo) {
                    RoomInfo video = null;
                    if(list.get(position).data != null) {
                        video = (RoomInfo) list.get(position).data;
                    }
                    if (video != null && (video.ownerId == playingDynamicId)) {

                        // Child views are indexed from the first visible row, so row i sits at
                        // child i - start. getView gets the unadjusted i because
                        // HeaderViewListAdapter maps header positions itself.
                        int childIndex = i - start;
                        if (childIndex < listView.getChildCount()) {
                            View item = listView.getChildAt(childIndex);
                            listView.getAdapter().getView(i, item, listView);
                        }

                        // Stops at the first matching row.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reverse of attention marking: every post with this roomId and viewerCount 1 goes back to 0,
     * then the list refreshes once if any changed.
     */
    public void unmarkAttention(long roomId) {
        boolean needRefresh = false;
        for (TypedItem item : items) {
            if (item.data != null && (item.data instanceof RoomInfo)) {
                if (((RoomInfo) item.data).roomId == roomId && ((RoomInfo) item.data).viewerCount == 1) {
                    ((RoomInfo) item.data).viewerCount = 0;
                    needRefresh = true;
                }
            }
        }
        if (needRefresh) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Copies status and type from the incoming comment onto the stored comment with the same
     * userId, in the post whose ownerId equals comment.timestamp. It refreshes only when a comment
     * matched and stops after the first matching post.
     */
    public void updateComment(ItemRecord comment) {
        if (comment != null && comment.item != null) {
            for (TypedItem item : items) {
                if (item.data != null && (item.data instanceof RoomInfo)) {
                    if (((RoomInfo) item.data).ownerId == comment.timestamp) {
                        List<ChatItem> commentList = ((RoomInfo) item.data).tags;
                        for (ChatItem c : commentList) {
                            if (comment.item.userId == c.userId) {
                                c.status = comment.item.status;
                                c.type = comment.item.type;
                                this.notifyDataSetChanged();
                                break;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Applies a like change to every post whose ownerId equals like.timestamp; followed holds the
     * like state and flag the count. For example, followed false, selected true and flag 4 become
     * followed true and flag 5, while an equal state is skipped so repeated events do not count
     * twice.
     */
    public void updateLikeState(ItemRecord like) {
        if (like != null) {
            for (TypedItem item : items) {
                if (item.data != null && (item.data instanceof RoomInfo)) {
                    if (((RoomInfo) item.data).ownerId == like.timestamp) {
                        if (((RoomInfo) item.data).followed != like.selected) {//数据发生改变才刷新
                            ((RoomInfo) item.data).followed = like.selected;
                            if (like.selected) {
                                ((RoomInfo) item.data).flag++;
                            } else {
                                ((RoomInfo) item.data).flag--;
                            }
                            this.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * getView reads items directly, so rows are not fetched through getItem.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Allows view types 0 to 2; ListView needs each type from getItemViewType to be below this
     * count, and the footer type 2 fits.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Adds one footer row when there are posts: 10 posts give 11 rows with the footer at position
     * 10, and no posts give 0. It also stores itemCount, which getItemViewType reads, so getCount
     * must run before view types are requested.
     */
    @Override
    public int getCount() {
        // loadmore加载更多
        itemCount = items.size();
        if (itemCount > 0) {
            itemCount += 1;
            return itemCount;
        }
        return itemCount;
    }

    /**
     * Paging hooks of the base adapter: offset 0, pages of 10 posts and load-more type 1.
     */
    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public int getLoadMoreType() {
        return 1;
    }

    /**
     * View type of the footer row, kept apart from post type 0.
     */
    public int getLoadMoreViewType() {
        return 2;
    }

    /**
     * A type other than -1 from the base class wins. Otherwise the last row is the footer once
     * hasMore is false, and post rows use their TypedItem type. With 10 posts and hasMore false,
     * row 10 is type 2; with hasMore true it keeps -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type == -1) {
            if (!hasMore && position == itemCount - 1) {
                return getLoadMoreViewType();
            } else if (position < items.size()) {
                type = items.get(position).type;
            }
        }
        return type;
    }


    /**
     * With these defaults the top margin shows on every row; it hides when showTopMargin is false,
     * or on row 0 when hideTopMargin is true.
     */
    private boolean showTopMargin = true;
    private boolean hideTopMargin;

    /**
     * Draws post rows and the footer, and wires each post row's video taps to the two dialogs.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A non-null view from the base class means it drew the row itself, and that view is
        // returned unchanged.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            return view;
        }

        boolean isHeaderType = isHeaderType(getItemViewType(position));

        if (isHeaderType) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.kk_dynamic_comment_more_item, parent, false);
            }
            convertView.setTag(R.string.meshow_room_pos_tag, position);

            View topMargin = convertView.findViewById(R.id.top_margin);
            if (topMargin != null) {
                // && binds tighter than ||, so this reads (position 0 and hideTopMargin) or not
                // showTopMargin.
                topMargin.setVisibility((position == 0 && hideTopMargin || !showTopMargin) ? View.GONE : View.VISIBLE);
            }
            TypedItem typedItem = null;
            // Guards positions past the end of items; typedItem then stays null and the row is
            // left unbound.
            if (position < items.size()) {
                typedItem = items.get(position);
            }

            if (typedItem != null && typedItem.data != null && (typedItem.data instanceof RoomInfo)) {
                RoomInfo roomInfo = (RoomInfo) typedItem.data;
                if (convertView instanceof DynamicContentCommentMoreView) {
                    DynamicContentCommentMoreView moreView = ((DynamicContentCommentMoreView) convertView);

                    // Data is bound only when canAutoPlay is true, that is while neither dialog is
                    // showing; otherwise the view keeps what it last showed.
                    if (videoPlayerListener != null && videoPlayerListener.canAutoPlay()) {
                        moreView.bindData(roomInfo, getDynamicFrom());
                    }

                    // Listeners are set on every bind, so later setCommentListener or
                    // setShareListener calls reach rows as they are redrawn.
                    moreView.setAddCommentListener(commentListener);
                    moreView.setAttentionListener(attentionListener);
                    moreView.setShareDynamicListener(shareListener);
                    moreView.setDynamicVideoPlayerListener(videoPlayerListener);

                    // 仅在 Wi-Fi 下自动播放各来源页中的首个视频项
                    if (AppUtil.isWifiNetwork() && videoPlayerListener != null && videoPlayerListener.canAutoPlay()) {
                        // The first-video row depends on getDynamicFrom, for example row 1 for
                        // source 0 and row 0 for source 1; with the -1 returned here, no branch
                        // matches.
                        if ((getDynamicFrom() == 0) && position == 1) {
                            moreView.getFrameView().playVideo(0);
                        } else if ((getDynamicFrom() == 1) && position == 0) {
                            moreView.getFrameView().playVideo(0);
                        } else if ((getDynamicFrom() == 4) && position == 2) {
                            moreView.getFrameView().playVideo(0);
                        } else if (getDynamicFrom() == 5 && position == 1) {
                            moreView.getFrameView().playVideo(0);
                        } else if (getDynamicFrom() == 6 && position == 1) {
                            moreView.getFrameView().playVideo(0);
                        }
                    }

                    // A new click listener is made on each bind and captures this row's roomInfo.
                    moreView.setOnDynamicClickListener(new DynamicContentView.DynamicClickListener() {
                        @Override
                        public void onVideoClick(long recordId, int records, TextureVideoPlayer player) {
                            // From source 1, a video tap also sets the post's attention mark
                            // viewerCount to 1.
                            if (getDynamicFrom() == 1) {
                                NullSafe.ifNotNull(roomInfo, item -> item.viewerCount = 1);
                            }

                            // The previous player is released only if it is a different instance,
                            // so tapping the playing row keeps its state.
                            if (currentPlayer != null && !currentPlayer.equals(player)) {
                                currentPlayer.release();
                            }

                            currentPlayer = player;

                            // A player with no URL gets the banner title as its data source when
                            // that title is not empty.
                            if (currentPlayer != null && TextUtils.isEmpty(currentPlayer.getUrl()) && roomInfo != null &&
                                    roomInfo.banner != null && !TextUtils.isEmpty(roomInfo.banner.title)) {
                                currentPlayer.setDataSource(roomInfo.banner.title, null);
                            }

                            playingDynamicId = roomInfo != null ? roomInfo.ownerId : playingDynamicId;

                            // Built once and reused until dismissed. Its dismiss callback rebinds
                            // the playing row unless the comment dialog is still up, then clears
                            // the field so the next tap builds a new dialog.
                            if (detailDialog == null) {
                                detailDialog = new VideoDetailDialog(context, videoPlayerListener);
                                Logger.logVerbose("dynamicFrom", "getDynamicFrom == " + getDynamicFrom());
                                detailDialog.setDismissCallback(() -> {
                                    if (commentDialog == null || !commentDialog.isDialogShowing()) {
                                        refreshPlayingItem(listView);
                                    }
                                    detailDialog = null;
                                });
                            }

                            if (detailDialog != null) {
                                detailDialog.setTargetUserId(sourceId);
                                detailDialog.setDynamicFrom(getDynamicFrom());
                                detailDialog.setLoadedCount(items.size());
                                // The dialog gets all roomType 3 posts, the tapped post and its
                                // record id, with items.size() as the loaded count.
                                detailDialog.setData((ArrayList<RoomInfo>) collectVideoDynamics(), roomInfo, recordId);
                                detailDialog.show();
                            }
                        }

                        // Performs the same player handover as onVideoClick, but opens the comment
                        // dialog for the post instead of the video dialog.
                        @Override
                        public void onVideoPause(TextureVideoPlayer player) {
                            if (currentPlayer != null && !currentPlayer.equals(player)) {
                                currentPlayer.release();
                            }

                            currentPlayer = player;

                            if (currentPlayer != null && TextUtils.isEmpty(currentPlayer.getUrl()) && roomInfo != null &&
                                    roomInfo.banner != null && !TextUtils.isEmpty(roomInfo.banner.title)) {
                                currentPlayer.setDataSource(roomInfo.banner.title, null);
                            }

                            playingDynamicId = roomInfo != null ? roomInfo.ownerId : playingDynamicId;

                            // Mirrors detailDialog: on dismiss it rebinds the playing row only if
                            // the video dialog is not showing, then clears itself.
                            if (commentDialog == null) {
                                commentDialog = new DynamicDetailDialog(context, videoPlayerListener);
                                commentDialog.setDismissListener(new DynamicDetailDialog.DismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        if (detailDialog == null || !detailDialog.isShowing()) {
                                            refreshPlayingItem(listView);
                                        }
                                        commentDialog = null;
                                    }
                                });
                            }

                            if (commentDialog != null) {
                                commentDialog.create(roomInfo);
                                commentDialog.showDetail();
                            }
                        }

                        @Override
                        public void onVideoEnd() {

                        }
                    });
                }
            }
            return convertView;
        } else if (getItemViewType(position) == getLoadMoreViewType()) {
            // Footer row: the holder is kept in the view tag, so recycled footers skip the view
            // lookups.
            LoadMoreAdapter.LoadMoreHolder loadMoreHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(com.galmeto.bangim.R.layout.kk_room_list_loadmore, parent, false);
                loadMoreHolder = new LoadMoreAdapter.LoadMoreHolder();
                loadMoreHolder.progressBar = (ProgressBar) convertView.findViewById(com.galmeto.bangim.R.id.loading_more_progress);
                loadMoreHolder.infoText = (TextView) convertView.findViewById(com.galmeto.bangim.R.id.loading_more_info);
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.infoText.setVisibility(View.GONE);
                convertView.setTag(loadMoreHolder);
            } else {
                loadMoreHolder = (LoadMoreHolder) convertView.getTag();
            }

            // Shows the no-more text once hasMore is false; while more pages remain, both the
            // spinner and the text stay hidden.
            if (!hasMore) {
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.infoText.setVisibility(View.VISIBLE);
                loadMoreHolder.infoText.setText(com.galmeto.bangim.R.string.kk_no_more);
            } else {
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.infoText.setVisibility(View.GONE);
            }

            return convertView;
        }

        // Types other than 0 and 2 get null from this method.
        return null;
    }

    /**
     * Public hooks handed to every post row on bind; they are null until the setters run.
     */
    public DynamicContentCommentView.AddCommentListener commentListener;
    public DynamicContentCommentMoreView.OnShareListener shareListener;

    public void setCommentListener(DynamicContentCommentView.AddCommentListener addCommentListener) {
        this.commentListener = addCommentListener;
    }

    /**
     * Source page code; at -1, no auto-play branch matches and onVideoClick skips the source-1
     * step unless a subclass overrides this.
     */
    protected int getDynamicFrom() {
        return -1;
    }

    public void setShareListener(DynamicContentCommentMoreView.OnShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
