/*
 * Shows, in a panel 280dp tall, either a frame-animated loading indicator or an empty-state image
 * with text. The constructor puts the panel in the loading state. showEmpty switches to the empty
 * state and startLoading switches back. The first startLoading loads the FrameAnimation
 * asynchronously and keeps it in animator, so later calls only restart it.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.frameanim.FrameAnimation;
import com.galmeto.kkcommon.util.frameanim.FrameAnimationLoader;
import com.galmeto.kkcommon.util.frameanim.callback.LoadCallback;

public class ProfileEmptyView extends FrameLayout {

    private Context context;
    private View statusView;
    private ImageView statusImageView;
    private TextView statusTextView;
    private ImageView processView;
    private FrameAnimation animator;
    /**
     * Asset path of the loading frames, passed to FrameAnimationLoader only when no animation is
     * stored yet.
     */
    private String loadingAnimUrl = "assets://kktv/res/kk_moment_loading_anim.png";

    public ProfileEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public ProfileEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View inflate = inflate(context, R.layout.kk_view_profile_empty, this);
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(280)));
        processView = inflate.findViewById(R.id.kk_moment_status_process);
        statusView = inflate.findViewById(R.id.kk_moment_status_view);
        statusImageView = inflate.findViewById(R.id.kk_moment_status_image);
        statusTextView = inflate.findViewById(R.id.kk_moment_status_text);
        startLoading();
    }

    /**
     * 空视图
     */
    public void showEmpty(long userId, int gender) {
        // processView is hidden even if the animation has not loaded yet.
        if (animator != null) {
            animator.stop();
        }
        processView.setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
        // The owner's own profile is found by comparing userId with the id from CommonSetting. For
        // other users, gender 0 picks the female text and any other value picks the male text.
        boolean isMaster = userId == CommonSetting.getInstance().getUserId();
        statusImageView.setImageResource(isMaster ? R.drawable.kk_profile_moment_empty_master : R.drawable.kk_profile_moment_empty_user);
        if (isMaster) {
            statusTextView.setText(R.string.kk_profile_moment_empty_master_);
        } else {
            statusTextView.setText(gender == 0 ? R.string.kk_profile_moment_empty_user_female : R.string.kk_profile_moment_empty_user_male);
        }
    }

    /**
     * 加载中
     */
    public void startLoading() {
        statusView.setVisibility(GONE);
        processView.setVisibility(VISIBLE);
        // animator stays null until the load finishes, so a second startLoading during a pending
        // load starts another load.
        if (animator == null) {
            FrameAnimationLoader.getInstance().load(loadingAnimUrl, processView, new FrameAnimationLoader.Options(9999, true, false), new LoadCallback() {
                @Override
                public void onLoaded(FrameAnimation animation) {
                    animator = animation;
                    // If showEmpty ran before the frames arrived, processView is already hidden,
                    // so the new animation is stopped at once. It is still stored, so the next
                    // startLoading can restart it.
                    if (processView.getVisibility() != VISIBLE) {
                        animation.stop();
                    }
                }
            });
        } else {
            animator.start();
        }
    }
}
