// Stand-in for XPopup's attached popup (the library is not served by the registry): shows its
// content above the view it is attached to, or below it when there is no room above, and tells
// subclasses which through isShowUp and doAttach.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class AttachPopupView extends BasePopupView {

    public boolean isShowUp;

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void doAfterShow() {
        doAttach();
    }

    /** Places the content next to popupInfo.atView. */
    protected void doAttach() {
        View impl = getPopupImplView();
        View atView = popupInfo == null ? null : popupInfo.atView;
        if (impl == null || atView == null) {
            return;
        }
        int[] at = new int[2];
        atView.getLocationInWindow(at);
        int[] self = new int[2];
        getLocationInWindow(self);
        impl.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int height = impl.getMeasuredHeight();
        isShowUp = popupInfo.popupPosition == PopupPosition.Top
                || (popupInfo.popupPosition != PopupPosition.Bottom && at[1] - self[1] >= height);
        impl.setTranslationX(at[0] - self[0]);
        impl.setTranslationY(isShowUp ? at[1] - self[1] - height : at[1] - self[1] + atView.getHeight());
    }
}
