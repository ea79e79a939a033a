/*
 * Binds a list of RichInfo rows into a RecyclerView of ranking items. setData stores the list and
 * an avatar path prefix and redraws, clear empties the stored list in place, and onBindViewHolder
 * formats each row's rank, avatar, name and spent amount. The rank shows "99+" above 99, "--" when
 * the rank is zero or nothing was spent, a medal image for 1 to 3, and the number otherwise. A
 * click on a row's rank layout goes to the listener set by setOnItemClickListener, if one is set.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.RichInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

public class PkRankAdapter extends RecyclerView.Adapter<PkRankAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Kept by reference, so clear empties the very list the caller passed to setData.
     */
    private ArrayList<RichInfo> items;
    private String portraitPrefix;
    private OnItemClickListener listener;

    /**
     * Looks up each row view once per inflated row; list portraits are drawn without a background.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rankLayout;
        TextView rankingText;
        ImageView rankingImage;
        ImageView arrowImage;
        CircleImageView portraitImage;
        TextView nameText;
        TextView integralText;
        View bottomLine;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rankLayout = ((RelativeLayout) itemView.findViewById(R.id.my_rank_rl));
            rankingText = (TextView) itemView.findViewById(R.id.ranking_tv);
            rankingImage = (ImageView) itemView.findViewById(R.id.ranking_img);
            portraitImage = (CircleImageView) itemView.findViewById(R.id.portrait_img);
            portraitImage.setDrawBackground(false);
            nameText = ((TextView) itemView.findViewById(R.id.name_tv));
            integralText = ((TextView) itemView.findViewById(R.id.integral_tv));
            bottomLine = itemView.findViewById(R.id.bottom_line);
            arrowImage = (ImageView) itemView.findViewById(R.id.right_arrow_img);
        }
    }


    public PkRankAdapter(Context context) {
        this.context = context;
    }


    /** Shows the rows; each portrait is portraitPrefix followed by the row's portrait. */
    public void setData(ArrayList<RichInfo> items, String portraitPrefix) {
        this.items = items;
        this.portraitPrefix = portraitPrefix;
        notifyDataSetChanged();
    }

    /**
     * Empties the stored list itself instead of dropping it; before any setData there is nothing
     * to redraw.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Only the last row hides its divider; visibility is set on every bind because recycled
        // holders keep the old value.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // The arrow is hidden in every row of this list.
        holder.arrowImage.setVisibility(View.GONE);
        // Guards against a position beyond the list; a null item returns after only the divider
        // and arrow were set, leaving the rest of the row as it was.
        if (items != null && position < items.size()) {
            RichInfo item = items.get(position);
            if (item == null) return;
            // A fresh listener is set on each bind so a click reports the item now held by this
            // holder.
            holder.rankLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });

            // Reset to text mode first, since a recycled holder may still be showing a medal.
            holder.rankingText.setVisibility(View.VISIBLE);
            holder.rankingImage.setVisibility(View.GONE);
            // Checked before the zero test: rank 120 with nothing spent shows "99+", while rank 5
            // with 0 spent shows "--".
            if (item.ranking > 99) {
                holder.rankingText.setText("99+");
            } else {
                if (item.ranking == 0 || item.consumeShowMoneyNum == 0L) {
                    holder.rankingText.setText("--");
                } else {
                    // Top three ranks are shown as medal images instead of numbers
                    if (item.ranking <= 3) {
                        holder.rankingText.setVisibility(View.GONE);
                        holder.rankingImage.setVisibility(View.VISIBLE);
                        // Ranks 1 to 3 reach exactly one of these branches, each choosing its
                        // medal drawable.
                        if (item.ranking == 1) {
                            holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_1);
                        } else if (item.ranking == 2) {
                            holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_2);
                        } else if (item.ranking == 3) {
                            holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_3);
                        }
                    } else {
                        holder.rankingText.setVisibility(View.VISIBLE);
                        holder.rankingImage.setVisibility(View.GONE);
                        holder.rankingText.setText(String.valueOf(item.ranking));
                    }
                }
            }
            // The avatar path is the prefix and portrait joined as text: prefix "p/" and portrait
            // "a.jpg" give "p/a.jpg".
            AvatarImageLoader.loadAvatar(context, portraitPrefix + item.portrait, holder.portraitImage);
            // Cleared first so a recycled row shows no old name when this nickname is empty; a
            // longer name is cut by truncateText with a limit of 7.
            holder.nameText.setText("");
            if (!TextUtils.isEmpty(item.nickname)) {
                holder.nameText.setText(AppUtil.truncateText(item.nickname, 7));
            }
            // The spent amount is compact-formatted and placed into the money string resource.
            holder.integralText.setText(context.getString(R.string.kk_redpacket_much_money, AppUtil.formatCountCompact(item.consumeShowMoneyNum)));
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Every row uses the same layout, so the int argument does not affect the view created.
        View item = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_item, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public int getItemCount() {
        // Zero until setData runs.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(RichInfo item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
