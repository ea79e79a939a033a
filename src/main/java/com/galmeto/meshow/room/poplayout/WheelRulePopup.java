/*
 * Shows a fixed-width popup whose rule image comes from a WheelRuleRequest sent the first time the
 * view is inflated. A close button runs the Action set through setCallback or setOnCloseListener.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.WheelRuleRequest;

public class WheelRulePopup implements PopupContent {

    private Context context;
    private View rootView;
    /**
     * Run by the close button. It is read at click time, so setting it after getView still takes
     * effect.
     */
    private Action callback;
    private ImageView ruleImage;

    public WheelRulePopup(Context context) {
        this.context = context;
    }

    /**
     * Nothing is shown when the request fails or has no value entries. Only the first entry's
     * content is loaded.
     */
    private void loadRuleImage() {
        RequestDispatcher.getInstance().submit(new WheelRuleRequest(context, result -> {
            if (!result.isSuccess() || result.getData() == null || result.getData().value == null
                    || result.getData().value.isEmpty()) {
                return;
            }
            AvatarImageLoader.loadImage(context, result.getData().value.get(0).content, ruleImage);
        }));
    }

    public void setCallback(Action callback) {
        this.callback = callback;
    }

    /**
     * Another name for setCallback. Either call replaces the previous Action.
     */
    public void setOnCloseListener(Action callback) {
        setCallback(callback);
    }

    @Override
    public Drawable getBackground() {
        return ResourceUtil.getDrawable(R.drawable.kk_bg_wheel_pan_rule);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    @Override
    public int getWidth() {
        // Fixed at 300 dp, converted to pixels on each call.
        return AppUtil.dpToPx(300);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public View getView() {
        // The request goes out only with the first inflation. Later calls reuse the view and keep
        // whatever image has loaded.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_view_wheel_pan_rule, null);
        ruleImage = rootView.findViewById(R.id.kk_wheel_pan_rule_img);
        rootView.findViewById(R.id.kk_wheel_pan_rule_close).setOnClickListener(v -> {
            if (callback != null) {
                callback.run();
            }
        });
        // Runs after ruleImage is assigned, because the reply loads the image into that view.
        loadRuleImage();
        return rootView;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isFocusable() {
        // Returns false, unlike the focusable beauty popup.
        return false;
    }
}
