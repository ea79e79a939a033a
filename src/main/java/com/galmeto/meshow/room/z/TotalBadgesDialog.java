/*
 * A dialog that lists every badge of one user in a three-column grid, with a title showing the
 * badge count. showForUser opens the dialog and fetches the user's medal detail. A loading view
 * sits in the adapter's empty slot and switches to a retry prompt on error or a no-data image on
 * an empty list. Tapping a badge binds it into a reused BadgeDetailPopup anchored at anchorView
 * and dismisses this dialog. When the popup closes, showForUser reopens the dialog and reloads the
 * list.
 */
package com.galmeto.meshow.room.z;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.okhttp.bean.UserMedalDetail;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;

public class TotalBadgesDialog extends MaterialDialog {
    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private TotalMedalAdapter adapter;
    private AnimProgressBar loadingView;
    private View anchorView;
    private BadgeDetailPopup detailPopup;
    /**
     * Holds the last user passed to loadMedals. It is reused when the popup closes and is passed
     * to the popup to decide whether the wear button shows.
     */
    private long userId;

    public TotalBadgesDialog(Context context, View anchorView) {
        super(createBuilder(context));
        this.context = context;
        contentView = getCustomView();
        this.anchorView = anchorView;

        initRecyclerView();
    }

    private static MaterialDialog.Builder createBuilder(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The second argument is false, so the custom layout is not wrapped in a scroll view.
        builder.customView(R.layout.kk_dialog_total_badges, false)
                .title("");
        return builder;
    }

    private void initRecyclerView() {
        loadingView = new AnimProgressBar(context);
        recyclerView = contentView.findViewById(R.id.kk_total_badge_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new TotalMedalAdapter(0);
        recyclerView.setAdapter(adapter);
        // The loading view stays visible while the adapter has no data, until setNewData fills the
        // grid.
        adapter.setEmptyView(loadingView);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (null == detailPopup) {
                // The popup is created once on the first tap and reused for later taps.
                detailPopup = new BadgeDetailPopup(context);
            }
            detailPopup.bindBadge((CustomMedalList) this.adapter.getData().get(position), userId);
            detailPopup.show(anchorView);
            this.dismiss();
            // This replaces any earlier dismiss listener. Closing the popup reopens this dialog
            // for the same user and fetches the list again.
            detailPopup.setOnDismissListener(() -> {
                showForUser(userId);
            });
        });
    }

    private void loadMedals(long userId) {
        this.userId = userId;
        KkApiClient.getInstance().getUserMedalDetail(userId, new ResponseCallback<UserMedalDetail>() {
            @Override
            public void onError(long code, String msg) {
                loadingView.setRetryView(msg);
                // Retry shows the spinner again and repeats the request for the same user.
                loadingView.setRetryClickListener(v -> {
                    loadingView.showLoading();
                    loadMedals(userId);
                });
            }

            @Override
            public void onSuccess(UserMedalDetail detail) {
                // Both a null list and an empty list show the no-data image, and the title is left
                // unchanged.
                if (null == detail.medalList || detail.medalList.isEmpty()) {
                    loadingView.showNoDataImage();
                    return;
                }
                setTitle(ResourceUtil.formatString(R.string.kk_Badges_, String.valueOf(detail.medalList.size())));
                adapter.setNewData(detail.medalList);
            }
        });
    }

    /**
     * Does nothing if the hosting activity is no longer alive. A fetch starts only when the dialog
     * was not already showing, so calling it on an open dialog does not reload.
     */
    public void showForUser(long userId) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        if (!isShowing()) {
            show();
            loadMedals(userId);
        }
    }
}
