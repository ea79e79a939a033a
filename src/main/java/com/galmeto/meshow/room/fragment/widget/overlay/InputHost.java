package com.galmeto.meshow.room.fragment.widget.overlay;

/**
 * A room panel that holds a chat input: the room hides its soft keyboard before a back press is
 * handled.
 */
public interface InputHost {
    void hideSoftInput();
}
