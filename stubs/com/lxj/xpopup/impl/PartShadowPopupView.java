// Stand-in for XPopup's part-shadow popup (the library is not served by the registry): an
// attached popup that shades the screen around its content.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;

public abstract class PartShadowPopupView extends AttachPopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }
}
