/*
 * Shows a collapsible board of recent win entries with a rules link. prependWinInfos caps winInfos
 * at ten entries, newest first; collapsed, the adapter shows at most four of them, expanded, all
 * of them. setBoardData replaces the stored list and rebuilds the adapter. prependWinInfos inserts
 * at the head and trims the adapter's tail in place instead of rebuilding. toggleExpanded switches
 * between the two lengths, and the update methods change winInfos and the adapter while holding
 * lock.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyShovelBoard extends LinearLayout {

    private Context context;
    private RecyclerView boardRecycler;
    private OnRulesClickListener rulesListener;
    private LuckyShovelBoardAdapter adapter;
    private ImageView openCloseButton;
    private List<LuckyWinInfo> winInfos = new ArrayList<>();
    /**
     * Selects the row cap: 10 when expanded, 4 when collapsed.
     */
    private volatile boolean expanded = false;
    /**
     * Guards winInfos and the adapter updates that follow from it.
     */
    private Object lock = new Object();

    public LuckyShovelBoard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyShovelBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_lucky_shovel_board_layout, this);
        // The listener may be null, for example after reset, and is then skipped.
        findViewById(R.id.lucky_shovel_rules_tv).setOnClickListener(v -> {
            NullSafe.ifPresent(rulesListener, OnRulesClickListener::onRulesClick);
        });
        boardRecycler = findViewById(R.id.lucky_shovel_board_rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) ;
        boardRecycler.setLayoutManager(layoutManager);
        openCloseButton = findViewById(R.id.lucky_shovel_board_open_close_btn);
        openCloseButton.setOnClickListener(v -> toggleExpanded());
        adapter = new LuckyShovelBoardAdapter();
        boardRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = lp.getViewLayoutPosition();
                // Negative positions are skipped. Every row after the first gets a 5dp top gap, so
                // rows are spaced with no extra space above the first.
                if (position < 0)
                    return;
                if (position > 0) {
                    outRect.top = AppUtil.dpToPx(5.0F);
                }
            }
        });
        boardRecycler.setAdapter(adapter);
        // Starts with an empty list so prependWinInfos finds adapter data to work on.
        adapter.setNewData(new ArrayList<>());
    }

    private void refreshBoard() {
        synchronized (lock) {
            if (winInfos == null)
                return;
            // Expanded shows every stored entry; collapsed shows the first four, so 7 stored
            // entries give 4 rows. Copies are passed so that adapter edits leave winInfos
            // untouched.
            if (expanded) {
                adapter.setNewData(new ArrayList<>(winInfos));
            } else if (winInfos.size() > 4) {
                List<LuckyWinInfo> shortList = new ArrayList<>();
                shortList.addAll(winInfos.subList(0, 4));
                adapter.setNewData(shortList);
            } else {
                adapter.setNewData(new ArrayList<>(winInfos));
            }
        }
    }

    /**
     * Clears the listener and stored entries but leaves the rows already in the adapter.
     */
    public void reset() {
        rulesListener = null;
        synchronized (lock) {
            winInfos.clear();
        }
    }

    /**
     * 新数据到来，将winInfos最后的删除，并移动adapter数据
     * @param newInfos winInfos.size <= 10
     */
    public void prependWinInfos(List<LuckyWinInfo> newInfos) {
        if (adapter == null || newInfos == null || newInfos.size() == 0 || adapter.getData() == null)
            return;
        synchronized (lock) {
            // New entries go first, then the list is cut to ten. For example, 8 stored plus 5 new
            // makes 13, so the oldest 3 are dropped; copying out of the subList view makes the
            // list independent.
            winInfos.addAll(0, newInfos);
            if (winInfos.size() > 10) {
                List<LuckyWinInfo> correctedList = winInfos.subList(0, 10);
                winInfos = new ArrayList<>(correctedList);
            }
            // Row cap for the current mode; new entries beyond it are cut off before insertion.
            int listSize = expanded ? 10 : 4;
            if (newInfos.size() > listSize) {
                List<LuckyWinInfo> correctedList = newInfos.subList(0, listSize);
                newInfos = new ArrayList<>(correctedList);
            }
            // Example: collapsed with 4 rows shown and 2 new entries gives 4 + 2 - 4 = 2, so two
            // rows are removed from the bottom and then 2 are added at the top, leaving 4.
            int remount = adapter.getData().size() + newInfos.size() - listSize;
            if (remount > 0) {
                for (int i = 0; i < remount; i++) {
                    if (adapter.getData().size() > 0)
                        adapter.remove(adapter.getData().size() - 1);
                }
            }
            // Inserts in reverse at position 0 so the first new entry ends up at the top.
            for (int i = newInfos.size() - 1; i >= 0; i--) {
                adapter.addData(0, newInfos.get(i));
            }
        }
    }

    public void toggleExpanded() {
        // Opening is allowed only when more than four entries are stored; closing is always
        // allowed.
        if (expanded || winInfos.size() > 4) {
            expanded = !expanded;
            openCloseButton.setImageResource(expanded ? R.drawable.kk_lucky_shovel_board_close : R.drawable.kk_lucky_shovel_board_open);
            refreshBoard();
            if (expanded) {
                // The click is reported only when the board opens.
                EventReporter.report("lucky_shovel_room", "lucky_shovel_win_board_more_click");
            }
        }
    }

    /**
     * Copies the caller's entries into winInfos without cutting them to ten, then redraws for the
     * current mode.
     */
    public void setBoardData(List<LuckyWinInfo> infos) {
        if (adapter == null || infos == null)
            return;
        synchronized (lock) {
            winInfos.clear();
            winInfos.addAll(infos);
            refreshBoard();
        }
    }

    public void setListener(OnRulesClickListener listener) {
        this.rulesListener = listener;
    }

    public interface OnRulesClickListener {
        void onRulesClick();
    }
}
