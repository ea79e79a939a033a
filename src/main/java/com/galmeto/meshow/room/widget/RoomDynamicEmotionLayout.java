/*
 * Shows a horizontally scrolling two-row grid of dynamic emoticons, with a "none" entry at the
 * front, and lets the user pick one. At construction it fetches the emoticon list through
 * RequestDispatcher, stores it in FileManager, and hands it to the inner adapter on the main
 * thread. Tapping an entry whose file is not yet local marks it selected and downloading, asks
 * FileManager to download it, and updates its state when the download ends. Selection mostly
 * reaches OnEmotionSelectedListener through binding: each notifyDataSetChanged rebinds the
 * selected row, which calls the listener, stores the selected index in LocalSettings and reports
 * an event.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser2.EmoticonListParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.EmoticonListTask;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.FileManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

public class RoomDynamicEmotionLayout extends LinearLayout {
    private final static String TAG = RoomDynamicEmotionLayout.class.getSimpleName();

    private RecyclerView emotionRecyclerView;
    /**
     * Last list received from the server or from setEmotionData, without the leading "none" entry;
     * the adapter keeps its own list with that entry at index 0, so data index i is adapter
     * position i + 1.
     */
    private ArrayList<EmoticonInfo> emotionData;
    private EmotionAdapter emotionAdapter;
    private OnEmotionSelectedListener listener;
    private RelativeLayout loadingView;

    private FileManager emotionManager;
    /**
     * When true, setExpressionData moves the initial selection to the index saved in LocalSettings
     * instead of the "none" entry.
     */
    private boolean showLastSaved = false;
    /**
     * When false, only 0 is ever saved, so a later showLastSaved lookup leaves the "none" entry
     * selected.
     */
    private boolean needSaveSelectedIndex = false;
    /**
     * Handler on the main looper; adapter and loading-view updates coming from network and
     * download callbacks are posted through it.
     */
    private Handler mainHandler;

    private GridLayoutManager layoutManager;
    private Context context;

    public RoomDynamicEmotionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomDynamicEmotionLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Span count 2 with horizontal orientation gives two rows that scroll sideways.
        layoutManager = new GridLayoutManager(this.context, 2, GridLayoutManager.HORIZONTAL, false);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_dynamic_emotion_layout, this);
        this.initView();
    }

    private void initView() {
        mainHandler = new Handler(context.getMainLooper());
        emotionManager = FileManager.getInstance();
        emotionRecyclerView = findViewById(R.id.kk_room_tietu_type_expression);
        loadingView = findViewById(R.id.kk_room_tietu_preview_loading);
        loadingView.setVisibility(GONE);
        // The adapter starts with an empty list; rows appear only once setExpressionData runs.
        emotionAdapter = new EmotionAdapter(context, emotionData);
        emotionRecyclerView.setAdapter(emotionAdapter);
        emotionRecyclerView.setLayoutManager(layoutManager);
        emotionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.logVerbose(TAG, "llll onItemClick position = " + position);
                EmoticonInfo emoticon = emotionAdapter.getEmotion(position);
                // Position 0 is the "none" entry added by setExpressionData; it needs no download,
                // so it is selected at once and the rebind then passes null to the listener.
                if (position == 0) {
                    emotionAdapter.selectItem(position);
                } else {
                    // A tap while the entry is still downloading is ignored, so repeated taps do
                    // not start a second download.
                    if (emoticon.downloading) {
                        return;
                    }
                    // downloadState 1 means the file is already local, so only the selection
                    // changes.
                    if (emoticon.downloadState == 1) {
                        emotionAdapter.selectItem(position);
                    } else {
                        // onDownloadStart marks the entry downloading and selected, so the
                        // progress bar shows before the request begins.
                        emotionAdapter.onDownloadStart(position);
                        emotionManager.downloadEmoticon(emoticon, new FileManager.DownloadCallback() {
                            @Override
                            public void onDownloadSuccess() {
                                Logger.logVerbose(TAG, "llll onDownloadSuccess");
                                if (listener != null) {
                                    // The user may have picked another entry during the download;
                                    // only an entry that is still selected is reported and saved.
                                    if (emoticon.selected) {
                                        listener.onEmotionSelected(emoticon);
                                        saveSelectedIndex(position);
                                    }
                                }
                                // The row leaves the downloading state 500 ms later on the main
                                // thread; the rebind that follows sees downloadState 1 and
                                // selected, and can call the listener again.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        emotionAdapter.onDownloadComplete(position);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onFail() {
                                Logger.logVerbose(TAG, "llll onFail");
                                // Failure resets the entry to downloadState 0, so the download
                                // icon returns and a further tap starts the download again.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        emotionAdapter.onDownloadFailed(position);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        // emotionData has not been assigned at construction, so this check passes and the list is
        // fetched right away.
        if (emotionData == null || emotionData.size() == 0) {
            loadEmotionData();
        }
    }

    /**
     * Negative positions are ignored; when needSaveSelectedIndex is false, 0 is written instead of
     * the position.
     */
    private void saveSelectedIndex(int position) {
        if (position < 0) {
            return;
        }
        LocalSettings.getInstance().setSelectedIndex(needSaveSelectedIndex ? position : 0);
    }

    public void loadEmotionData() {
        // The loading overlay stays up until updateAdapter posts the new data or the request
        // reports failure.
        loadingView.setVisibility(VISIBLE);
        RequestDispatcher.getInstance().submit(new EmoticonListTask(new Callback2<EmoticonListParser>() {
            @Override
            public void onResult2(EmoticonListParser parser) throws Exception {
                if (parser.isSuccess()) {
                    // The parsed list is saved through FileManager and read back from it, and that
                    // read-back list becomes emotionData.
                    FileManager.getInstance().saveEmoticons(parser.getEmoticons());
                    emotionData = (ArrayList<EmoticonInfo>) FileManager.getInstance().getEmoticons();
                    updateAdapter();
                } else {
                    // On failure only the overlay is hidden; emotionData and the adapter keep what
                    // they already had.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(GONE);
                        }
                    });
                }
            }
        }));
    }


    private void updateAdapter() {
        // With null data nothing is posted, so an overlay shown by loadEmotionData stays visible.
        if (emotionData == null) return;
        if (emotionAdapter != null) {
            // setExpressionData rebuilds the adapter list, including the leading "none" entry, on
            // the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    emotionAdapter.setExpressionData(emotionData);
                    emotionAdapter.notifyDataSetChanged();
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public ArrayList<EmoticonInfo> getEmotionData() {
        return emotionData;
    }

    /**
     * The list is kept as given; updateAdapter copies its entries into the adapter with a "none"
     * entry in front.
     */
    public void setEmotionData(ArrayList<EmoticonInfo> mEmoticonArray) {
        this.emotionData = mEmoticonArray;
        updateAdapter();
    }

    public void setIsNeedSaveSelectedIndex(boolean needSaveSelectedIndex) {
        this.needSaveSelectedIndex = needSaveSelectedIndex;
    }

    public void setIsNeedShowLastSaved(boolean showLastSaved) {
        this.showLastSaved = showLastSaved;
    }

    public void setListener(OnEmotionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnEmotionSelectedListener {
        void onEmotionSelected(EmoticonInfo emoticonInfo);
    }

    /**
     * Adapter over its own list whose index 0 is the "none" entry once setExpressionData has run;
     * it also serves as the click listener for every row and turns the row's tag into a position.
     */
    @NBSInstrumented
    private class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.EmotionViewHolder> implements View.OnClickListener {

        public class EmotionViewHolder extends RecyclerView.ViewHolder {

            private ImageView emotionImage;
            private ImageView downloadImage;
            private ProgressBar progressBar;

            public EmotionViewHolder(View itemView) {
                super(itemView);
                emotionImage = itemView.findViewById(R.id.tietu_expression_img);
                downloadImage = itemView.findViewById(R.id.tietu_expression_download_img);
                progressBar = itemView.findViewById(R.id.tietu_expression_progress);
            }
        }

        /**
         * The entries are the same EmoticonInfo objects as in emotionData, so the downloading,
         * downloadState and selected changes made here show there as well.
         */
        private ArrayList<EmoticonInfo> emotions = new ArrayList<EmoticonInfo>();
        private OnItemClickListener itemClickListener;

        public EmotionAdapter(Context context, ArrayList<EmoticonInfo> emotions) {
        }

        public EmoticonInfo getEmotion(int position) {
            return emotions.get(position);
        }

        @Override
        public void onBindViewHolder(EmotionViewHolder holder, int position) {
            EmoticonInfo emoticon = emotions.get(position);
            Logger.logVerbose(TAG, "llll onBindViewHolder || position = " + position + "|| isDownloading = " + emoticon.downloading + "|| isSelected = " + emoticon.selected + "|| download success? " + (emoticon.downloadState == 1));
            // Binding has side effects: a selected row reports itself each time it is bound, so
            // every notifyDataSetChanged after a selection change delivers the choice to the
            // listener, LocalSettings and EventReporter.
            if (position == 0) {
                ImageLoader.with(context.getApplicationContext()).load(R.drawable.kk_tietu_expression_none).transition(DrawableTransitionOptions.withCrossFade()).into(holder.emotionImage);
                holder.downloadImage.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                if (emoticon.selected) {
                    if (listener != null) {
                        listener.onEmotionSelected(null);
                    }
                    saveSelectedIndex(0);
                    EventReporter.reportEmoticon(null);
                }
            } else {
                ImageLoader.with(context.getApplicationContext()).load(emoticon.url).transition(DrawableTransitionOptions.withCrossFade()).into(holder.emotionImage);
                if (emoticon.downloading) {
                    holder.progressBar.setVisibility(VISIBLE);
                    holder.downloadImage.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    // downloadState 0 shows the download icon; a value other than 0 or 1 leaves
                    // the icon's visibility as the recycled view had it.
                    if (emoticon.downloadState == 0) {
                        holder.downloadImage.setVisibility(View.VISIBLE);
                    } else if (emoticon.downloadState == 1) {
                        holder.downloadImage.setVisibility(View.GONE);
                        // An entry that is still downloading is not reported here; it is reported
                        // on a later bind once downloadState is 1.
                        if (listener != null) {
                            if (emoticon.selected) {
                                listener.onEmotionSelected(emoticon);
                                saveSelectedIndex(position);
                                EventReporter.reportEmoticon(emoticon.getEmoticonId());
                            }
                        }
                    }
                }
            }
            holder.emotionImage.setSelected(emoticon.selected);
            // The tag carries the bound position for onClick; it is rewritten on every bind, so it
            // follows the list after notifyDataSetChanged.
            holder.itemView.setTag(position);
        }

        @Override
        public EmotionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_plugin_tietu_expression_item, parent, false);
            EmotionViewHolder vh = new EmotionViewHolder(layout);
            // One listener, the adapter itself, serves all rows.
            layout.setOnClickListener(this);
            return vh;
        }

        public void onDownloadComplete(int position) {
            Logger.logVerbose(TAG, "llll onItemDownloadComplete position = " + position);
            emotions.get(position).downloading = false;
            emotions.get(position).downloadState = 1;
            notifyDataSetChanged();
        }

        public void onDownloadFailed(int position) {
            emotions.get(position).downloading = false;
            emotions.get(position).downloadState = 0;
            notifyDataSetChanged();
        }

        public void onDownloadStart(int position) {
            Logger.logVerbose(TAG, "llll onItemDownloadStart position = " + position);
            emotions.get(position).downloading = true;
            // selectItem below sets the same flag, clears it on every other entry and triggers the
            // rebind.
            emotions.get(position).selected = true;
            selectItem(position);
        }

        public void setExpressionData(ArrayList<EmoticonInfo> datas) {
            Logger.logVerbose(TAG, "llll setExpressionData");
            emotions.clear();
            if (datas != null) {
                emotions.addAll(datas);
            }
            // The placeholder is type 0, selected by default and inserted at index 0 even when
            // datas is null, so after this call the list holds at least one entry.
            EmoticonInfo emoticon = new EmoticonInfo();
            emoticon.type = 0;
            emoticon.selected = true;
            emotions.add(0, emoticon);
            // The saved index must lie between 1 and size - 1: with 5 emoticons the list has 6
            // entries, so saved 3 selects position 3 (the third emoticon) and saved 6 is ignored,
            // leaving "none" selected.
            if (showLastSaved && LocalSettings.getInstance().getSelectedIndex() > 0 && LocalSettings.getInstance().getSelectedIndex() < emotions.size()) {
                emotions.get(0).selected = false;
                emotions.get(LocalSettings.getInstance().getSelectedIndex()).selected = true;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return emotions.size();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * With position in range exactly one entry ends up selected; an out-of-range position,
         * such as 7 with 6 entries, clears every selection.
         */
        public synchronized void selectItem(int position) {
            int size = emotions.size();
            for (int i = 0; i < size; i++) {
                if (i == position) {
                    emotions.get(i).selected = true;
                } else {
                    emotions.get(i).selected = false;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (itemClickListener != null) {
                // The Integer tag set in onBindViewHolder gives the position passed on to the
                // layout's click handler.
                itemClickListener.onItemClick(v, (Integer) v.getTag());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
