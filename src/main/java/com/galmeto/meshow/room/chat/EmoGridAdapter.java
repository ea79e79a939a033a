/*
 * Feeds one page of emoticon icons to a grid: the page shows up to 17 names starting at page × 17,
 * each drawn in a square ImageView of the given size. Bitmaps are decoded from the app's assets on
 * first show and kept in a caller-supplied SparseArray under the emoticon's index in the whole
 * name array, so later binds reuse them. A missing or recycled entry is decoded again.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.Logger;

import java.io.InputStream;

/**
 * One page of the built-in emoticons (assets kktv/new_emo_large), 17 a page as the scroller counts
 * them. An item is the emoticon's file name; its bitmap is kept in the pager's cache by its index
 * among all the emoticons.
 */
class EmoGridAdapter extends BaseAdapter {
    static final int PAGE_SIZE = 17;

    private final Context context;
    private final String[] names;
    private final int first;
    private final SparseArray<Bitmap> bitmapCache;
    private final int itemSize;

    EmoGridAdapter(Context context, String[] names, int page, SparseArray<Bitmap> bitmapCache, int itemSize) {
        this.context = context;
        this.names = names == null ? new String[0] : names;
        this.first = page * PAGE_SIZE;
        this.bitmapCache = bitmapCache;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        // For example, with 40 names: page 2 starts at 34 and shows 40 − 34 = 6 items, while page
        // 3 starts at 51 and shows 0, not a negative count.
        return Math.max(0, Math.min(PAGE_SIZE, names.length - first));
    }

    @Override
    public String getItem(int position) {
        return names[first + position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the emoticon's index in the whole name array, the same key used in the bitmap
        // cache.
        return first + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates ImageViews for the grid to
        // recycle.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        int index = first + position;
        Bitmap bitmap = bitmapCache.get(index);
        // A recycled bitmap cannot be drawn, so it is treated like a missing one and decoded
        // again.
        if (bitmap == null || bitmap.isRecycled()) {
            // try-with-resources closes the asset stream whether or not decoding succeeds; a
            // failure to open is only logged.
            try (InputStream in = context.getAssets().open("kktv/new_emo_large/" + names[index])) {
                bitmap = BitmapFactory.decodeStream(in);
                bitmapCache.put(index, bitmap);
            } catch (Exception e) {
                Logger.logWarning("EmoGridAdapter", "no emoticon " + names[index]);
            }
        }
        view.setImageBitmap(bitmap);
        return view;
    }
}
