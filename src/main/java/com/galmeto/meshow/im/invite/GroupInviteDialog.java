/*
 * Shows a dialog for inviting users to a group, either from the current user's friends list or
 * from a search by user id. The friends list is fetched 20 entries per request starting at page 1,
 * and the adapter's load-more calls loadFriends(true) for the next page. A progress bar serves as
 * the adapter's empty view and carries the loading, retry and no-data states. searchUser replaces
 * the list with the single user found, and clearing the search text returns to the friends list.
 * Tapping invite sends the request for groupId, records the user in selectedUserIds and marks the
 * row invited; in single-select mode the dialog then closes.
 */
package com.galmeto.meshow.im.invite;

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
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.adapter.GroupInviteAdapter;
import com.galmeto.meshow.im.bean.GroupInviteItem;
import com.galmeto.meshow.room.http.request.UserInfoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupInviteDialog extends com.afollestad.materialdialogs.MaterialDialog {

    private static final String TAG = GroupInviteDialog.class.getSimpleName();
    private EditText inputEdit;
    private ImageView clearButton;
    private ImageView searchButton;
    private View friendsView;
    private GroupInviteAdapter inviteAdapter;
    private RecyclerView recyclerView;
    private AnimProgressBar progressBar;
    private TextView titleText;
    /**
     * The 1-based page of the friends list last requested; it is rolled back when a load-more
     * fails.
     */
    private int page;
    private View emptyView;
    private long groupId;
    /**
     * True while the list shows a search result; it tells the text watcher whether clearing the
     * input must reload the friends list.
     */
    private boolean searching;
    private View rootView;
    /**
     * Ids invited during this dialog's use; searchUser checks it so a user invited earlier shows
     * as invited again. reset clears it.
     */
    private List<Long> selectedUserIds;
    private LoadingDialog loadingDialog;
    /** Whether more than one user may be invited before the dialog closes. */
    private boolean multiSelect = true;

    public GroupInviteDialog(Context context) {
        // The custom layout is set on the builder, so getCustomView returns the inflated view that
        // initViews searches for child views.
        super(createBuilder(context));
        rootView = getCustomView();
        initViews();
    }

    private static MaterialDialog.Builder createBuilder(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(R.layout.kk_dialog_group_invite, false);
        return builder;
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        selectedUserIds = new ArrayList<>();
        titleText = rootView.findViewById(R.id.kk_group_invite_text);
        emptyView = rootView.findViewById(R.id.kk_group_invite_empty_view);
        searchButton = rootView.findViewById(R.id.kk_group_invite_search);
        inputEdit = rootView.findViewById(R.id.kk_group_invite_edit);
        clearButton = rootView.findViewById(R.id.kk_group_invite_clear);
        friendsView = rootView.findViewById(R.id.kk_group_invite_friends);
        recyclerView = rootView.findViewById(R.id.kk_group_invite_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        inviteAdapter = new GroupInviteAdapter();
        inviteAdapter.setLoadMoreView(new LoadMoreView2());
        progressBar = new AnimProgressBar(getContext());
        // The progress bar takes the place of an empty list, so it shows while the first page
        // loads and carries the retry and no-data states.
        inviteAdapter.setEmptyView(progressBar);
        recyclerView.setAdapter(inviteAdapter);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Emptying the input returns to the friends view; friends are reloaded only if a
                // search result was showing, because otherwise the friends list is still in place.
                if (TextUtils.isEmpty(keyword)) {
                    showFriendsView();
                    if (searching) loadFriends(false);
                }
                clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
            }
        });
        inputEdit.setOnKeyListener((v, keyCode, event) -> {
            // Enter is consumed on both key down and key up but searches only on down, so one
            // press runs one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchUser();
                }
                return true;
            }
            return false;
        });
        progressBar.setRetryClickListener(v -> {
            // Retry restarts from page 1.
            loadFriends(false);
            progressBar.showLoading();
        });
        // Load-more stays off until the first non-empty page arrives.
        inviteAdapter.setEnableLoadMore(false);
        inviteAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GroupInviteItem inviteItem = inviteAdapter.getItem(position);
            if (inviteItem == null) return;
            FriendInfoBean userData = inviteItem.mData;
            if (userData == null) return;
            // The avatar opens the user's profile, and the invite button sends the invite for this
            // row.
            switch (view.getId()) {
                case R.id.kk_group_invite_avatar:
                    AppUtil.openUserProfile(getContext(), userData.userId);
                    break;
                case R.id.kk_group_invite_btn:
                    inviteUser(inviteItem, position, userData.userId);
                    break;
            }
        });
        clearButton.setOnClickListener(v -> {
            inputEdit.setText(null);
        });
        searchButton.setOnClickListener(v -> {
            searchUser();
        });
    }

    private void inviteUser(GroupInviteItem inviteItem, int position, long userId) {
        showLoading();
        // groupId is whatever setGroupId last stored; on error only the loading dialog is
        // dismissed, and the row keeps its status.
        KkApiClient.getInstance().updateFriendNote(groupId, userId, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long errCode, String message) {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                FriendInfoBean friendInfoBean = inviteItem.mData;
                if (null != friendInfoBean) {
                    // Recording the id lets a later search for the same user show status 0.
                    selectedUserIds.add(friendInfoBean.userId);
                }
                // 0 marks the user as already invited
                inviteItem.status = 0;
                inviteAdapter.notifyItemChanged(position);
                // In single-select mode, the first successful invite closes the dialog.
                if (!multiSelect) {
                    dismiss();
                }
            }
        });
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        friendsView.setVisibility(View.GONE);
    }

    private void showFriendsView() {
        emptyView.setVisibility(View.GONE);
        friendsView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(getContext(), getContext().getString(R.string.kk_loading));
        }
        // show is called on every use, and the same dialog instance is reused.
        loadingDialog.show();
    }

    /**
     * Clearing the text also runs the text watcher, which switches back to the friends view and
     * reloads friends if a search result was showing.
     */
    public void reset() {
        if (selectedUserIds != null) {
            selectedUserIds.clear();
        }
        if (inputEdit != null) {
            inputEdit.setText(null);
        }
    }

    public void loadFriends(boolean isLoadMore) {
        // Example: after pages 1 and 2, a load-more asks for page 3; if that fails, page drops
        // back to 2, so the next attempt asks for 3 again.
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
            // A fresh load empties the list, so the progress bar shows in its place.
            inviteAdapter.setNewData(null);
        }
        // Any friends load ends search mode and restores the friends title.
        searching = false;
        titleText.setText(getContext().getString(R.string.kk_Friends_List));
        KkApiClient.getInstance().getFriendsList(CommonSetting.getInstance().getUserId(),
                page, 20, new ResponseCallback<FriendsListBean>() {
                    @Override
                    public void onError(long errCode, String message) {
                        showFriendsView();
                        if (isLoadMore) {
                            page--;
                            inviteAdapter.loadMoreFail();
                        } else {
                            progressBar.setRetryView(message);
                        }
                    }

                    @Override
                    public void onSuccess(FriendsListBean friendsListBean) {
                        showFriendsView();
                        List<FriendInfoBean> dataList = friendsListBean.friendsList;
                        // An empty page ends paging on a load-more, or shows the no-data state on
                        // a first load.
                        if (null == dataList || dataList.isEmpty()) {
                            if (isLoadMore) {
                                inviteAdapter.loadMoreEnd();
                            } else {
                                progressBar.setNoneDataView(getContext().getString(com.galmeto.bangim.R.string.kk_empty_data));
                            }
                        } else {
                            List<GroupInviteItem> items = new ArrayList<>();
                            for (FriendInfoBean friendInfoBean : dataList) {
                                // 1 marks the user as not yet invited
                                items.add(new GroupInviteItem(friendInfoBean, 1));
                            }
                            if (isLoadMore) {
                                inviteAdapter.addData(items);
                                inviteAdapter.loadMoreComplete();
                            } else {
                                inviteAdapter.setNewData(items);
                                inviteAdapter.setEnableLoadMore(true);
                            }
                            // The listener is registered again after each non-empty page,
                            // replacing the search variant that searchUser sets.
                            inviteAdapter.setOnLoadMoreListener(() -> loadFriends(true), recyclerView);
                            LogUtil.info(TAG, "item size == " + items.size());
                        }
                    }
                });
    }

    public void searchUser() {
        String keyword = inputEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searching = true;
        titleText.setText(getContext().getString(R.string.kk_Result_List));
        // The keyword is read as a numeric user id.
        long userId = Long.parseLong(keyword);
        AppUtil.hideKeyboard(getContext(), inputEdit);
        // The list is cleared before the request, so the old rows are gone while the request runs.
        inviteAdapter.setNewData(null);
        RequestDispatcher.getInstance().submit(new UserInfoRequest(userId, response -> {
            if (response.isSuccess()) {
                UserInfo profile = response.profile;
                // A successful response without a profile shows the empty view, just as a failed
                // response does.
                if (profile == null) {
                    showEmptyView();
                    return;
                }
                showFriendsView();
                FriendInfoBean friendInfoBean = new FriendInfoBean();
                friendInfoBean.nickname = profile.getProvince();
                friendInfoBean.userId = profile.getSessionStart();
                friendInfoBean.gender = profile.getState();
                friendInfoBean.portrait = profile.getOccupation();
                int status = 1;
                // Status starts at 1 (not invited) and becomes 0 when this user was invited
                // earlier; for example, after inviting 1001, a search for "1001" shows the row as
                // invited.
                if (selectedUserIds != null && !selectedUserIds.isEmpty()) {
                    if (selectedUserIds.contains(friendInfoBean.userId)) {
                        status = 0;
                    }
                }
                GroupInviteItem inviteItem = new GroupInviteItem(friendInfoBean, status);
                inviteAdapter.setNewData(Collections.singletonList(inviteItem));
                // A search has one result, so any load-more request ends paging at once.
                inviteAdapter.setOnLoadMoreListener(() -> inviteAdapter.loadMoreEnd(true), recyclerView);
            } else {
                showEmptyView();
            }
        }));
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * inviteUser reads this value when it sends each request, so set it before the user can tap
     * invite.
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
