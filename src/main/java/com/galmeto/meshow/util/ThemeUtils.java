/*
 * Chooses colours, drawables and sizes for the theme type, which is read from AppConfigManager on
 * every call, so no value is cached. Types 1 and 2 have their own branches, and getThemeTabColor
 * also handles type 3. Any other value falls to the default branch. Some drawables are built in
 * code with DrawableCreator from a solid colour, corner radii and an optional stroke; others are
 * loaded through ResourceUtil. The two layout helpers set a header's height to 44 dp plus
 * AppEnvironment.fixedWidth and then set its status-bar view's background.
 */
package com.galmeto.meshow.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.tab.TabResources;
import com.noober.background.drawable.DrawableCreator;

public class ThemeUtils {

    //应用的主要主题色
    public static int getThemeColor() {
        // For type 2 this returns kk_1CAC00, while getThemeTabColor returns kk_theme_cricket, so
        // the two colours differ for that type.
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_1CAC00);
            case 1:
                return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_theme_winter);
            default:
                return ResourceUtil.getColor(R.color.kk_color_theme);
        }
    }

    //关注按钮的背景drawable
    public static Drawable getFollowButtonBackground() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                return ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_shape_profile_follow_bg_cricket);
            case 1:
                // Type 1 is built in code: a kk_5DCFFF fill with 23 dp corners.
                return new DrawableCreator.Builder()
                        .setSolidColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_5DCFFF))
                        .setCornersRadius(AppUtil.dpToPx(23))
                        .build();
            default:
                return ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_user_pro_follow_bg);
        }
    }

    public static Drawable getQuickEntryDrawable() {
        // Every case returns the same drawable; the case labels only group the values with
        // default.
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
            case 1:
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_quick_entry_grobal);
        }
    }

    public static Drawable getMyFollowActorsBackground() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                return ResourceUtil.getDrawable(R.drawable.kk_home_my_follow_actors_bg_cricket);
            case 1:
                // Type 1 is built in code from the winter theme colour with 100 dp corners.
                return new DrawableCreator.Builder()
                        .setSolidColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_theme_winter))
                        .setCornersRadius(AppUtil.dpToPx(100))
                        .build();
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_home_myfollow_actors_bg);
        }
    }

    public static Drawable getLiveBottomRightBackground() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                return ResourceUtil.getDrawable(R.drawable.kk_shape_online_count_cricket_b);
            case 1:
                return ResourceUtil.getDrawable(R.drawable.kk_live_bg_shape_bottom_right_radius_xmas);
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_live_backgound_shape_bottom_right_radius);
        }
    }

    //和应用主题无关，代码写死的
    public static Drawable getRoomPosterBackground() {
        return ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.app_room_poster_bg);
    }

    public static Drawable getBorderDrawable() {
        // A transparent fill with a 1 dp kk_D5D5D5 stroke. Two corners are rounded, 12 dp and 11
        // dp, and the other two stay square.
        return new DrawableCreator.Builder()
                .setSolidColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.transparent))
                .setCornersRadius(AppUtil.dpToPx(12), 0, AppUtil.dpToPx(11), 0)
                .setStrokeWidth(AppUtil.dpToPx(1))
                .setStrokeColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_D5D5D5))
                .build();
    }

    /** Behind the "last live" time of a user who is not live: grey, with 12 dp corners. */
    public static Drawable getOfflineBackground() {
        return new DrawableCreator.Builder()
                .setSolidColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_D5D5D5))
                .setCornersRadius(AppUtil.dpToPx(12))
                .build();
    }

    /** Behind the "live now" mark of a user who is live: the theme colour, with 12 dp corners. */
    public static Drawable getOnlineBackground() {
        // Follows the theme type through getThemeColor, unlike getCornerDrawable.
        return new DrawableCreator.Builder()
                .setSolidColor(getThemeColor())
                .setCornersRadius(AppUtil.dpToPx(12))
                .build();
    }

    public static Drawable getCornerDrawable() {
        // Always uses kk_color_theme, whatever the theme type, with the same 12/11 dp corner
        // pattern as getBorderDrawable.
        return new DrawableCreator.Builder()
                .setSolidColor(ResourceUtil.getColor(R.color.kk_color_theme))
                .setCornersRadius(AppUtil.dpToPx(12), 0, AppUtil.dpToPx(11), 0)
                .build();
    }


    public static Drawable getStartLiveDrawable() {
        // All theme types share one drawable.
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
            case 1:
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_start_live_normal);
        }
    }

    public static int getThemeTabColor() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_theme_cricket);
            case 1:
                return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_theme_winter);
            // Only this method has a case for type 3; the other methods send it to their default
            // branch.
            case 3:
                return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_5B0B99);
            default:
                return ResourceUtil.getColor(R.color.kk_color_theme);
        }
    }

    public static Drawable getStatusBarDrawable() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                // Type 2 and the default return solid-colour drawables built on each call, while
                // type 1 loads a packaged drawable.
                return new DrawableCreator.Builder()
                        .setSolidColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_theme_cricket))
                        .build();
            case 1:
                return ResourceUtil.getDrawable(R.drawable.kk_status_bar_winter);
            default:
                return new DrawableCreator.Builder()
                        .setSolidColor(ResourceUtil.getColor(R.color.kk_color_theme))
                        .build();
        }
    }

    public static int getTabBarHeight() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
                // Type 2 gets a taller bar: 55 dp, against 46 dp for every other type.
                return AppUtil.dpToPx(55);
            case 1:
            default:
                return AppUtil.dpToPx(46);
        }
    }

    public static Drawable getWhiteTabBarBackground() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
            case 1:
            default:
                return ResourceUtil.getDrawable(R.drawable.kk_shape_white_tab_bar_bg);
        }
    }

    public static int[] getTabColors() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
            case 1:
            default:
                // Returns the TabResources array itself, not a copy, so writing into it changes it
                // for every caller.
                return TabResources.TAB_SELECTED_ICONS;
        }
    }

    public static int[] getTabIndicatorColors() {
        switch (AppConfigManager.getInstance().getAppConfig().getThemeType()) {
            case 2:
            case 1:
            default:
                // Like getTabColors, returns the shared TabResources array for every theme.
                return TabResources.TAB_UNSELECTED_ICONS;
        }
    }

    public static void setHeaderLayout(View ll, View v_status_bar, int drawable){
        // If either view is null, the method returns and nothing changes.
        if(ll == null || v_status_bar == null) return;
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        // The first view must already have layout params, because they are read and changed in
        // place. Its height becomes 44 dp plus AppEnvironment.fixedWidth.
        layoutParams.height = AppUtil.dpToPx(44) + AppEnvironment.fixedWidth;
        ll.setLayoutParams(layoutParams);
        // The int argument goes to setBackgroundColor, so it must be a colour value, such as one
        // from getThemeColor().
        v_status_bar.setBackgroundColor(drawable);
    }

    public static void setStatusBarLayout(View ll, View v_status_bar){
        if(ll == null || v_status_bar == null) return;
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        layoutParams.height = AppUtil.dpToPx(44) + AppEnvironment.fixedWidth;
        ll.setLayoutParams(layoutParams);
        // Unlike setHeaderLayout, this takes the status bar's background from getStatusBarDrawable
        // rather than from a colour the caller passes.
        v_status_bar.setBackground(ThemeUtils.getStatusBarDrawable());
    }

}
