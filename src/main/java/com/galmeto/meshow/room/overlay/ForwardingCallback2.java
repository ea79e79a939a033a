package com.galmeto.meshow.room.overlay;

/**
 * Passes each PanelCallback2 call it implements straight to the wrapped delegate, so a subclass
 * overrides only the calls it needs to change. It is abstract and holds no state besides the
 * delegate.
 */
public abstract class ForwardingCallback2 implements PanelCallback2 {
    /**
     * The field is package-visible, so subclasses in this package can reach the delegate directly.
     */
    PanelCallback2 delegate;

    public ForwardingCallback2(PanelCallback2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onShow() {
        delegate.onShow();
    }

    @Override
    public void onHide() {
        delegate.onHide();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void setShowing(boolean showing) {
        delegate.setShowing(showing);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void onGiftClick() {
        delegate.onGiftClick();
    }

    @Override
    public void onExitClick() {
        delegate.onExitClick();
    }

    @Override
    public void onMoreClick() {
        delegate.onMoreClick();
    }

}
