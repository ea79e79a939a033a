/*
 * Lays colored cover views over PK mic regions inside an inflated PKCoverLayout, one per user id,
 * kept in the covers map. Regions give x, y, width and height as percentages of the static pkWidth
 * and pkHeight, which setContainerLayoutParams can change. When a top region exists, each left or
 * right cover clips its top image and places a divider line from that region's offset and width.
 * findUserAt maps screen touches back to a user id, and initViews or release clear all covers.
 */
package com.galmeto.meshow.room.overlay;

import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.PKCoverLayout;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PkCoverManager {

    private static final String TAG = "wd";
    /**
     * Static, so every instance shares these sizes and setContainerLayoutParams on one changes the
     * math of all; on a 1080-pixel screen the height starts at 810.
     */
    private static int pkWidth = AppEnvironment.deviceWidth;
    private static int pkHeight = (int) (pkWidth * 3f / 4);
    /**
     * Keyed by user id; each value holds the inflated view and the pixel size it was given.
     */
    HashMap<Long, CoverView> covers = new HashMap<>();
    private PKCoverLayout coverLayout;
    /**
     * Region of the top-side cover, or null when none is shown; left and right covers are clipped
     * against it.
     */
    private MicTemplateManager.Region topRegion;
    private int[] gradientColors;
    private float[] gradientPositions;
    private int[] topColors;
    private int[] bottomColors;
    private float[] bottomPositions;
    private int[] leftColors;
    private int[] rightColors;
    private Handler handler;

    /**
     * The stub is replaced by its layout on inflate, so a second manager built on the same root
     * view would not find it.
     */
    public PkCoverManager(View rootView) {
        handler = new Handler(rootView.getContext().getMainLooper());
        ViewStub pkCoverStub = rootView.findViewById(R.id.pk_cover_layout_stub);
        pkCoverStub.inflate();
        coverLayout = rootView.findViewById(R.id.pk_cover_layout);
        adjustCoverLayout();
        initColors();
    }

    /**
     * Does nothing until a top region exists; otherwise each cover gets the top region and decides
     * in clip whether it applies.
     */
    private void clipCovers() {
        Logger.logDebug(TAG, "clip  mTopRegion = " + topRegion);
        if (topRegion == null) return;
        Collection<CoverView> values = covers.values();
        for (CoverView coverView : values) {
            Logger.logDebug(TAG, "clip  2 coverView = " + coverView);
            if (coverView != null) {
                coverView.clip(topRegion);
            }
        }
    }

    private void initColors() {
        gradientColors = new int[]{AppUtil.getColor(R.color.kk_702AFF)
                , AppUtil.getColor(R.color.kk_702AFF)
                , AppUtil.getColor(R.color.kk_67E2FF)
                , AppUtil.getColor(R.color.kk_51CBFF)
                , AppUtil.getColor(R.color.kk_6919FF)
                , AppUtil.getColor(R.color.kk_6919FF)};
        // Stops pair one-to-one with gradientColors; the repeated first and last colors hold flat
        // bands at each end, 0 to 10% and 92.3% to 100%.
        gradientPositions = new float[]{0, .1f, .371f, .642f, .923f, 1};
        bottomColors = new int[]{AppUtil.getColor(R.color.kk_52CFFF)
                , AppUtil.getColor(R.color.kk_52CFFF)
                , AppUtil.getColor(R.color.kk_481BEC)
                , AppUtil.getColor(R.color.kk_481BEC)};
        bottomPositions = new float[]{0, .182f, .813f, 1};
        topColors = new int[]{AppUtil.getColor(R.color.kk_72B6FF)
                , AppUtil.getColor(R.color.kk_4400C5)};
        leftColors = new int[]{AppUtil.getColor(R.color.kk_72B6FF)
                , AppUtil.getColor(R.color.kk_4400C5)};
        rightColors = new int[]{AppUtil.getColor(R.color.kk_4400C5)
                , AppUtil.getColor(R.color.kk_4400C5)};
    }

    /**
     * Sizes the container to a 4:3 area of the screen width plus 83dp and 10dp and pushes it down
     * 83dp; on a 1080-pixel screen the area is 810 pixels tall.
     */
    private void adjustCoverLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
        layoutParams.height = (int) (AppEnvironment.deviceWidth * 3f / 4) + AppUtil.dpToPx(83) + AppUtil.dpToPx(10);
        layoutParams.topMargin = AppUtil.dpToPx(83);
        coverLayout.setLayoutParams(layoutParams);
    }

    /**
     * Turns percentage regions into pixels with integer division; with pkWidth 1080 and pkHeight
     * 810, a region at x 50, width 50, y 0, height 100 gets left margin 540, width 540, top 0 and
     * height 810.
     */
    private void applyRegion(MicTemplateManager.Region region, RelativeLayout.LayoutParams layoutParams) {
        layoutParams.topMargin = region.y * pkHeight / 100;
        layoutParams.height = region.height * pkHeight / 100;
        layoutParams.leftMargin = region.x * pkWidth / 100;
        layoutParams.width = region.width * pkWidth / 100;
    }

    /**
     * Empties the container, its colors, the map and the top region so the next showPKCover starts
     * from nothing.
     */
    public void initViews() {
        if (coverLayout != null) {
            coverLayout.removeAllViews();
        }
        if (coverLayout != null) {
            coverLayout.clearColors();
        }
        covers.clear();
        topRegion = null;
    }

    /**
     * hit region of x,y
     *
     * @param x
     * @param y
     * @return userId
     */
    public long findUserAt(float x, float y) {
        // Touch coordinates are compared with each cover's on-screen position, so x and y must be
        // raw screen coordinates; 0 means no cover was hit.
        if (covers == null || covers.size() == 0) return 0;
        for (Map.Entry<Long, CoverView> coverEntry : covers.entrySet()) {
            CoverView coverView = coverEntry.getValue();
            if (coverView != null && coverView.view != null) {
                int[] xy = new int[2];
                coverView.view.getLocationOnScreen(xy);
                // Bounds include the left and top edges and exclude the right and bottom;
                // overlapping covers yield whichever entry HashMap iteration reaches first.
                if (x >= xy[0] && y >= xy[1] && x < xy[0] + coverView.regionWidth && y < xy[1] + coverView.regionHeight) {
                    return coverEntry.getKey();
                }
            }
        }
        return 0;
    }

    public boolean hasCover(long userId) {
        if (covers == null || covers.size() == 0) return false;
        return covers.containsKey(userId);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        initViews();
    }

    /**
     * 设置覆盖层容器LayoutParams
     *
     * @param layoutParams
     */
    public void setContainerLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        Logger.logDebug(TAG, "setLayoutParams layoutParams =" + layoutParams + " mPKCoverContainerLayout = " + coverLayout);
        // A null argument is ignored, and zero or negative sizes such as MATCH_PARENT or
        // WRAP_CONTENT leave the shared region scale unchanged.
        if (layoutParams == null) return;
        coverLayout.setLayoutParams(layoutParams);
        if (layoutParams.width > 0)
            pkWidth = layoutParams.width;
        if (layoutParams.height > 0)
            pkHeight = layoutParams.height;
    }

    /**
     * 设置pk状态的展位背景显示
     *
     * @param userId
     * @param visible
     */
    public void setOfflineBgVisible(long userId, boolean visible) {
        Logger.logDebug(TAG, "setOfflineBgVisible userId = " + userId + " visible = " + visible);
        // Only a cover that exists for a positive user id and is still a child of the container is
        // changed; others are silently skipped.
        if (userId > 0 && covers != null && covers.size() != 0 && covers.containsKey(userId)) {
            CoverView coverView = covers.get(userId);
            if (coverView != null && coverLayout != null && coverView.view != null && -1 != coverLayout.indexOfChild(coverView.view)) {
                coverView.setOfflineVisible(visible);
            }
        }
    }

    public void showPKCover(Long userId, MicTemplateManager.Region region, PkCoverManager.CoverSide regionType) {
        Logger.logDebug(TAG, "showPKCover  userId = " + userId + "  region = " + region + "  regionType = " + regionType);
        if (region == null || regionType == null) return;
        CoverView oldCoverView = covers.get(userId);
        if (oldCoverView != null && oldCoverView.view != null && -1 != coverLayout.indexOfChild(oldCoverView.view)) {
            covers.remove(oldCoverView);
            coverLayout.removeView(oldCoverView.view);
        }
        // The top region is recorded before the new cover is clipped, so old and new covers all
        // use it in clipCovers below.
        if (regionType == PkCoverManager.CoverSide.top) {
            topRegion = region;
        }
        CoverView coverView = new CoverView();
        // Inflated with the container as parent but not attached, so the layout params are
        // RelativeLayout ones that applyRegion can size before addView.
        PKCoverLayout layout = (PKCoverLayout) LayoutInflater.from(coverLayout.getContext()).inflate(R.layout.kk_meshow_vert_pk_cover_layout, coverLayout, false);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        applyRegion(region, layoutParams);
        coverLayout.addView(layout);
        coverView.init(userId, layout, region, regionType, layoutParams.width, layoutParams.height);
        covers.put(userId, coverView);
        clipCovers();
        coverLayout.setTopColors(gradientColors, gradientPositions);
        // The center gradient is offset by the top region's height, or 0 without a top region.
        if (topRegion == null) {
            coverLayout.setHoriCenterColors(bottomColors, bottomPositions, 0);
        } else {
            coverLayout.setHoriCenterColors(bottomColors, bottomPositions, topRegion.height);
        }
        // A top cover also gets its own left, right and bottom edge gradients.
        if (regionType == PkCoverManager.CoverSide.top) {
            layout.setLeftColors(topColors, null);
            layout.setRightColors(leftColors, null);
            layout.setBottomColors(rightColors, null);
        }
    }

    public enum CoverSide {
        left, right, top
    }

    /**
     * Per-user cover: the inflated view, its side, the three images found in it and the region
     * size in pixels used for hit tests and clipping.
     */
    static class CoverView {
        View view;
        CoverSide side;
        ImageView topImage;
        ImageView lineImage;
        ImageView offlineBg;

        int regionWidth;
        int regionHeight;

        /**
         * config pic when first create
         */
        private void initViews() {
            topImage = view.findViewById(R.id.pk_cover_top);
            lineImage = view.findViewById(R.id.pk_cover_line);
            offlineBg = view.findViewById(R.id.pk_offline_bg);
            // Left and right sides get their own top image with a 0.8dp inner padding toward the
            // middle; a top cover hides both the top image and the line.
            switch (side) {
                case left:
                    topImage.setPadding(0, 0, AppUtil.dpToPx(0.8f), 0);
                    topImage.setImageResource(R.drawable.kk_meshow_pk_cover_top_left_bg);
                    break;
                case right:
                    topImage.setPadding(AppUtil.dpToPx(0.8f), 0, 0, 0);
                    topImage.setImageResource(R.drawable.kk_meshow_pk_cover_top_right_bg);
                    break;
                case top:
                    topImage.setVisibility(View.GONE);
                    lineImage.setVisibility(View.GONE);
                    break;
            }
            // The top image must hold a ClipDrawable; level 10000 shows it in full until clip
            // reduces it.
            ClipDrawable drawable = (ClipDrawable) topImage.getDrawable();
            if (drawable != null) {
                drawable.setLevel(10000);
            }
            Logger.logDebug(TAG, "CoverView  initViews drawable = " + drawable);
        }

        public void clip(MicTemplateManager.Region region) {
            Logger.logDebug(TAG, "CoverView  clip   regionType = " + side);
            // Only left and right covers are clipped: the level is the top region's left offset
            // over this cover's width, scaled to 10000, so with pkWidth 1080 a top region at x 25
            // gives 270 pixels and a left cover 540 wide gets level 5000.
            if (side != PkCoverManager.CoverSide.top && region != null) {
                int topX = region.x * pkWidth / 100;
                int topWidth = region.width * pkWidth / 100;
                double showPer = topX * 1.0 / regionWidth;
                ClipDrawable drawable = (ClipDrawable) topImage.getDrawable();
                int lev = (int) (10000 * showPer);
                Logger.logDebug(TAG, "CoverView  clip 2 lev = " + lev + " ** showPer = " + showPer + " ** topWidth = " + topWidth);
                if (drawable != null && (side == PkCoverManager.CoverSide.left || side == PkCoverManager.CoverSide.right)) {
                    drawable.setLevel(lev);
                }
                // The divider line sits against the cover's inner edge, offset by half the top
                // region's width, so 540 gives a 270-pixel margin; zeroing the opposite rule lets
                // a cover be clipped again.
                if (side == PkCoverManager.CoverSide.left) {
                    lineImage.setImageResource(R.drawable.kk_meshow_vert_pk_left_line);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = topWidth / 2;
                } else {
                    lineImage.setImageResource(R.drawable.kk_meshow_vert_pk_right_line);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.rightMargin = 0;
                    layoutParams.leftMargin = topWidth / 2;
                }
                lineImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Must run before clip or setOfflineVisible, since it sets the view and finds the images
         * they use.
         */
        public void init(long userId, View flMicLayout, MicTemplateManager.Region region, PkCoverManager.CoverSide regionType, int width, int height) {
            Logger.logDebug(TAG, "CoverView init regionType = " + regionType + " width = " + width + " height = " + height);
            int modelType = region.pos;
            this.view = flMicLayout;
            this.side = regionType;
            this.regionWidth = width;
            this.regionHeight = height;
            initViews();
        }

        public void setOfflineVisible(boolean visible) {
            if (offlineBg != null) {
                offlineBg.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
