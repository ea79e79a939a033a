package com.galmeto.meshow.room.ui.popup.overlay;

/**
 * The emoticon pop-up of the room as its pager's scroller sees it: told which emoticon group the
 * page in view belongs to.
 */
public interface EmoPopup {
    /** group: 0 for the built-in emoticons, 1 for the user's custom ones. */
    void onGroupSelected(int group);
}
