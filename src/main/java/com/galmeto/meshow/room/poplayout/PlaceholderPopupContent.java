package com.galmeto.meshow.room.poplayout;

import com.galmeto.kkcommon.pop.PopupContent;

/**
 * Popup content with no behaviour of its own.
 */
public class PlaceholderPopupContent implements PopupContent {
}
