package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * A local tip that the peer has been blocked, or unblocked again.
 */
public class SystemTipMessage extends ChatMessage {

    private final String targetUserId;
    private final boolean blocked;

    public SystemTipMessage(String targetUserId, boolean blocked) {
        super(null);
        this.targetUserId = targetUserId;
        this.blocked = blocked;
    }

    @Override
    public CharSequence getContent() {
        return ResourceUtil.getString(blocked ? R.string.kk_im_shield_success : R.string.kk_im_shield_auto_del);
    }
}
