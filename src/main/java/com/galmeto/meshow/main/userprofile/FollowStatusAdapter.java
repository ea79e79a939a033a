/*
 * Renders a follow-state button from an Integer status item. Each item picks an icon, a label, a
 * text color and a background, then writes them into the item view. Status 0 shows the follow
 * prompt, 1 the following state and 2 the friend state. Any other value falls back to the same
 * look as 0.
 */
package com.galmeto.meshow.main.userprofile;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.util.ThemeUtils;

public class FollowStatusAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * These four fields are only scratch values for convert(). Every branch reassigns all of them,
     * so nothing carries over from one item to the next.
     */
    private Drawable background;
    private String text;
    private int imageRes;
    private int textColor;

    public FollowStatusAdapter(int keFuPopup) {
        super(R.layout.kk_item_follow_status);
    }
    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        switch (item){
            case 0:
                textColor = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333);
                imageRes = com.galmeto.bangim.R.drawable.app_follow_add_icon;
                background = ThemeUtils.getFollowButtonBackground();
                text = ResourceUtil.getString(com.galmeto.bangim.R.string.kk_attention);
                break;
            case 1:
                textColor = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white);
                imageRes = com.galmeto.bangim.R.drawable.kk_following_icon;
                background = ResourceUtil.getDrawable(R.drawable.kk_shape_room_follow_status1);
                text = ResourceUtil.getString(com.galmeto.bangim.R.string.kk_has_attentioned);
                break;
            case 2:
                textColor = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333);
                imageRes = R.drawable.app_friend_icon;
                background = ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_shape_friends_ffdef0_bg);
                text = ResourceUtil.getString(com.galmeto.bangim.R.string.kk_Friend);
                break;
            // Unknown codes, such as a negative status, get the status-0 appearance.
            default:
                textColor = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333);
                imageRes = com.galmeto.bangim.R.drawable.app_follow_add_icon;
                background = ThemeUtils.getFollowButtonBackground();
                text = ResourceUtil.getString(com.galmeto.bangim.R.string.kk_attention);
                break;
        }

        helper.setImageResource(R.id.kk_item_follow_status_img, imageRes)
                .setText(R.id.kk_item_follow_status_text, text)
                .setTextColor(R.id.kk_item_follow_status_text,textColor);
        // The background goes on a separate container view, not on the text or the image.
        helper.getView(R.id.kk_item_follow_status_view).setBackground(background);
    }
}
