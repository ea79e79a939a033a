/*
 * Shows a paged emoji picker. The asset folder kktv/new_emo_large is listed once, and its file
 * names are split across ViewPager pages that are seven-column grids of 28 slots, with a row of
 * dots under the pager marking the current page. Tapping a slot passes its file name, or
 * "emo_delete" for the last slot of a page, to the EmoClickListener. Images are decoded off the
 * main thread and kept in bitmapCache, which all pages share. The view starts GONE; a Handler
 * holding only a weak reference switches it between VISIBLE and GONE on SHOW_VIEW and HIDE_VIEW
 * messages and tells the EmoStateListener.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 直播间表情界面
 */
public class RoomEmoView extends LinearLayout {

    private ViewPager viewPager;
    private EmoClickListener emoClickListener;
    /**
     * Built in initViews and read there to size the dot row; its page count is set only in its
     * constructor, so it stays fixed for the life of the view.
     */
    private EmoPagerAdapter pagerAdapter;
    private LinearLayout indicatorLayout;
    /**
     * Index of the page whose dot is drawn selected; onPageSelected reads it to reset the previous
     * dot before overwriting it.
     */
    private int currentPage;
    private EmoStateListener stateListener;
    private Context context;
    /**
     * Decoded emoji bitmaps keyed by pageIndex * 28 + slot, shared by every page's grid adapter.
     * An entry holds null when decoding failed, and a null or recycled entry makes getView load
     * the asset again.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    /**
     * Receives the asset file name of the tapped emoji, or "emo_delete" when the delete slot is
     * tapped.
     */
    public static interface EmoClickListener {
        void onEmoClick(String emoStr);
    }

    /**
     * Notified by the handler right after the view has been made visible or gone.
     */
    public static interface EmoStateListener {
        void onShow();

        void onHide();
    }

