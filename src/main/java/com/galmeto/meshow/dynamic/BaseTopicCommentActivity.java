/*
 * Base screen for topic and comment lists. Subclasses supply the layout, adapter, tab listener and
 * loadData, and this class wires pull-to-refresh, load-more, retry and the share and comment
 * popups to them. onCreate sets the layout, registers with CallbackManager and builds the views,
 * in that order, and onDestroy unregisters. Loaded pages come back through onDataLoaded or
 * onDataReady, which feed the adapter and switch between the content, retry and loading views.
 * Results that reach onResult2 update the adapter in place.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.ItemRecord;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.detail.TopicSectionAdapter;
import com.galmeto.meshow.widget.CommentPopupWindow;

import java.util.List;

public abstract class BaseTopicCommentActivity extends BaseActivity implements Callback2 {
    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    protected AnimProgressBar progressBar;
    protected TopicSectionAdapter adapter;
    /**
     * Page number passed to every loadData call made from this class; it starts at 0.
     */
    protected int page = 0;
    /**
     * Registration id from CallbackManager, kept so that onDestroy can unregister; it is cleared
     * afterwards so a second unregister is skipped.
     */
    private String listenerId;
    private PopupLayer listPopup;
    /**
     * Created on the first comment tap and then reused; later taps only swap its data and comment
     * callback.
     */
    CommentPopupWindow popup;

    protected void setTitleText(String titleText) {
        initTitleBar(titleText);
    }

    @Override
    protected ActivityDelegate initCallback() {
        return new ActivityResultHandler(this);
    }

    protected void initView() {
        refreshLayout = findViewById(R.id.refresh_root);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        refreshLayout.setOnRefreshListener(this::loadFirstPage);
        listView = findViewById(R.id.list_view);
        listPopup = new PopupLayer(listView);
        adapter = createAdapter();
        // Share dims the window to half alpha while the popup is shown; the dismiss action set
        // just before restores full alpha.
        adapter.setShareListener(data -> {
            listPopup.setOnDismissAction(() ->
                    AppUtil.setWindowAlpha(this, 1.0f));
            AppUtil.showPopupWithClick(this, listPopup, data, 5);
            AppUtil.setWindowAlpha(this, 0.5f);
        });
        if (adapter != null) {
            adapter.setTabListener(createListener());
            // Load-more appends: the adapter supplies the offset and count, and the current page
            // is passed through.
            adapter.setOnLoadMoreListener((offset, total) ->
                    loadData(this.page, offset, total, true));

            adapter.setCommentListener((view, data) -> {
                if (popup == null) {
                    popup = new CommentPopupWindow(this, findViewById(R.id.title_bar), data);
                }
                popup.setUserNews(data);
                popup.setCommentCallback(new TopicCommentListener(this, view));
                popup.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
            });
        }
        listView.setAdapter(adapter);
        progressBar = findViewById(com.galmeto.future.R.id.loading_progress);
        // Retry reloads the first page and hides the list behind the loading view until
        // onDataReady shows content or an error.
        progressBar.setRetryClickListener(v -> {
            loadFirstPage();
            listView.setVisibility(View.GONE);
            progressBar.showLoading();
        });
    }

    /**
     * Passes total as true, so a failed first load shows the full retry view.
     */
    protected void onDataLoaded(List<TypedItem> data, boolean append) {
        onDataReady(data, append, true);
    }

    /**
     * Data always goes to the adapter through appendData, even for a first page. The views change
     * only for non-append loads: null data shows an error whose form total picks, and anything
     * else shows the list. Append loads leave the views as they are.
     */
    protected void onDataReady(List<TypedItem> data, boolean append, boolean total) {
        if (adapter != null) {
            adapter.appendData(data);
        }
        if (!append) {
            if (data == null) {
                showError(total);
            } else {
                showContent();
            }
        }
    }

    @Override
    public void onResult2(ResponseParser parser) {
        if (parser.getType() == 20006003) {
            if (parser.getCode() == 0) {
                // The extra must be a Long; the cast unboxes it, so a missing newsId throws
                // NullPointerException.
                long newsId = (long) parser.getExtra("newsId");
                if (adapter != null) {
                    adapter.removeDynamic(newsId);
                }
            }
        } else if (parser.getType() == -65518) {
            if (parser instanceof CallMessage) {
                ItemRecord item = (ItemRecord) ((CallMessage) parser).getPayload();
                if (item != null) {
                    if (adapter != null) {
                        adapter.updateComment(item);
                    }
                }
            }
        } else if (parser.getType() == -65519) {
            if (parser instanceof CallMessage) {
                ItemRecord item = (ItemRecord) ((CallMessage) parser).getPayload();
                if (item != null) {

                    if (adapter != null) {
                        adapter.insertComment(item);
                    }
                }
            }
        } else if (parser.getType() == 20006006) {
            if (parser.getCode() == 0) {
                Object obj = parser.getExtra("NewsComment");
                if (obj instanceof ChatItem) {
                    ChatItem itemRecord = (ChatItem) obj;
                    if (itemRecord != null) {
                        if (adapter != null) {
                            adapter.removeComment(itemRecord);
                        }
                    }
                }
            }
        } else if (parser.getType() == 10003001) {
            if (parser.isSuccess()) {
                if (parser instanceof FollowFansParser) {
                    adapter.onAttentionChanged(((FollowFansParser) parser).getResult());
                }
            }
        } else if (parser.getType() == 10003002) {
            if (parser.isSuccess()) {
                if (parser instanceof UnfollowParser) {
                    adapter.unmarkAttention(((UnfollowParser) parser).getResult());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or its findViewById calls would return null.
        setContentView(getLayoutId());
        // Registering makes this activity receive onResult2 calls until onDestroy unregisters it.
        listenerId = CallbackManager.getInstance().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenerId != null) {
            CallbackManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
    }

    protected void showContent() {
        progressBar.hideAll();
        listView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * With total true, a retry view replaces the list; with false, the list stays visible and only
     * the progress views are hidden. Both cases stop the refresh spinner.
     */
    protected void showError(boolean total) {
        if (total) {
            progressBar.setRetryView(com.galmeto.bangim.R.string.kk_load_failed);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            progressBar.hideAll();
        }
        refreshLayout.setRefreshing(false);
    }

    protected void loadFirstPage() {
        // First page: offset 0 and 10 items, loaded as a replacement rather than appended.
        loadData(page, 0, 10, false);
    }

    protected abstract void loadData(int page, int offset, int total, boolean append);

    protected abstract TopicSectionAdapter createAdapter();

    protected abstract int getLayoutId() ;

    protected abstract TopicSectionAdapter.OnSectionTabListener createListener();
}
