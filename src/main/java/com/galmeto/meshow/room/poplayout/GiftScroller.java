/*
 * Shows one gift category as a horizontally swiped grid, eight gifts per page, with a row of dots
 * for the current page, and passes gift taps to listeners and to the shared GiftSelection
 * singleton. setGifts copies the category into the shared gifts list and calls renderGifts, which
 * works out the page count, installs a new GiftPagerAdapter and moves the pager; each page then
 * builds a GiftGridAdapter over its own slice of that list. With more than one page the pager is
 * circular: two extra end positions mirror the last and first real pages, and the page listener
 * jumps back to the real page once scrolling stops. The selected gift and the real page index live
 * in GiftSelection and are read again on every item bind, so a tap updates that state and rebinds
 * all cached pages. Red "light" markers are cleared page by page through markGiftsRead and
 * reported through OnCleanRedIconListener.
 */
package com.galmeto.meshow.room.poplayout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.noober.background.drawable.DrawableCreator;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs a layout holding a ViewPager with id scroller, a LinearLayout with id idx_layout and the
 * private-gift tip TextView; onFinishInflate looks these up and creates the gifts list, and
 * setGifts and renderGifts use them directly, so neither works before inflation has finished.
 */
public class GiftScroller extends RelativeLayout {

    private final String TAG = GiftScroller.class.getSimpleName();

    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private GiftPagerAdapter pageAdapter;
    /**
     * Full gift list of the current category. Grid adapters keep subList views into it, so its
     * contents are only changed in setGifts just before renderGifts replaces the pager adapter, or
     * in reset after the adapter is detached.
     */
    private ArrayList<Gift> gifts;
    private Context context;
    /**
     * One pulsing scale animation shared by all pages; it is retargeted to whichever thumbnail is
     * selected, so at most one item pulses at a time.
     */
    private AnimatorSet scaleAnimator;
    private OnItemChildClickListener itemClickListener;
    private TextView emptyView;
    private long roomId;
    private Drawable selectDot;
    private Drawable normalDot;
    private SVGAParser svgaLoader;

    private OnCleanRedIconListener redIconListener;

    /**
     * Pager position of the shown page, which is comboIndex + 1 because position 0 holds the
     * mirrored last page when there are several pages; with a single page the adapter maps any
     * value to position 0.
     */
    private int currentPage;

    /**
     * Items bound to this gift id get the floating private-gift tip; specialGiftPosition keeps
     * that gift's index within the grid page that last bound it, and stays -1 until some page
     * binds it.
     */
    private int specialGiftId = 40000967;
    private int activityGiftType = 6;
    /**
     * Set by setGifts only when the category id equals activityGiftType; new pages register the
     * layout listener that places the tip only while this is true.
     */
    private boolean hasPrivateGift = false;
    /**
     * Weakly held so that the highlight and animation of the previously selected item can be
     * undone when another item becomes selected, without keeping a recycled item view alive.
     */
    private WeakReference<GiftGridAdapter.ViewHolder> selectedHolder;
    private TextView privateGiftTip;
    private int specialGiftPosition = -1;
    private BaseGiftPanel.StockGiftListener touchGiftListener;
    /**
     * 10dp bean bitmap drawn after the price of each non-stock gift; it stays null if loading
     * fails in onFinishInflate, and in that case getView does not set price text for those gifts.
     */
    private Bitmap beanIcon;