    public RoomEmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler keeps only a weak reference to this view, so messages that arrive after the
        // view is collected are dropped.
        new RoomEmoHandler(this);
        // The context must be set before initViews, which passes it to every child view and to the
        // adapter it creates.
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        setBackgroundColor(Color.WHITE);
        // The view is 137 dp tall, with a 132 dp pager, a 5 dp dot row and 8 dp of bottom padding;
        // every size is a dp value multiplied by AppEnvironment.screenDensity.
        setPadding(0, 0, 0, (int) (AppEnvironment.screenDensity * 8));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (AppEnvironment.screenDensity * 137));
        setLayoutParams(params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (AppEnvironment.screenDensity * 132));
        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(params);
        addView(viewPager);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (AppEnvironment.screenDensity * 5));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setLayoutParams(params);
        indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(indicatorLayout);

        pagerAdapter = new EmoPagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
        // Creates one dot per page, with the first drawn selected to match the pager's initial
        // page. With zero pages, because there are no assets or the listing failed, the row stays
        // empty.
        for (int i = 0, len = pagerAdapter.getCount(); i < len; ++i) {
            ImageView iv = getIdxLayoutDot();
            if (i == 0) {
                iv.setImageResource(R.drawable.kk_gift_pop_idx_selected);
            } else {
                iv.setImageResource(R.drawable.kk_gift_pop_idx_normal);
            }
            indicatorLayout.addView(iv);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // The new dot is set first and the old one second, using currentPage before it is
                // overwritten below.
                if (indicatorLayout.getChildCount() > position) {
                    ((ImageView) indicatorLayout.getChildAt(position))
                            .setImageResource(R.drawable.kk_gift_pop_idx_selected);
                    ((ImageView) indicatorLayout.getChildAt(currentPage))
                            .setImageResource(R.drawable.kk_gift_pop_idx_normal);
                }
                currentPage = position;
                NBSActionInstrumentation.onPageSelectedExit();
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private ImageView getIdxLayoutDot() {
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gives 4 dp on each side, so adjacent dots sit 8 dp apart.
        params.setMargins((int) (AppEnvironment.screenDensity * 4), 0, (int) (AppEnvironment.screenDensity * 4), 0);
        iv.setLayoutParams(params);
        return iv;
    }

    public void setEmoClickListener(EmoClickListener l) {
        emoClickListener = l;
    }

    public void setEmoStateListener(EmoStateListener l) {
        stateListener = l;
    }

    private static class RoomEmoHandler extends Handler {
        private WeakReference<RoomEmoView> viewWR;

        public RoomEmoHandler(RoomEmoView view) {
            viewWR = new WeakReference<>(view);
        }

        /**
         * Overriding dispatchMessage replaces the default routing, so Runnables posted to this
         * handler are not run; only the what codes below have an effect.
         */
        @Override
        public void dispatchMessage(Message msg) {
            RoomEmoView view = viewWR.get();
            if (view == null) {
                return;
            }
            // Any other what value falls through the switch and does nothing.
            switch (msg.what) {
                case SHOW_VIEW:
                    view.setVisibility(View.VISIBLE);
                    if (view.stateListener != null) {
                        view.stateListener.onShow();
                    }
                    break;
                case HIDE_VIEW:
                    view.setVisibility(View.GONE);
                    if (view.stateListener != null) {
                        view.stateListener.onHide();
                    }
                    break;
			}
        }
    }

    /**
     * Pages are GridViews built lazily by instantiateItem and kept in pageViews. destroyItem only
     * logs, so a page that has been added stays in the ViewPager, and a later instantiateItem for
     * an index below pageViews.size() returns the stored grid.
     */
    private class EmoPagerAdapter extends PagerAdapter {

        private ArrayList<GridView> pageViews = new ArrayList<GridView>();
        private Context context;
        private int pageCount;
        private String[] emoNames;

        EmoPagerAdapter(Context context) {
            this.context = context;
            try {
                // The array index of each name in this listing decides which page and slot the
                // name lands in.
                emoNames = context.getResources().getAssets()
                        .list("kktv/new_emo_large");
                int count = (emoNames != null ? emoNames.length : 0);
                Logger.logDebug("EmoPagerAdapter", "count=" + count);
                // With no files pageCount stays 0; an IOException from list leaves it at 0 as
                // well, so the pager shows no pages.
                if (count == 0) {
                    return;
                }
                // A full page holds 27 names plus a delete slot, so this adds one slot per 28
                // entries plus one before dividing by 28 and rounding up. For 54 names: 54 + 1 + 1
                // = 56, giving 2 pages. For 28 names: 28 + 1 + 1 = 30, and 30 / 28 = 1 with
                // remainder 2, giving 2 pages.
                count = count + count / 28 + 1;
                pageCount = count / 28;
                if (count % 28 != 0) {
                    ++pageCount;
                }
                Logger.logInfo("EmoPagerAdapter", "pageCount = " + pageCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Logger.logInfo("EmoPagerAdapter", "destroyItem:" + position);
        }

        // 打开新页面时生成新的view，默认将其直接加入ViewGroup中

        @Override
        public Object instantiateItem(View container, int position) {
            Logger.logInfo("EmoPagerAdapter", "instantiateItem:" + position);
            GridView gridView = null;
            // A stored grid is looked up by position, while new grids are appended to the end of
            // pageViews.
            if (position < pageViews.size()) {
                gridView = pageViews.get(position);
            }
            if (gridView == null) {
                gridView = new GridView(context);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                gridView.setLayoutParams(params);
                gridView.setSelector(R.drawable.kk_room_emo_selector);
                // Seven columns lay the 28 slots reported by EmoGridAdapter.getCount out in four
                // rows.
                gridView.setNumColumns(7);
                int space = (int) (AppEnvironment.screenDensity * 8);
                gridView.setPadding(space, space, space, 0);

                final EmoGridAdapter adapter = new EmoGridAdapter(
                        context, emoNames, position);
                // The inner position parameter shadows the page index; here it is the slot within
                // this grid.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NBSActionInstrumentation.onItemClickEnter(view, position, this);
                        // Slots beyond the names stored for this page resolve to "emo_delete"
                        // through getItem's fallback.
                        String fileName = adapter.getItem(position);
                        Logger.logDebug("EmoPagerAdapter", "onItemClick->" + fileName);
                        if (fileName != null) {
                            if (emoClickListener != null) {
                                emoClickListener.onEmoClick(fileName);
                            }
                        } else {
                            Logger.logWarning("EmoPagerAdapter", "onItemClick-get fileName null");
                        }
                        NBSActionInstrumentation.onItemClickExit();
                    }
                });
                gridView.setAdapter(adapter);
                ((ViewPager) container).addView(gridView);
                pageViews.add(gridView);
            }
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page object returned by instantiateItem is the GridView itself, so an identity
            // comparison is enough.
            return view == obj;
        }
    }

    private class EmoGridAdapter extends BaseAdapter {

        /**
         * pageIndex keys the shared bitmap cache, and pageSize is always 28.
         */
        private int pageIndex, pageSize;
        private Context context;
        /**
         * Holds up to 27 names and, when the page is full, "emo_delete" at index 27.
         */
        private ArrayList<String> items = new ArrayList<String>();

        /**
         * Page p reads names starting at index p*27 and ends at index p*27+27, which becomes
         * "emo_delete". For example, page 0 takes names 0–26 plus the delete entry. If the names
         * run out first, the loop breaks and no delete entry is added.
         */
        EmoGridAdapter(Context context, String[] strings, int pageIdx) {
            this.context = context;
            pageIndex = pageIdx;
            int lastIdx = pageIdx * 27 + 28;
            for (int i = pageIdx * 28 - pageIdx; i < lastIdx; i++) {
                if (lastIdx - 1 == i) {
                    items.add("emo_delete");
                } else if (0 <= i && i < strings.length) {
                    items.add(strings[i]);
                } else {
                    break;
                }
            }
            // The count stays 28 even on a short last page, so the grid always keeps its delete
            // slot at position 27.
            pageSize = 28;
        }

        @Override
        public int getCount() {
            return pageSize;
        }

        @Override
        public String getItem(int position) {
            if (0 <= position && position < items.size()) {
                return items.get(position);
            }
            // Positions past the stored names, including slot 27 on a short page, report
            // "emo_delete". Example: with 30 names, page 1 stores only names 27 to 29, so slots 3
            // to 27 all report "emo_delete".
            return "emo_delete";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are held to 30 dp square through their min and max size limits, and
            // recycled cells keep those limits.
            if (convertView == null) {
                ImageView imageView = new ImageView(context);
                int size = (int) (30 * AppEnvironment.screenDensity);
                imageView.setMaxHeight(size);
                imageView.setMinimumHeight(size);
                imageView.setMaxWidth(size);
                imageView.setMinimumWidth(size);
                convertView = imageView;
            }
            final ImageView imageView = (ImageView) convertView;
            // The cache key is unique per page and slot, for example page 1, slot 5 gives 33. It
            // is not the name's index in the asset list, which advances by 27 per page.
            final int globalIndex = pageIndex * 28 + position;
            // The last slot always shows the delete icon, whether or not items holds "emo_delete"
            // there.
            if (position == pageSize - 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.kk_muc_emo_delete_normal);
            } else if (position < items.size()) {
                imageView.setVisibility(View.VISIBLE);
                String path = "kktv/new_emo_large/" + items.get(position);
                // A null entry covers both a bitmap that was never loaded and one whose decode
                // returned null, so a failed file is retried on each bind.
                if (bitmapCache.get(globalIndex) == null
                        || bitmapCache.get(globalIndex).isRecycled()) {
                    // Decoding runs on a background thread, and onPostExecute runs on the main
                    // thread, where the cache and the ImageView are updated.
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... params) {
                            String path = params[0];
                            Bitmap bitmap = null;
                            if (TextUtils.isEmpty(path)) {
                                return bitmap;
                            }
                            InputStream is = null;
                            try {
                                is = context.getAssets().open(path);
                                // Both Exception and OutOfMemoryError are caught, so a failed
                                // decode returns null instead of ending the task with an error.
                                bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is closed in finally whether decoding succeeded or
                                // not.
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // The result, possibly null, is cached under this slot's key and set
                            // on the ImageView captured when the load started.
                            bitmapCache.put(globalIndex, bitmap);
                            imageView.setImageBitmap(bitmap);
                        }

                    }.execute(path);
                } else {
                    imageView.setImageBitmap(bitmapCache.get(globalIndex));
                }
            } else {
                // Slots between the last name and the delete slot on a short page are hidden but
                // keep their space in the grid.
                imageView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }

    /**
     * The what codes that RoomEmoHandler acts on.
     */
    private static final int SHOW_VIEW = 1;
    private static final int HIDE_VIEW = 2;

}
