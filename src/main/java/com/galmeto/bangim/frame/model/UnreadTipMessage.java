package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * A local tip under a message from the peer that holds a flagged keyword: a warning to take care.
 */
public class UnreadTipMessage extends ChatMessage {

    public UnreadTipMessage() {
        super(null);
    }

    @Override
    public CharSequence getContent() {
        return ResourceUtil.getString(R.string.kk_im_sensitive_tip);
    }
}
