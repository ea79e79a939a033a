/*
 * Dialog that lists the current user's friends ten per page, lets the user pick some or all of
 * them, and invites the picks to roomId through inviteActorUsers. show reports an event and loads
 * page 1. Further pages come from the adapter's load-more listener, which is enabled only after
 * page 1 succeeds. Selection lives in FriendsShareAdapter's position-keyed map. The header
 * checkbox follows isAllChecked after each row tap and drives selectAll when tapped. Share
 * collects the checked user ids, posts them and closes the dialog without waiting for the reply.
 */
package com.galmeto.kkcommon.share;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;

import java.util.ArrayList;
import java.util.List;

public class ShareFriendsDialog extends MaterialDialog {
    private static final String TAG = ShareFriendsDialog.class.getSimpleName();
    private RecyclerView recyclerView;
    private FriendsShareAdapter adapter;

    private AnimProgressBar progressBar;
    private Context context;

    private View lineView;
    private View allView;
    private View shareButton;

    private View contentView;
    private CheckBox chooseCheckBox;
    /**
     * The last requested page, starting at 1; it is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page;
    private TextView titleView;
    /**
     * Refilled by shareSelected on each share and read by postShareRequest.
     */
    private List<Long> selectedIds;
    private long roomId;

    public ShareFriendsDialog(Context context, long roomId) {
        // The custom layout is not wrapped in a scroll view (the false argument).
        super(new MaterialDialog.Builder(context).customView(R.layout.kk_share_friends_, false));
        this.context = context;
        this.contentView = this.getCustomView();
        this.roomId = roomId;
        initViews();
    }

    private void initViews() {
        selectedIds = new ArrayList<>();

        titleView = contentView.findViewById(R.id.kk_share_friends_title);
        progressBar = new AnimProgressBar(context);
        recyclerView = contentView.findViewById(R.id.kk_share_friends_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FriendsShareAdapter(0);
        // The progress bar is the empty view, so it shows the loading, retry or no-data state
        // until rows arrive.
        adapter.setEmptyView(progressBar);
        adapter.setLoadMoreView(new LoadMoreView2());
        recyclerView.setAdapter(adapter);
        // Load more is switched on in loadFriends only after the first page succeeds.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(() -> loadFriends(true), recyclerView);

        lineView = contentView.findViewById(R.id.kk_share_friends_line);
        allView = contentView.findViewById(R.id.kk_share_friends_all);
        shareButton = contentView.findViewById(R.id.kk_share_friends_btn);
        chooseCheckBox = contentView.findViewById(R.id.kk_share_friends_choose);

        allView.setOnClickListener(v -> {
            trackEvent("select_all_click");
            // The checkbox is flipped first and its new state is applied to every row, so tapping
            // it when all rows are chosen clears them all.
            chooseCheckBox.setChecked(!chooseCheckBox.isChecked());
            adapter.selectAll(chooseCheckBox.isChecked());
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            this.adapter.toggleChecked(position);
            // Unchecking any row unticks the header box, and checking the last unchecked row ticks
            // it.
            chooseCheckBox.setChecked(this.adapter.isAllChecked());
        });

        shareButton.setOnClickListener(v -> {
            // Nothing happens when no row is chosen.
            if (!adapter.isAnyChecked()) return;
            trackEvent("share_click");
            shareSelected();
        });
    }

    private void loadFriends(boolean isLoadMore) {
        if(adapter == null) return;
        // Example: after pages 1 and 2 have loaded, page is 2 and load more requests 3; if that
        // fails page drops back to 2, so the retry asks for 3 again.
        if(isLoadMore) {
            page++;
        } else {
            page = 1;
        }

        KkApiClient.getInstance().getFriendsList(CommonSetting.getInstance().getUserId(), page, 10, new ResponseCallback<FriendsListBean>() {
            @Override
            public void onError(long code, String msg) {
                if (isLoadMore) {
                    page--;
                    adapter.loadMoreFail();
                }

                else {
                    // A failed first load shows the message with a retry that shows loading and
                    // fetches page 1 again.
                    progressBar.setRetryView(msg);
                    progressBar.setRetryClickListener(v -> {
                        progressBar.showLoading();
                        loadFriends(false);
                    });
                }
            }

            @Override
            public void onSuccess(FriendsListBean response) {
                // An empty load-more page ends paging; an empty first page hides the divider, the
                // select-all row and the share button and shows the no-friends state.
                if (response.count == 0 || response.friendsList == null || response.friendsList.isEmpty()) {
                    if (isLoadMore) {
                        adapter.loadMoreEnd(true);
                    } else {
                        lineView.setVisibility(View.GONE);
                        allView.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        progressBar.showNoDataWithImage(ResourceUtil.getString(R.string.kk_friends_isEmpty), R.drawable.kk_no_data_friends_icon);
                    }
                }
                else {
                    // The title shows the total count from the response, not the number of rows
                    // loaded.
                    titleView.setText(context.getString(R.string.kk_Share_to_friends_, String.valueOf(response.count)));
                    lineView.setVisibility(View.VISIBLE);
                    allView.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);

                    if (!isLoadMore) {
                        // The first page replaces the data, which resets all selection; later
                        // pages are appended and take the current select-all state.
                        adapter.setNewData(response.friendsList);
                        adapter.setEnableLoadMore(true);
                    } else {
                        adapter.addData(response.friendsList);
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }

    private void postShareRequest() {
        // When every loaded row is checked, null is sent instead of a list. Otherwise the id
        // list's text form is flattened, e.g. [12, 34] becomes 12,34 once the brackets and
        // whitespace are removed.
        String ids = adapter.isAllChecked() ? null :
            selectedIds.toString().replace("[", "")
                    .replace("]", "")
                    .replaceAll("\\s*", "");
        Logger.logVerbose(TAG, "ids == " + ids);
        // 调用分享接口
        KkApiClient.getInstance().inviteActorUsers(roomId, ids, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                AppUtil.showToastMessage(ResourceUtil.getString(R.string.kk_Succeed_to_share));
            }
        });
    }

    private void trackEvent(String eventId) {
        EventReporter.report("share_friends_page", eventId);
    }

    private void shareSelected() {
        if (selectedIds == null || adapter.getCheckedMap() == null) return;
        selectedIds.clear();
        // Each checked position is mapped to the userId of the item at the same index in getData.
        for (int i = 0; i < adapter.getCheckedMap().size(); i++) {
            if (adapter.getCheckedMap().get(i) != null && adapter.getCheckedMap().get(i)) {
                selectedIds.add(adapter.getData().get(i).userId);
            }
        }

        postShareRequest();
        // The dialog closes straight after posting; the result appears later as a toast.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Each show reports an event and reloads from page 1, which clears any earlier selection
        // through setNewData.
        trackEvent("99");

        loadFriends(false);
    }

}
