/*
 * Shows a group's news previews in a five-column grid, with a divider that callers can hide. The
 * constructors inflate the layout and attach a GroupDynamicAdapter before returning, so
 * setDynamicData can be called right after construction. A null or empty list is ignored, and the
 * previously shown items stay in place.
 */
package com.galmeto.meshow.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;
import com.galmeto.meshow.im.adapter.GroupDynamicAdapter;

import java.util.List;

public class GroupDynamicView extends LinearLayout {

    private Context context;
    private GroupDynamicAdapter adapter;
    private RecyclerView recyclerView;
    private View divider;


    public GroupDynamicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDynamicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.kk_view_group_dynamic, this);
        recyclerView = (RecyclerView) findViewById(R.id.kk_group_dynamic_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new GroupDynamicAdapter();
        recyclerView.setAdapter(adapter);
        divider = findViewById(R.id.kk_group_dynamic_line);
        // Inflating with this view as the parent returns this view, so each touch on the grid is
        // passed to this layout's own onTouchEvent. Its return value then decides whether the grid
        // still handles the touch itself.
        recyclerView.setOnTouchListener((v, event)->rootView.onTouchEvent(event));
    }

    /** Builds the grid once; the constructors have built it already. */
    public void init() {
        // Running initView a second time would inflate another copy of the layout into this view.
        // The null check on adapter prevents that, because the constructor has already set it.
        if (adapter == null) {
            initView();
        }
    }

    public void hideDivider() {
        if (divider == null) {
            return;
        }
        divider.setVisibility(GONE);
    }

    public void setDynamicData(String coverPrefix,
                               String photoPrefix,
                               List<GroupNewsListBean.PreviewNewsList> newsInfoList) {
        // An early return here keeps the old preview list on screen instead of clearing the grid.
        if (newsInfoList == null || newsInfoList.isEmpty()) {
            return;
        }
        // Both URL prefixes are given to the adapter before the new list is handed over.
        adapter.setUrlPrefix(photoPrefix);
        adapter.setCoverUrlPrefix(coverPrefix);
        adapter.setNewData(newsInfoList);
    }
}
