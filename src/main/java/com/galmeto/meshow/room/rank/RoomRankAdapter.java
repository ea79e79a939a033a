/*
 * Binds RoomNode entries to rank rows for a BaseListAdapter, drawing the name, avatar, rich level
 * badge, rank position and contribution. The items, inflater and context it uses are inherited
 * from BaseListAdapter. ViewHolder looks up a row's child views once per inflated row, and the tag
 * on the row carries it across recycling.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.BaseListAdapter;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class RoomRankAdapter extends BaseListAdapter<RoomNode> {
    public RoomRankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_room_rank_list_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When items is null the row is returned unbound.
        if (items != null) {
            // These are made visible again because an earlier bind of this recycled row may have
            // hidden the level badge.
            holder.name.setVisibility(View.VISIBLE);
            holder.rankLevel.setVisibility(View.VISIBLE);
            holder.moneyText.setVisibility(View.VISIBLE);
            holder.name.setText(items.get(position).roomName);
            // A sex of 1 picks the men default avatar; any other value picks the women one.
            int defaultAvatar = items.get(position).sex == 1 ? ResourceUtil.getDrawableResId("kk_head_avatar_men") : ResourceUtil.getDrawableResId("kk_head_avatar_women");
            // An empty avatar loads the default drawable directly. Otherwise the URL is loaded
            // with a cross-fade, using the default as placeholder and on error.
            if (TextUtils.isEmpty(items.get(position).avatar)) {
                ImageLoader.with(context.getApplicationContext())
                        .load(defaultAvatar)
                        .into(holder.avatar);
            } else {
                ImageLoader.with(context.getApplicationContext())
                        .load(items.get(position).avatar)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(defaultAvatar)
                        .error(defaultAvatar)
                        .override((int) (45 * AppEnvironment.screenDensity), (int) (45 * AppEnvironment.screenDensity))
                        .into(holder.avatar);
            }
            // The badge always comes from getResString with richLevel; a result of -1 hides it.
            int rlvResId= AppUtil.getResString(items.get(position).richLevel);
            if (rlvResId != -1) {// is not hide rank level
                holder.rankLevel.setVisibility(View.VISIBLE);
                holder.rankLevel.setImageResource(rlvResId);
            } else {
                holder.rankLevel.setVisibility(View.GONE);
            }

            int resId = RoomTextUtil.getRankIconRes(position);
            if (resId != -1) {
                // rankText is shown here for every iconed position, and from the fourth row on it
                // holds position + 1, so position 7 reads "8"; -1 hides both views.
                holder.rankText.setVisibility(View.VISIBLE);
                if (position < 3) {
                    holder.rankIdx.setVisibility(View.VISIBLE);
                    holder.rankIdx.setImageResource(resId);
                    holder.rankText.setText("");
                } else {
                    holder.rankIdx.setVisibility(View.GONE);
                    holder.rankText.setText(String.valueOf(position + 1));
                }
            } else {
                holder.rankIdx.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            }
            // Only positive contributions are formatted; zero or negative values show "0".
            if (items.get(position).contribution > 0) {
                holder.moneyText.setText(AppUtil.formatCountPlain(items.get(position).contribution));
                holder.moneyText.setVisibility(View.VISIBLE);
            } else {
                holder.moneyText.setText("0");
            }
        }
        return convertView;
    }

    /**
     * itemBg is looked up but not used during binding.
     */
    static class ViewHolder {
        RoundAngleImageView avatar;
        TextView name;
        ImageView rankLevel;
        View itemBg;
        ImageView rankIdx;
        TextView moneyText;
        TextView rankText;

        ViewHolder(View rootView) {
            avatar = (RoundAngleImageView) rootView.findViewById(R.id.avatar);
            name = (TextView) rootView.findViewById(R.id.name);
            rankLevel = (ImageView) rootView.findViewById(R.id.r_lv);
            itemBg = rootView.findViewById(R.id.item_bg);
            rankIdx = (ImageView) rootView.findViewById(R.id.rank_idx);
            moneyText = (TextView) rootView.findViewById(R.id.money_text);
            rankText = (TextView) rootView.findViewById(R.id.txt_rank);
        }
    }
}
