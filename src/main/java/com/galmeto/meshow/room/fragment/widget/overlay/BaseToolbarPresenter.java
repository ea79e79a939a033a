package com.galmeto.meshow.room.fragment.widget.overlay;

import com.galmeto.meshow.room.overlay.BaseRoomView;

/**
 * The toolbar of a landscape room over its view: the room's own (a ToolbarPresenter, such as the
 * program room's overlay) or the default one that a room makes when its subclass gives none.
 */
public abstract class BaseToolbarPresenter extends BaseRoomView {
}
