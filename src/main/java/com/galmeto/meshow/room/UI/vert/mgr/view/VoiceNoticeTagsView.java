/*
 * A VoicePartyTagsView that draws each tag with a notice-specific item layout and keeps the same
 * grid, loading and selection.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galmeto.meshow.room.R;

public class VoiceNoticeTagsView extends VoicePartyTagsView {
    public VoiceNoticeTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceNoticeTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs during the superclass constructor, so it may only return a constant.
     */
    @Override
    protected int getTagItemRes() {
        return R.layout.kk_voice_party_notice_tag_item;
    }
}
