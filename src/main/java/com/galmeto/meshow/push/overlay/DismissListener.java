/*
 * Single-method callback that AsyncPanelPresenter hands to its panel's bindViews.
 */
package com.galmeto.meshow.push.overlay;

public interface DismissListener {
    void onDismiss();
}
