/*
 * Shows a 318 dp bottom panel listing the current user's friends in pages of 10, each row with an
 * invite button. getView builds the list once and reloads page 1 on every call. When the list is
 * scrolled to its end, the adapter calls loadMore, and loadFriends requests the page. The reply
 * goes to setData or onError, which drive the progress bar (the adapter's empty view) and the
 * adapter's load-more footer through setLoading, setLoadSuccess, setLoadFailed and setLoadEmpty.
 * Tapping invite turns the row into a RoomRank for InviteListener and reports an event.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.push.R;
import com.paytm.pgsdk.PaytmLog;

import java.util.List;

// 邀请好友pop
public class InviteFriendsPop implements PopupContent {
    private final static String TAG = "p0";
    private View view;
    private Context context;
    private InviteListener listener;
    private TextView titleText;
    private RecyclerView recyclerView;
    private FriendsAdapter friendsAdapter;
    private AnimProgressBar progressBar;
    /**
     * One-based page number: refreshData resets it to 1 and loadMore increments it before
     * requesting; a later page that fails takes it back.
     */
    private int currentPage = 1;

    /**
     * Receives the chosen friend as a RoomRank that carries only the user id and nickname.
     */
    public interface InviteListener {
        void onInvite(RoomRank roomRank);
    }

    public InviteFriendsPop(Context context, InviteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPx(318.0F);
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    @Override
    public boolean isOutsideTouchable() {
        return false;
    }

    @Override
    public View getView() {
        // The view, adapter and progress bar are made only on the first call. Every call still
        // falls through to refreshData, so each showing starts again from page 1.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.kk_pk_invite_friends_pop, null);

            titleText = view.findViewById(R.id.pk_invite_friends_title_tv);
            titleText.setText(AppUtil.getResStringApp(R.string.kk_pk_invite_friends));
            recyclerView = view.findViewById(R.id.pk_invite_friends_rcv);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            friendsAdapter = new FriendsAdapter(R.layout.kk_pk_invite_friends_item);
            friendsAdapter.setLoadMoreView(new LoadMoreView2());

            // Because the progress bar is the adapter's empty view, its loading, retry and no-data
            // states are seen only while the list has no rows. Retry reloads page 1.
            progressBar = new AnimProgressBar(context);
            progressBar.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
            friendsAdapter.setEmptyView(progressBar);
            // The progress bar and adapter were both just created, so the null guard inside
            // setLoading passes here.
            setLoading();

            recyclerView.setAdapter(friendsAdapter);
            // Tied to recyclerView, this fires when the user reaches the last row, unless
            // loadMoreEnd has stopped paging.
            friendsAdapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);

            // The lambda's view is the tapped child, not the field. The position indexes the
            // adapter's current data.
            friendsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                if (view.getId() == R.id.invite_btn) {
                    NullSafe.ifPresent(listener, inviteListener -> {
                        FriendInfoBean friendInfoBean = friendsAdapter.getData().get(position);
                        RoomRank roomRank = new RoomRank();
                        roomRank.setUserId(friendInfoBean.userId);
                        roomRank.setNickname(friendInfoBean.nickname);
                        NullSafe.ifPresent(friendInfoBean, it -> inviteListener.onInvite(roomRank));
                    });
                    // The event is reported on every invite tap, even when no listener is set. The
                    // room id is turned into a string by concatenation.
                    EventReporter.report("pk_search_page", "invite_friends", "roomId", AppEnvironment.liveRoomId + "");
                }
            });
        }

        refreshData();

        return view;
    }

    @Override
    public void release() {

    }

    private void loadMore() {
        // The page advances before the request. Example: page 2 fails, onError brings currentPage
        // back to 1, and the next scroll asks for page 2 again.
        currentPage += 1;
        PaytmLog.debug(TAG, "loadMore mCurrentPage = " + currentPage);
        loadFriends(currentPage);
    }

    private void refreshData() {
        PaytmLog.debug(TAG, "refreshData");
        currentPage = 1;
        loadFriends(currentPage);
    }

    private void loadFriends(int start) {
        PaytmLog.debug(TAG, "getFriendsList start = " + start);
        // The callback captures start, so the reply is handled as a first or later page even if
        // currentPage has moved since.
        KkApiClient.getInstance().getFriendsList(CommonSetting.getInstance().getUserId(), start, 10, new ResponseCallback<FriendsListBean>() {
            @Override
            public void onError(long errorCode, String reason) {
                // A failed page 1 leaves currentPage at 1 and shows retry instead of a footer
                // error.
                if (start > 1) {
                    currentPage--;
                }
                setLoadFailed(start > 1);
            }

            @Override
            public void onSuccess(FriendsListBean response) {
                setData(response, start);
            }
        });
    }

    private void setData(FriendsListBean friendsListBean, int start) {
        PaytmLog.debug(TAG, "setData start = " + start + " friendsListBean = " + friendsListBean);
        // Replies that arrive before getView has built the adapter are dropped.
        if (friendsAdapter == null) return;
        // A null body is treated as a failure, but unlike onError it does not take currentPage
        // back.
        if (friendsListBean == null) {
            setLoadFailed(start > 1);
            return;
        }
        // count is the server's total number of friends. Only a positive total adds the count
        // suffix to the title; zero leaves the title as it was.
        if (friendsListBean.count > 0) {
            NullSafe.ifPresent(titleText, it -> {
                titleText.setText(AppUtil.getResStringApp(R.string.kk_pk_invite_friends) + AppUtil.getFormattedString(R.string.kk_pk_invite_friends_count, friendsListBean.count));
            });
        }
        List<FriendInfoBean> list = friendsListBean.friendsList;
        if (list == null || list.size() == 0) {
            // An empty first page shows the empty state. An empty later page ends paging.
            if (start == 1) {
                friendsAdapter.setNewData(null);
                setLoadEmpty();
            } else {
                setLoadSuccess(true);
            }
        } else {
            // A later page appends to the rows already shown, while page 1 replaces them.
            if (start > 1) {
                friendsAdapter.addData(list);
            } else {
                friendsAdapter.setNewData(list);
            }
            // Paging ends once the rows shown reach the total. With count 23, page 2 gives 20 < 23
            // (complete, more allowed) and page 3 gives 23 >= 23 (end).
            setLoadSuccess(friendsAdapter.getData().size() >= friendsListBean.count);
        }
    }

    private void setLoading() {
        PaytmLog.debug(TAG, "setLoading");
        if (progressBar != null && friendsAdapter != null) {
            progressBar.showLoading();
        }
    }

    /**
     * isEnd picks loadMoreEnd, which stops further pages, or loadMoreComplete, which allows the
     * next one.
     */
    private void setLoadSuccess(boolean isEnd) {
        PaytmLog.debug(TAG, "setLoadSuccess isEnd = " + isEnd);
        if (progressBar != null && friendsAdapter != null) {
            progressBar.hideAll();
            if (isEnd) {
                friendsAdapter.loadMoreEnd();
            } else {
                friendsAdapter.loadMoreComplete();
            }
        }
    }

    private void setLoadFailed(boolean isMore) {
        PaytmLog.debug(TAG, "setLoadFailed isMore = " + isMore);
        if (progressBar != null && friendsAdapter != null) {
            // A failed later page keeps the rows and shows the adapter's load-more failure footer.
            // A failed first page shows retry and sets the progress bar back as the empty view.
            if (isMore) {
                progressBar.hideAll();
                friendsAdapter.loadMoreFail();
            } else {
                progressBar.showRetry();
                friendsAdapter.setEmptyView(progressBar);
            }
        }
    }

    private void setLoadEmpty() {
        PaytmLog.debug(TAG, "setLoadEmpty ");
        if (progressBar != null && friendsAdapter != null) {
            // Also settles the load-more footer, so an empty first page leaves no footer spinning.
            progressBar.showNoDataImage();
            friendsAdapter.loadMoreComplete();
        }
    }

    public static class FriendsAdapter extends BaseQuickAdapter<FriendInfoBean, BaseViewHolder> {

        public FriendsAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, FriendInfoBean item) {
            AvatarImageLoader.loadAvatar(mContext, 1, AppUtil.dpToPx(54.0F), item.portrait, helper.getView(R.id.avatar));
            // addOnClickListener sends taps on invite_btn to the item-child listener set in
            // getView.
            helper.setText(R.id.name, item.nickname)
                    .setVisible(R.id.anim_play, item.liveType != 0)
                    .addOnClickListener(R.id.invite_btn);
            // The drawable in anim_play must be an AnimationDrawable. It is started for rows with
            // a nonzero liveType and stopped otherwise, because rows are recycled and could keep
            // another row's running animation.
            if (item.liveType != 0) {
                ((AnimationDrawable) ((ImageView) helper.getView(R.id.anim_play)).getDrawable()).start();
            } else {
                ((AnimationDrawable) ((ImageView) helper.getView(R.id.anim_play)).getDrawable()).stop();
            }
        }
    }
}
