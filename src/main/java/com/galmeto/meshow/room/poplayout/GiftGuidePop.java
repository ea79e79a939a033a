/*
 * Builds a one-line gift recommendation popup holding a user avatar, an @-prefixed nickname, a tip
 * naming a gift with its count and price, and a send button. getView inflates and caches the views
 * that bindData writes into, so getView has to run first. bindData stores the gift id and count,
 * then renders the tip twice: first without the gift picture while that picture loads
 * asynchronously, then again with the loaded picture resized. Tapping send hands the stored gift
 * id and count to the listener.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.okhttp.bean.GiftGuideBean;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.SizeListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 礼物推荐一行有效消息
 */
@NBSInstrumented
public class GiftGuidePop implements PopupContent {
    protected Context context;
    private SizeListener listener;
    protected View rootView;
    private ImageView headView;
    private TextView nameView, giftTextView;
    private int giftId, giftCount;
    private TextView sendButton;
    private SpannableStringBuilder tipText;
    /**
     * The bean icon is decoded and scaled in getView and is null until then. Both forms of the tip
     * append it after the price.
     */
    private Bitmap giftIcon;

    /**
     * The popup layer argument is not kept; only the context and the listener are stored.
     */
    public GiftGuidePop(Context cx, PopupLayer popupLayer, SizeListener listener) {
        context = cx;
        this.listener = listener;
    }

    /**
     * 加载图片
     */
    private void loadGiftIcon() {
        // Loads the current giftId's icon as a bitmap through the application context; when it
        // arrives, the tip is rebuilt with the picture in place. Clearing the target does nothing.
        ImageLoader.with(context.getApplicationContext())
                .asBitmap()
                .load(GiftManager.getInstance().getGiftIconUrl(giftId))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Scales the picture to 17dp high and keeps its aspect ratio. Multiplying
                        // before dividing keeps integer precision: a 100x50 image, with 17dp at
                        // 51px, becomes 102x51.
                        int imageHight = AppUtil.dpToPxWithContext(context, 17);
                        Bitmap bitmapTarget = Bitmap.createScaledBitmap(resource, imageHight * resource.getWidth() / resource.getHeight(), imageHight, true);
                        // 设置适当的缩放比例和重心位置
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmapTarget);
                        drawable.setGravity(Gravity.CENTER);
                        drawable.setBounds(0, 0, bitmapTarget.getWidth(), bitmapTarget.getHeight());
                        showGiftText(bitmapTarget);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Rebuilds the tip for giftId and returns early if the gift manager does not know the gift. A
     * null bitmap means the picture is not loaded yet: the text is built without it and a load is
     * started. That load calls back here with a non-null bitmap, which takes the else branch and
     * starts no further load, so each bindData causes a single load.
     */
    private void showGiftText(Bitmap bitmapTarget) {
        Gift gift = GiftManager.getInstance().getGift(giftId);
        if (gift == null) return;
        if (bitmapTarget == null) {
            loadGiftIcon();
            // Text takes the form prefix, space, gift name, " x" and count, then the price and
            // bean icon inside brackets.
            SpanUtils builder = new SpanUtils();
            builder.append(context.getString(R.string.kk_room_gift_tip));
            builder.append(" ");
            builder.append(gift.getName());
            builder.append(" x");
            builder.append(String.valueOf(giftCount));
            builder.append("(");
            builder.append(gift.getPrice() + "");
            builder.appendImage(giftIcon);
            builder.append(")");
            tipText = builder.create();
        } else {
            SpanUtils builder = new SpanUtils();
            builder.append(context.getString(R.string.kk_room_gift_tip));
            // Here the loaded gift picture sits right after the tip prefix, ahead of the name.
            builder.appendImage(bitmapTarget);
            builder.append(" ");
            builder.append(gift.getName());
            builder.append(" x");
            builder.append(String.valueOf(giftCount));
            builder.append("(");
            builder.append(gift.getPrice() + "");
            builder.appendImage(giftIcon);
            builder.append(")");
            tipText = builder.create();
        }
        giftTextView.setText(tipText);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(GiftGuideBean.ValueBean bean, LiveRoomInfo bindCarInfo) {
        // A null bean leaves the popup unchanged. bindCarInfo is dereferenced without a check, so
        // it has to be non-null.
        if (bean == null) return;
        giftId = bean.giftId;
        giftCount = bean.giftCount;

        AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPx(48), bindCarInfo.getAvatarUrl(), headView);
        nameView.setText("@" + bindCarInfo.getNickName());
        showGiftText(null);
    }

    /**
     * These overrides give fixed popup geometry: full width, content height, origin 0,0, a
     * transparent background, and closing on an outside touch.
     */
    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView() {
        // The view is built once and reused, so the bean icon is also decoded only on this first
        // call.
        if (rootView != null)
            return rootView;
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_guide_layout, null);
        headView = rootView.findViewById(R.id.head);
        nameView = rootView.findViewById(R.id.name);
        giftTextView = rootView.findViewById(R.id.gift_tv);
        sendButton = rootView.findViewById(R.id.gift_send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Without a listener the tap does nothing. The click is reported only after the
                // listener has received the gift id and count.
                if (listener != null) {
                    listener.onSizeChanged(giftId, giftCount);
                    EventReporter.report("300", "gift_guide_send_click");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The bean icon is scaled to the same 17dp height as the gift picture, so both line up in
        // the tip text.
        giftIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.kk_beans_icon_28);
        int imageHight = AppUtil.dpToPxWithContext(context, 17);
        //设置图像的大小
        giftIcon = Bitmap.createScaledBitmap(giftIcon, imageHight * giftIcon.getWidth() / giftIcon.getHeight(), imageHight, true);
        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    /**
     * This content holds nothing that needs freeing.
     */
    @Override
    public void release() {

    }
}
