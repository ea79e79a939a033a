/*
 * Shows a ranking list of RankItem rows, each with an avatar, name, score and a rank marker
 * derived from the row position, using the items list inherited from BaseListAdapter. Avatar URLs
 * are rewritten to request a 128px variant and loaded through Glide at 45 dp. updateScore changes
 * one user's score, re-sorts the whole list by score from highest to lowest and redraws, so rank
 * markers follow the new order.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.GlideApp;
import com.galmeto.kkcommon.GlideRequest;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.RankItem;
import com.galmeto.meshow.room.adapter.BaseListAdapter;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.Collections;
import java.util.Comparator;

public class RankListAdapter extends BaseListAdapter<RankItem> {
    /**
     * One fully transparent ColorDrawable, alpha 0, reused as the background of every row.
     */
    private Drawable transparentBg;

    public RankListAdapter(Context context) {
        super(context);
        transparentBg = new ColorDrawable(0x00000000);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        RankItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_room_rank_list_item, parent, false);
            holder = new RankItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankItemHolder) convertView.getTag();
        }
        // With no item list the recycled or new row is returned without binding anything.
        if (items != null) {
            // Every row's background is made transparent, non-focusable and disabled on each bind,
            // so rows give no pressed or focus feedback.
            holder.itemBackground.setFocusable(false);
            holder.itemBackground.setBackgroundDrawable(transparentBg);
            holder.itemBackground.setEnabled(false);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.scoreView.setVisibility(View.VISIBLE);
            String name = items.get(position).nickname;
            long score = items.get(position).score;
            String url = items.get(position).avatarUrl;
            int len = TextUtils.isEmpty(url) ? 0 : url.length();
            // An empty or null URL loads the placeholder resource. Glide uses the application
            // context so the request is not tied to an activity's lifecycle.
            if (TextUtils.isEmpty(url)) {
                GlideApp.with(context.getApplicationContext()).load(R.drawable.app_avatar_place_holder).into(holder.avatar);
            } else {
                // replace the size suffix after "!" with the 128px variant
                if (url.indexOf("!") != -1) {
                    // Cuts at the "!" mark. For example, "a.jpg!256" becomes "a.jpg!128".
                    // A URL without "!" just gains "!128".
                    len = url.lastIndexOf("!");
                    String newUrl = url.substring(0, len);
                    url = newUrl + "!128";
                } else {
                    url += "!128";
                }
                // A cross-fade transition is used, the image is center-cropped, and the same
                // placeholder is shown while loading and on error.
                GlideRequest<Drawable> request = GlideApp.with(context.getApplicationContext()).load(url)
                        .transition(DrawableTransitionOptions.withCrossFade()).centerCrop().placeholder(R.drawable.app_avatar_place_holder)
                        .error(R.drawable.app_avatar_place_holder);
                // The decode size is 45 dp converted with the screen density and truncated by the
                // int cast. At density 3.0 that is 135×135 px, and at 2.75 it is 123.75, loaded as
                // 123×123.
                float width = 45 * AppEnvironment.screenDensity;
                float height = 45 * AppEnvironment.screenDensity;
                request.override((int) width, (int) height).into(holder.avatar);
            }

            holder.nameView.setText(name);

            holder.scoreView.setText(score + "");

            // RoomTextUtil.getRankIconRes returning -1 hides both the icon and the number.
            // Otherwise positions 0–2 show the icon with empty text, and later positions show
            // position+1: position 5 shows "6".
            int rankIconSrc = RoomTextUtil.getRankIconRes(position);
            if (rankIconSrc != -1) {
                holder.rankView.setVisibility(View.VISIBLE);
                if (position < 3) {
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    holder.rankIcon.setImageResource(rankIconSrc);
                    holder.rankView.setText("");
                } else {
                    holder.rankIcon.setVisibility(View.GONE);
                    holder.rankView.setText(String.valueOf(position + 1));
                }
            } else {
                holder.rankIcon.setVisibility(View.GONE);
                holder.rankView.setVisibility(View.GONE);
            }

            // Positive scores replace the raw text set above with AppUtil.formatCountPlain output.
            // A zero or negative score shows "0".
            if (score > 0) {
                holder.scoreView.setVisibility(View.VISIBLE);
                holder.scoreView.setText(AppUtil.formatCountPlain(score));
            } else {
                holder.scoreView.setText("0");
            }
        }
        return convertView;
    }

    /**
     * Only the first item whose userId matches is updated. If no item matches, the list is still
     * re-sorted and redrawn.
     */
    public void updateScore(long userId, long score) {
        if (items != null) {
            for (RankItem m : items) {
                if (m != null && m.userId == userId) {
                    m.score = score;
                    break;
                }
            }
        }
        // The comparator orders scores from highest to lowest, and ties keep their order. For
        // example, scores 10, 30, 20 with the 10 raised to 40 become 40, 30, 20.
        Collections.sort(items, new Comparator<RankItem>() {
            @Override
            public int compare(RankItem m1, RankItem m2) {
                long s1 = m1.score;
                long s2 = m2.score;
                if (s1 > s2) {
                    return -1;
                } else if (s1 < s2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Static holder, so it keeps no reference to the adapter. It looks up the row's views once,
     * when the row is inflated.
     */
    static class RankItemHolder {
        RoundAngleImageView avatar;
        TextView nameView;
        TextView scoreView;
        TextView rankView;
        ImageView rankIcon;
        View itemBackground;

        RankItemHolder(View view) {
            avatar = (RoundAngleImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.kk_room_rank_bang_list_name);
            scoreView = (TextView) view.findViewById(R.id.kk_room_rank_bang_list_money);
            rankView = (TextView) view.findViewById(R.id.txt_rank);
            rankIcon = (ImageView) view.findViewById(R.id.rank_idx);
            itemBackground = view.findViewById(R.id.item_bg);
        }
    }
}
