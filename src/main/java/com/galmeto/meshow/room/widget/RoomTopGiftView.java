/*
 * Shows top gifters in a horizontal paging list under a header giving their total. setGifters
 * loads the first page and enables load-more only when the total exceeds what was loaded; reaching
 * the end asks the Callback for more, and appendGifters adds the next page or ends paging when
 * that page is empty. addGifter and removeGifter change single entries and move the total by one,
 * while the page methods replace it with the total they are given. The Callback also hears when
 * data arrives, when the list empties, and when an item is tapped.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadMoreFooter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.AudienceTopAdapter;

import java.util.ArrayList;
import java.util.List;

public class RoomTopGiftView extends LinearLayout {

    private Context context;
    private RecyclerView recyclerView;
    private TextView countText;
    private AudienceTopAdapter adapter;

    private Callback callback;
    /**
     * Total shown in the header; it can differ from the number of loaded rows that getCount
     * returns.
     */
    private int count;

    public RoomTopGiftView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomTopGiftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.kk_view_top_gifters, this);

        countText = findViewById(R.id.kk_audience_top_count);
        recyclerView = findViewById(R.id.kk_audience_top_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        adapter = new AudienceTopAdapter();
        adapter.setLoadMoreView(new LoadMoreFooter());
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> {
            if (callback != null) {
                callback.onLoadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (callback != null) {
                callback.onItemClick(adapter.getItem(position), position);
            }
        });
    }

    private void updateCountText() {
        countText.setText(context.getString(R.string.kk_Top_Gifters_, String.valueOf(count)));
    }

    public void addGifter(RoomMember gifter, int position) {
        // Null gifters, negative positions and members already in the list (by contains) are
        // ignored, so count moves only when a row is inserted.
        if (gifter == null || position < 0) {
            return;
        }
        List<RoomMember> members = adapter.getData();
        int size = members.size();
        if (members.contains(gifter)) {
            return;
        }
        // A position past the end appends: with 3 rows, position 5 puts the gifter at index 3.
        if (position < size) {
            adapter.addData(position, gifter);
        } else {
            adapter.addData(gifter);
        }

        count++;
        updateCountText();

        NullSafe.ifPresent(callback, cb -> callback.onHasData());
    }

    public int getCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getData().size();
    }

    public void appendGifters(List<RoomMember> gifters, int count) {
        if (gifters == null || gifters.isEmpty()) {
            // A null or empty page ends paging and leaves count and the header as they were.
            adapter.loadMoreEnd(true);
            return;
        }
        // The page is copied before it is added, and count is then replaced by the given total
        // rather than incremented.
        List<RoomMember> appends = new ArrayList<>(gifters.size());
        appends.addAll(gifters);
        adapter.addData(appends);
        adapter.loadMoreComplete();
        this.count = count;
        updateCountText();

    }

    public void removeGifter(RoomMember gifter) {
        if (gifter == null) {
            return;
        }
        List<RoomMember> members = adapter.getData();
        if (members.isEmpty()) {
            return;
        }

        // count drops only when the gifter is found, and since the list was not empty above,
        // isEmpty fires only when this removal emptied it.
        int index = members.indexOf(gifter);
        if (index >= 0) {
            adapter.remove(index);
            count--;
            updateCountText();
        }
        if (adapter.getData().isEmpty()) {
            NullSafe.ifPresent(callback, cb -> callback.isEmpty());
        }
    }

    /**
     * @param gifters top gifters
     * @param count   总数量
     */
    public void setGifters(List<RoomMember> gifters, int count) {
        // An empty page only informs the callback; rows already shown are kept.
        if (gifters == null || gifters.isEmpty()) {
            NullSafe.ifPresent(callback, cb -> callback.isEmpty());
            return;
        }
        List<RoomMember> list = new ArrayList<>(gifters.size());
        list.addAll(gifters);
        adapter.setNewData(list);
        // Example: a total of 50 with 20 loaded enables load-more; a total of 20 with 20 loaded
        // disables it.
        adapter.setEnableLoadMore(count > list.size());
        this.count = count;
        updateCountText();
        NullSafe.ifPresent(callback, cb -> callback.onHasData());
    }

    /** The entering members take their places among the gifters, in order, from the given rank. */
    public void addMembers(List<RoomMember> members, int position) {
        // position advances only when addGifter really inserted, so a skipped duplicate leaves no
        // gap: for A, B, C from position 2 with B already listed, A lands at 2 and C at 3.
        for (RoomMember member : members) {
            int before = adapter.getData().size();
            addGifter(member, position);
            if (adapter.getData().size() != before) {
                position++;
            }
        }
    }

    public void removeMembers(List<RoomMember> members) {
        for (RoomMember member : members) {
            // Each member goes through removeGifter on its own, so count falls by one per member
            // found and isEmpty can fire on the one that empties the list.
            removeGifter(member);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLoadMore();

        void onHasData();

        void onItemClick(RoomMember user, int position);

        void isEmpty();
    }
}
