/*
 * Horizontal strip of rank entries. Tapping the root, any item or the arrow opens the rank screen,
 * and setShovelRankData replaces the adapter's list.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;

import java.util.List;

public class ShovelUseRankBar extends RelativeLayout {
    private LuckyShovelRankAdapter rankAdapter;
    private RecyclerView rankRecycler;

    public ShovelUseRankBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShovelUseRankBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kk_lucky_shovel_use_rank_bar, this, true);
        view.findViewById(R.id.lucky_shovel_use_rank_root).setOnClickListener(v -> {
            openRankPage();
        });
        rankRecycler = view.findViewById(R.id.kk_shovel_use_rank_bar_rcv);
        // A one-row grid scrolling horizontally.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        rankRecycler.setLayoutManager(layoutManager);
        rankRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = lp.getViewLayoutPosition();
                if (position < 0)
                    return;
                if (position > 0) {
                    // The negative 9dp left offset makes every item after the first overlap the
                    // previous one.
                    outRect.left = AppUtil.dpToPx(-9.0F);
                }
            }
        });
        rankAdapter = new LuckyShovelRankAdapter();
        rankAdapter.setOnItemClickListener((adapter, view1, position) -> {
            openRankPage();
        });
        rankRecycler.setAdapter(rankAdapter);
        view.findViewById(R.id.lucky_shovel_use_rank_arrow).setOnClickListener(v -> openRankPage());
    }

    private void openRankPage() {
        // Repeated taps within the debounce window are ignored.
        if (!AppUtil.isDebounceElapsed())
            return;
        try {
            if (getContext() == null)
                return;
            Intent intent = new Intent();
            // The activity class is resolved by name at runtime. If it cannot be found,
            // Class.forName throws, the catch below prints the stack trace, and the tap does
            // nothing.
            intent.setClass(getContext(), Class.forName("com.galmeto.meshow.main.luckyShovelRank.LuckyShovelRankActivity"));
            getContext().startActivity(intent);
            // The event is reported only after startActivity returns without throwing.
            EventReporter.report("lucky_shovel_room", "lucky_user_rank_bar_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShovelRankData(List<LuckyRankInfo> datas) {
        // A null list is ignored, so the previous entries stay on screen.
        if (datas != null && rankAdapter != null) {
            rankAdapter.setNewData(datas);
        }
    }
}
