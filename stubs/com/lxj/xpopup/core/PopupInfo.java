// Stand-in for XPopup's popup settings (the library is not served by the registry): what the
// builder sets and the popups read.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    public View atView;
    public boolean hasShadowBg = true;
    public PopupPosition popupPosition;
}
