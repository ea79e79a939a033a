// Stand-in for XPopup's popup position (the library is not served by the registry).
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
