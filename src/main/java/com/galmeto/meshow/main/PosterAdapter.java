/*
 * Lays out a fixed nine-cell grid of poster tiles. appendData loads the poster list and, when
 * there is room, adds an empty trailing item; getView turns each position into a poster tile, an
 * add tile or a blank cell. The count field holds how many real posters there are, so a position
 * below count is a poster and the position equal to count is the add slot. A shared lock guards
 * the list and count between appendData and getView. Clicks go to listeners set from outside, and
 * each poster tile carries its SortableItem as a tag for them.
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

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.meshow.room.struct.SortableItem;

import java.util.ArrayList;
import java.util.List;

public class PosterAdapter extends BaseAdapter {

	private static final String TAG = PosterAdapter.class.getSimpleName();

    private Context context;

    private List<SortableItem> posters;

    private View.OnClickListener posterClickListener;

    private View.OnClickListener addClickListener;

    /**
     * Number of real posters, not counting the appended empty item.
     */
    private int count;
    /**
     * Guards posters and count across appendData and getView.
     */
    private Object lock  = new Object();

    public PosterAdapter(Context context) {
        this.context = context;
        posters = new ArrayList<SortableItem>();

    }

    class PosterHolder {

        RelativeLayout posterLayout;

        LinearLayout addLayout;

        ImageView posterImage;

        TextView stateText;

    }

    /**
     * Runs for every bound row, so a recycled view never keeps the previous position's visibility.
     */
    private void resetHolder(PosterHolder holder) {
        holder.posterLayout.setVisibility(View.GONE);

        holder.addLayout.setVisibility(View.GONE);
    }

    private void showAddView(PosterHolder holder) {
        holder.addLayout.setVisibility(View.VISIBLE);
    }

    private void loadPoster(String posterURL, ImageView posterImage) {
        if (posterImage == null) return;
        posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows while the image loads and stays if the URL fails.
        ImageLoader.with(context).load(posterURL).placeholder(R.drawable.kk_live_room_bg_4).into(posterImage);
    }

    /**
     * Maps a state value to a label: 1 is applying, 2 shows no label, 3 is failed on a red
     * background, 4 is cover poster; 1 and 4 keep the dark translucent background set just above.
     */
    private void showState(int state, TextView stateText) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setBackgroundResource(com.galmeto.bangim.R.color.kk_99000000);
        switch (state) {
            case 1:
                stateText.setText(R.string.kk_applying);
                break;
            case 2:
                stateText.setVisibility(View.GONE);
                break;
            case 3:
                stateText.setText(R.string.kk_apply_failed);
                stateText.setBackgroundResource(R.color.kk_99ff0f0f);
                break;
            case 4:
                stateText.setText(R.string.kk_cover_poster);
                break;
            }

    }

    public void appendData(List<SortableItem> posters) {
        LogUtil.d(TAG, " appendData " + posters);
        // Null or empty input leaves the current list untouched.
        if (posters == null || posters.isEmpty())
            return;
        this.posters.clear();
        synchronized (lock)
        {
        	this.posters.addAll(posters);
            // count is taken before the empty item is appended. Example: 5 posters give count 5
            // and a list of 6, so position 5 shows the add tile.
            count = this.posters.size();

            // an empty item marks the slot for adding a new poster
        	if (this.posters.size() < 9) {
        		SortableItem item = new SortableItem();
        		this.posters.add(item);
        	}

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
    	synchronized (lock)
    	{
            // The grid always has nine cells; getView leaves cells after the add slot blank.
            return 9;
    	}

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	PosterHolder holder;
    	synchronized (lock)
    	{
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_name_card_posters_item, parent, false);
                // Three square tiles per row, with 30px taken off the device width first. Example:
                // a 1080px-wide device gives 350px tiles.
                int w = (AppEnvironment.deviceWidth - 30) / 3;
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = w;
                layoutParams.width = w;
                holder = new PosterHolder();
                holder.posterLayout = (RelativeLayout) convertView.findViewById(R.id.poster_layout);
                holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
                holder.posterImage = (ImageView) convertView.findViewById(R.id.poster);
                holder.stateText = (TextView) convertView.findViewById(R.id.state);
                convertView.setTag(holder);
            } else {
                holder = (PosterHolder) convertView.getTag();
            }
            resetHolder(holder);
            if (position < count) {
                holder.posterLayout.setVisibility(View.VISIBLE);
                SortableItem item = posters.get(position);
                // The tag lets posterClickListener find out which item was tapped.
                holder.posterLayout.setTag(item);
                // Items with no poster path show the placeholder image and no state label.
                if (item != null
                        && !TextUtils.isEmpty(item.posterPath)) {
                    // The item's order field is used as the poster state.
                    showState(item.order, holder.stateText);
                    loadPoster(item.posterPath, holder.posterImage);
                } else {
                    holder.posterImage.setImageResource(R.drawable.kk_live_room_bg_4);
                    holder.stateText.setVisibility(View.GONE);
                }
            } else if (position == count) {
                showAddView(holder);
            }
            // Both listeners are set on every bind; a layout left GONE receives no taps.
            holder.posterLayout.setOnClickListener(posterClickListener);
            holder.addLayout.setOnClickListener(addClickListener);
    	}

        return convertView;
    }



    public void setPosterClickListener(View.OnClickListener posterClickListener) {
        this.posterClickListener = posterClickListener;
    }

    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

}
