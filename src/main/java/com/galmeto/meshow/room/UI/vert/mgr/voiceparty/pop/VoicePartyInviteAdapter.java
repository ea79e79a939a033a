package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

/**
 * The voice party's invite list: each friend's avatar and name, with an invite button that is
 * enabled until the invite is sent. Taps on the button and the avatar go to the child click
 * listener.
 */
public class VoicePartyInviteAdapter extends BaseQuickAdapter<VoicePartyInviteItem, BaseViewHolder> {

    public VoicePartyInviteAdapter() {
        super(R.layout.kk_voice_party_invite_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoicePartyInviteItem item) {
        if (item.mData == null) {
            return;
        }
        helper.setText(R.id.kk_voice_party_invite_name, item.mData.nickname);
        AvatarImageLoader.loadResizedAvatar(mContext, item.mData.gender, AppUtil.dpToPx(40.0f),
                item.mData.portrait, helper.getView(R.id.kk_voice_party_invite_avatar));
        helper.setText(R.id.kk_voice_party_invite_btn, item.status == 1
                ? R.string.kk_voice_party_invite : R.string.kk_voice_party_invited);
        helper.getView(R.id.kk_voice_party_invite_btn).setEnabled(item.status == 1);
        helper.addOnClickListener(R.id.kk_voice_party_invite_btn);
        helper.addOnClickListener(R.id.kk_voice_party_invite_avatar);
    }
}
