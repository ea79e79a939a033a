/*
 * RecyclerView adapter for the exchange prop list, with one row per PropListBean showing icon,
 * name, price, validity and an exchange button. Tapping exchange submits an ExchangePropReq for
 * that row's prop. The reply is handled by an ExchangeResultCallback, which shows toasts through
 * this adapter's context. The list is held internally and changes only through setItems, which
 * replaces it, and appendItems, which adds a batch; both redraw every row.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ExchangePropReq;
import com.galmeto.kkcommon.struct.PerBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class PropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This field is package-visible so ExchangeResultCallback can show toasts with it.
     */
    Context context;

    /**
     * setItems copies into this list rather than keeping the caller's list.
     */
    private List<PerBean.PropListBean> items = new ArrayList<>();

    public PropAdapter(Context context) {
        this.context = context;
    }

    private void bindItem(PropViewHolder holder, PerBean.PropListBean bean, boolean needDivider) {
        ImageLoader.with(context).load(bean.getIconUrl())
                .override(AppUtil.dpToPx(45), AppUtil.dpToPx(45))
                .placeholder(R.drawable.kk_gift_default)
                .into(holder.icon);
        // Empty names and non-positive validity reset the text to null because row views are
        // recycled and would otherwise keep another prop's text.
        if (!TextUtils.isEmpty(bean.getPropName())) {
            holder.nameText.setText(bean.getPropName());
        } else {
            holder.nameText.setText(null);
        }
        holder.priceText.setText(context.getString(R.string.kk_ig_price, String.valueOf(bean.getPrice())));
        if (needDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // Validity is shown only for a positive day count; 0 or a negative value leaves the line
        // blank.
        if (bean.getVaildDay() > 0) {
            holder.validDayText.setText(context.getString(R.string.kk_ig_VaildDay, String.valueOf(bean.getVaildDay())));
        } else {
            holder.validDayText.setText(null);
        }
        // The listener is replaced on every bind and captures this bean, so a recycled row always
        // exchanges the prop it currently shows.
        holder.exchangeButton.setOnClickListener(v -> {
            RequestDispatcher.getInstance().submit(new ExchangePropReq(
                    context,
                    bean.getPropId(),
                    bean.getPropType(),
                    new ExchangeResultCallback(PropAdapter.this)
            ));
        });
    }

    public void setItems(List<PerBean.PropListBean> items) {
        this.items.clear();
        // A null argument throws from addAll, while an empty list simply clears the rows.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void appendItems(List<PerBean.PropListBean> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PropViewHolder) {
            PropViewHolder viewHolder = (PropViewHolder) holder;
            PerBean.PropListBean bean = items.get(position);
            boolean needDivider;
            // Only the last row omits the divider: with 3 items, positions 0 and 1 show it and
            // position 2 does not.
            if (position == items.size() - 1) {
                needDivider = false;
            } else {
                needDivider = true;
            }
            bindItem(viewHolder, bean, needDivider);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because the RecyclerView attaches it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.kk_prop_item_layout, parent, false);
        return new PropViewHolder(v);
    }

    class PropViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView nameText;

        private TextView priceText;

        private TextView exchangeButton;

        private View divider;

        private TextView validDayText;

        public PropViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_pic);
            nameText = itemView.findViewById(R.id.tv_name);
            priceText = itemView.findViewById(R.id.tv_price);
            exchangeButton = itemView.findViewById(R.id.tv_exchange);
            divider = itemView.findViewById(R.id.view_line);
            validDayText = itemView.findViewById(R.id.tv_vaildDay);
        }
    }
}
