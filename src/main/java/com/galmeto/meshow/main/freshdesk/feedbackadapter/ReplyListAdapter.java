/*
 * Binds the reply thread of one feedback entry, labelling each reply by who wrote it and showing
 * its time and text.
 */
package com.galmeto.meshow.main.freshdesk.feedbackadapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.ReplyListBean;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplyListAdapter extends BaseQuickAdapter<ReplyListBean.ReplyList, BaseViewHolder> {
    /**
     * Every row inflates kk_item_feedbak_details, whatever layout id is passed in.
     */
    public ReplyListAdapter(int layoutResId){
        super(R.layout.kk_item_feedbak_details);
    }

    /**
     * createTime is read as epoch milliseconds and shown to the second on a 24-hour clock in the
     * default time zone. A fresh formatter per call keeps formatter instances unshared.
     */
    private String formatDateTime(long createTime){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return dateFormat.format(new Date(createTime));
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyListBean.ReplyList item) {
        // replyRole 1 is labelled as the user's own reply, and every other role value is labelled
        // as an official reply.
        helper.setText(R.id.kk_feedback_details_type, item.replyRole == 1 ?
                ResourceUtil.getString(R.string.kk_My_Reply) : ResourceUtil.getString(R.string.kk_Office_Reply))
                .setText(R.id.kk_feedback_details_time, formatDateTime(item.createTime))
                .setText(R.id.kk_feedback_details_reason, item.content);
    }
}
