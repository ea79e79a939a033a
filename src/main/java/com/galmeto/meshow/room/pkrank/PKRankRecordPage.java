package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.goldtask.BasePage;
import com.galmeto.meshow.room.R;

/**
 * Ties a PKRankRecordLoader model to a PKRankRecordHolder presenter on the BasePage base and
 * inflates kk_pk_rank_record_layout as content. Both are created lazily and wired once: holder
 * refresh calls reload, load-more calls loadNextPage, item taps go to the ItemClickListener, and
 * the loader's page limit calls the holder's disableLoadMore. The pager calls clear() when this
 * tab is selected; that passes the stored rank id to the loader and loads only on the first
 * selection.
 */
public class PKRankRecordPage extends BasePage<PKRankRecordLoader, PKRankRecordHolder> {

    private Context context;

    private long rankId;

    public PKRankRecordPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_rank_record_layout, null);
    }

    @Override
    public void clear() {
        // Once initialized is true, later selections, including those after setOwnerId, only
        // update the loader's rank id. A fresh load then needs a pull-to-refresh, or
        // onActivityDestroy clearing initialized.
        Logger.logInfo("wjb","PKRankRecordPage---onPageSelected");
        if (model != null) {

            ((PKRankRecordLoader) model).setRankId(rankId);

            if (!initialized) {
                model.reload();
                initialized = true;
            }
        }
    }

    @Override
    protected PKRankRecordLoader createModel() {
        // The null check makes repeated calls return the same loader and register its listener
        // only once.
        if (this.model == null) {
            this.model = new PKRankRecordLoader(context);
            ((PKRankRecordLoader) this.model).setListener(new PKRankRecordLoader.PageLimitListener() {
                @Override
                public void onPageLimit() {
                    if (presenter != null) {
                        ((PKRankRecordHolder) presenter).disableLoadMore();
                    }
                }
            });
        }
        return (PKRankRecordLoader) this.model;
    }

    @Override
    protected PKRankRecordHolder createPresenter(View content) {
        if (this.presenter == null) {
            this.presenter = new PKRankRecordHolder(context, content);
            ((PKRankRecordHolder) presenter).setListener(new PKRankRecordHolder.RecordListener() {
                @Override
                public void onItemSelected(long contributionId) {
                    if (callback != null) {
                        callback.onItemSelected(contributionId);
                    }
                }

                @Override
                public void onRefresh() {
                    if (model != null) {
                        ((PKRankRecordLoader) model).reload();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (model != null) {
                        ((PKRankRecordLoader) model).loadNextPage();
                    }
                }
            });
        }
        return (PKRankRecordHolder) this.presenter;
    }

    private ItemClickListener callback;

    public void setCallback(ItemClickListener listener) {
        this.callback = listener;
    }

    /**
     * Only stored here; it reaches the loader on the next clear().
     */
    public void setRankId(long rankId) {
        this.rankId = rankId;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Clearing initialized and the loader's page state makes the next clear() reload from page
        // 1, and holder.onShow empties the list and header in the meantime.
        this.initialized = false;

        if (this.model != null) {
            ((PKRankRecordLoader) this.model).resetState();
        }
        if (this.presenter != null) {
            ((PKRankRecordHolder) this.presenter).onShow();
        }
    }

    public interface ItemClickListener {

        void onItemSelected(long contributionId);
    }
}
