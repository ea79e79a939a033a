/*
 * getItemCount and getItemViewType agree on the same test: an empty list with an empty view set
 * yields one TYPE_EMPTY row, into which the empty view is moved; otherwise there is one row per
 * song. A song row is marked selected when its id equals playingId, and its name is disabled when
 * the song is invalid. The click, child-click and long-press listeners read the holder's position
 * when they fire, not the position bound. Changes to the list refresh every row through
 * notifyDataSetChanged.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.Music;
import com.galmeto.meshow.room.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice party's saved background music: one row per song with its name and singer, the
 * playing song marked, a move-to-top button, and an empty view while the list is empty. A long
 * press hands the row to the listener with a callback that attaches a popup to that row.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {

    /**
     * Song rows use view type 0, so 1 marks the single empty row.
     */
    private static final int TYPE_EMPTY = 1;

    /**
     * Serves both the row click and the child click, which is the move-to-top button.
     */
    public interface OnItemClickListener {
        void onItemClick(MusicListAdapter adapter, View view, int position);
    }

    /**
     * The returned boolean tells Android whether the long press was consumed.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, LongClickCallBack callBack);
    }

    /** What a long-press listener may do with the pressed row. */
    public interface LongClickCallBack {
        /**
         * The argument is inverted for the parent: true lets the parent intercept touches again,
         * and false asks it to stop.
         */
        void setInterceptTouch(Boolean intercept);

        /**
         * Anchors the given popup at the pressed row, without a shadow behind it.
         */
        void showPop(BasePopupView popupView);
    }

    /**
     * The adapter holds the list it was given in setNewData, and getData returns that same list.
     */
    private List<Music> data = new ArrayList<>();
    private View emptyView;
    private int playingId;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener itemChildClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Refreshes so that an already empty list switches to, or away from, the empty row.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public List<Music> getData() {
        return data;
    }

    public Music getItem(int position) {
        // Out-of-range positions give null, e.g. -1 when a clicked row is already gone.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<Music> newData) {
        // A null list is replaced by an empty one, so the other methods never see null data.
        data = newData == null ? new ArrayList<>() : newData;
        notifyDataSetChanged();
    }

    public void removeItem(Music music) {
        // indexOf uses equals and removes only the first match; a song not in the list changes
        // nothing.
        int position = data.indexOf(music);
        if (position >= 0) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    /** The song whose row is marked as playing; 0 marks none. */
    public void setPlayingId(int playingId) {
        // Only stores the id; the mark changes at the next bind, so a caller wanting it at once
        // must refresh the rows.
        this.playingId = playingId;
    }

    public void clearPlaying() {
        // Zero matches no row unless a song's id is 0.
        playingId = 0;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemClickListener listener) {
        itemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // E.g. an empty list with an empty view gives 1; an empty list without one gives 0; three
        // songs give 3.
        return data.isEmpty() && emptyView != null ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.isEmpty() && emptyView != null ? TYPE_EMPTY : 0;
    }

    @NonNull
    @Override
    public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // The empty row fills the list, so the empty view sits in a full-size frame.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new MusicHolder(frame);
        }
        return new MusicHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kk_voice_party_bgm_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            // A view can have only one parent; if it is still in another frame, addView would
            // throw IllegalStateException, so it is detached first.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            frame.addView(emptyView);
            return;
        }
        Music music = data.get(position);
        holder.nameView.setText(music.name);
        holder.singerView.setText(music.artist);
        holder.itemView.setSelected(music.id == playingId);
        holder.nameView.setEnabled(!music.invalid);
        // The position is read at click time, so the listener sees where the row is now, or -1 if
        // it is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        holder.moveToTopView.setOnClickListener(v -> {
            if (itemChildClickListener != null) {
                itemChildClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        // With no listener this returns false, so the press is not consumed.
        holder.itemView.setOnLongClickListener(v -> itemLongClickListener != null
                && itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition(), new LongClickCallBack() {
            @Override
            public void setInterceptTouch(Boolean intercept) {
                v.getParent().requestDisallowInterceptTouchEvent(!intercept);
            }

            @Override
            public void showPop(BasePopupView popupView) {
                new XPopup.Builder(v.getContext()).atView(v).hasShadowBg(false).asCustom(popupView);
            }
        }));
    }

    /**
     * Also holds the empty row, whose frame contains none of these ids, so its three fields stay
     * null.
     */
    static class MusicHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView singerView;
        View moveToTopView;

        MusicHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.bgm_music_name_tv);
            singerView = itemView.findViewById(R.id.bgm_music_singer_tv);
            moveToTopView = itemView.findViewById(R.id.move_to_top_img);
        }
    }
}
