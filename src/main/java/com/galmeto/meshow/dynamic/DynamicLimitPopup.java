/*
 * Decides whether the user may publish and, when not, shows a centered popup showing which
 * conditions are met. checkPermission rebuilds the shared LimitState from LocalSettings and
 * reports through LimitCallback. show then renders that same state, so it must follow a check and
 * reflects whatever the last check left. The single instance holds both the state and the inflated
 * views, and createPopup wires one button to dismiss and the mobile button to start an activity
 * looked up by class name.
 */
package com.galmeto.meshow.dynamic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * Lazily created singleton. The popup views are inflated on the first show and reused while the
 * parent's context stays the same; a parent with another context inflates them again.
 */
public class DynamicLimitPopup {

    /**
     * Besides showing the title, its context is compared with the parent's in show to decide
     * whether the views must be inflated again.
     */
    private TextView titleView;

    private TextView levelView;
    private View levelLayout;
    private TextView mobileButton;
    private View mobilePassView;
    private View levelPassView;

    private KKPopupWindow popupWindow;

    /**
     * Shared by checkPermission, show and the mobile button handler, and reset at the start of
     * every check.
     */
    private final LimitState limitState = new LimitState();

    /**
     * Assigned on the first getInstance call through LimitStateFactory and never cleared here.
     */
    static DynamicLimitPopup instance;

    public static DynamicLimitPopup getInstance() {
        if (instance == null) {
            instance = new LimitStateFactory().create();
        }
        return instance;
    }