    /**
     * Called on XML inflation; the child views are only looked up later, in onFinishInflate.
     */
    public GiftScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logDebug(TAG, "GiftScroller2");
        this.context = context;
    }

    /**
     * Inflates one page per pager position and caches it in pageViews; destroyItem only logs, so
     * cached views stay in the container and are handed back when the pager asks for the same
     * position again.
     */
    private class GiftPagerAdapter extends PagerAdapter {
        private HashMap<Integer, View> pageViews = new HashMap<>();
        private int pageCount;

        GiftPagerAdapter() {

        }

        /**
         * Marks the lit gifts on the page at pager position curPage as read; with one real page,
         * position 0 is used whatever curPage is, because it is the only position.
         */
        public void updateSelectedPage(int curPage) {
            if (pageViews == null) return;
            int page = pageCount == 1 ? 0 : curPage;
            View curPageView = pageViews.get(page);
            if (curPageView != null) {
                GridView pageGridView = curPageView.findViewById(R.id.pop_gift_grid_root);
                if (pageGridView != null && pageGridView.getAdapter() != null) {
                    ((GiftGridAdapter) pageGridView.getAdapter()).markGiftsRead();
                }
            }
        }

        /**
         * Calls release on every cached grid adapter, forgets the cached views and sets the page
         * count to zero, so getCount then reports no pages.
         */
        public void releaseAll() {
            if (pageViews != null) {
                for (Map.Entry<Integer, View> entry : pageViews.entrySet()) {
                    GridView gridView = entry.getValue().findViewById(R.id.pop_gift_grid_root);
                    if (gridView.getAdapter() != null) {
                        ((GiftGridAdapter) gridView.getAdapter()).release();
                    }
                }
                pageViews.clear();
            }
            pageCount = 0;
        }

        /**
         * Rebinds only the grid at pager position curPage and leaves the other cached pages
         * untouched; the single-page case is mapped to position 0 as in updateSelectedPage.
         */
        public void notifyPageChanged(int curPage) {
            int page = pageCount == 1 ? 0 : curPage;
            View curPageView = pageViews.get(page);
            if (curPageView != null) {
                GridView pageGridView = curPageView.findViewById(R.id.pop_gift_grid_root);
                if (pageGridView != null && pageGridView.getAdapter() != null) {
                    ((GiftGridAdapter) pageGridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.logDebug("GiftPagerAdapter", "destroyItem:" + position);
        }

        /**
         * Rebinds every cached grid, including the mirrored end copies, so the highlight moves to
         * the newly selected gift whichever page shows it.
         */
        public void notifyAllPages() {
            for (Map.Entry<Integer, View> entry : pageViews.entrySet()) {
                GridView gridView = entry.getValue().findViewById(R.id.pop_gift_grid_root);
                if (gridView.getAdapter() != null) {
                    ((GiftGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            // No gifts gives no positions, and a single real page gets no mirrored ends. Example:
            // 17 gifts make 3 real pages and 5 positions.
            if (pageCount == 0) return 0;

            if (pageCount == 1) return pageCount;

            // one extra page at each end for circular paging
            return pageCount + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.logDebug("GiftPagerAdapter", "instantiateItem:" + position);
            // A cached page was never removed from the container, so it is returned as it is and
            // not added a second time.
            if (pageViews != null && pageViews.get(position) != null) {
                return pageViews.get(position);
            }
            View rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_grid_fk, null);
            GridView gridView = rootView.findViewById(R.id.pop_gift_grid_root);
            // Turns the pager position into a real page index: position 0 shows the last real
            // page, position pageCount + 1 the first, and any other position p shows page p - 1.
            // With 3 real pages, positions 0 to 4 show pages 2, 0, 1, 2, 0.
            if (pageCount == 1) {
                gridView.setAdapter(new GiftGridAdapter(0));
            } else {
                if (position == 0) {
                    gridView.setAdapter(new GiftGridAdapter(pageCount - 1));
                } else if (position == pageCount + 1) {//最后一页，显示第一页
                    gridView.setAdapter(new GiftGridAdapter(0));
                } else {
                    gridView.setAdapter(new GiftGridAdapter(position - 1));
                }
            }

            container.addView(rootView);
            // For the private-gift category, a global layout listener moves the tip next to the
            // special gift's cell after each layout pass of the container. It removes itself once
            // this page is detached or once the cell at specialGiftPosition is bound to a
            // different gift.
            if (hasPrivateGift) {
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (rootView.getParent() != container) {
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        // specialGiftPosition is an index within a grid page, so the child at that
                        // index is checked against its bound gift tag before the tip is moved;
                        // while the child does not exist yet, the listener stays registered and
                        // tries again on the next layout.
                        if (specialGiftPosition != -1) {
                            View specialGiftView = gridView.getChildAt(specialGiftPosition);
                            if (specialGiftView == null) return;
                            Gift boundGift = (Gift) specialGiftView.getTag(R.string.kk_room_gift_pop_tag);
                            if (boundGift == null || boundGift.getId() != specialGiftId) {
                                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                return;
                            }
                            // The cast needs privateGiftTip to be laid out inside a
                            // RelativeLayout.
                            ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) privateGiftTip.getLayoutParams();
                            // The tip's left edge goes three quarters of the way across the cell
                            // and its top 20 pixels above the cell's vertical middle. Example: a
                            // cell with left 100, width 80, top 0 and height 100 gives leftMargin
                            // 160 and topMargin 30.
                            params.leftMargin = specialGiftView.getLeft() + specialGiftView.getWidth() - specialGiftView.getWidth() / 4;
                            params.topMargin = specialGiftView.getTop() + specialGiftView.getHeight() / 2 - 20;
                            privateGiftTip.setLayoutParams(params);
                        }
                    }
                });
            }
            // Cached by pager position, not by real page index, so the mirrored end pages are
            // separate views with their own grid adapters.
            NullSafe.ifPresent(pageViews, map -> {
                map.put(position, rootView);
            });
            return rootView;
        }
    }


    /**
     * Grid adapter for one real page of at most eight gifts. Each item view carries its ViewHolder
     * as its plain tag and the bound Gift under kk_room_gift_pop_tag; the click handler and the
     * tip layout listener read the gift back from that tag.
     */
    private class GiftGridAdapter extends BaseAdapter {
        private View firstItemView;
        private List<Gift> gifts;
        private int count = 0;

        GiftGridAdapter(int i) {
            // Page i covers indices i*8 up to (i+1)*8, cut off at the list size. Example: with 19
            // gifts, page 2 gets subList(16, 19), which holds 3 items; the slice is a view of the
            // shared list, not a copy.
            int start = i * 8;
            int end = Math.min(GiftScroller.this.gifts.size(), (i + 1) * 8);
            Logger.logDebug("GiftAdapter", "subList = " + start + "->" + end);
            gifts = GiftScroller.this.gifts.subList(start, end);
            count = gifts.size();
            Logger.logDebug("GiftAdapter", "mCount = " + count);
            // Collects the ids of lit gifts on this page by matching each page gift against the
            // full list with equals; if any are lit, the red-icon listener receives them when the
            // page is built. A gift that equals several list entries adds its id once for each
            // entry.
            boolean containLightGift = false;
            ArrayList<Integer> ids = new ArrayList<>();
            for (Gift inStockGift : gifts) {
                for (Gift totalGift : GiftScroller.this.gifts) {
                    if (totalGift.equals(inStockGift)) {
                        if (totalGift != null && totalGift.isLight()) {
                            ids.add(totalGift.getId());
                            containLightGift = true;
                        }
                    }
                }
            }
            if (containLightGift && redIconListener != null) {
                redIconListener.onRedIconsShown(ids);
            }
        }

        /**
         * Stops the pulse and any SVGA playback on the previously selected holder. Its highlight
         * colours are kept if that holder is still bound to the selected gift, and otherwise reset
         * to the dim colour.
         */
        private void resetSelectedItem() {
            if (selectedHolder == null) return;
            ViewHolder lastSelectedHolder = selectedHolder.get();

            if (lastSelectedHolder == null) return;
            cancelScaleAnimation();
            stopItemAnimation(lastSelectedHolder);
            if (lastSelectedHolder.gift != null && lastSelectedHolder.gift.equals(GiftSelection.getInstance().currentGift)) return;
            lastSelectedHolder.selectImg.setBackgroundResource(R.color.transparent);
            lastSelectedHolder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
            lastSelectedHolder.nameText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
        }

        /**
         * The svgaImage tag works as a Boolean play flag: playSvga sets it to true before loading
         * and stopItemAnimation sets it to false; a missing holder, view or tag counts as idle.
         */
        private boolean isSvgaIdle(ViewHolder holder) {
            return holder == null || holder.svgaImage == null || holder.svgaImage.getTag() == null || !((Boolean) holder.svgaImage.getTag());
        }

        /**
         * Parses the gift's SVGA asset from its URL; a malformed URL returns before the play flag
         * is set. On completion the flag is checked again, so a result that arrives after
         * stopItemAnimation cleared the flag is dropped, and the drawable is only installed when
         * the view is not already animating.
         */
        private void playSvga(final ViewHolder holder, Gift gift) {
            if (holder == null || holder.svgaImage == null) {
                return;
            }
            if (svgaLoader == null) {
                svgaLoader = new SVGAParser(context);
            }
            String svgaUrl = gift.getSvgUrl();
            Logger.logDebug("GiftAdapter", "svgaUrl=" + svgaUrl);
            URL url;
            try {
                url = new URL(svgaUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            holder.svgaImage.setTag(true);
            svgaLoader.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    Logger.logDebug("GiftAdapter", "parse error");
                }

                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    if (svgaVideoEntity != null && !isSvgaIdle(holder)) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        holder.svgaImage.setVisibility(VISIBLE);
                        holder.thumbImage.setVisibility(GONE);
                        if (!holder.svgaImage.isAnimating()) {
                            holder.svgaImage.setImageDrawable(drawable);
                            holder.svgaImage.startAnimation();
                        }
                    }
                }
            });
        }

        /**
         * The first call builds an endless 1 to 0.9 to 1 scale on X and Y at 1330 ms per cycle.
         * Later calls cancel the running pulse, reset its old target to full size and retarget the
         * same set to the new view.
         */
        private void startScaleAnimation(View view) {
            if (scaleAnimator == null) {
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 0.9f, 1);
                scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 0.9f, 1);
                scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
                scaleAnimator = new AnimatorSet();
                scaleAnimator.playTogether(scaleXAnim, scaleYAnim);
                scaleAnimator.setDuration(1330);
            } else {
                cancelScaleAnimation();
                scaleAnimator.setTarget(view);
            }
            scaleAnimator.start();
        }

        /**
         * Cancelling leaves a view at whatever scale it had reached mid-cycle, so each child
         * animator's target is put back to scale 1.
         */
        private void cancelScaleAnimation() {
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
                for (Animator anim : scaleAnimator.getChildAnimations()) {
                    Object target = ((ObjectAnimator) anim).getTarget();
                    if (target instanceof View) {
                        ((View) target).setScaleX(1f);
                        ((View) target).setScaleY(1f);
                    }
                }
            }
        }

        /**
         * Returns early when the play flag is already cleared. Otherwise it clears the flag, stops
         * playback, hides the SVGA view and shows the square thumbnail only when the circular one
         * is not showing, so stock items keep their circle.
         */
        private void stopItemAnimation(ViewHolder holder) {
            Logger.logDebug("GiftAdapter", "stopAnim");
            if (holder == null || isSvgaIdle(holder)) {
                return;
            }

            holder.svgaImage.setTag(false);
            if (holder.svgaImage.isAnimating()) {
                holder.svgaImage.stopAnimation();
                holder.svgaImage.setImageDrawable(null);
            }
            holder.svgaImage.setVisibility(GONE);
            holder.thumbImage.setVisibility(holder.circleThumb.getVisibility() != VISIBLE ? VISIBLE : GONE);
        }

        /**
         * Clears the light flag on every full-list gift that equals one on this page and rebinds
         * the page if anything changed. hasLightGift stays true only if no gift in the whole list
         * is still lit afterwards; only then does onNoRedIcons fire. Returns whether this page
         * changed; an empty page or list returns false without notifying anyone.
         */
        public boolean markGiftsRead() {
            List<Gift> inStockGifts = this.gifts;
            if (inStockGifts == null || inStockGifts.size() == 0
                    || GiftScroller.this.gifts == null || GiftScroller.this.gifts.size() == 0)
                return false;
            boolean hasToggled = false, hasLightGift = true;
            for (Gift totalGift : GiftScroller.this.gifts) {
                for (Gift inStockGift : inStockGifts) {
                    if (totalGift.equals(inStockGift)) {
                        if (totalGift != null && totalGift.isLight()) {
                            totalGift.setLight(false);
                            hasToggled = true;
                        }
                    }
                }
                if (totalGift != null && totalGift.isLight()) {
                    hasLightGift = false;
                }
            }

            if (hasToggled) {
                notifyDataSetChanged();
            }
            if (hasLightGift && redIconListener != null) {
                redIconListener.onNoRedIcons();
            }
            return hasToggled;
        }


        void release() {
            Logger.logDebug("GiftAdapter", "destroy");
        }

        /**
         * Fixed when the adapter is built, as the size of this page's slice.
         */
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new item view is inflated and wired only when there is no convertView; otherwise the
         * holder comes from its tag. Recycled views keep the previous gift's state, which is why
         * every visibility is reset below before the gift's own state is applied.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Logger.logDebug("GiftAdapter", "getView:" + position + " mSelectGift=" + GiftSelection.getInstance().currentGift);
            View itemView = convertView;
            if (itemView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_item, parent, false);
                holder.rootView = itemView.findViewById(R.id.pop_gift_item_root);
                holder.selectImg = itemView.findViewById(R.id.select_img);
                holder.thumbFrame = itemView.findViewById(R.id.gift_thumb_fl);
                holder.thumbImage = itemView.findViewById(R.id.gift_thumb);
                holder.svgaImage = itemView.findViewById(R.id.gift_svgaimg);
                holder.circleThumb = itemView.findViewById(R.id.gift_thumb_circle);
                holder.thumbMask = itemView.findViewById(R.id.gift_thumb_mask);
                holder.nameText = itemView.findViewById(R.id.gift_name);
                holder.priceText = itemView.findViewById(R.id.gift_price);
                holder.luckyCornerMark = itemView.findViewById(R.id.img_lucky_gift_corner_mark);
                holder.bangCornerMark = itemView.findViewById(R.id.bang_corner_mark);
                holder.progressBar = itemView.findViewById(R.id.gift_progress);
                holder.circleMaskText = itemView.findViewById(R.id.gift_thumb_circle_mask);
                holder.redIcon = itemView.findViewById(R.id.red_icon);

                // Attached once per inflated view and reads the gift from the tag at click time,
                // so it always acts on whatever gift the view is bound to at that moment.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.logDebug("GiftAdapter", "onClick");
                        Gift gift = (Gift) v.getTag(R.string.kk_room_gift_pop_tag);

                        if (gift != null && itemClickListener != null) {
                            // isPre is true when the tapped gift is the same instance as the
                            // current selection; the listener hears every tap, including ones that
                            // then stop at the stock or belong checks.
                            itemClickListener.onItemChildClick(gift, GiftSelection.getInstance().currentGift == gift);
                        }

                        if (gift != null) {
                            if (gift instanceof StockGift) {
                                StockGift stockGift = (StockGift) gift;
                                // An activity stock gift with zero interval, zero daily maximum,
                                // zero count and a toast goes to touchGiftListener and is not
                                // selected; setTouchGiftListener must have been called before such
                                // a tap. getView keeps these items clickable under the same
                                // condition.
                                if (stockGift.isActivityGift() &&
                                        stockGift.getInterval() == 0 && stockGift.getMaxPerDay() == 0 && stockGift.getGiftCount() == 0 && !TextUtils.isEmpty(stockGift.getToast())) {
                                    touchGiftListener.onStockInsufficient(stockGift);
                                    return;
                                }
                            }

                            Logger.logDebug("GiftAdapter", "onClick:" + gift);
                            int belong = gift.getBelong();
                            Logger.logDebug("GiftAdapter", "belong = " + belong);
                            // A gift with an enabled belong value opens that page instead of being
                            // selected; getView shows thumbMask under the same condition, and a
                            // masked item is never highlighted.
                            if (belong > 0 && RoomTextUtil.isBelongEnabled(belong)) {
                                RoomTextUtil.openBelongPage(context, belong, roomId);
                                Logger.logDebug("GiftAdapter", "return");
                                return;
                            }

                            // The selection is stored in the shared singleton and reported, and
                            // then every page is rebound so the old highlight clears and the new
                            // one appears.
                            GiftSelection.getInstance().currentGift = gift;
                            HashMap<String, Object> dataMap = new HashMap<String, Object>();
                            dataMap.put("roomId", roomId);
                            dataMap.put("giftId", gift.getId());
                            dataMap.put("catalogName", gift.getCategoryName());
                            EventReporter.report("11", "1108", dataMap);
                            GiftScroller.this.pageAdapter.notifyAllPages();
                        }
                    }
                });
                itemView.setTag(holder);
                // Selection side effects below run for position 0 only when it is bound to this
                // first inflated view, so other views bound at position 0 do not restart or steal
                // the selection animation.
                if (position == 0 && firstItemView == null)
                    firstItemView = itemView;
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            Gift gift = gifts.get(position);
            itemView.setTag(R.string.kk_room_gift_pop_tag, gift);
            holder.gift = gift;

            holder.progressBar.setVisibility(GONE);
            holder.circleThumb.setVisibility(GONE);
            holder.thumbImage.setVisibility(VISIBLE);
            holder.svgaImage.setVisibility(GONE);
            holder.circleMaskText.setVisibility(GONE);

            // 库存逻辑
            boolean isCircleShow = false;
            boolean isProgressBar = false;
            itemView.setClickable(true);

            if (gifts.get(position) != null && gifts.get(position) instanceof StockGift) {
                StockGift stockGift = (StockGift) gifts.get(position);
                // The red icon follows the gift's light flag, which markGiftsRead clears.
                if (stockGift.isLight()) {
                    holder.redIcon.setVisibility(VISIBLE);
                } else {
                    holder.redIcon.setVisibility(GONE);
                }
                // An out-of-stock gift is masked and made unclickable unless free gift mode is on.
                // The mask text is kk_room_gift_activity_null when today's claims reached a
                // non-zero daily maximum, else the last-time string when lastTime is positive,
                // else empty.
                if (stockGift.getGiftCount() == 0) {
                    if (LocalSettings.getInstance().isFreeGiftMode()) {
                        itemView.setClickable(true);
                        holder.circleMaskText.setVisibility(GONE);
                    } else {
                        itemView.setClickable(false);
                        holder.circleMaskText.setVisibility(VISIBLE);
                        isCircleShow = true;
                    }
                    if (stockGift.getGetToday() == stockGift.getMaxPerDay() && stockGift.getGetToday() > 0) {
                        holder.circleMaskText.setText(context.getString(R.string.kk_room_gift_activity_null));
                    } else if (stockGift.getLastTime() > 0) {
                        holder.circleMaskText.setText(context.getString(R.string.kk_room_gift_activity_last_time,
                                String.valueOf(stockGift.getLastTime())));
                    } else
                        holder.circleMaskText.setText("");
                } else {
                    itemView.setClickable(true);
                    holder.circleMaskText.setVisibility(GONE);
                }

                // The progress ring shows for activity gifts outside free mode while today's
                // claims are below the daily maximum and the count is below maxKeep. Example:
                // getToday 1, maxPerDay 3, count 0 and maxKeep 2 show the ring at the gift's
                // progress.
                if (stockGift.getGetToday() < stockGift.getMaxPerDay() && stockGift.getGiftCount() < stockGift.getMaxKeep()
                        && stockGift.isActivityGift() && !LocalSettings.getInstance().isFreeGiftMode()) {
                    holder.progressBar.setVisibility(VISIBLE);
                    holder.progressBar.setProgress((int) stockGift.getProgress());
                    isProgressBar = true;
                }

                // The same zero-interval, zero-maximum, zero-count activity case as in the click
                // handler: the item stays clickable with no ring, and it gets an empty mask only
                // when CommonSetting reports activity gifts as unavailable.
                if (stockGift.isActivityGift() &&
                        stockGift.getInterval() == 0 && stockGift.getMaxPerDay() == 0 && stockGift.getGiftCount() == 0 && !TextUtils.isEmpty(stockGift.getToast())) {
                    if (!CommonSetting.getInstance().isActivityGiftAvailable()) {
                        holder.circleMaskText.setVisibility(VISIBLE);
                        holder.circleMaskText.setText("");
                        isCircleShow = true;
                    }
                    itemView.setClickable(true);
                    holder.progressBar.setVisibility(GONE);
                    isProgressBar = false;
                }
            }
            // The circular thumbnail replaces the square one whenever a mask or a progress ring is
            // displayed.
            if (isCircleShow || isProgressBar) {
                holder.circleThumb.setVisibility(VISIBLE);
                holder.thumbImage.setVisibility(GONE);
            } else {
                holder.circleThumb.setVisibility(GONE);
                holder.thumbImage.setVisibility(VISIBLE);
            }

            // The same URL goes into both thumbnails, so switching between them later, as
            // stopItemAnimation does, needs no reload.
            String thumbUrl = GiftManager.getInstance().getThumbUrl(gift.getId());
            Logger.logDebug("GiftAdapter", "thumbUrl=" + thumbUrl);
            ImageLoader.with(context).load(thumbUrl).placeholder(R.drawable.kk_combo_default_gift)
                    .error(R.drawable.kk_combo_default_gift).into(holder.thumbImage);
            ImageLoader.with(context).load(thumbUrl).placeholder(R.drawable.kk_combo_default_gift)
                    .error(R.drawable.kk_combo_default_gift).into(holder.circleThumb);

            String convertIcon = null;
            int iconId = gift.getIconId();
            // A corner icon is shown only for a non-zero iconId that GiftManager knows.
            if (iconId != 0) {
                if (GiftManager.getInstance().hasIcon(iconId)) {
                    convertIcon = GiftManager.getInstance().getIconUrl(iconId);
                }
            }

            if (convertIcon != null) {
                holder.bangCornerMark.setVisibility(GONE);
                holder.luckyCornerMark.setVisibility(View.VISIBLE);
                ImageLoader.with(context).load(convertIcon).into(holder.luckyCornerMark);
            } else {
                holder.luckyCornerMark.setVisibility(View.GONE);
            }

            holder.nameText.setText(gift.getName());
            int belongId = gift.getBelong();
            if (belongId > 0 && RoomTextUtil.isBelongEnabled(belongId)) {
                holder.thumbMask.setVisibility(View.VISIBLE);
            } else {
                holder.thumbMask.setVisibility(View.GONE);
            }

            // Stock gifts show the free label for activity gifts in free mode, and otherwise the
            // count label followed by the held count; other gifts show their price, a 5dp space
            // and the bean bitmap.
            if (gift instanceof StockGift) {
                holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                if (LocalSettings.getInstance().isFreeGiftMode() &&
                        ((StockGift) gift).isActivityGift()) {
                    holder.priceText.setText(context.getString(R.string.kk_room_gift_free));
                } else {
                    holder.priceText.setText(context.getString(R.string.kk_send_gift_num) + ((StockGift) gift).getGiftCount());
                }
            } else {
                holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                if (beanIcon != null && !beanIcon.isRecycled()) {
                    SpanUtils spanUtils = SpanUtils.with(holder.priceText);
                    spanUtils.append(String.valueOf(gift.getPrice()));
                    spanUtils.appendSpace(AppUtil.dpToPx(5));
                    spanUtils.appendImage(beanIcon, 2);
                    spanUtils.create();
                }
            }

            // The selected gift is highlighted unless its belong mask is showing.
            if (gift.equals(GiftSelection.getInstance().currentGift) && !holder.thumbMask.isShown()) {
                if (position != 0 || itemView == firstItemView) {
                    resetSelectedItem();
                    selectedHolder = new WeakReference<>(holder);
                    // svgShowType 1 plays the SVGA animation instead of the pulse; the pulse is
                    // cancelled first so only one effect runs at a time.
                    if (gift.svgShowType == 1) {
                        cancelScaleAnimation();
                        playSvga(holder, gift);
                    } else {
                        startScaleAnimation(holder.thumbImage);
                    }
                }
                holder.selectImg.setBackgroundResource(R.drawable.kk_room_pop_gift_select_bg);
                holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
            } else {
                // Only the name colour is reset here because the price colour was already set to
                // the dim colour above.
                holder.selectImg.setBackgroundResource(R.color.transparent);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
            }
            // Records where the special gift sits within this page for the tip layout listener.
            if (gift.getId() == specialGiftId) {
                specialGiftPosition = position;
            }
            itemView.setFocusable(true);
            return itemView;
        }

        class ViewHolder {
            RelativeLayout rootView;
            RelativeLayout selectImg;

            FrameLayout thumbFrame;
            ImageView thumbImage;
            SVGAImageView svgaImage;
            CircleImageView circleThumb;
            TextView nameText;
            TextView priceText;
            ImageView luckyCornerMark;
            ImageView thumbMask;
            ImageView bangCornerMark;
            RoundProgressBar progressBar;
            TextView circleMaskText;
            ImageView redIcon;
            Gift gift;
        }
    }


    /**
     * A dot view with 5dp of margin on each side, converted with the stored screen density.
     */
    private ImageView getIdxLayoutDot() {
        ImageView rst = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (5 * AppEnvironment.screenDensity), 0,
                (int) (5 * AppEnvironment.screenDensity), 0);
        rst.setLayoutParams(lp);
        return rst;
    }

    /**
     * Built once and shared by all selected dots: a 5dp rounded square in the theme colour.
     * getNormalDot caches its drawable the same way.
     */
    private Drawable getSelectDot() {
        if (selectDot == null) {
            selectDot = new DrawableCreator.Builder()
                    .setCornersRadius(AppUtil.dpToPx(3))
                    .setSizeWidth(AppUtil.dpToPx(5))
                    .setSizeHeight(AppUtil.dpToPx(5))
                    .setSolidColor(ResourceUtil.getColor(R.color.kk_color_theme))
                    .build();
        }
        return selectDot;
    }

    public Drawable getNormalDot() {
        if (normalDot == null) {
            normalDot = new DrawableCreator.Builder()
                    .setCornersRadius(AppUtil.dpToPx(3))
                    .setSizeWidth(AppUtil.dpToPx(5))
                    .setSizeHeight(AppUtil.dpToPx(5))
                    .setSolidColor(ResourceUtil.getColor(R.color.kk_FFC317_30))
                    .build();
        }
        return normalDot;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.logDebug(TAG, "onFinishInflate");
        try {
            beanIcon = AppUtil.scaleBitmapTo(ResourceUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.kk_beans_icon_28)), AppUtil.dpToPx(10), AppUtil.dpToPx(10));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        gifts = new ArrayList<>();
        viewPager = findViewById(R.id.scroller);
        indexLayout = findViewById(R.id.idx_layout);
        privateGiftTip = findViewById(R.id.kk_vr_private_gift_tip_tv);
    }

    /**
     * Keeps one dot per real page, reusing existing views: it appends dots when growing and
     * removes them from the end when shrinking, then paints the dot at comboIndex as selected.
     * Example: 5 dots and a new count of 3 remove 2 and repaint 3. A single page only hides the
     * row and leaves its old dots in place.
     */
    private void updateIndexDots(int newCount) {
        int oldCount = indexLayout.getChildCount();
        Logger.logDebug(TAG, "reSetIdxLayout:" + oldCount + "->" + newCount);

        if (newCount == 1) indexLayout.setVisibility(INVISIBLE);
        else {
            indexLayout.setVisibility(VISIBLE);
            if (newCount >= oldCount) {
                for (int i = 0; i < newCount; i++) {
                    ImageView curIvDot = null;
                    if (i >= oldCount) {
                        curIvDot = getIdxLayoutDot();
                        indexLayout.addView(curIvDot);
                    } else {
                        curIvDot = (ImageView) indexLayout.getChildAt(i);
                    }

                    if (i == GiftSelection.getInstance().comboIndex) {
                        curIvDot.setImageDrawable(getSelectDot());
                    } else {
                        curIvDot.setImageDrawable(getNormalDot());
                    }
                }
            } else {
                int differ = oldCount - newCount;
                while (differ > 0) {
                    indexLayout.removeViewAt(indexLayout.getChildCount() - 1);
                    differ--;
                }
                int size = indexLayout.getChildCount();
                Logger.logDebug(TAG, "now pageCount = " + size);
                for (int i = 0; i < size; i++) {
                    ImageView curIvDot = (ImageView) indexLayout
                            .getChildAt(i);
                    if (i == GiftSelection.getInstance().comboIndex) {
                        curIvDot.setImageDrawable(getSelectDot());
                    } else {
                        curIvDot.setImageDrawable(getNormalDot());
                    }
                }
            }
        }
    }

    /**
     * Page count is the gift count divided by eight, rounded up: 16 gifts give 2 pages, 17 give 3,
     * and 0 give 0 with the empty message showing.
     */
    private void renderGifts(GiftCategory category, boolean isRefreshGifts, boolean isChangeCatalog) {
        if (gifts == null) return;

        Logger.logDebug(TAG, "mViewPager has " + viewPager.getChildCount() + " children");

        int giftSize = gifts.size();
        Logger.logDebug(TAG, "giftSize=" + giftSize);
        if (giftSize <= 0) {
            // The empty message view is created once and then reused; category id 0 picks a
            // different text.
            if (emptyView == null) {
                emptyView = new TextView(context);
                emptyView.setTextColor(context.getResources().getColor(R.color.kk_EDEDED));
                emptyView.setTextSize(16);
                emptyView.setId(R.id.no_data);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(CENTER_IN_PARENT, -1);
                addView(emptyView, lp);
            }

            if (category.getCategoryId() == 0) {
                emptyView.setText(context.getString(R.string.kk_attention_none_prompt_lucky));
            } else {
                emptyView.setText(context.getString(R.string.kk_room_gift_none));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null){
            emptyView.setVisibility(View.GONE);
        }

        int pageCount = 0;
        if (giftSize % 8 == 0) {
            pageCount = giftSize / 8;
        } else {
            pageCount = giftSize / 8 + 1;
        }

        Logger.logDebug(TAG, "pageCount=" + pageCount);

        // The old adapter is detached first so the pager lets go of its pages, and the new adapter
        // starts with an empty page cache.
        viewPager.setAdapter(null);
        pageAdapter = new GiftPagerAdapter();
        pageAdapter.setPageCount(pageCount);

        viewPager.setAdapter(pageAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles, the pager jumps without animation to comboIndex + 1;
                // after landing on a mirrored end this moves it to the real page with the same
                // content, which makes the wrap-around seamless.
                if (pageAdapter.getCount() == 0) return;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager.setCurrentItem(GiftSelection.getInstance().comboIndex + 1, false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.logDebug(TAG, "onPageSelected:" + position);
                int curIdx = GiftSelection.getInstance().comboIndex;
                int desIdx = 0;
                // the extra end pages map onto the first and last real pages
                if (position == pageAdapter.getCount() - 1) {
                    position = 1;
                } else if (position == 0) {
                    position = pageAdapter.getCount() - 2;
                }
                Logger.logDebug(TAG, "curIdx:" + curIdx + " ==>onPageSelected:" + position);
                // With 3 real pages (5 positions), position 4 becomes 1 and gives desIdx 0, and
                // position 0 becomes 3 and gives desIdx 2.
                desIdx = position - 1;

                if (desIdx == curIdx) {
                    return;
                }

                // Dots are repainted only when both indices fit the dot row; otherwise the
                // mismatch is logged and the index is still updated.
                int idxLayoutSize = indexLayout.getChildCount();
                if (desIdx < idxLayoutSize && curIdx < idxLayoutSize) {
                    ImageView oldIdx = (ImageView) indexLayout.getChildAt(curIdx);
                    ImageView newIdx = (ImageView) indexLayout.getChildAt(desIdx);
                    oldIdx.setImageDrawable(getNormalDot());
                    newIdx.setImageDrawable(getSelectDot());
                } else {
                    Logger.logWarning(TAG, "idxLayoutSize:" + idxLayoutSize);
                    Logger.logWarning(TAG, "desIdx:" + desIdx);
                    Logger.logWarning(TAG, "curIdx:" + curIdx);
                }

                // comboIndex is the shared real page index that the idle handler, later renders
                // and the dot row all read.
                GiftSelection.getInstance().comboIndex = desIdx;
                updateCurrentPageItems();
                currentPage = GiftSelection.getInstance().comboIndex + 1;
            }
        });
        currentPage = 1;
        // A refresh starts on the first page, a catalog change opens pendingIndex and stores it as
        // comboIndex, and any other call restores comboIndex; currentPage is then set from
        // comboIndex.
        if (isRefreshGifts) {
            GiftSelection.getInstance().comboIndex = 0;
            viewPager.setCurrentItem(GiftSelection.getInstance().comboIndex + 1, false);
        } else if (isChangeCatalog) {
            viewPager.setCurrentItem(GiftSelection.getInstance().pendingIndex + 1, false);
            GiftSelection.getInstance().comboIndex = GiftSelection.getInstance().pendingIndex;
        } else {
            viewPager.setCurrentItem(GiftSelection.getInstance().comboIndex + 1, false);
        }
        currentPage = GiftSelection.getInstance().comboIndex + 1;

        updateIndexDots(pageCount);
    }


    /**
     * Marks the old current page read when refreshing, records the room, shows or hides the
     * private-gift tip, and refills the shared list. It then clears the selection if isCurGift is
     * false, or if a refresh finds the selected gift out of stock in GiftManager's current
     * category, and finally renders.
     */
    public void setGifts(GiftCategory category, boolean isCurGift, long roomId, int selectphotoId, boolean isRefreshGifts,
                         boolean isChangeCatalog) {
        if (isRefreshGifts) {
            updateCurrentPageItems();
        }

        this.roomId = roomId;
        if (category.getGifts() != null) {
            Logger.logDebug(TAG, "setGifts:" + category.getGifts().size());
        }
        // The tip becomes visible only when the category id equals activityGiftType and one of its
        // gifts has specialGiftId.
        if (category.getCategoryId() == activityGiftType && category.getGifts() != null) {
            hasPrivateGift = true;
            for (Gift gift : category.getGifts()) {
                if (gift.getId() == specialGiftId) {
                    privateGiftTip.setVisibility(VISIBLE);
                }
            }
        } else {
            hasPrivateGift = false;
            privateGiftTip.setVisibility(GONE);
        }
        if (gifts != null) {
            gifts.clear();
            if (category.getGifts() != null) {
                gifts.addAll(category.getGifts());
            }
        }

        if (!isCurGift) {
            GiftSelection.getInstance().currentGift = null;
        }

        if (isRefreshGifts && GiftSelection.getInstance().currentGift != null) {
            GiftCategory curCata = GiftManager.getInstance().getCurrentCategory();
            if (curCata != null && !curCata.isGiftInStock(GiftSelection.getInstance().currentGift.getId())) {
                GiftSelection.getInstance().currentGift = null;
            }
        }
        renderGifts(category, isRefreshGifts, isChangeCatalog);
    }

    public interface OnPreClickListener {
    }

    public void setOnCleanRedIconListener(OnCleanRedIconListener giftClickListener) {
        this.redIconListener = giftClickListener;
    }

    public void setOnPreClickListener(OnPreClickListener preClickListener) {
    }

    /**
     * onRedIconsShown receives the ids of lit gifts whenever a page's grid adapter is built;
     * onNoRedIcons fires after markGiftsRead leaves no gift in the whole list lit.
     */
    public interface OnCleanRedIconListener {
        void onRedIconsShown(ArrayList<Integer> lightIds);

        void onNoRedIcons();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(Gift gift, boolean isPre);
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTouchGiftListener(BaseGiftPanel.StockGiftListener listener) {
        this.touchGiftListener = listener;
    }

    /**
     * Marks the lit gifts on the shown page as read through its grid adapter.
     */
    public void updateCurrentPageItems() {
        if (pageAdapter != null) {
            pageAdapter.updateSelectedPage(currentPage);
        }
    }

    /**
     * Rebinds only the shown page, for example after stock counts change in the gifts it holds.
     */
    public void refreshCurrentPage() {
        if (pageAdapter != null) {
            pageAdapter.notifyPageChanged(currentPage);
        }
    }

    /**
     * Detaches the adapter, releases the cached pages, removes the pager's views, empties the list
     * and clears the selected gift; comboIndex is left unchanged.
     */
    public void reset() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            if (pageAdapter != null) {
                pageAdapter.releaseAll();
            }
            viewPager.removeAllViews();
        }
        if (gifts != null) {
            gifts.clear();
        }
        GiftSelection.getInstance().currentGift = null;
    }
}
