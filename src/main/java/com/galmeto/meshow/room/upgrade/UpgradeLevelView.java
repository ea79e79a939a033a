/*
 * Draws the upgrade notice: a tip text with the current user's nickname, the level text and the
 * upgrade date, the message's picture, and the user's avatar. showUpgradeLevel fills the text at
 * once, loads the picture through ImageLoader with a Glide RequestListener, and only when that
 * load succeeds does it load the avatar and run the caller's action. UpgradeLevelPhotoActivity
 * uses that action as its signal to capture the view.
 */
package com.galmeto.meshow.room.upgrade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.UserLevelUpdateMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeLevelView extends FrameLayout {

    private ImageView imageView;
    private TextView tipView;
    private Context context;
    private CircleImageView avatarView;

    public UpgradeLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.kk_view_upgrade_level, this, true);
        avatarView = findViewById(R.id.kk_view_upgrade_level_avatar);
        avatarView.setBorderColor(context.getResources().getColor(R.color.kk_FFF7E6));
        avatarView.setBorderWidth(AppUtil.dpToPx(5.0F));

        tipView = findViewById(R.id.kk_view_upgrade_level_tip);
        imageView = findViewById(R.id.kk_view_upgrade_level_img);
    }

    public void showUpgradeLevel(UserLevelUpdateMsg msg, Action action) {
        // Nothing is shown and the action never runs if either argument is null.
        if (msg == null || action == null) return;

        SpanUtils spanUtils = SpanUtils.with(tipView);
        spanUtils.append(context.getString(R.string.kk_ul_photo_tip_a, CommonSetting.getInstance().getNickName()));
        spanUtils.setForegroundColor(getResources().getColor(R.color.kk_FFD500));

        // The text runs as nickname line, blank line, level text, blank line, date line; the two
        // line breaks on each side make the blanks.
        spanUtils.appendLine();
        spanUtils.appendLine();

        spanUtils.appendText(AppUtil.getResString(msg.upgradeLevel));
        spanUtils.appendLine();
        spanUtils.appendLine();

        spanUtils.append(context.getString(R.string.kk_ul_photo_tip_b, formatDate(msg.dtime)));
        spanUtils.setForegroundColor(getResources().getColor(R.color.kk_FFD500));
        spanUtils.create();

        // Returning false from both callbacks lets Glide still put the result into imageView. On
        // failure the action never runs, so a waiting caller gets no signal.
        ImageLoader.with(context).load(msg.picture).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                AvatarImageLoader.loadResizedAvatar(context,
                        CommonSetting.getInstance().getUserId(), 0, CommonSetting.getInstance().getAvatarUrl(), avatarView);
                action.run();
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);

    }

    /**
     * Formats in the device's default time zone and locale; a null time throws when unboxed.
     */
    private static String formatDate(Long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(time));
    }

}
