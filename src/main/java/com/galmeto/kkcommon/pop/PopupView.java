package com.galmeto.kkcommon.pop;

import android.view.View;

/**
 * A login popup: a {@link PopupContent} with a button for each way to sign in. The entries that
 * the room sets map onto the buttons of the popup; an entry with no button of its own is kept by
 * none.
 */
public interface PopupView extends PopupContent {

    void setWechatListener(View.OnClickListener listener);

    void setQqListener(View.OnClickListener listener);

    void setTwitterListener(View.OnClickListener listener);

    void setGoogleListener(View.OnClickListener listener);

    void setInstagramListener(View.OnClickListener listener);

    void setFacebookListener(View.OnClickListener listener);

    void setPhoneListener(View.OnClickListener listener);

    void setMoreListener(View.OnClickListener listener);

    void setCancelListener(View.OnClickListener listener);

    void setExtraListener(View.OnClickListener listener);

    /** The third-party entries: every outside account's button. */
    default void setOnThirdLoginClickListener(View.OnClickListener listener) {
        setWechatListener(listener);
        setQqListener(listener);
        setTwitterListener(listener);
        setGoogleListener(listener);
        setInstagramListener(listener);
        setFacebookListener(listener);
    }

    default void setOnPhoneLoginClickListener(View.OnClickListener listener) {
        setPhoneListener(listener);
    }

    default void setOnMoreLoginClickListener(View.OnClickListener listener) {
        setMoreListener(listener);
    }

    default void setOnOtherLoginClickListener(View.OnClickListener listener) {
        setExtraListener(listener);
    }

    default void setOnLoginClickListener(View.OnClickListener listener) {
    }

    default void setOnRegisterClickListener(View.OnClickListener listener) {
    }

    default void setOnQuickLoginClickListener(View.OnClickListener listener) {
    }

    default void setOnAccountLoginClickListener(View.OnClickListener listener) {
    }

    default void setOnGuestLoginClickListener(View.OnClickListener listener) {
    }

    default void setOnBannerClickListener(View.OnClickListener listener) {
    }
}
