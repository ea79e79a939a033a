/*
 * Row that inflates the home title layout into itself and exposes setText to change its one
 * TextView.
 */
package com.galmeto.meshow.main.homeFrag.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmeto.future.R;

public class HomeTitleView extends LinearLayout {

    private TextView titleView;

    private Context context;

    public HomeTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.kk_view_home_title, this);
        titleView = inflate.findViewById(R.id.kk_home_title_text);
    }
    /**
     * Null or empty titles are ignored and leave the current text in place; nothing happens if the
     * layout had no title view.
     */
    public void setText(String title){
        if (titleView == null) {
            return;
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

}
