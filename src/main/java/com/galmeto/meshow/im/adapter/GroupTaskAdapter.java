/*
 * Binds group task rows, each with the task icon, name and description and a join button. The
 * button's background, text, colour and size are chosen from the task's status and type and the
 * adapter's editMode flag. The four rounded backgrounds are built once per adapter and shared by
 * all rows. Clicks on the join button reach the quick adapter's child-click listener.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.okhttp.bean.GroupTasksBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.noober.background.drawable.DrawableCreator;

public class GroupTaskAdapter extends BaseQuickAdapter<GroupTasksBean.TaskInfoBean, BaseViewHolder> {


    /**
     * Pink gradient, used for status 0 in edit mode.
     */
    private Drawable gradientBg = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setGradientColor(ResourceUtil.getColor(R.color.kk_EE53BF), ResourceUtil.getColor(com.galmeto.future.R.color.kk_d9298b))
            .setGradientAngle(360)
            .build();

    /**
     * Grey fill, used for every known status outside edit mode and for any unknown status.
     */
    private Drawable grayBg = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setSolidColor(ResourceUtil.getColor(R.color.kk_D0D3D9))
            .build();

    /**
     * White fill with a 1dp pink outline, used for status 1 in edit mode.
     */
    private Drawable strokeBg = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setStrokeColor(ResourceUtil.getColor(com.galmeto.future.R.color.kk_d9298b))
            .setSolidColor(Color.WHITE)
            .setStrokeWidth(AppUtil.dpToPx(1.0F))
            .build();

    /**
     * Transparent, used for status 2 in edit mode, where the finished label appears as grey text.
     */
    private Drawable transparentBg = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setSolidColor(Color.TRANSPARENT)
            .build();

    /**
     * Read on every bind. setEditMode only stores the value, so rows already on screen change only
     * when the adapter rebinds them.
     */
    private boolean editMode;

    public GroupTaskAdapter(int layoutResId) {
        super(com.galmeto.future.R.layout.kk_item_group_mine_tasks);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupTasksBean.TaskInfoBean item) {
        AvatarImageLoader.loadImage(mContext, item.icon, ((ImageView) helper.getView(com.galmeto.future.R.id.kk_item_group_mine_task_icon)));
        helper.setText(com.galmeto.future.R.id.kk_item_group_mine_task_name, item.name)
                .setText(com.galmeto.future.R.id.kk_item_group_mine_task_desc, item.desc)
                .addOnClickListener(com.galmeto.future.R.id.kk_item_group_mine_task_join);

        Button btnJoin = helper.getView(com.galmeto.future.R.id.kk_item_group_mine_task_join);
        // The size is reset to 13 on every bind because holders are reused and status 1 shrinks it
        // to 12. Without the reset, a reused button would keep the smaller text.
        btnJoin.setTextSize(13f);
        int status = item.status;
        int type = item.type;
        // Example: status 1 with editMode on gives the outlined button with pink kk_Claim text at
        // 12; with editMode off it gives a grey background with white text at the same size.
        switch (status) {
            case 2:
                btnJoin.setBackground(editMode ? transparentBg : grayBg);
                btnJoin.setText(ResourceUtil.getString(com.galmeto.future.R.string.kk_Finished));
                btnJoin.setTextColor(editMode ? ResourceUtil.getColor(R.color.kk_a8aab3) : Color.WHITE);
                break;
            case 1:
                btnJoin.setBackground(editMode ? strokeBg : grayBg);
                btnJoin.setText(ResourceUtil.getString(com.galmeto.future.R.string.kk_Claim));
                btnJoin.setTextColor(editMode ? ResourceUtil.getColor(com.galmeto.future.R.color.kk_d9298b) : Color.WHITE);
                btnJoin.setTextSize(12f);
                break;
            case 0:
                btnJoin.setBackground(editMode ? gradientBg : grayBg);
                // For status 0, type 1 shows kk_Check_in and any other type shows kk_To_do.
                btnJoin.setText(type == 1 ?
                        ResourceUtil.getString(com.galmeto.future.R.string.kk_Check_in) : ResourceUtil.getString(com.galmeto.future.R.string.kk_To_do));
                btnJoin.setTextColor(Color.WHITE);
                break;
            default:
                // An unrecognised status gets grey with white kk_To_do whatever editMode is.
                btnJoin.setBackground(grayBg);
                btnJoin.setText(ResourceUtil.getString(com.galmeto.future.R.string.kk_To_do));
                btnJoin.setTextColor(Color.WHITE);
                break;
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
