package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * A local tip offering two actions on the peer: open the chat settings, or block the peer.
 */
public class BlockTipMessage extends ChatMessage {

    public interface BlockTipListener {
        void onSettingClick();

        void onBlockClick();
    }

    private final String targetUserId;
    private final BlockTipListener listener;

    public BlockTipMessage(String targetUserId, BlockTipListener listener) {
        super(null);
        this.targetUserId = targetUserId;
        this.listener = listener;
    }

    public BlockTipListener getListener() {
        return listener;
    }

    @Override
    public CharSequence getContent() {
        return ResourceUtil.getString(R.string.kk_im_block_tip);
    }
}
