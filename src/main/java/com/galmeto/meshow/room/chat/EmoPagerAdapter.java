/*
 * Page adapter for a paged emoji panel. The page count comes from setCount, and the page groups,
 * names and width come from their setters. Groups in emoCountList split positions: a position
 * below the first group's page count gets a six-column grid of plain emojis. Any later range
 * between two consecutive groups' page counts gets an inflated four-column grid of VIP emojis.
 * Grid taps report to the BottomResultCallback: code 0 with the item's title for plain emojis,
 * code 1 with the session's nickname and info for VIP ones. release nulls every collection, so the
 * adapter cannot be used afterwards.
 */
package com.galmeto.meshow.room.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.overlay.BottomResultCallback;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class EmoPagerAdapter extends PagerAdapter {

	private final static String TAG = "n0";

	private int count;
	private BottomResultCallback listener;
	private ArrayList<EmoScroller.EmoPageGroup> emoCountList;

	/**
	 * Shared with every plain-emoji grid adapter so decoded bitmaps are reused across pages.
	 */
	private SparseArray<Bitmap> bitmapCache;
	private SparseArray<ProgressBar> progressBars;
	/**
	 * Records the start index of the group chosen for the page most recently instantiated.
	 */
	private int faceId;
	private String[] emoNames;


	private Context context;
	private PageDataHolder helper;

	private int pageWidth;
	private DialogKit.DialogBuilder loader;

	public EmoPagerAdapter(Context context) {
		emoCountList = new ArrayList<>();
		bitmapCache = new SparseArray<>();
		progressBars = new SparseArray<>();
		this.context = context.getApplicationContext();
		this.helper = new PageDataHolder();
	}

	/**
	 * Clears and nulls all collections and the helper, and dismisses the loader if it is showing;
	 * instantiateItem would then fail on the null list.
	 */
	void release() {
		emoCountList.clear();
		emoCountList = null;
		bitmapCache.clear();
		bitmapCache = null;
		progressBars.clear();
		progressBars = null;
		emoNames = null;

		helper.clear();
		helper = null;
		if (loader != null) {
			if (loader.isShowing()) {
				loader.dismiss();
			}
			loader = null;
		}
	}

	@Override
	public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
		Logger.logDebug(TAG, "destroyItem position=" + position);
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * getCount returns this value unchanged, so it must agree with the page counts in
	 * emoCountList; positions that fall outside every group get an empty placeholder view.
	 */
	public void setCount(int count) {
		Logger.logDebug(TAG, "set count =" + count);
		this.count = count;
	}

	public void setListener(BottomResultCallback listener) {
		this.listener = listener;
	}

	void setEmoCountList(ArrayList<EmoScroller.EmoPageGroup> emoCountList) {
		this.emoCountList = emoCountList;
	}

	@Override
	public int getCount() {
		return count;
	}

	void setEmoNames(String[] emoNames) {
		this.emoNames = emoNames;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	@Override
	public Object instantiateItem(@NonNull View container, int position) {
		Logger.logDebug(TAG, "position=" + position + ",emoCountList.size()=" + emoCountList.size());
		// Page counts act as cumulative bounds. With counts 3 and 5, position 4 fails the first
		// test, i becomes 1, and 3 <= 4 < 5 selects the VIP page with local index 4 - 3 = 1.
		for (int i = 0; i < emoCountList.size(); i++) {
			// the first group holds the plain emoji pages, later groups hold the VIP emoji pages
			if (i == 0 && position < emoCountList.get(0).getPageCount()) {
				faceId = emoCountList.get(i).getStartIndex();
				final GridView view = new GridView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				view.setBackgroundColor(context.getResources().getColor(R.color.kk_background_white));
				view.setLayoutParams(params);
				view.setSelector(new ColorDrawable(0));
				view.setNumColumns(6);
				final int padding = (int) (8 * AppEnvironment.screenDensity);
				view.setPadding(padding, padding, padding, padding);
				// The plain-emoji grid receives the global position as its page index. The item
				// size is a third of the page width minus 16dp, less 1dp; at density 3 and width
				// 1080 that is (1080 - 48) / 3 - 3 = 341.
				final EmoGridAdapter adapter = new EmoGridAdapter(context, emoNames, position, bitmapCache,
						(int) ((pageWidth - 16 * AppEnvironment.screenDensity) / 3.0f - AppEnvironment.screenDensity * 1));
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
						String title = adapter.getItem(pos);
						Logger.logDebug(TAG, "onItemClick->" + title);
						if (listener != null) {
							listener.onResult(0, title, null);
						}
					}
				});

				view.setAdapter(adapter);
				((ViewPager) container).addView(view);
				return view;
			} else {
				// Bumping i from 0 to 1 lets i - 1 refer to the first group; the loop's own
				// increment then moves on from 2.
				if (i == 0) {
					i += 1;
				}
				if (position >= emoCountList.get(i - 1).getPageCount() && position < emoCountList.get(i).getPageCount()) {
					faceId = emoCountList.get(i).getStartIndex();
					Logger.logDebug(TAG, "init view faceId=" + faceId);
					View view = createPageView(position - emoCountList.get(i - 1).getPageCount());
					((ViewPager) container).addView(view);
					return view;
				}
			}
		}
		// The fallback view is returned without being added to the container.
		Logger.logWarning(TAG, "error add empty view");
		return new View(context);
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page when the data set changes.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	private View createPageView(int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.kk_room_vip_emo_page_item, null);
		GridView gridView = (GridView) v.findViewById(R.id.vip_grid);
		// VIP items are sized at half the page width minus 16dp, less 1dp; with width 1080 and
		// density 3 that gives 1032 / 2 - 3 = 513.
		final VipEmoGridAdapter adapter = new VipEmoGridAdapter(context, position, (int) ((pageWidth - 16 * AppEnvironment.screenDensity) / 2.0f - AppEnvironment.screenDensity * 1));
		gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(4);
		int padding = (int) (8 * AppEnvironment.screenDensity);
		gridView.setPadding(padding, padding, padding, padding);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				SessionInfo info = adapter.getEmoInfo(pos);
				if (listener != null) {
					// A missing session still reports code 1, with an empty name and null info.
					listener.onResult(1, info == null ? "" : info.getNickname(),
							info);
				}
			}
		});
		gridView.setAdapter(adapter);
		return v;
	}
}
