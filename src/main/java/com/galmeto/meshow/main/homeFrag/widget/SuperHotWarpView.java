/*
 * Frame layout that inflates a super-hot item layout into itself and looks up its avatar, name and
 * progress views. The layout comes from getView, which subclasses override, and initViews then
 * searches whatever view it returned.
 */
package com.galmeto.meshow.main.homeFrag.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.RoundProgressBar;

public class SuperHotWarpView extends FrameLayout {

    protected View view;
    protected Context context;
    private CircleImageView userAvatar;
    private CircleImageView talentAvatar;
    private TextView userName;
    private TextView talentName;
    private RoundProgressBar progressBar;

    public SuperHotWarpView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperHotWarpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // getView runs inside this constructor, before any subclass constructor body or field
        // initializer, so overrides may rely only on context, which is already set.
        view = getView();
        initViews();
    }

    protected void initViews() {
        // A null view from an override skips every lookup and leaves the child fields null.
        if (view == null) return;
        talentAvatar = view.findViewById(R.id.kk_item_super_hot_talent_avatar);
        userAvatar = view.findViewById(R.id.kk_item_super_hot_user_avatar);
        talentName = view.findViewById(R.id.kk_item_super_hot_talent_name);
        userName = view.findViewById(R.id.kk_item_super_hot_user_name);
        progressBar = view.findViewById(R.id.kk_super_hot_progress);
    }

    protected View getView() {
        // Inflating with this as root attaches the layout and returns this view, so initViews
        // searches its own children.
        return LayoutInflater.from(context).inflate(R.layout.kk_item_super_hot_warp, this);
    }

    public void setCallback(WarpCallback callback) {

    }

    public interface WarpCallback {

    }
}
