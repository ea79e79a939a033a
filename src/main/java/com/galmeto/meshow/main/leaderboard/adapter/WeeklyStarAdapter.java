/*
 * Binds GoodsGroup rows, each with a title, a gift image loaded from subtitle and a horizontal
 * strip of user avatars drawn by a nested WeeklyUserAdapter. rankMode 1 shows up to three users,
 * overlapped by a negative left offset; any other mode shows one. The nested layout manager,
 * decoration and adapter are created once per recycled view, and only the user list is replaced on
 * each bind.
 */
package com.galmeto.meshow.main.leaderboard.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.UserRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.struct.GoodsGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeeklyStarAdapter extends BaseQuickAdapter<GoodsGroup, BaseViewHolder> {

    private int rankMode;
    private int itemOffset;

    public WeeklyStarAdapter(int layoutResId, int rankMode) {
        super(layoutResId);
        this.rankMode = rankMode;
        this.itemOffset = AppUtil.dpToPx(-22.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsGroup item) {
        List<UserRoomInfo> items =  item.items;
        List<UserRoomInfo> users = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            // Example: with rankMode 1 and five users, the first three are taken and reversed, so
            // the strip shows the third, second, then first; the list's first user ends up last,
            // where no offset applies.
            int num = rankMode == 1 ? Math.min(items.size(), 3) : 1;
            for (int i = 0; i < num; i++) {
                users.add(items.get(i));
            }
            Collections.reverse(users);
        }
        RecyclerView recyclerView = helper.getView(R.id.kk_week_star_user_rv);

        // Because of this null check, a recycled row does not add another decoration on each bind,
        // which would stack the offsets.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
            // Overlap the avatars by shifting all but the last one to the left
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                   if (rankMode != 1) {
                       return;
                   }
                   int position = parent.getChildAdapterPosition(view);
                   if (position < 0) {
                        return;
                   }
                   // Uses the nested item count: with 3 items, positions 0 and 1 get itemOffset
                   // (-22 dp); with 2, only position 0 does; with 1, none does.
                   int count = state.getItemCount();
                   if (count == 3) {
                       if (position == 0 || position == 1) {
                           outRect.left = itemOffset;
                       }
                   } else if (count == 2) {
                       if (position == 0) {
                           outRect.left = itemOffset;
                       }
                   }
                }
            });
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new WeeklyUserAdapter());
        }

        ((WeeklyUserAdapter)recyclerView.getAdapter()).setNewData(users);

        helper.setText(R.id.kk_item_weekly_star_name, item.title);
        helper.addOnClickListener(R.id.kk_item_weekly_star_rootview);
        AvatarImageLoader.loadImage(mContext, item.subtitle,
                helper.getView(R.id.kk_item_weekly_star_gift));
        // Touches on the avatar strip are passed to the row's root view and its result is
        // returned, so pressing the strip acts like pressing the row.
        recyclerView.setOnTouchListener((v, event) ->  helper.getView(R.id.kk_item_weekly_star_rootview).onTouchEvent(event));
    }
}
