/*
 * Tab page listing exchangeable props with load-more paging. The constructor inflates the layout,
 * sets up the list and immediately requests the first batch. Each successful reply goes to
 * bindProps, which fills or extends the PropAdapter, advances pageIndex and decides whether more
 * can be loaded. Lifecycle, visibility and clear calls do nothing here.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetPropListReq;
import com.galmeto.kkcommon.struct.PerBean;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;

public class PropPage implements Page {

    private View rootView;

    private Context context;

    private boolean hideInstructions = false;

    private IRecyclerView recyclerView;

    private PropAdapter adapter;

    /**
     * pageIndex starts at 1 and grows by the number of items received, not by one per request; for
     * example, 20 items move it from 1 to 21.
     */
    private int pageIndex;

    private AnimProgressBar loadingBar;

    private View divider;

    private LinearLayout instructionsView;

    public PropPage(Context context, boolean hideInstructions) {
        this.context = context;
        this.hideInstructions = hideInstructions;
        pageIndex = 1;
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_prop_page_layout, null, false);
        initViews();
        load();
    }

    /**
     * On a failed first request the list is hidden and the loading bar offers a retry.
     */
    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingBar.showRetry();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_list);
        loadingBar = rootView.findViewById(R.id.kk_loading_progress);
        divider = rootView.findViewById(R.id.view_line);
        instructionsView = rootView.findViewById(R.id.ll_instructions);
        adapter = new PropAdapter(context);
        // The list stays hidden, with the loading bar showing, until the first successful reply.
        recyclerView.setVisibility(View.GONE);

        // Load-more requests the next batch using the current pageIndex.
        recyclerView.setOnLoadMoreListener(() -> {
            requestProps();
        });
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setIAdapter(adapter);
        if (hideInstructions) {
            divider.setVisibility(View.GONE);
            instructionsView.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            instructionsView.setVisibility(View.VISIBLE);
        }

    }

    private void requestProps() {
        RequestDispatcher.getInstance().submit(new GetPropListReq(context, pageIndex, new Callback2<BeanParser<PerBean>>() {
            @Override
            public void onResult2(BeanParser<PerBean> response) throws Exception {
                if (response.isSuccess()) {
                    PerBean data = response.getData();
                    bindProps(data);
                } else if (pageIndex == 1) {
                    showEmpty();
                }
            }
        }));
    }

    private void bindProps(PerBean user) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        // pageIndex still holds the value sent with this request, so 1 means the first batch
        // replaces the list and any higher value appends.
        if (pageIndex > 1) {
            adapter.appendItems(user.getPropList());
        } else {
            adapter.setItems(user.getPropList());
            recyclerView.setVisibility(View.VISIBLE);
        }
        pageIndex += user.getPropList().size();
        // A batch smaller than 20, including an empty one, ends paging, while 20 or more keeps
        // load-more on. For example, batches of 20, 20, then 7 items move pageIndex to 21, 41 and
        // 48, and then paging stops.
        if (user.getPropList().size() <= 0) {
            recyclerView.setLoadMoreEnabled(false);
        } else {
            if (user.getPropList().size() < 20) {
                recyclerView.setLoadMoreEnabled(false);
            } else {
                recyclerView.setLoadMoreEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void load() {
        // load requests only while nothing has arrived yet, so once a non-empty batch has been
        // bound, load does nothing.
        if (pageIndex == 1) {
            requestProps();
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setVisible(boolean visible, boolean animated) {

    }

    @Override
    public void clear() {

    }
}
