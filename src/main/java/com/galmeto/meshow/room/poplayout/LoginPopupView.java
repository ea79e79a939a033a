/*
 * Supplies the content of a login prompt popup to the shared popup layer. Callers set one click
 * listener per login button, then the layer asks for the view, size, offset, gravity, animation
 * and background. Listeners must be set before the first getView, because they are bound only when
 * the view is first inflated and later setter calls no longer reach the buttons. getWidth reads
 * rootView, so it needs getView first. release drops the view and every listener, so a later
 * getView inflates a new view and binds whatever listeners are set then.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.pop.PopupView;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

/**
 * 新的未登录popupview
 *
 */
public class LoginPopupView implements PopupView {

    private Context context;
    private View rootView;
    private int width;

    private View.OnClickListener wechatListener;
    private View.OnClickListener qqListener;
    private View.OnClickListener twitterListener;
    private View.OnClickListener googleListener;
    private View.OnClickListener instagramListener;
    private View.OnClickListener facebookListener;
    private View.OnClickListener phoneListener;
    private View.OnClickListener moreListener;

    public LoginPopupView(Context context) {
        this.context = context;
    }


    /**
     * Stored listeners are copied onto the buttons once; a listener still null at this point
     * leaves its button with no click action.
     */
    private void bindClickListeners() {
        rootView.findViewById(R.id.kk_room_pop_new_login_wechat_tv).setOnClickListener(wechatListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_facebook_tv).setOnClickListener(facebookListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_google_tv).setOnClickListener(googleListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_twitter_tv).setOnClickListener(twitterListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_instagram_tv).setOnClickListener(instagramListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_qq_tv).setOnClickListener(qqListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_phone_tv).setOnClickListener(phoneListener);
        rootView.findViewById(R.id.kk_room_pop_new_login_more_ll).setOnClickListener(moreListener);
    }


    @Override
    public void setTwitterListener(View.OnClickListener onClickListener) {
        twitterListener = onClickListener;
    }

    /**
     * 设置QQ按钮点击事件
     */
    @Override
    public void setQqListener(View.OnClickListener onClickListener) {
        qqListener = onClickListener;
    }

    /**
     * Cancel and extra listeners are accepted but ignored, since the layout has no buttons bound
     * for them.
     */
    @Override
    public void setCancelListener(View.OnClickListener onClickListener) {
    }

    @Override
    public void setInstagramListener(View.OnClickListener onClickListener) {
        instagramListener = onClickListener;
    }

    @Override
    public void setGoogleListener(View.OnClickListener onClickListener) {
        googleListener = onClickListener;
    }

    @Override
    public void setExtraListener(View.OnClickListener onClickListener) {
    }

    /**
     * @return 弹框顶部距离屏幕底部的高度
     */
    @Override
    public int getYOffset() {
        // fallbackHeight minus 220 dp in pixels. Example: at density 3 with fallbackHeight 1920
        // this gives 1920 - 660 = 1260. PopupWindowController adds this value to each touch y
        // before passing it on.
        return AppEnvironment.fallbackHeight - AppUtil.dpToPxWithContext(context, 220.0F);
    }

    /**
     * 背景设置透明的drawable
     */
    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        // The view is inflated once and cached. It has no parent, so the root's layout params in
        // the XML are not applied, which is what the lint suppression covers.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_new_lgoin, null);
            bindClickListeners();
        }
        return rootView;
    }

    /**
     * @return 弹框宽度， {@link ViewGroup.LayoutParams#MATCH_PARENT}
     * or {@link AppEnvironment#deviceWidth}
     */
    @Override
    public int getWidth() {
        // Needs a current room in RoomFragmentManager and an inflated rootView. When hasFlagTwo
        // holds for the room mode, the popup fills the width and its container gets 95 dp side
        // padding; otherwise it is deviceWidth wide. The result is also stored in width.
        if (MessageCodeMapper.hasFlagTwo(RoomFragmentManager.getInstance().getCurrent().getRoomMode())) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.findViewById(R.id.kk_room_pop_new_login).setPadding(AppUtil.dpToPx(95.0F), 0, AppUtil.dpToPx(95.0F), 0);
        } else {
            width = AppEnvironment.deviceWidth;
        }
        return width;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    /**
     * Returning true makes PopupWindowController use getBackground and close the popup on an
     * outside touch.
     */
    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public void setWechatListener(View.OnClickListener wechatListener) {
        this.wechatListener = wechatListener;
    }

    /**
     * After this, getView inflates again and binds only listeners set since.
     */
    @Override
    public void release() {
        if (rootView != null) {
            rootView = null;
        }
        if (wechatListener != null) {
            wechatListener = null;
        }
        if (null != qqListener) {
            qqListener = null;
        }
        if (twitterListener != null) {
            twitterListener = null;
        }
        if (googleListener != null) {
            googleListener = null;
        }
        if (instagramListener != null) {
            instagramListener = null;
        }
        if (facebookListener != null) {
            facebookListener = null;
        }
        if (phoneListener != null) {
            phoneListener = null;
        }
        if (moreListener != null) {
            moreListener = null;
        }
    }

    @Override
    public void setFacebookListener(View.OnClickListener facebookListener) {
        this.facebookListener = facebookListener;
    }

    @Override
    public void setPhoneListener(View.OnClickListener phoneListener) {
        this.phoneListener = phoneListener;
    }

    @Override
    public void setMoreListener(View.OnClickListener moreListener) {
        this.moreListener = moreListener;
    }
}
