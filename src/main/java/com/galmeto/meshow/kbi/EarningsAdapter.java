/*
 * Feeds a RecyclerView with a head row at position 0 followed by one row per Profit, so every list
 * index is one less than its adapter position. setData replaces the list and appendData adds to
 * it, and both redraw every row. The cash-out listener is read when the head is bound. The detail
 * listener is read when a day row is clicked.
 */
package com.galmeto.meshow.kbi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.struct.Profit;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The earnings screen's list: a head row with the user's diamonds and the cash-out button, then
 * one row per day (Profit) with the diamonds earned and the time lived; a day row opens its
 * details.
 */
public class EarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDetailClickListener {
        void onDetailClick(String dateItem);
    }

    private final Context context;
    private final List<Profit> profits = new ArrayList<>();
    private View.OnClickListener cashOutClickListener;
    private OnDetailClickListener detailClickListener;

    public EarningsAdapter(Context context) {
        this.context = context;
    }

    public void setOnCashOutClickListener(View.OnClickListener listener) {
        cashOutClickListener = listener;
    }

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        detailClickListener = listener;
    }

    /** Replaces the days shown; null shows none. */
    public void setData(List<Profit> list) {
        profits.clear();
        // Clearing first and then delegating lets a single notifyDataSetChanged cover both steps.
        appendData(list);
    }

    public void appendData(List<Profit> list) {
        if (list != null) {
            profits.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the head row, which is present even with no days, so an empty list
        // gives a count of 1.
        return profits.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the head layout and 1 a day row in onCreateViewHolder.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.kk_item_earnings_head
                : R.layout.kk_item_earnings, parent, false);
        // A bare anonymous holder is enough because binding looks up each view by id every time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The diamonds are taken from the stored profile at bind time, so the figure changes only
        // when this row is bound again.
        if (position == 0) {
            ((TextView) view.findViewById(R.id.kk_earnings_kbi)).setText(
                    AppUtil.formatNumber(CommonSetting.getInstance().getProfile().getKbi()));
            view.findViewById(R.id.kk_earnings_cash_out).setOnClickListener(cashOutClickListener);
            return;
        }
        // Position 1 is the first day, hence the minus one.
        Profit profit = profits.get(position - 1);
        ((TextView) view.findViewById(R.id.kk_earnings_date)).setText(profit.date);
        ((TextView) view.findViewById(R.id.kk_earnings_income)).setText(AppUtil.formatNumber(profit.income));
        ((TextView) view.findViewById(R.id.kk_earnings_duration)).setText(RoomTextUtil.formatDuration(profit.duration));
        // The field is checked at click time, so a listener set after binding still receives the
        // day's date.
        view.setOnClickListener(v -> {
            if (detailClickListener != null) {
                detailClickListener.onDetailClick(profit.date);
            }
        });
    }
}
