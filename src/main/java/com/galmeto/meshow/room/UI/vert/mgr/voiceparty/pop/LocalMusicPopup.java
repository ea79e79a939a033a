/*
 * Popup for picking device music into the voice-party list. On show it either uses the manager's
 * cached scan or shows a scanning view, asks for storage permission and starts a scan on either
 * answer; results arrive through the Observer update callback. setData fills the adapter and locks
 * the already-saved songs, so only the remaining slots of 50 can be checked. Search text swaps in
 * filtered results and hides the select-all box. The adapter's listener drives the select-all box
 * and add button, and adding saves the combined selection through the manager, runs callback and
 * dismisses. release undoes the observer registration made in the constructor.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyBgmSearchView;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocalMusicPopup extends BasePopup implements Observer {

    private static final String TAG = LocalMusicPopup.class.getSimpleName();

    /**
     * Set as the adapter's empty view, so it shows the retry, loading or no-data state whenever
     * the list is empty.
     */
    protected AnimProgressBar progressBar;

    private Context context;
    private LocalMusicAdapter adapter;
    private View contentRoot;
    private VoicePartyBgmSearchView searchView;
    private TextView selectTipText;
    private RecyclerView musicRecycler;
    private View searchAndTipLayout;
    private View scanningView;
    private View bottomAddView;
    private CheckBox selectAllBox;
    private View addLocalView;
    private TextView addText;
    /**
     * Run after the add button saves a selection; release sets it to null.
     */
    public Action callback;

    /**
     * Empty text restores the full scan with saved songs locked and slides the select-all box in.
     * Other text searches all music and slides the box out.
     */
    private Consumer<String> goSearchCallback = s -> {
        if (TextUtils.isEmpty(s)) {
            setData(false, VoicePartyMusicManager.getInstance().getScannedMusics(), VoicePartyMusicManager.getInstance().getSavedMusics());
            if (selectAllBox.getVisibility() != View.VISIBLE) {
                selectAllBox.setAnimation(AnimationUtils.makeInAnimation(context, true));
                selectAllBox.setVisibility(View.VISIBLE);
            }
        } else {
            VoicePartyMusicManager.getInstance().searchFromAllMusics(s, result -> {
                // The empty-view message is set before the data, so an empty result shows a tip
                // containing the query.
                progressBar.setNoneDataView(AppUtil.getFormattedString(R.string.kk_voice_party_local_music_search_empty_tip, s));
                // Saved songs are passed as null here, so the locks from the last full list stay
                // in the adapter.
                setData(true, result, null);
            });
            if (selectAllBox.getVisibility() != View.GONE) {
                selectAllBox.setAnimation(AnimationUtils.makeOutAnimation(context, false));
                selectAllBox.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A count above zero enables the add button and shows the count; zero or -1 disables it.
     */
    private LocalMusicAdapter.SelectionListener adapterListener = new LocalMusicAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean isAllSelected, int selectedCount) {
            // setChecked runs the box's OnCheckedChangeListener when the state changes, so this
            // can call back into the adapter's selectAll or deselectAll.
            selectAllBox.setChecked(isAllSelected);
            if (selectedCount > 0) {
                addText.setText(AppUtil.getFormattedString(R.string.kk_voice_party_local_music_add, String.valueOf(selectedCount)));
                addLocalView.setEnabled(true);
            } else {
                addText.setText(AppUtil.getResStringApp(R.string.kk_voice_party_local_music_add_disable));
                addLocalView.setEnabled(false);
            }
        }
    };

    public LocalMusicPopup(Context context, Action callback) {
        // Inflated with no parent; the popup's content view is this layout's root.
        super(LayoutInflater.from(context).inflate(R.layout.kk_voice_party_local_music_pop, null));
        this.context = context;
        contentRoot = getContentView();
        this.callback = callback;
        setAnimationStyle(R.style.KKRoomPopupShareAnimation);
        initViews();

        // Makes this popup receive scan results in update.
        VoicePartyMusicManager.getInstance().addObserver(this);
        // Each dismiss clears the adapter's locked and checked maps and resets the search view, so
        // the next show starts from the manager's data again.
        setOnDismissListener(() -> {
            if (adapter != null) {
                adapter.clearAll();
            }
            if (searchView != null) {
                searchView.reset();
            }
        });
    }

    private void initViews() {
        TextView titleText = contentRoot.findViewById(R.id.kk_title_text);
        titleText.setText(AppUtil.getResStringApp(R.string.kk_voice_party_add_local_music));
        View leftBt = contentRoot.findViewById(R.id.left_bt);
        leftBt.setOnClickListener(v -> dismiss());
        searchAndTipLayout = contentRoot.findViewById(R.id.search_and_tip_ll);
        searchView = contentRoot.findViewById(R.id.local_music_search_v);
        searchView.setGoSearchCallback(goSearchCallback);
        selectTipText = contentRoot.findViewById(R.id.local_music_select_tip_tv);
        scanningView = contentRoot.findViewById(R.id.scanning_v);
        musicRecycler = contentRoot.findViewById(R.id.local_music_rcv);
        bottomAddView = contentRoot.findViewById(R.id.bottom_add_view);
        selectAllBox = contentRoot.findViewById(R.id.select_all_rl);
        // select all button
        selectAllBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            Logger.logVerbose(TAG, "OnCheckedChange ==> " +  isChecked);
            // Trace of an over-limit select-all. selectAll sets allSelected to true and reports
            // not-all-selected. The listener unchecks the box, and the nested deselectAll keeps
            // the picks because allSelected is true. Control then returns here, where
            // setSelectAll(false) makes a later uncheck by the user clear the picks.
            if (!isChecked) {
                adapter.deselectAll();
            } else {
                adapter.selectAll();
                adapter.setSelectAll(false);
            }
            // Reports 1 when the box became checked and 0 when unchecked; a nested change from the
            // listener reports its own event too.
            trackEvent("select_all_click", "isSelected", !isChecked ? String.valueOf(0) : String.valueOf(1));
        });

        // add music button
        addLocalView = contentRoot.findViewById(R.id.add_loacl_music_rl);
        addText = contentRoot.findViewById(R.id.add_loacl_music_tv);
        addLocalView.setOnClickListener(v -> {
            trackClick("add_click");
            // Saves locked and checked songs together, then runs callback, then dismiss, which
            // also reports back_click.
            VoicePartyMusicManager.getInstance().saveMusics(adapter.getSelectedMusics());
            NullSafe.ifPresent(callback, b -> b.run());
            dismiss();
        });

        // recycler
        musicRecycler.setLayoutManager(new LinearLayoutManager(context));
        // The listener is passed in at construction, so every adapter change reaches the box and
        // add button.
        adapter = new LocalMusicAdapter(adapterListener);

        progressBar = new AnimProgressBar(context);
        adapter.setEmptyView(progressBar);

        musicRecycler.setAdapter(adapter);
        // Tapping a row and tapping its state image both call toggleSelect for the same position.
        adapter.setOnItemClickListener((adapter1, view, pos) -> {
            Music item = adapter.getItem(pos);
            if (item == null) {
                return;
            }
            trackEvent("select_music_click", "musicName", item.name);
            adapter.toggleSelect(item, pos);
        });
        adapter.setOnItemChildClickListener((adapter1, view, pos) -> {
            if (view.getId() == R.id.select_state_img) {
                Music item = adapter.getItem(pos);
                if (item == null) {
                    return;
                }
                trackEvent("select_music_click", "musicName", item.name);
                adapter.toggleSelect(item, pos);
            }
        });
    }

    private void trackClick(String eventName) {
        EventReporter.report("device_music_selection_page", eventName);
    }

    /**
     * params are passed to the reporter as alternating key and value strings.
     */
    private void trackEvent(String eventName, String... params) {
        EventReporter.reportWithParams("device_music_selection_page", eventName, params);
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // A null or empty cached scan starts a fresh scan and hides everything except the scanning
        // view until update delivers results.
        if (VoicePartyMusicManager.getInstance().getScannedMusics() == null ||
                VoicePartyMusicManager.getInstance().getScannedMusics().size() <= 0) {
            scanningView.setVisibility(View.VISIBLE);
            musicRecycler.setVisibility(View.GONE);
            bottomAddView.setVisibility(View.GONE);
            searchAndTipLayout.setVisibility(View.GONE);
            // The context must be an Activity here, or the cast throws.
            PermissionRequest permissionRequest = PermissionRequest.with((Activity) context);
            permissionRequest.setRequestOptions(true, true);
            permissionRequest.permission(PermissionNames.Permission.STORAGE);
            // Both answers start the scan; on denial the manager's scan result decides what update
            // shows.
            permissionRequest.request(new PermissionCallback() {
                @Override
                public void onDenied(List<String> deniedList) {
                    Logger.logDebug(TAG, "no permissions");
                    VoicePartyMusicManager.getInstance().scanMusics();
                }

                @Override
                public void onGranted(List<String> grantedList, boolean isAll) {
                    Logger.logDebug(TAG, "grand permissions");
                    VoicePartyMusicManager.getInstance().scanMusics();
                }
            });
        } else {
            // Cached results are shown at once, with saved songs locked.
            setData(false, VoicePartyMusicManager.getInstance().getScannedMusics(), VoicePartyMusicManager.getInstance().getSavedMusics());
        }
    }

    @Override
    public void dismiss() {
        trackClick("back_click");
        if (adapter != null) {
            adapter.setSelectAll(false);
        }
        super.dismiss();
    }

    /**
     * Must be called when the popup is no longer used, to stop the manager from notifying it.
     */
    public void release() {
        Logger.logDebug(TAG, "clear");
        callback = null;
        VoicePartyMusicManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        Logger.logDebug(TAG, "update arg = " + o);
        // Results that arrive while the popup is hidden are dropped; the next show reads the
        // manager's cache instead.
        if (observable == null || !(observable instanceof VoicePartyMusicManager) || !isShowing()) {
            return;
        }
        // Assumes the manager notifies with a List of Music or null.
        List<Music> scanedMusics = (List<Music>) o;
        setData(false, o == null ? null : scanedMusics, VoicePartyMusicManager.getInstance().getSavedMusics());
        trackEvent("device_music_scan", "isEmpty",
                scanedMusics == null || scanedMusics.isEmpty() ? String.valueOf(1) : String.valueOf(0));
    }

    /**
     * isSearch is false for full lists; selectedMusics are the saved songs to lock, or null to
     * leave the locks unchanged.
     */
    public void setData(boolean isSearch, List<Music> localMusics, List<Music> selectedMusics) {
        Logger.logDebug(TAG, "setData localMusics = " + localMusics + " selectedMusics = " + selectedMusics);
        // Any call ends the scanning state and shows the list.
        scanningView.setVisibility(View.GONE);
        musicRecycler.setVisibility(View.VISIBLE);

        // An empty list clears the adapter; only a full list sets the no-music tip, since a search
        // sets its own tip beforehand.
        if (localMusics == null || localMusics.size() == 0) {
            adapter.setNewData(new ArrayList<>());
            if (!isSearch) {
                progressBar.setNoneDataView(AppUtil.getResStringApp(R.string.kk_voice_party_local_music_empty_tip));
            }
        } else {
            if (!isSearch) {
                // Shows the slots left, for example 50 minus 12 saved songs gives 38.
                selectTipText.setText(AppUtil.getFormattedString(R.string.kk_voice_party_local_music_choose_limit,
                        String.valueOf(50 - (selectedMusics == null ? 0 : selectedMusics.size()))));
            }
            bottomAddView.setVisibility(View.VISIBLE);
            searchAndTipLayout.setVisibility(View.VISIBLE);
            if (selectedMusics != null) {
                adapter.setLockedMusics(selectedMusics);
            } else {
                addText.setText(AppUtil.getResStringApp(R.string.kk_voice_party_local_music_add_disable));
                addLocalView.setEnabled(false);
            }
            if (adapter != null) {
                // totalCount is the size of the shown list, so during a search the all-selected
                // check compares against the result count.
                adapter.setTotalCount(localMusics.size());
            }
            adapter.setNewData(localMusics);
        }
    }
}