    private void createPopup(View parent) {
        // Inflated without a parent view. The popup size comes from the KKPopupWindow constructor
        // below: 300dp wide, with the height wrapping the content.
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_dynamic_limit_pop, null);
        contentView.findViewById(com.galmeto.bangim.R.id.i_know_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        levelLayout = contentView.findViewById(R.id.level_layout);
        mobilePassView = contentView.findViewById(R.id.mobile_pass);
        levelPassView = contentView.findViewById(R.id.level_pass);
        titleView = contentView.findViewById(com.galmeto.future.R.id.title);
        mobileButton = contentView.findViewById(R.id.mobile);
        mobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // When the mobile bit is already set, the tap is ignored and the popup stays open.
                if (limitState.isMobilePassed()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                try {
                    // The target activity is resolved by name at run time. If the class is
                    // missing, the stack trace is printed and the popup stays open.
                    Class<?> clazz = Class.forName("com.galmeto.meshow.retrievepw.ForgotPassWordActivity");
                    Intent intent = new Intent(v.getContext(), clazz);
                    intent.putExtra("phoneSmsType", 40000025);
                    v.getContext().startActivity(intent);
                    popupWindow.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        levelView = contentView.findViewById(R.id.level);
        popupWindow = new KKPopupWindow(contentView, AppUtil.dpToPx(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the flags by OR-ing bits and then calls verify. Example: with no posts, the feature
     * enabled and the level above the maximum, the flags become 0b10 | 0b01 = 0b11, so onAllowed
     * runs. With the level not above the maximum they stay 0b10, and onBlocked runs.
     */
    public void checkPermission(LimitCallback callback) {
        limitState.reset();
        // passFlag is 0b11, so any earlier post sets both bits and makes the check complete on its
        // own.
        if (LocalSettings.getInstance().getPostCount() > 0) {
            limitState.addPassFlag();
        }
        if (!AppUtil.isFeatureDisabled()) {
            limitState.addMobileFlag();
        }
        // The comparison is strictly greater: level 5 with a maximum of 5 leaves the level bit
        // unset.
        if (LocalSettings.getInstance().getUserInfo().getLevel() > LocalSettings.getInstance().getAppConfig().getMaxLevel()) {
            limitState.addLevelFlag();
        }
        limitState.verify(callback);
    }

    public void show(View parent) {
        // The null test comes first, so titleView is only read once it exists. The views are
        // rebuilt whenever the parent comes from a different context, such as another activity.
        if (popupWindow == null || titleView.getContext() != parent.getContext()) {
            createPopup(parent);
        }
        String one = ResourceUtil.getString(com.galmeto.bangim.R.string.kk_one);
        String two = ResourceUtil.getString(com.galmeto.bangim.R.string.kk_two_2);
        // Flags of 0 mean that no bit was set, so the title uses the second string; one or both
        // bits keep the first.
        if (limitState.flags == 0) {
            one = two;
        }
        titleView.setText(ResourceUtil.getFormattedString(R.string.kk_dynamic_limit_title, one));
        int level = LocalSettings.getInstance().getAppConfig().getMaxLevel();
        // Shows maxLevel + 1, the lowest level that passes the strict comparison in
        // checkPermission. For example, a maximum of 5 displays 6.
        levelView.setText(ResourceUtil.getFormattedString(R.string.kk_dynamic_limit_lv, level + 1));
        // A maximum of zero or less hides the whole level row.
        if (level <= 0) {
            levelLayout.setVisibility(View.GONE);
        } else {
            levelLayout.setVisibility(View.VISIBLE);
        }
        // Each condition row switches as a unit. When passed, its pass mark shows with the solid
        // background and white text; otherwise the mark is hidden and the other background and
        // color apply.
        mobilePassView.setVisibility(limitState.isMobilePassed() ? View.VISIBLE : View.GONE);
        mobileButton.setBackgroundResource(limitState.isMobilePassed() ? com.galmeto.bangim.R.drawable.kk_btn_circle_ffd630_ff8400_solid_bg : com.galmeto.bangim.R.drawable.kk_btn_circle_ff8400_bg);
        mobileButton.setTextColor(ResourceUtil.getColor(limitState.isMobilePassed() ? com.galmeto.bangim.R.color.kk_white : com.galmeto.bangim.R.color.kk_ff8400));

        levelPassView.setVisibility(limitState.isLevelPassed() ? View.VISIBLE : View.GONE);
        levelView.setBackgroundResource(limitState.isLevelPassed() ? com.galmeto.bangim.R.drawable.kk_btn_circle_ffd630_ff8400_solid_bg : com.galmeto.bangim.R.drawable.kk_btn_circle_ff8400_bg);
        levelView.setTextColor(ResourceUtil.getColor(limitState.isLevelPassed() ? com.galmeto.bangim.R.color.kk_white : com.galmeto.bangim.R.color.kk_ff8400));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public interface LimitCallback {
        void onBlocked(LimitState state);

        void onAllowed();
    }

    /**
     * Bitmask of met conditions: 0b01 is the level condition, 0b10 the mobile condition, and
     * passFlag covers both. All masks are public, mutable fields.
     */
    public static class LimitState {

        public int requiredFlags = 0b11;
        public int passFlag = 0b11;
        public int levelFlag = 0b01;

        public int mobileFlag = 0b10;

        public int flags = 0b00;

        /**
         * A null callback skips reporting; otherwise exactly one of the two methods runs.
         */
        public void verify(LimitCallback callback) {
            if (callback != null) {
                if (isComplete()) {
                    callback.onAllowed();
                } else {
                    callback.onBlocked(this);
                }
            }
        }

        public boolean isLevelPassed() {
            return (flags & levelFlag) == levelFlag;
        }

        public boolean isMobilePassed() {
            return (flags & mobileFlag) == mobileFlag;
        }

        public LimitState addPassFlag() {
            flags = flags | passFlag;
            return this;
        }

        public LimitState addLevelFlag() {
            flags = flags | levelFlag;
            return this;
        }

        public LimitState addMobileFlag() {
            flags = flags | mobileFlag;
            return this;
        }

        public LimitState reset() {
            flags = 0b00;
            return this;
        }

        /**
         * Uses exact equality with requiredFlags. Flags only gain bits from the three masks, so
         * 0b11 means both conditions are met.
         */
        public boolean isComplete() {
            return flags == requiredFlags;
        }

    }

    static class LimitStateFactory {
        public DynamicLimitPopup create() {
            return new DynamicLimitPopup();
        }
    }

}
