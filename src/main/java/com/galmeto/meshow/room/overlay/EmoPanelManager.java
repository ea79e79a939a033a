package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.util.Logger;

import java.io.File;
import java.util.List;

/**
 * The room's emoticon panel: one row of the emoticons that CommonSetting lists (a page of them,
 * the tab), each shown from its downloaded file. A tap hands the emoticon to the callback.
 */
public class EmoPanelManager {
    private static final String TAG = "EmoPanelManager";
    private static final int PAGE_SIZE = 8;

    private final Context context;
    private final LinearLayout emoLayout;
    private BottomResultCallback callback;
    private int tab;
    private boolean paused;

    public EmoPanelManager(Context context, LinearLayout emoLayout) {
        this.context = context;
        this.emoLayout = emoLayout;
    }

    public void setCallback(BottomResultCallback callback) {
        this.callback = callback;
    }

    /** Lays out the current tab's emoticons again; nothing while paused. */
    public void refresh() {
        if (paused) {
            return;
        }
        emoLayout.removeAllViews();
        List<SessionInfo> emos = CommonSetting.getInstance().getEmoList();
        int start = tab * PAGE_SIZE;
        for (int i = start; i < Math.min(emos.size(), start + PAGE_SIZE); i++) {
            final SessionInfo emo = emos.get(i);
            if (emo == null) {
                continue;
            }
            ImageView item = new ImageView(context);
            String path = emo.getSignature();
            if (path != null && new File(path).exists()) {
                item.setImageBitmap(BitmapFactory.decodeFile(path));
            }
            item.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onResult(0, path, emo);
                }
            });
            emoLayout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        Logger.logDebug(TAG, "refresh tab " + tab + " of " + emos.size());
    }

    /** The list may have changed (an emoticon added or removed): shown again from the first tab. */
    public void reload() {
        tab = 0;
        refresh();
    }

    public void selectTab(int tab) {
        this.tab = Math.max(0, tab);
        refresh();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        refresh();
    }

    public void release() {
        callback = null;
        emoLayout.removeAllViews();
    }
}
