/*
 * Backs the local-music list with two id-keyed maps. One holds locked entries, which render
 * disabled and cannot be toggled. The other holds entries the user has checked. Checked entries
 * are capped at maxSelect, which setLockedMusics sets to 50 minus the locked count. Reaching the
 * cap sets limitReached, which makes convert disable the names of unchecked rows, so a cap change
 * redraws every row instead of one. After each change the listener receives whether locked plus
 * checked equals totalCount, and the checked count. getSelectedMusics returns both sets together.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalMusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {

    /**
     * Locked entries by id, filled only by setLockedMusics; their rows show a disabled, unselected
     * state image and toggleSelect ignores them.
     */
    private Map<Integer, Music> selectedMusics = new HashMap<>();
    /**
     * Entries checked by the user, keyed by id, so a duplicate id in the data counts once.
     */
    private Map<Integer, Music> checkedMusics = new HashMap<>();
    /**
     * Read only by deselectAll: while true, a deselect keeps the checked entries.
     */
    private boolean allSelected = false;
    /**
     * True while the checked count is at maxSelect; convert then disables the names of unchecked
     * rows.
     */
    private boolean limitReached = false;

    private int totalCount = 0;
    /**
     * Room left for checked entries after locked ones; for example, 12 locked entries leave 38.
     */
    private int maxSelect = 50;
    private SelectionListener listener;

    public LocalMusicAdapter(SelectionListener listener) {
        super(R.layout.kk_voice_party_local_music_item);
        this.listener = listener;
    }

    /**
     * Adds or removes one entry from the checked set and redraws either that row or, when the cap
     * is crossed, the whole list.
     */
    public void toggleSelect(Music music, int pos) {
        if (music == null) {
            return;
        }
        // can't toggle selected music
        if (selectedMusics.get(music.id) != null) {
            return;
        }
        // remove toggled music
        if (checkedMusics.get(music.id) != null) {
            // Taken before removal: if the set was at the cap, unchecked rows were drawn disabled
            // and all of them must be redrawn to enable them again.
            boolean needRefresh = checkedMusics.size() >= maxSelect;
            checkedMusics.remove(music.id);
            limitReached = false;
            allSelected = true;
            if (needRefresh) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(pos);
            }

            NullSafe.ifPresent(listener, l ->
                    l.onSelectionChanged(
                            checkedMusics.size() + selectedMusics.size() == totalCount,
                            checkedMusics.size()));
            return;
        }

        // A new entry at the cap is refused with a toast. The count sent is the checked size only
        // when it equals maxSelect, else -1, which the popup's listener shows as nothing to add.
        if (checkedMusics.size() >= maxSelect) {
            AppUtil.showToastMessage(AppUtil.getFormattedString(R.string.kk_voice_party_select_up_limit_tip,
                    String.valueOf(maxSelect)));
            NullSafe.ifPresent(listener, l ->
                    l.onSelectionChanged(
                            checkedMusics.size() + selectedMusics.size() == totalCount,
                            checkedMusics.size() == maxSelect ? checkedMusics.size() : -1));
            return;
        }

        checkedMusics.put(music.id, music);
        // Checked after the put: with maxSelect 48 and 47 checked, this entry makes 48, so
        // limitReached turns on and every row redraws.
        if (checkedMusics.size() >= maxSelect) {
            limitReached = true;
        } else {
            limitReached = false;
        }

        if (limitReached) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(pos);
        }
        NullSafe.ifPresent(listener, l ->
                l.onSelectionChanged(checkedMusics.size() + selectedMusics.size() == totalCount,
                        checkedMusics.size()));

    }

    /**
     * Empties both maps without redrawing and without touching limitReached, allSelected or
     * maxSelect.
     */
    public void clearAll() {
        selectedMusics.clear();
        checkedMusics.clear();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Music item) {
        helper.setText(R.id.local_music_name, TextUtils.isEmpty(item.name) ? "" : item.name)
                .setText(R.id.local_music_singer, TextUtils.isEmpty(item.artist) ? "" : item.artist);

        // At the cap, only the names of checked rows stay enabled.
        if (limitReached) {
            helper.getView(R.id.local_music_name).setEnabled(checkedMusics.get(item.id) != null);
        } else {
            helper.getView(R.id.local_music_name).setEnabled(true);
        }

        // select state image
        if (selectedMusics.get(item.id) != null) {
            // A locked row's image is shown unselected and disabled whatever the checked set
            // holds.
            helper.getView(R.id.select_state_img).setSelected(false);
            helper.getView(R.id.select_state_img).setEnabled(false);
        } else {
            helper.getView(R.id.select_state_img).setEnabled(true);
            helper.getView(R.id.select_state_img).setSelected(checkedMusics.get(item.id) != null);
        }

        // Routes taps on the state image to the item-child click listener.
        helper.addOnClickListener(R.id.select_state_img);
    }

    /**
     * Locked entries come first, then checked ones, each in the map's iteration order rather than
     * list order.
     */
    public List<Music> getSelectedMusics() {
        List<Music> result = new ArrayList<>();
        result.addAll(selectedMusics.values());
        result.addAll(checkedMusics.values());
        return result;
    }

    /**
     * Checks every non-locked row of the current data, which may be a search result.
     */
    public void selectAll() {
        List<Music> allLocalMusics = getData();
        if (allLocalMusics == null) {
            return;
        }
        List<Music> unSelectedMusics = new ArrayList<>();
        for (Music localMusic : getData()) {
            if (selectedMusics.get(localMusic.id) == null) {
                unSelectedMusics.add(localMusic);
            }
        }

        // With more candidates than room nothing is checked; for example, 60 unlocked rows against
        // a maxSelect of 50 only show the toast.
        if (unSelectedMusics.size() > maxSelect) {
            AppUtil.showToastMessage(AppUtil.getFormattedString(R.string.kk_voice_party_select_up_limit_tip,
                    String.valueOf(maxSelect)));
            // Not cleared by the user, so a listener unchecking the box keeps the picks.
            allSelected = true;
            NullSafe.ifPresent(listener, l -> l.onSelectionChanged(
                    checkedMusics.size() + selectedMusics.size() == totalCount,
                    checkedMusics.size()));
            return;
        }
        // Exactly filling the room counts as reaching the cap.
        if (unSelectedMusics.size() == maxSelect) {
            limitReached = true;
        } else {
            limitReached = false;
        }
        // Replaces the checked set, so picks that are not in the current data are dropped.
        checkedMusics.clear();
        for (Music localMusic : unSelectedMusics) {
            this.checkedMusics.put(localMusic.id, localMusic);
        }
        notifyDataSetChanged();
        NullSafe.ifPresent(listener, l -> l.onSelectionChanged(
                checkedMusics.size() + selectedMusics.size() == totalCount,
                checkedMusics.size()));
    }

    /**
     * Only the first 50 entries are locked; an empty or null list locks nothing and leaves the
     * full 50 for checking.
     */
    public void setLockedMusics(List<Music> lockedMusics) {
        if (lockedMusics == null) {
            lockedMusics = new ArrayList<>();
        }
        if (lockedMusics.size() > 50) {
            lockedMusics = lockedMusics.subList(0, 50);
        }
        selectedMusics.clear();
        for (Music m : lockedMusics) {
            selectedMusics.put(m.id, m);
        }
        maxSelect = 50 - selectedMusics.size();
        notifyDataSetChanged();
        // Sends -1 as the count, so the popup disables its add button until the user checks
        // something.
        NullSafe.ifPresent(listener, l -> l.onSelectionChanged(selectedMusics.size() == totalCount, -1));
    }

    public void setSelectAll(boolean selectAll) {
        this.allSelected = selectAll;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Does nothing, and calls no listener, when the list is empty.
     */
    public void deselectAll() {
        if (getData() == null || getData().size() == 0) {
            return;
        }
        // Clears the checked entries only when allSelected is false; otherwise they stay and
        // allSelected stays true.
        if (!allSelected) {
            checkedMusics.clear();
            allSelected = false;
        }
        // Reset unconditionally, followed by a full redraw.
        limitReached = false;
        notifyDataSetChanged();
        NullSafe.ifPresent(listener, l -> l.onSelectionChanged(
                checkedMusics.size() + selectedMusics.size() == totalCount,
                checkedMusics.size()));
    }

    /**
     * isAllSelected compares locked plus checked against totalCount; selectedCount is the checked
     * count, or -1 as described at the call sites.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean isAllSelected, int selectedCount);
    }
}
