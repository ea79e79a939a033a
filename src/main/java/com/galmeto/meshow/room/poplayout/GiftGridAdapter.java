/*
 * Keeps its own copy of the gift list and renders each row from it. It shares the selected gift
 * with the rest of the gift panel through the GiftSelection singleton. A tap writes that singleton
 * and redraws the grid, and each row highlights itself by comparing its gift with the selection by
 * identity. Scrolling reports the ids of visible gifts flagged light through onRedIconsShown. An
 * activity stock gift with nothing left goes to the stock listener and leaves the selection
 * unchanged.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of one category in the landscape gift panel's grid (HorizontalGiftPopup): thumbnail,
 * name and price, the selected gift highlighted. A tap selects the gift; an activity gift with
 * nothing in stock goes to the stock listener instead.
 */
public class GiftGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Gift> gifts = new ArrayList<>();
    private BaseGiftPanel.StockGiftListener stockListener;
    private GiftScroller.OnCleanRedIconListener scrollerListener;

    public GiftGridAdapter(Context context) {
        this.context = context;
    }

    public void setStockListener(BaseGiftPanel.StockGiftListener stockListener) {
        this.stockListener = stockListener;
    }

    public void setScrollerListener(GiftScroller.OnCleanRedIconListener scrollerListener) {
        this.scrollerListener = scrollerListener;
    }

    public void setData(List<Gift> list, long roomId) {
        // Items are copied into the adapter's list, so later changes to the caller's list do not
        // show until setData runs again; a null list leaves the grid empty.
        gifts.clear();
        if (list != null) {
            gifts.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        gifts.clear();
        notifyDataSetChanged();
    }

    /** The rows on screen changed: the listener hears of the new stock gifts among them. */
    public void onVisibleRangeChanged(int first, int count) {
        if (scrollerListener == null) {
            return;
        }
        ArrayList<Integer> lightIds = new ArrayList<>();
        // Both ends are clamped. With 10 gifts, first -2 and count 5 scan indices 0 to 2; first 8
        // and count 5 scan 8 and 9.
        for (int i = Math.max(first, 0); i < Math.min(first + count, gifts.size()); i++) {
            Gift gift = gifts.get(i);
            if (gift != null && gift.isLight()) {
                lightIds.add(gift.getId());
            }
        }
        // The listener is called only when at least one visible gift is light.
        if (!lightIds.isEmpty()) {
            scrollerListener.onRedIconsShown(lightIds);
        }
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_item, parent, false);
            // Attached once per inflated row. It reads the gift from the row's tag, so a recycled
            // row reports the gift it now shows.
            itemView.setOnClickListener(v -> onGiftClick((Gift) v.getTag(R.string.kk_room_gift_pop_tag)));
        }
        Gift gift = gifts.get(position);
        itemView.setTag(R.string.kk_room_gift_pop_tag, gift);
        ImageView thumb = itemView.findViewById(R.id.gift_thumb);
        ImageLoader.with(context).load(GiftManager.getInstance().getThumbUrl(gift.getId()))
                .placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(thumb);
        ((TextView) itemView.findViewById(R.id.gift_name)).setText(gift.getName());
        TextView price = itemView.findViewById(R.id.gift_price);
        if (gift instanceof StockGift) {
            // Stock gifts show the count label followed by how many are held; other gifts show
            // their price.
            price.setText(context.getString(R.string.kk_send_gift_num) + ((StockGift) gift).getGiftCount());
        } else {
            price.setText(String.valueOf(gift.getPrice()));
        }
        // The comparison is by identity: a different Gift object with the same id is not
        // highlighted.
        boolean selected = gift == GiftSelection.getInstance().currentGift;
        itemView.findViewById(R.id.select_img).setBackgroundResource(selected
                ? R.drawable.kk_room_pop_gift_select_bg : R.color.transparent);
        price.setTextColor(context.getResources().getColor(selected ? R.color.kk_ffd630 : R.color.kk_66ededed));
        return itemView;
    }

    private void onGiftClick(Gift gift) {
        if (gift == null) {
            return;
        }
        if (gift instanceof StockGift) {
            StockGift stockGift = (StockGift) gift;
            // An activity stock gift with zero left and a toast text is not selected; the stock
            // listener, if set, handles it and the current selection is kept.
            if (stockGift.isActivityGift() && stockGift.getGiftCount() == 0
                    && !TextUtils.isEmpty(stockGift.getToast())) {
                if (stockListener != null) {
                    stockListener.onStockInsufficient(stockGift);
                }
                return;
            }
        }
        GiftSelection.getInstance().currentGift = gift;
        // Redraws every row, so the old highlight clears and the new one shows.
        notifyDataSetChanged();
    }
}
