/*
 * Dialog for inviting users into a voice-party room. loadFriends pages through the friends list 20
 * at a time; search looks up one user by numeric id and shows them as the only row. Inviting posts
 * a share event on the event bus, built from the room info set by setUserInfo and a title read
 * from the application's value store. It then marks the row invited and records the id in
 * friendIds, so a later search for that id shows it as invited. The searching flag records that a
 * search result is shown, so clearing the search text reloads the friends list.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.bangim.common.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.okhttp.bean.UserShareLiveRoomBean;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.UserInfoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoicePartyInviteDialog extends MaterialDialog {
    private static final String TAG = VoicePartyInviteDialog.class.getSimpleName();

    private View contentView;
    private View emptyView;
    private View friendsView;
    private EditText searchEdit;
    private ImageView clearView;
    private ImageView searchIcon;
    private TextView titleText;

    /**
     * One-based page of the friends list; raised before a load-more request and lowered again if
     * that request fails.
     */
    private int page;
    /**
     * True while the list shows a search result instead of the friends list.
     */
    private boolean searching;

    private RecyclerView recyclerView;
    private VoicePartyInviteAdapter adapter;
    private AnimProgressBar progressBar;

    /**
     * Ids invited while this dialog lives; reset clears it.
     */
    private List<Long> friendIds;
    /**
     * Room info used to build invites; while null, inviteItem does nothing.
     */
    private LiveRoomInfo userInfo;

    public VoicePartyInviteDialog(Context context) {
        // The second customView argument is false, so the layout is not wrapped in a scroll view.
        super(new MaterialDialog.Builder(context).customView(R.layout.kk_dialog_voice_party_invite, false));
        initViews();
    }

    private void initViews() {
        contentView = getCustomView();
        friendIds = new ArrayList<>();

        titleText = contentView.findViewById(R.id.kk_group_invite_text);
        emptyView = contentView.findViewById(R.id.kk_group_invite_empty_view);
        searchIcon = contentView.findViewById(R.id.kk_group_invite_search);
        searchEdit = contentView.findViewById(R.id.kk_group_invite_edit);
        clearView = contentView.findViewById(R.id.kk_group_invite_clear);
        friendsView = contentView.findViewById(R.id.kk_group_invite_friends);
        recyclerView = contentView.findViewById(R.id.kk_group_invite_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new VoicePartyInviteAdapter();
        adapter.setLoadMoreView(new LoadMoreView2());
        progressBar = new AnimProgressBar(getContext());
        // The progress bar is the empty view, so it shows loading, retry or no-data states
        // whenever the list is empty.
        adapter.setEmptyView(progressBar);

        recyclerView.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Emptied text always shows the list view, but reloads friends only when a search
                // result was on screen.
                if (TextUtils.isEmpty(text)) {
                    showList();
                    if (searching) {
                        loadFriends(false);
                    }
                }
                clearView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        });

        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Both enter events are consumed, but only the down event searches, so one press runs
            // one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) search();
                return true;
            }
            return false;
        });

        // Retry reloads the first page and shows the loading state.
        progressBar.setRetryClickListener(v -> {
            loadFriends(false);
            progressBar.showLoading();
        });

        // Load-more stays off until the first page has loaded.
        adapter.setEnableLoadMore(false);

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            VoicePartyInviteItem item = adapter.getItem(position);
            // Rows without friend data ignore taps on the invite button and avatar.
            if (item == null) return;
            FriendInfoBean data = item.mData;
            if (data == null) return;
            if (view.getId() == R.id.kk_voice_party_invite_btn) {
                inviteItem(item, position);
            } else if (view.getId() == R.id.kk_voice_party_invite_avatar) {
                AppUtil.openUserProfileFrom(getContext(), data.userId, "voice_party_invite_dialog");
            }
        });

        clearView.setOnClickListener(v -> searchEdit.setText(null));
        searchIcon.setOnClickListener(v -> search());
    }

    /**
     * Returns without inviting when room info is unset or the stored room title is empty.
     */
    private void inviteItem(VoicePartyInviteItem item, int position) {
        if (item == null || item.mData == null || userInfo == null) {
            return;
        }

        String title = (String) KKCommonApplication.getInstance().getValue("voice_party_room_title");
        if (TextUtils.isEmpty(title)) {
            return;
        }

        sendInvite(userInfo, title, item.mData.userId);
        // A repeated invite adds the id again; later lookups only use contains, so the duplicate
        // does not matter.
        friendIds.add(item.mData.userId);

        // update item status to invited
        item.status = 0;
        adapter.notifyItemChanged(position);
        EventReporter.reportWithParams("voice_party_invite_dialog", "voice_party_invite_user_click", "userId", String.valueOf(item.mData.userId));
    }

    /**
     * Both poster and portrait take the room's portrait; the text is the room title followed by
     * the join-now string.
     */
    private void sendInvite(LiveRoomInfo userInfo, String title, long toUserId) {
        UserShareLiveRoomBean shareBean = new UserShareLiveRoomBean();
        shareBean.pushMsgType = "InviteJoinMultiInteractRoom";
        shareBean.actorId = userInfo.getUserId();
        shareBean.gender = userInfo.getGender();
        shareBean.poster = userInfo.getPortrait();
        shareBean.portrait = userInfo.getPortrait();
        shareBean.roomSource = userInfo.getRoomSource();
        shareBean.text = title + AppUtil.getResStringApp(R.string.kk_voice_party_join_now);
        shareBean.liveStatus = 1;
        shareBean.screenType = 2;
        shareBean.toUserId = toUserId;
        EventBusHelper.postCustomEvent(new CustomEvent<>(shareBean, -65383));
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        friendsView.setVisibility(View.GONE);
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        friendsView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the text runs afterTextChanged, which reloads the friends list if a search result
     * was shown.
     */
    public void reset() {
        if (friendIds != null) {
            friendIds.clear();
        }
        if (searchEdit != null) {
            searchEdit.setText(null);
        }
    }

    /**
     * A fresh load starts at page 1 and empties the adapter, so the progress bar shows until the
     * reply.
     */
    public void loadFriends(boolean loadMore) {
        if (loadMore) {
            page++;
        } else {
            page = 1;
            adapter.setNewData(null);
        }

        // Cleared before the request, so later text clearing does not trigger another reload.
        searching = false;
        titleText.setText(getContext().getString(R.string.kk_Friends_List));

        KkApiClient.getInstance().getFriendsList(CommonSetting.getInstance().getUserId(), page, 20, new ResponseCallback<FriendsListBean>() {
            @Override
            public void onError(long errorCode, String errorMsg) {
                showList();
                if (loadMore) {
                    // Rolling back the page makes the next load-more ask for the same page again.
                    page--;
                    adapter.loadMoreFail();
                } else {
                    progressBar.setRetryView(errorMsg);
                }
            }

            @Override
            public void onSuccess(FriendsListBean bean) {
                showList();
                List<FriendInfoBean> list = bean.friendsList;

                // An empty page ends loading more, or shows the no-data view when it is the first
                // page.
                if (list == null || list.isEmpty()) {
                    if (loadMore) {
                        adapter.loadMoreEnd();
                    } else {
                        progressBar.setNoneDataView(getContext().getString(R.string.kk_empty_data));
                    }
                    return;
                }

                List<VoicePartyInviteItem> items = new ArrayList<>();
                for (FriendInfoBean info : list) {
                    items.add(new VoicePartyInviteItem(info, 1));
                }
                if (loadMore) {
                    adapter.addData(items);
                    adapter.loadMoreComplete();
                } else {
                    adapter.setNewData(items);
                    // Load-more turns on only after a first page with rows.
                    adapter.setEnableLoadMore(true);
                }
                // Set again after each success, so scrolling to the end requests the next page.
                adapter.setOnLoadMoreListener(() -> loadFriends(true), recyclerView);

                ImLogger.log(TAG, "item size == " + items.size());
            }
        });
    }


    /**
     * Only numeric ids are searched; other text shows the empty view without any request.
     */
    public void search() {
        Editable editable = searchEdit.getText();
        String text = editable.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Set before parsing, so even non-numeric text makes clearing the field reload the friends
        // list.
        searching = true;
        titleText.setText(getContext().getString(R.string.kk_Result_List));
        long userId;
        try {
            userId = Long.parseLong(text);
        } catch (NumberFormatException e) {
            showEmpty();
            return;
        }
        AppUtil.hideKeyboard(getContext(), searchEdit);
        // Clears the list before the request, so the progress bar shows while waiting.
        adapter.setNewData(null);

        RequestDispatcher.getInstance().submit(new UserInfoRequest(userId, result -> {
            if (!result.isSuccess()) {
                showEmpty();
                return;
            }
            UserInfo userInfo = result.userInfo;
            if (userInfo == null) {
                showEmpty();
                return;
            }
            showList();
            FriendInfoBean mData = new FriendInfoBean();
            mData.nickname = userInfo.getProvince();
            mData.userId = userInfo.getSessionStart();
            mData.gender = userInfo.getState();
            mData.portrait = userInfo.getOccupation();
            int status;
            // A user invited earlier in this dialog appears with the invited status.
            if (friendIds != null && !friendIds.isEmpty() && friendIds.contains(mData.userId)) {
                status = 0;
            } else {
                status = 1;
            }
            VoicePartyInviteItem item = new VoicePartyInviteItem(mData, status);
            adapter.setNewData(Collections.singletonList(item));
            // The single result has no further pages, so load-more ends at once and its view is
            // hidden.
            adapter.setOnLoadMoreListener(() -> adapter.loadMoreEnd(true), recyclerView);
        }));
    }

    public void setUserInfo(LiveRoomInfo userInfo) {
        this.userInfo = userInfo;
    }
}
