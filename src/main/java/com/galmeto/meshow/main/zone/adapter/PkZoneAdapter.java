/*
 * Binds PK notices into rows of a multi-type quick adapter. Both item types share one layout and
 * differ only in the state text. convert fills the left and right talent from the notice through
 * bindActor, sets the live label for a running PK or the start time for a coming one, and
 * registers the avatar and follow views for child clicks. bindActor prefixes relative portrait
 * paths, hides the follow button on the signed-in user's own side and picks its label from the
 * stored follow state.
 */
package com.galmeto.meshow.main.zone.adapter;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.AdvanceNoticeBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.zone.model.PkZoneItem;

import java.util.List;

/**
 * The PK zone's rows: the two talents of a PK face to face, each with avatar, name and a follow
 * button ("Following" once followed, whose tap unfollows); a running PK says so, a coming one shows
 * its start time. Avatar and follow taps reach the item child click listener.
 */
public class PkZoneAdapter extends BaseMultiItemQuickAdapter<PkZoneItem, BaseViewHolder> {

    /** Put before the talents' portrait paths. */
    private String pathPrefix;

    public PkZoneAdapter(List<PkZoneItem> data) {
        super(data);
        addItemType(PkZoneItem.TYPE_ONLINE, R.layout.kk_item_pk_zone);
        addItemType(PkZoneItem.TYPE_OFFLINE, R.layout.kk_item_pk_zone);
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    @Override
    protected void convert(BaseViewHolder helper, PkZoneItem item) {
        AdvanceNoticeBean.AdvanceNotices notice = item.notice;
        // A row without a notice is left untouched, so a recycled holder keeps what it showed
        // last.
        if (notice == null) {
            return;
        }
        bindActor(helper, notice.leftActorInfo, R.id.kk_pk_zone_user_avatar_left, R.id.kk_pk_zone_user_name_left,
                R.id.kk_pk_zone_user_follow_left);
        bindActor(helper, notice.rightActorInfo, R.id.kk_pk_zone_user_avatar_right, R.id.kk_pk_zone_user_name_right,
                R.id.kk_pk_zone_user_follow_right);
        if (item.getItemType() == PkZoneItem.TYPE_ONLINE) {
            helper.setText(R.id.kk_pk_zone_state, R.string.kk_pk_zone_live);
        } else {
            // startTime is shown as month-day and 24-hour time.
            helper.setText(R.id.kk_pk_zone_state, DateFormat.format("MM-dd HH:mm", notice.startTime));
        }
        // Registered on each bind so the child click listener receives these four ids and can tell
        // sides apart by view id.
        helper.addOnClickListener(R.id.kk_pk_zone_user_avatar_left)
                .addOnClickListener(R.id.kk_pk_zone_user_follow_left)
                .addOnClickListener(R.id.kk_pk_zone_user_avatar_right)
                .addOnClickListener(R.id.kk_pk_zone_user_follow_right);
    }

    private void bindActor(BaseViewHolder helper, AdvanceNoticeBean.AdvanceNotices.ActorInfo actor, int avatarId,
                           int nameId, int followId) {
        if (actor == null) {
            // A missing side clears its avatar and name; setGone with false hides the follow
            // button.
            helper.setImageDrawable(avatarId, null);
            helper.setText(nameId, "");
            helper.setGone(followId, false);
            return;
        }
        String portrait = actor.portrait;
        // Only relative paths get the prefix: with a prefix set, "a/b.jpg" becomes prefix plus
        // "a/b.jpg". A path starting with "http", an empty portrait or an empty prefix is left as
        // is.
        if (!TextUtils.isEmpty(pathPrefix) && !TextUtils.isEmpty(portrait) && !portrait.startsWith("http")) {
            portrait = pathPrefix + portrait;
        }
        AvatarImageLoader.loadResizedAvatar(mContext, actor.gender, 0, portrait, (ImageView) helper.getView(avatarId));
        helper.setText(nameId, actor.nickname);
        boolean self = actor.actorId == CommonSetting.getInstance().getUserId();
        // The button shows unless this talent is the signed-in user, so nobody is offered to
        // follow themselves.
        helper.setGone(followId, !self);
        // The label reflects the local follow state at bind time and changes only when the row is
        // bound again.
        helper.setText(followId, CommonSetting.getInstance().isFollowed(actor.actorId) ? R.string.kk_following : R.string.kk_pk_zone_follow);
    }
}
