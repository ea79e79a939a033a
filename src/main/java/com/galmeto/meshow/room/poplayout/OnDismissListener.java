package com.galmeto.meshow.room.poplayout;

/**
 * Told when a pop-up or panel has been dismissed.
 */
public interface OnDismissListener {
    void onDismiss();
}
