/*
 * Callback pair for a dismissable picker: one call reports dismissal, the other passes the chosen
 * item's id.
 */
package com.galmeto.meshow.room.overlay;

public interface DismissListener {

    void onDismiss();

    void onSelected(long id);
}
