/*
 * Binds one join application per row: applicant name, description, avatar and apply time. Status 0
 * marks a pending application. Any other status marks one already handled, which also shows the
 * operator's avatar and an accepted or rejected label. The portrait prefix is shared state, set
 * from outside and prepended to every avatar path at bind time.
 */
package com.galmeto.meshow.im.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.GroupJoinApplyList;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupJoinApplyAdapter extends BaseQuickAdapter<GroupJoinApplyList.ApplyList, BaseViewHolder> {

    /**
     * Prefixed to both the applicant and operator portrait paths each time a row is bound.
     */
    private String portraitPrefix = "";

    public GroupJoinApplyAdapter(int layoutResId) {
        super(R.layout.kk_item_group_join_apply);

        CommonSetting.getInstance().getUserId();
    }

    /**
     * The timestamp is read as milliseconds since the epoch and shown in the device's default time
     * zone, for example 0 gives 1970/01/01 00:00 under UTC. A new formatter is built on each call.
     */
    private String formatApplyTime(long timestamp) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(timestamp));
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupJoinApplyList.ApplyList item) {
        // The status view and the result view get opposite flags, so for any status only one of
        // them is shown.
        helper.setText(R.id.kk_item_group_join_apply_name, item.nickname)
                .setText(R.id.kk_item_group_join_apply_applyDesc, item.applyDesc)
                .setGone(R.id.kk_item_group_join_apply_status, item.status == 0)
                .setGone(R.id.kk_item_group_join_apply_result, item.status != 0)
                .addOnClickListener(R.id.kk_item_group_join_apply_accept)
                .addOnClickListener(R.id.kk_item_group_join_apply_reject)
                .addOnClickListener(R.id.kk_item_group_join_apply_avatar)
                .addOnClickListener(R.id.kk_item_group_join_apply_result_avatar);
        AvatarImageLoader.loadResizedAvatar(
                mContext, item.gender, 0, portraitPrefix + item.smallPortrait,
                (ImageView) helper.getView(R.id.kk_item_group_join_apply_avatar)
        );
        helper.setText(R.id.kk_item_group_join_apply_time, formatApplyTime(item.applyTime));
        if (item.status != 0) {
            // 已接受或已拒绝
            AvatarImageLoader.loadResizedAvatar(
                    mContext, item.operatorGender, 0, portraitPrefix + item.operatorPortrait,
                    (ImageView) helper.getView(R.id.kk_item_group_join_apply_result_avatar)
            );
            // Status 2 shows Rejected; any other non-zero status, such as 1, shows Accepted.
            helper.setText(R.id.kk_item_group_join_apply_result_action,
                    ResourceUtil.getString(item.status == 2 ? R.string.kk_Rejected : R.string.kk_Accepted));
        }
    }

    /**
     * No refresh is triggered, so rows already on screen keep the old paths until they are bound
     * again.
     */
    public void setPortraitPrefix(String portraitPrefix) {
        this.portraitPrefix = portraitPrefix;
    }
}
