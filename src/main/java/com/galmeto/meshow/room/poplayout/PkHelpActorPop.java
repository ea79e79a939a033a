/*
 * Provides a full-screen, non-focusable popup whose cost and effect come from a server
 * configuration. Each getView call inflates the layout on first use and then requests the
 * configuration again. On success, the first entry sets the cost text, starts its SVGA effect from
 * a URL and arms the confirm button with that cost. On error, the confirm button is disabled. The
 * close, cancel and confirm buttons all go through the DismissListener set by setCallback, which
 * is looked up at click time, so it can be set before or after getView. release stops the
 * animation and drops its drawable.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.ClearPkPunishCryConfig;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.DismissListener;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PkHelpActorPop implements PopupContent {

    private Context context;

    private View rootView;

    private SVGAImageView effectView;
    private ImageView closeButton;
    private TextView beansView;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Created on the first effect load and reused for later ones.
     */
    private SVGAParser svgaParser;

    private DismissListener listener;

    public PkHelpActorPop(Context context) {
        this.context = context;
    }

    /**
     * Decoding is asynchronous: when it completes, the effect replaces effectView's drawable and
     * starts playing. A parse error leaves the view as it was, and a string that is not a valid
     * URL only prints a stack trace.
     */
    private void playEffect(String imageUrl) {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context);
        }
        try {
            svgaParser.decodeFromURL(new URL(imageUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {

                }

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    effectView.setImageDrawable(drawable);
                    effectView.startAnimation();
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void loadPunishConfig() {
        // Nothing is requested before the layout exists, because both callbacks write to views
        // found in initView.
        if (rootView == null) return;
        KkApiClient.getInstance().getClearPkPunishCryConfig("clearPkPunishCryConfig",
                new ResponseCallback<ClearPkPunishCryConfig>() {
                    @Override
                    public void onError(long code, String msg) {
                        // 这里如果加载接口报错了，就禁用按钮
                        confirmButton.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(ClearPkPunishCryConfig config) {
                        List<ClearPkPunishCryConfig.ValueBean> values = config.value;
                        if (values == null || values.isEmpty()) return;
                        // 如果返回为空，则需要终止函数执行
                        ClearPkPunishCryConfig.ValueBean value = values.get(0);
                        if (value == null) return;
                        String imageUrl = value.effectUrl;
                        // The same clearCost is shown formatted through formatCountK and is passed
                        // unchanged to onSelected.
                        long clearCost = value.clearCost;
                        beansView.setText(context.getString(R.string.kk_value_beans, AppUtil.formatCountK(clearCost)));
                        playEffect(imageUrl);
                        // The click listener is set again on each successful load, so confirm
                        // sends the cost from the latest response. Until a load succeeds, confirm
                        // has no click listener set by this class.
                        confirmButton.setOnClickListener(v -> NullSafe.ifPresent(listener,
                                callback -> listener.onSelected(clearCost)));
                        // Turns confirm back on if an earlier failed load disabled it.
                        confirmButton.setEnabled(true);
                    }
                });
    }

    /**
     * Only close and cancel get their handlers here; confirm gets its handler only after the
     * configuration arrives.
     */
    private void initView(View container) {
        effectView = container.findViewById(R.id.kk_pk_help_actor_img);
        closeButton = container.findViewById(R.id.kk_pk_help_actor_close);
        beansView = container.findViewById(R.id.kk_pk_help_actor_beans);
        cancelButton = container.findViewById(R.id.kk_pk_help_actor_cancel);
        confirmButton = container.findViewById(R.id.kk_pk_help_actor_confirm);
        // 绑定点击事件
        closeButton.setOnClickListener(v -> NullSafe.ifPresent(listener,
                callback -> listener.onDismiss()));
        cancelButton.setOnClickListener(v -> NullSafe.ifPresent(listener,
                callback -> listener.onDismiss()));
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Drawable getBackground() {
        return ResourceUtil.getDrawable(R.drawable.kk_bg_transparent);
    }

    @Override
    public View getView() {
        // A cached view still starts a fresh request, so the cost and the effect are reloaded
        // every time the content is asked for.
        if (rootView != null) {
            loadPunishConfig();
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_pop_pk_help_actor, null);
        initView(rootView);
        loadPunishConfig();
        return rootView;
    }

    /**
     * Can be called before or after getView, because every click handler reads the field when it
     * is clicked.
     */
    public void setCallback(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Does nothing if the view was never inflated. Stopping playback and removing the drawable
        // leaves the parser and views in place, so getView can show the content again and reload
        // the effect.
        NullSafe.ifPresent(effectView, view -> {
            effectView.stopAnimation(true);
            effectView.setImageDrawable(null);
        });
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }
}
