/*
 * Static helpers that put avatars, level badges, rank frames and plain images into ImageViews,
 * mostly by building requests on ImageLoader.with(context). Each method that takes a Context first
 * calls AppUtil.isActivityAlive, either directly or through the overload it delegates to, and does
 * nothing when that returns false. Most avatar overloads funnel into loadResizedAvatar, which
 * shows the shared placeholder for an empty address and otherwise requests a bitmap, sized to a
 * square when w is nonzero. Level and rank images come from private lookups that place a number
 * into ascending threshold bands in AppEnvironment.amountOptions or durationOptions, and these
 * return either config URLs from AppConfigManager or bundled drawables. The setRankTopIcon and
 * setTopHeadAvatarBg methods set bundled resources directly, looking them up by name.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.AppEnvironment;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.noober.background.drawable.DrawableCreator;

import jp.wasabeef.glide.transformations.BlurTransformation;

@NBSInstrumented
public class AvatarImageLoader {

    /**
     * Returns the shared avatar placeholder drawable for every level.
     */
    public static int getPlaceholderResId(int level) {
        return R.drawable.app_avatar_place_holder;
    }

    /** The given avatar drawable, or the common placeholder when none is given. */
    public static int getDefaultAvatar(int avatarResId) {
        // Android reserves 0 for "no resource" (Resources.ID_NULL), so 0 selects the placeholder,
        // and any other id is returned unchanged.
        return avatarResId != 0 ? avatarResId : R.drawable.app_avatar_place_holder;
    }

    /** An avatar of the given size (0: as it is), the placeholder while it loads or when it has no address. */
    public static void loadGenderAvatar(Context context, int gender, int w, String url, ImageView imageView) {
        // Forwards gender as the level argument of loadResizedAvatar, so the same empty-address
        // and sizing rules apply.
        loadResizedAvatar(context, gender, w, url, imageView);
    }

    /** An avatar frame; an empty address clears the view. */
    public static void loadBorder(Context context, String url, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        // Setting null drops any frame shown earlier in this view, so an entry without a frame
        // shows none.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
        } else {
            ImageLoader.with(context).load(url).into(imageView);
        }
    }

    /**
     * Builds a new solid drawable filled with kk_f0f0f0 on each call; loadImageByResource uses it
     * as its loading placeholder.
     */
    public static Drawable createPlaceholderDrawable() {
        return new DrawableCreator.Builder()
                .setSolidColor(AppUtil.getColor(R.color.kk_f0f0f0))
                .build();
    }

    /**
     * Maps a duration onto nine half-open bands [durationOptions[i], durationOptions[i+1]), and
     * values at or above durationOptions[8] form the last band; e.g. a value equal to
     * durationOptions[2] yields kk_rlv_card2. A value below durationOptions[0] returns 0, meaning
     * no card. The array needs at least nine entries, because a shorter array throws
     * ArrayIndexOutOfBoundsException once a comparison reaches a missing index.
     */
    private static int getRankCardRes(int duration) {
        if (duration < AppEnvironment.durationOptions[0]) {
            return 0;
        }
        if (duration >= AppEnvironment.durationOptions[0] && duration < AppEnvironment.durationOptions[1]) {
            return R.drawable.kk_rlv_card0;
        }
        if (duration >= AppEnvironment.durationOptions[1] && duration < AppEnvironment.durationOptions[2]) {
            return R.drawable.kk_rlv_card1;
        }
        if (duration >= AppEnvironment.durationOptions[2] && duration < AppEnvironment.durationOptions[3]) {
            return R.drawable.kk_rlv_card2;
        }
        if (duration >= AppEnvironment.durationOptions[3] && duration < AppEnvironment.durationOptions[4]) {
            return R.drawable.kk_rlv_card3;
        }
        if (duration >= AppEnvironment.durationOptions[4] && duration < AppEnvironment.durationOptions[5]) {
            return R.drawable.kk_rlv_card4;
        }
        if (duration >= AppEnvironment.durationOptions[5] && duration < AppEnvironment.durationOptions[6]) {
            return R.drawable.kk_rlv_card5;
        }
        if (duration >= AppEnvironment.durationOptions[6] && duration < AppEnvironment.durationOptions[7]) {
            return R.drawable.kk_rlv_card6;
        }
        if (duration >= AppEnvironment.durationOptions[7] && duration < AppEnvironment.durationOptions[8]) {
            return R.drawable.kk_rlv_card7;
        }
        if (duration >= AppEnvironment.durationOptions[8]) {
            return R.drawable.kk_rlv_card8;
        }
        // This line runs only when durationOptions is not in ascending order, since ascending
        // thresholds put every value at or above durationOptions[0] into one of the bands above.
        return 0;
    }

    /**
     * Picks the badge URL from the app config using the four amountOptions bands:
     * [amountOptions[0], amountOptions[1]) gives prof20, the next two bands give prof30 and
     * prof40, and anything at or above amountOptions[3] gives prof50. An empty string means no
     * badge, and loadLevelBadge treats a null or empty config field the same way because it checks
     * with TextUtils.isEmpty.
     */
    private static String getLevelBadgeUrl(int level) {
        if (level < AppEnvironment.amountOptions[0]) {
            // 不显示
            return "";
        }
        if (level >= AppEnvironment.amountOptions[0] && level < AppEnvironment.amountOptions[1]) {
            return AppConfigManager.getInstance().getAppConfig().prof20;
        }
        if (level >= AppEnvironment.amountOptions[1] && level < AppEnvironment.amountOptions[2]) {
            return AppConfigManager.getInstance().getAppConfig().prof30;
        }
        if (level >= AppEnvironment.amountOptions[2] && level < AppEnvironment.amountOptions[3]) {
            return AppConfigManager.getInstance().getAppConfig().prof40;
        }
        if (level >= AppEnvironment.amountOptions[3]) {
            return AppConfigManager.getInstance().getAppConfig().prof50;
        }
        return "";
    }

    /**
     * Bundled counterpart of getLevelBadgeUrl over the same bands, returning kk_rlv_head1 to
     * kk_rlv_head4, or 0 below amountOptions[0]. loadLevelBadge uses the result both as the
     * loading placeholder and as the image shown when no URL is configured.
     */
    private static int getLevelHeadRes(int level) {
        if (level < AppEnvironment.amountOptions[0]) {
            return 0;
        }
        if (level >= AppEnvironment.amountOptions[0] && level < AppEnvironment.amountOptions[1]) {
            return R.drawable.kk_rlv_head1;
        }
        if (level >= AppEnvironment.amountOptions[1] && level < AppEnvironment.amountOptions[2]) {
            return R.drawable.kk_rlv_head2;
        }
        if (level >= AppEnvironment.amountOptions[2] && level < AppEnvironment.amountOptions[3]) {
            return R.drawable.kk_rlv_head3;
        }
        if (level >= AppEnvironment.amountOptions[3]) {
            return R.drawable.kk_rlv_head4;
        }
        return 0;
    }

    /**
     * Uses the same band lookup as getLevelBadgeUrl but returns the avatar20 to avatar50 config
     * URLs; loadRankHead calls it.
     */
    private static String getLevelHeadUrl(int level) {
        if (level < AppEnvironment.amountOptions[0]) {
            // 不显示
            return "";
        }
        if (level >= AppEnvironment.amountOptions[0] && level < AppEnvironment.amountOptions[1]) {
            return AppConfigManager.getInstance().getAppConfig().avatar20;
        }
        if (level >= AppEnvironment.amountOptions[1] && level < AppEnvironment.amountOptions[2]) {
            return AppConfigManager.getInstance().getAppConfig().avatar30;
        }
        if (level >= AppEnvironment.amountOptions[2] && level < AppEnvironment.amountOptions[3]) {
            return AppConfigManager.getInstance().getAppConfig().avatar40;
        }
        if (level >= AppEnvironment.amountOptions[3]) {
            return AppConfigManager.getInstance().getAppConfig().avatar50;
        }
        return "";
    }

    /**
     * An empty or null url sets the placeholder at once and starts no request. Otherwise a bitmap
     * request shows the placeholder while loading. A w of 0 keeps the decoded size, and any other
     * w overrides it to a square, e.g. w = 120 asks for 120x120 pixels.
     */
    public static void loadResizedAvatar(Context context, int level, int w,
                                         String url, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        int placeholder = R.drawable.app_avatar_place_holder;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
        } else {
            if (w == 0) {
                ImageLoader.with(context).asBitmap().load(url).
                        placeholder(placeholder).
                        into(imageView);
            } else {
                ImageLoader.with(context).asBitmap().override(w, w).load(url).
                        placeholder(placeholder).
                        into(imageView);
            }
        }
    }

    /**
     * Follows the same flow as loadResizedAvatar but takes no level: the placeholder for an empty
     * url, otherwise a bitmap request, squared to w by w when w is nonzero.
     */
    public static void loadSizedAvatar(Context context, final int w,
                                       final String url, final ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        final int placeholder = R.drawable.app_avatar_place_holder;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
        } else {
            if (w == 0) {
                ImageLoader.with(context).asBitmap().load(url).
                        placeholder(placeholder).
                        into(imageView);
            } else {
                ImageLoader.with(context).asBitmap().override(w, w).load(url).
                        placeholder(placeholder).
                        into(imageView);
            }
        }
    }

    /** An avatar of an address, sized; the other avatar (a fallback address) is not used for it. */
    public static void loadResizedAvatar(Context context, String url, int w, String fallbackUrl, ImageView imageView) {
        // A null or empty url falls back to fallbackUrl, and 0 goes in as the level; if both
        // addresses are empty, the placeholder is shown.
        loadResizedAvatar(context, 0, w, TextUtils.isEmpty(url) ? fallbackUrl : url, imageView);
    }

    /** An avatar of an address, sized, for a user of the given gender. */
    public static void loadResizedAvatar(Context context, String url, int w, int gender, ImageView imageView) {
        // Reorders the arguments so that gender lands in the level slot.
        loadResizedAvatar(context, gender, w, url, imageView);
    }

    /** An avatar of a user (the id picks nothing here; the address does). */
    public static void loadResizedAvatar(Context context, long userId, int w, String url, ImageView imageView) {
        loadResizedAvatar(context, 0, w, url, imageView);
    }

    /** An avatar at its own size; the gender is the placeholder's level (see loadResizedAvatar). */
    public static void loadAvatar(Context context, int gender, String url, ImageView imageView) {
        // Passing a w of 0 makes the bitmap keep its decoded size.
        loadResizedAvatar(context, gender, 0, url, imageView);
    }

    public static void loadAvatar(Context context, int gender, int w, String url, ImageView imageView) {
        // Same as loadGenderAvatar: gender is forwarded as the level.
        loadResizedAvatar(context, gender, w, url, imageView);
    }

    /**
     * Same result as loadSizedAvatar with a w of 0: the placeholder for an empty url, otherwise an
     * unsized bitmap request.
     */
    public static void loadAvatar(Context context,
                                  final String url, final ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        final int placeholder = R.drawable.app_avatar_place_holder;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
        } else {
            ImageLoader.with(context).asBitmap().load(url).
                    placeholder(placeholder).
                    into(imageView);
        }
    }

    /**
     * Prefers the config badge URL for the level and caches it on disk in both source and
     * transformed forms (DiskCacheStrategy.ALL), with the bundled head drawable as placeholder.
     * When there is no URL, a level at or above amountOptions[0] gets the bundled drawable set
     * directly, so the badge still shows when the config lacks it; a lower level clears the view.
     */
    public static void loadLevelBadge(Context context, int level, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        String url = getLevelBadgeUrl(level);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.with(context).load(url).
                    placeholder(getLevelHeadRes(level)).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(imageView);
        } else {
            if (level >= AppEnvironment.amountOptions[0]) {
                imageView.setImageDrawable(ResourceUtil.getDrawable(getLevelHeadRes(level)));
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * No empty-address check is made here: the url goes straight into the request, with
     * kk_head_avatar_group as the loading placeholder.
     */
    public static void loadGroupAvatar(Context context, String url, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        ImageLoader.with(context).load(url).
                placeholder(R.drawable.kk_head_avatar_group).
                into(imageView);
    }

    /**
     * Loads a bundled drawable id through the request pipeline, with a fresh solid-colour
     * placeholder from createPlaceholderDrawable.
     */
    public static void loadImageByResource(Context context, int drawableId, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        ImageLoader.with(context).load(drawableId).
                placeholder(createPlaceholderDrawable()).
                into(imageView);
    }

    /**
     * Overrides the decoded size to width by height and sets no placeholder.
     */
    public static void loadImageSized(Context context, String url, int width, int height, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        ImageLoader.with(context).load(url).
                override(width, height).
                into(imageView);
    }

    /**
     * Same as loadImage, plus a placeholder given as a drawable resource id.
     */
    public static void loadImageWithPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        ImageLoader.with(context).load(url).
                placeholder(placeholder).
                into(imageView);
    }

    /**
     * Same as loadImage, plus a placeholder given as a Drawable object, e.g. one from
     * createPlaceholderDrawable.
     */
    public static void loadImageWithDrawablePlaceholder(Context context, String url, Drawable placeholder, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        ImageLoader.with(context).load(url).
                placeholder(placeholder).
                into(imageView);
    }

    /**
     * Plain load with the loader's defaults: no sizing and no placeholder.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        ImageLoader.with(context).load(url).into(imageView);
    }


    /**
     * requestListener receives the Glide success and failure callbacks for this request.
     */
    public static void loadImageWithListener(Context context, String url, ImageView imageView, RequestListener<Drawable> requestListener) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        ImageLoader.with(context).load(url)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * Applies the given BlurTransformation to the loaded image before it is displayed.
     */
    public static void loadImageWithTransform(Context context, String url, BlurTransformation transformation, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        ImageLoader.with(context).load(url)
                .transform(transformation)
                .into(imageView);
    }

    /**
     * Unlike loadResizedAvatar, there is no empty-address branch and no loading placeholder. The
     * image is resized to w by w and cropped to a circle, and the placeholder appears only as the
     * error image.
     */
    public static void loadCircleAvatar(Context context, int level, int w, String url, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        final int placeholder = R.drawable.app_avatar_place_holder;
        ImageLoader.with(context).load(url).
                override(w, w).
                circleCrop().
                error(placeholder).
                into(imageView);
    }

    /**
     * Shows the placeholder at once, then replaces it with a blurred image. An empty url, or one
     * containing any of the three listed markers, makes no request and instead blurs the bundled
     * placeholder locally with radius 30. Any other url is loaded as a bitmap through
     * BlurTransformation(30, 3), meaning radius 30 with sampling 3, and the placeholder is shown
     * while loading and on error.
     */
    public static void loadBlurredAvatar(Context context, int level, String url, ImageView imageView) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        int placeholder = R.drawable.app_avatar_place_holder;
        imageView.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)
                || url.contains("https://avatar-a.example!128")
                || url.contains("http://avatar-b.example!128")
                || url.contains("https://avatar-b.example!128")) {
            // Decodes the placeholder drawable into a bitmap so that BitmapBlurUtils can blur it
            // in place of a network image.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), placeholder);
            imageView.setImageBitmap(BitmapBlurUtils.blur(bitmap, 30));
        } else {
            ImageLoader.with(context).asBitmap().transform(new BlurTransformation(30, 3))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .load(url)
                    .into(imageView);
        }
    }


    /**
     * The same rank value is checked against two scales: amountOptions picks the avatar URL, and
     * durationOptions picks the card drawable used as placeholder. Below amountOptions[0] the URL
     * is empty, but the request is still made.
     */
    public static void loadRankHead(Context context, int rank, ImageView iv) {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        String url = getLevelHeadUrl(rank);             //中心icon
        ImageLoader.with(context).load(url).
                placeholder(getRankCardRes(rank)).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(iv);
    }


    /**
     * 根据名次和排行类型设置图标
     *
     * @param position 名次(0~2)
     * @param rankType 排行类型(1~4)
     * @param iv       要设置的imageview
     */
    public static void setRankTopIcon(int position, int rankType, ImageView iv) {
        // resID stays 0 for a position outside 0 to 2 or a rankType outside 1 to 4, and the view
        // is then left unchanged. The resource name ends in position + 1, and rankType 1, 2, 3 and
        // 4 select today, week, month and all; e.g. position 1 with rankType 3 looks up
        // kk_new_room_rank_top_month_2.
        int resID = 0;

        if (position == 0) {
            if (rankType == 1) resID = ResourceUtil.getResId("kk_new_room_rank_top_today_1");
            else if (rankType == 2) resID = ResourceUtil.getResId("kk_new_room_rank_top_week_1");
            else if (rankType == 3) resID = ResourceUtil.getResId("kk_new_room_rank_top_month_1");
            else if (rankType == 4) resID = ResourceUtil.getResId("kk_new_room_rank_top_all_1");
        }

        if (position == 1) {
            if (rankType == 1) resID = ResourceUtil.getResId("kk_new_room_rank_top_today_2");
            else if (rankType == 2) resID = ResourceUtil.getResId("kk_new_room_rank_top_week_2");
            else if (rankType == 3) resID = ResourceUtil.getResId("kk_new_room_rank_top_month_2");
            else if (rankType == 4) resID = ResourceUtil.getResId("kk_new_room_rank_top_all_2");
        }

        if (position == 2) {
            if (rankType == 1) resID = ResourceUtil.getResId("kk_new_room_rank_top_today_3");
            else if (rankType == 2) resID = ResourceUtil.getResId("kk_new_room_rank_top_week_3");
            else if (rankType == 3) resID = ResourceUtil.getResId("kk_new_room_rank_top_month_3");
            else if (rankType == 4) resID = ResourceUtil.getResId("kk_new_room_rank_top_all_3");
        }

        if (resID == 0) return;
        iv.setImageResource(resID);
    }

    /**
     * 设置第1名头像的底图
     */
    public static void setTopHeadAvatarBg1(int sortType, ImageView iv) {
        // sortType here counts from 0 (0 today, 1 week, 2 month, 3 all), unlike rankType in
        // setRankTopIcon, which counts from 1. Any other value leaves the view as it was, and this
        // variant never changes visibility.
        int resID = 0;

        if (sortType == 0) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_today_1");
        if (sortType == 1) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_week_1");
        if (sortType == 2) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_month_1");
        if (sortType == 3) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_all_1");

        if (resID == 0) return;
        iv.setImageResource(resID);
    }


    /**
     * 设置第2名头像的底图
     */
    public static void setTopHeadAvatarBg2(int sortType, ImageView iv) {
        int resID = 0;

        if (sortType == 0) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_today_2");
        if (sortType == 1) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_week_2");
        if (sortType == 2) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_month_2");
        if (sortType == 3) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_all_2");

        // The view is made visible only when a resource is found, so an unknown sortType leaves
        // both its image and its visibility unchanged.
        if (resID == 0) return;
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(resID);
    }

    /**
     * 设置第3名头像的底图
     */
    public static void setTopHeadAvatarBg3(int sortType, ImageView iv) {
        // Follows the same rule as setTopHeadAvatarBg2: a found resource is set and also makes the
        // view visible.
        int resID = 0;

        if (sortType == 0) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_today_3");
        if (sortType == 1) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_week_3");
        if (sortType == 2) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_month_3");
        if (sortType == 3) resID = ResourceUtil.getResId("kk_item_top_head_avatar_bg_all_3");

        if (resID == 0) return;
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(resID);

    }
}
