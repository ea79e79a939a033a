/*
 * Binds each feedback record to a row of the record list, turning its numeric type and state codes
 * into localized labels, its state into a status colour and its creation time into a date string.
 * convert is what the list adapter calls for each row, and the three lookups and the formatter it
 * uses read only their argument and share no state.
 */
package com.galmeto.meshow.main.freshdesk.feedbackadapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.FeedbackListBean;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackRecordAdapter extends BaseQuickAdapter<FeedbackListBean.FeedbackList, BaseViewHolder> {
    /**
     * Every row inflates kk_item_feedback_record, whatever layout id is passed in.
     */
    public FeedbackRecordAdapter(int layoutResId) {
        super(R.layout.kk_item_feedback_record);
    }

    /**
     * createTime is read as milliseconds since the epoch and shown as year.month.day in the
     * device's default time zone. A new formatter is made on each call, so no SimpleDateFormat
     * instance is shared between calls.
     */
    private String formatDate(long createTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return dateFormat.format(new Date(createTime));
    }

    /**
     * Codes 1 to 5 each have their own label; any other value, including 0 or a negative code,
     * shows the closed label.
     */
    private String getStateText(int state) {
        switch (state) {
            case 1:
                return ResourceUtil.getString(R.string.kk_Submitting);
            case 2:
                return ResourceUtil.getString(R.string.kk_Submitted);
            case 3:
                return ResourceUtil.getString(R.string.kk_Responded);
            case 4:
                return ResourceUtil.getString(R.string.kk_Failure_Submission);
            case 5:
                return ResourceUtil.getString(R.string.kk_Resolved);
        }
        return ResourceUtil.getString(R.string.kk_Closed);
    }

    /**
     * Only state 3, the responded state, gets kk_45D231; every other state, including closed and
     * unknown codes, gets kk_FF3B30.
     */
    private int getStateColor(int state) {
        if (state == 3) {
            return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_45D231);
        }
        return ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF3B30);
    }

    /**
     * Codes 1 to 3 map to the recharge, app and product titles. Code 4, which the post form sends
     * for its last choice, and any unknown code show the other title.
     */
    private String getTypeText(int type) {
        switch (type) {
            case 1:
                return ResourceUtil.getString(R.string.more_setting_feedback_recharge_title);
            case 2:
                return ResourceUtil.getString(R.string.more_setting_feedback_app_title);
            case 3:
                return ResourceUtil.getString(R.string.more_setting_feedback_product_title);
        }
        return ResourceUtil.getString(R.string.more_setting_feedback_other_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackListBean.FeedbackList item) {
        helper.setText(R.id.kk_item_feedback_record_type, getTypeText(item.type))
                .setText(R.id.kk_item_feedback_record_status, getStateText(item.state))
                .setTextColor(R.id.kk_item_feedback_record_status, getStateColor(item.state))
                .setText(R.id.kk_item_feedback_record_time, formatDate(item.createTime))
                .setText(R.id.kk_item_feedback_record_content, item.description);
    }
}
