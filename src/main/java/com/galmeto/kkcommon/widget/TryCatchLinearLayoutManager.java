package com.galmeto.kkcommon.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.util.Logger;

/**
 * A linear layout manager that logs, instead of crashing on, the index error RecyclerView throws
 * when its data changed without the adapter being told.
 */
public class TryCatchLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "TryCatchLinearLayoutManager";

    public TryCatchLinearLayoutManager(Context context) {
        super(context);
    }

    public TryCatchLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(TAG, "onLayoutChildren", e);
        }
    }
}
