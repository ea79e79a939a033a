/*
 * Shows the collapsed hour-rank entrance: a title, an open icon and a horizontal row of
 * overlapping avatars for the top anchor and the top user. The host pushes state through setState
 * and avatars through setTopOneInfo. The view is visible only while the state is close and
 * forceHidden is false. Clicking the title or any avatar calls the listener's onClose, and the
 * open icon calls onOpen; with no listener set, clicks do nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr.hourRank;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.okhttp.bean.HourTopRankInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小时榜收起入口, 展示头像和关闭
 */
public class HourRankCloseEntranceView extends LinearLayout {
    /**
     * Shows a single row of avatars filled by headAdapter.
     */
    private RecyclerView headRecycler;
    private HourRankHeadAdapter headAdapter;

    //是否强制隐藏
    private boolean forceHidden = false;
    //收起入口显示状态
    private HourRankState state = HourRankState.open;
    //回调
    private CloseEntranceListener listener;

    /**
     * These callbacks are raised from the click handlers set up in initViews; title clicks and
     * avatar clicks both map to onClose.
     */
    public interface CloseEntranceListener {
        void onOpen();

        void onClose();
    }

    public HourRankCloseEntranceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourRankCloseEntranceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so view and this find the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kk_room_hour_rank_close_entrance, this);
        view.findViewById(R.id.hour_rank_close_title_tv).setOnClickListener( v ->{
            NullSafe.ifPresent(listener,l -> l.onClose());
        });
        view.findViewById(R.id.hour_rank_open_img).setOnClickListener( v ->{
            NullSafe.ifPresent(listener,l -> l.onOpen());
        });

        // 头像
        headRecycler = view.findViewById(R.id.hour_rank_close_head_rcv);
        // A grid with one span laid out horizontally acts as a single row.
        headRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));

        headRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // getViewLayoutPosition can be negative for a view that is being removed, and such
                // views get no offset.
                int position = params.getViewLayoutPosition();
                if (position < 0){
                    return;
                }
                if (position > 0){
                    // Every avatar after the first is pulled 8dp left over its neighbour. With the
                    // actor at 0 and the user at 1, the user avatar overlaps the actor's by 8dp.
                    outRect.left = AppUtil.dpToPx(-8f);
                }
            }
        });

        headAdapter = new HourRankHeadAdapter();
        // Tapping any avatar acts like tapping the title and reports onClose.
        headAdapter.setOnItemClickListener((adapter, view1, position) -> {
            NullSafe.ifPresent(listener,l -> l.onClose());
        });
        headRecycler.setAdapter(headAdapter);
    }

    private void updateVisibility() {
        // Both the open state and a forced hide give GONE rather than INVISIBLE, so the entrance
        // then takes no layout space.
        if (state == HourRankState.close && !forceHidden) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 设置监听器
     * @param listener 回调
     */
    public void setListener(CloseEntranceListener listener) {
        this.listener = listener;
    }

    /**
     * 设置小时榜状态
     * @param state hour rank state
     */
    public void setState(HourRankState state) {
        // A null state is ignored, and the previous state and visibility are kept.
        if (state == null) {
            return;
        }
        this.state = state;
        updateVisibility();
    }

    /**
     * 设置榜头信息, 展示用户和主播头像
     * @param topOneInfo 榜信息
     */
    public void setTopOneInfo(TopOneInfo topOneInfo) {
        if (topOneInfo == null) {
            return;
        }
        if(headAdapter == null){
            return;
        }
        // Re-applies the visibility rule from the current state; the info itself never changes
        // visibility.
        updateVisibility();

        // The list holds zero to two items, actor first and then user. An empty list clears the
        // row, and setNewData replaces any earlier avatars.
        List<HourTopRankInfo> infoList = new ArrayList<>();

        HourTopRankInfo actorInfo = topOneInfo.actorInfo;
        if (actorInfo != null){
            infoList.add(actorInfo);
        }

        HourTopRankInfo userInfo = topOneInfo.userInfo;
        if (userInfo != null){
            infoList.add(userInfo);
        }

        headAdapter.setNewData(infoList);
    }
}
