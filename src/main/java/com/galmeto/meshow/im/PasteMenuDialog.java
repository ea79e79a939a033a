/*
 * Small paste menu dialog placed next to an anchor view. onCreate, which runs on the first show,
 * sets the menu layout at 100 dp wide with a downward arrow and the paste label. showAt positions
 * the window relative to the anchor before showing it, then attaches the caller's click listener
 * to the paste label.
 */
package com.galmeto.meshow.im;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.base.util.widget.ArrowDrawable;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

public class PasteMenuDialog extends Dialog {
    private TextView pasteView;
    private Context context;

    public PasteMenuDialog(Context context) {
        super(context, R.style.IMPopDialog);
        this.context = context;
    }

    /**
     * pasteView is assigned in onCreate, which runs inside the first show(), so the listener can
     * only be attached after show(). Example: an anchor at (20, 600) on screen with a measured
     * height of 80 px, and 50 dp equal to 100 px, puts the window at x 120, y 520 from the
     * screen's top-left.
     */
    public void showAt(View anchor, View.OnClickListener clickListener) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // 设置对齐方式
        Window wond = getWindow();
        wond.setGravity(Gravity.TOP | Gravity.LEFT);
        // 设置偏移量
        WindowManager.LayoutParams params = wond.getAttributes();
        params.x = location[0] + AppUtil.dpToPxWithContext(context, 50.0F);
        params.y = location[1] - anchor.getMeasuredHeight();
        wond.setAttributes(params);

        show();

        pasteView.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_meshow_im_menu);
        Window wond = getWindow();
        WindowManager.LayoutParams params = wond.getAttributes();
        params.width = AppUtil.dpToPxWithContext(context, 100.0F);
        wond.setAttributes(params);

        ImageView arrowView = (ImageView) findViewById(R.id.ivArrow);
        arrowView.setImageDrawable(new ArrowDrawable(context.getResources().getColor(R.color.kk_black_80), Gravity.BOTTOM));

        pasteView = (TextView) findViewById(R.id.tv_paste);
        pasteView.setText(R.string.kk_im_paste);
    }
}
