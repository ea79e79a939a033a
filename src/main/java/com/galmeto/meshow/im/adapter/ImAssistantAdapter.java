/*
 * Binds assistant message rows: an avatar chosen by assistantType, the title, the formatted
 * message time and the description, plus a click hook on the content area. A trailing arrow is
 * visible only for a fixed set of message types. For every other type it is hidden but keeps its
 * space.
 */
package com.galmeto.meshow.im.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.IMAssistantBean;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class ImAssistantAdapter extends BaseQuickAdapter<IMAssistantBean.MessageListBean, BaseViewHolder> {

    private int assistantType;

    public ImAssistantAdapter(int layoutResId) {
        super(R.layout.kk_item_im_assistant);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMAssistantBean.MessageListBean item) {
        // An assistantType of 12 selects the user icon. Any other value, including 0 before
        // setAssistantType is called, selects the talent icon.
        helper.setImageResource(R.id.kk_im_assistant_avatar,
                assistantType == 12 ? R.drawable.kk_im_assistant_user_icon : R.drawable.kk_im_assistant_talent_icon)
                .setText(R.id.kk_im_assistant_title, item.title)
                .setText(R.id.kk_im_assistant_timer, RoomTextUtil.formatMessageTime(mContext, item.msgtime))
                .setText(R.id.kk_im_assistant_content, item.describe)
                .addOnClickListener(R.id.kk_im_assistant_content_view);

        View arrow = helper.getView(R.id.kk_im_assistant_arrow);
        // The listed type values are the only ones that show the arrow; any other type falls to
        // default.
        switch (item.type) {
            case 4:
            case 20:
            case 21:
            case 22:
            case 1000:
            case 1001:
            case 1003:
            case 1004:
            case 1006:
            case 1014:
                arrow.setVisibility(View.VISIBLE);
                break;
            default:
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // arrow is drawn.
                arrow.setVisibility(View.INVISIBLE);
        }
    }

    public void setAssistantType(int assistantType) {
        this.assistantType = assistantType;
    }
}
