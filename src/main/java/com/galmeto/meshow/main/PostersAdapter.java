/*
 * Fills a three-column grid of square cells with the user's poster thumbnails and one add cell.
 * setData copies the given list and refreshes, and getCount caps the cells at nine, so the add
 * cell appears only while fewer than nine posters are held. getView reuses cells through a Holder
 * kept as the view's tag. It hides both layouts, then shows either the poster layout, labelled by
 * state through showState, or the add layout. The two click listeners are attached on each bind,
 * so a listener set later reaches a cell only when that cell is bound again.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.meshow.room.struct.PosterInfo;

import java.util.ArrayList;

/**
 * Grid of the user's posters, nine slots: the posters first, then the add slot while there are
 * fewer than nine. A poster's view carries its PosterInfo as tag for the item click listener.
 */
public class PostersAdapter extends BaseAdapter {

    private static final int MAX_POSTERS = 9;

    private final Context context;

    /**
     * Filled only by setData, so changes to the caller's list appear only when setData is called
     * again.
     */
    private final ArrayList<PosterInfo> posters = new ArrayList<>();

    private View.OnClickListener itemClickListener;

    private View.OnClickListener addClickListener;

    public PostersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Child views of one cell, looked up once and stored as the cell's tag so that a recycled view
     * skips the lookups.
     */
    static class Holder {
        RelativeLayout posterLayout;
        LinearLayout addLayout;
        ImageView posterImage;
        TextView stateText;
    }

    /**
     * A null list empties the grid down to the add cell alone.
     */
    public void setData(ArrayList<PosterInfo> list) {
        posters.clear();
        if (list != null) {
            posters.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        addClickListener = listener;
    }

    @Override
    public int getCount() {
        // The add slot follows the posters until all nine slots are filled.
        return Math.min(posters.size() + 1, MAX_POSTERS);
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and returns null, so callers must check before treating the
        // item as a PosterInfo.
        return position < posters.size() ? posters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_name_card_posters_item, parent, false);
            // Square cells, three per row.
            int w = (AppEnvironment.deviceWidth - 30) / 3;
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = w;
            layoutParams.width = w;
            holder = new Holder();
            holder.posterLayout = (RelativeLayout) convertView.findViewById(R.id.poster_layout);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
            holder.posterImage = (ImageView) convertView.findViewById(R.id.poster);
            holder.stateText = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both layouts are hidden first because a recycled cell may still show the other kind.
        holder.posterLayout.setVisibility(View.GONE);
        holder.addLayout.setVisibility(View.GONE);
        if (position < posters.size()) {
            PosterInfo poster = posters.get(position);
            holder.posterLayout.setVisibility(View.VISIBLE);
            // The tag lets itemClickListener read the clicked poster from the view it receives.
            holder.posterLayout.setTag(poster);
            holder.posterLayout.setOnClickListener(itemClickListener);
            showState(poster.state, holder.stateText);
            if (!TextUtils.isEmpty(poster.url)) {
                holder.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(context).load(poster.url).placeholder(R.drawable.kk_live_room_bg_4).into(holder.posterImage);
            }
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.addLayout.setOnClickListener(addClickListener);
        }
        return convertView;
    }

    /**
     * 1 under review, 3 rejected (red), 4 cover poster; an approved poster (2) has no label.
     */
    private void showState(int state, TextView stateText) {
        // The label is reset to visible with the dark background first, so a recycled cell that
        // showed the red rejected label starts clean. Any state other than 1, 3 or 4 hides the
        // label.
        stateText.setVisibility(View.VISIBLE);
        stateText.setBackgroundResource(com.galmeto.bangim.R.color.kk_99000000);
        switch (state) {
            case 1:
                stateText.setText(R.string.kk_applying);
                break;
            case 3:
                stateText.setText(R.string.kk_apply_failed);
                stateText.setBackgroundResource(R.color.kk_99ff0f0f);
                break;
            case 4:
                stateText.setText(R.string.kk_cover_poster);
                break;
            default:
                stateText.setVisibility(View.GONE);
                break;
        }
    }
}
