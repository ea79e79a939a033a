/*
 * Loads an SVGA animation from the app's assets and plays it as an avatar background in the given
 * SVGAImageView, picking the asset from monthVip. The three methods differ only in the asset
 * suffix (_1, _2 or _3). A monthVip of 2 selects a "month" asset, 3 selects an "all" asset, and
 * any other value leaves the view untouched. SVGAParser decodes the asset and reports back through
 * a callback. The completion callback sets the drawable and starts the animation, and the error
 * callback does nothing.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.text.TextUtils;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class AvatarBgHelper {

    /**
     * A monthVip of 0 sets the path to "" and values other than 0, 2 and 3 leave it null;
     * TextUtils.isEmpty is true for both, so the method returns before any parsing.
     */
    public static void applyAvatarBgSet1(Context context, int monthVip, SVGAImageView imgAvatarBg) {
        SVGAParser mParser = new SVGAParser(context);
        String svgPath = null;
        if (monthVip == 0) {
            svgPath = "";
        }
        if (monthVip == 2) {
            svgPath = "kk_item_top_head_avatar_bg_month_1.svga";
        }
        if (monthVip == 3) {
            svgPath = "kk_item_top_head_avatar_bg_all_1.svga";
        }
        if(TextUtils.isEmpty(svgPath)){
            return;
        }
        // The view only changes once the callback fires, so a later call on the same view can
        // overwrite an earlier one whenever its decode finishes.
        mParser.decodeFromAssets(svgPath, new SVGAParser.ParseCompletion() {
            @Override public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                imgAvatarBg.setImageDrawable(drawable);
                imgAvatarBg.startAnimation();

            }

            // A failed decode leaves whatever image and animation the view already had.
            @Override public void onError() {

            }
        });
    }

    /**
     * Same flow as applyAvatarBgSet1, using the _2 asset pair.
     */
    public static void applyAvatarBgSet2(Context context, int monthVip, SVGAImageView imgAvatarBg) {
        SVGAParser mParser = new SVGAParser(context);
        String svgPath = null;
        if (monthVip == 0) {
            svgPath = "";
        }
        if (monthVip == 2) {
            svgPath = "kk_item_top_head_avatar_bg_month_2.svga";
        }
        if (monthVip == 3) {
            svgPath = "kk_item_top_head_avatar_bg_all_2.svga";
        }
        if(TextUtils.isEmpty(svgPath)){
            return;
        }
        mParser.decodeFromAssets(svgPath, new SVGAParser.ParseCompletion() {
            @Override public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                imgAvatarBg.setImageDrawable(drawable);
                imgAvatarBg.startAnimation();

            }

            @Override public void onError() {

            }
        });
    }

    /**
     * Same flow as applyAvatarBgSet1, using the _3 asset pair.
     */
    public static void applyAvatarBgSet3(Context context, int monthVip, SVGAImageView imgAvatarBg) {
        SVGAParser mParser = new SVGAParser(context);
        String svgPath = null;
        if (monthVip == 0) {
            svgPath = "";
        }
        if (monthVip == 2) {
            svgPath = "kk_item_top_head_avatar_bg_month_3.svga";
        }
        if (monthVip == 3) {
            svgPath = "kk_item_top_head_avatar_bg_all_3.svga";
        }
        if(TextUtils.isEmpty(svgPath)){
            return;
        }
        mParser.decodeFromAssets(svgPath, new SVGAParser.ParseCompletion() {
            @Override public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                imgAvatarBg.setImageDrawable(drawable);
                imgAvatarBg.startAnimation();

            }

            @Override public void onError() {

            }
        });
    }
}
