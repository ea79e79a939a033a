/*
 * Shows a full-screen dialog with a transparent background that celebrates a user's level upgrade.
 * It has a scaling card, a rotating light, a ribbon animation, a sound and a horizontal row of
 * privileges. The caller builds the dialog, passes card data through setCardData and then calls
 * show. setCardData stores the level that every style lookup in UpgradeLevelStyles and every
 * animation reads, so it has to run first. show starts the ribbon, the card animation and the
 * sound, and the end of the card animation starts the endless light rotation. dismiss releases the
 * sound pool and cancels the animations that were started.
 */
package com.galmeto.meshow.room.upgrade;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.UnViewedUpgradeCard;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.AnimatorEndListener;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;

/**
 * The dialog is itself the click listener for both the close image and the more button, so onClick
 * tells them apart by view id.
 */
public class UpgradeLevelDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = UpgradeLevelDialog.class.getSimpleName();
    /**
     * Set by setCardData and 0 until then; it selects the drawables, colors, sound, avatar size
     * and ribbon level.
     */
    private int upgradeLevel;
    private RibbonFlutterView ribbonAnimView;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet lightAnimatorSet;
    private ImageView closeImageView;
    private ImageView lightImageView;
    private TextView tipBTextView;
    private TextView tipATextView;
    private Button moreButton;
    private TextView privilegeTextView;
    private CircleImageView avatarView;
    private ImageView avatarBgView;
    private View cardView;
    private View avatarLayout;
    /**
     * Created on first use by playMusic, then released and nulled by dismiss, so a later playMusic
     * builds a fresh pool.
     */
    private SoundPool soundPool;
    private Context context;
    private ImageView privilegeLeftArrow;
    private ImageView privilegeRightArrow;
    private RecyclerView privilegeRecyclerView;
    private UpgradeLevelPrivilegeAdapter privilegeAdapter;
    private View rootView;
    private Handler handler = new Handler();

    public UpgradeLevelDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKDialog);
        this.context = context;
        // The layout is inflated with no parent. initViews must run after setContentView, because
        // the ribbon view is looked up through the dialog itself, and the dialog only finds views
        // once its content is set.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.kk_dialog_upgrade_level, null);
        this.setContentView(rootView);
        initViews();
        // The window is stretched to match its parent both ways, with no decor padding and a
        // transparent background, so the layout alone draws the full-screen overlay.
        if (getWindow() != null) {
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(attr);
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void initViews() {
        privilegeTextView = rootView.findViewById(R.id.kk_upgrade_level_privilege_text);
        ribbonAnimView = findViewById(R.id.kk_upgrade_level_anim);
        avatarLayout = rootView.findViewById(R.id.kk_upgrade_level_avatar_layout);

        moreButton = rootView.findViewById(R.id.kk_upgrade_level_more_btn);
        moreButton.setOnClickListener(this);
        closeImageView = rootView.findViewById(R.id.kk_upgrade_level_close_img);
        closeImageView.setOnClickListener(this);
        lightImageView = rootView.findViewById(R.id.kk_upgrade_level_light_img);
        tipBTextView = rootView.findViewById(R.id.kk_upgrade_level_tip_b);
        tipATextView = rootView.findViewById(R.id.kk_upgrade_level_tip_a);
        avatarView = rootView.findViewById(R.id.kk_upgrade_level_avatar);
        avatarBgView = rootView.findViewById(R.id.kk_upgrade_level_avatar_bg);
        cardView = rootView.findViewById(R.id.kk_upgrade_level_card);

        privilegeLeftArrow = rootView.findViewById(R.id.kk_upgrade_level_privilege_left);
        privilegeRightArrow = rootView.findViewById(R.id.kk_upgrade_level_privilege_right);
        privilegeRecyclerView = rootView.findViewById(R.id.kk_upgrade_level_privilege_rv);
        // Privileges scroll sideways in a single row, and the listener below keeps the two arrow
        // hints in step with the scroll position.
        privilegeRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        privilegeAdapter = new UpgradeLevelPrivilegeAdapter(0);
        privilegeAdapter.setContext(context);
        privilegeRecyclerView.setAdapter(privilegeAdapter);
        privilegeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int itemCount = linearLayoutManager != null ? linearLayoutManager.getItemCount() : 0;
                // Arrows only appear when there are more than four items, and with four or fewer
                // both stay hidden. In the longer case a callback with dx of zero leaves the
                // arrows as they were.
                if (itemCount > 4) {
// first and middle
                    if (dx < 0) {
                        // When scrolling toward the start, both arrows show if the list can still
                        // move left. Otherwise the first item has been reached and only the right
                        // arrow stays; for example, six items scrolled fully left hide the left
                        // arrow.
                        if (privilegeRecyclerView.canScrollHorizontally(-1)) {
// middle
                            privilegeLeftArrow.setVisibility(View.VISIBLE);
                            privilegeRightArrow.setVisibility(View.VISIBLE);
                        } else {
// first
                            privilegeLeftArrow.setVisibility(View.INVISIBLE);
                            privilegeRightArrow.setVisibility(View.VISIBLE);
                        }
                    }
// middle and last
                    if (dx > 0) {
                        // This is the mirror case for scrolling toward the end: only the right
                        // arrow hides, and only once no further rightward scroll is possible.
                        if (privilegeRecyclerView.canScrollHorizontally(1)) {
// middle
                            privilegeRightArrow.setVisibility(View.VISIBLE);
                            privilegeLeftArrow.setVisibility(View.VISIBLE);
                        } else {
// last
                            privilegeRightArrow.setVisibility(View.INVISIBLE);
                            privilegeLeftArrow.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
// first and last
                    privilegeLeftArrow.setVisibility(View.INVISIBLE);
                    privilegeRightArrow.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each tap reports the item's name first and then routes by type. Type 0 opens the
        // adapter's base URL joined with the item's relative url, types 1 and 2 open named
        // activities, and any other type only reports the event.
        privilegeAdapter.setOnItemClickListener((adapter, view, position) -> {
            final UnViewedUpgradeCard.CardListBean.PrivilegeListBean item = privilegeAdapter.getItem(position);
            if (item == null) return;
            trackEventWithArgs("lv_privilege_click", "name", item.name);
            switch (item.type) {
                case 0:
                    RoomTextUtil.openWebPage(context, null, privilegeAdapter.getBaseUrl() + item.url);
                    break;
                case 1:
                    AppUtil.startActivityByName(context, "com.galmeto.meshow.main.badgewall.BadgeWallActivity");
                    break;
                case 2:
                    AppUtil.startActivityByName(context, "com.galmeto.meshow.main.PropsListActivity");
                    break;
            }
        });
    }


    /**
     * The light rotation is not started here; it starts when the card animation ends.
     */
    private void startAnimations() {
        startRibbonAnim();
        playShowAnim();
        playMusic();
    }


    private void startRibbonAnim() {
        // The ribbon receives the current upgradeLevel, so setCardData must have run before this.
        NullSafe.ifPresent(ribbonAnimView, v -> ribbonAnimView.showLevel(upgradeLevel));
    }

    private void startLightRotation() {
        lightImageView.setImageDrawable(UpgradeLevelStyles.getLightDrawable(upgradeLevel));
        // The light makes one full turn every 20000 ms and repeats without end. The linear
        // interpolator keeps its speed even, and only dismiss cancels it.
        final ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(lightImageView, View.ROTATION, 0f, 360f);
        rotationAnim.setDuration(20000);
        rotationAnim.setRepeatCount(ObjectAnimator.INFINITE);
        lightAnimatorSet = new AnimatorSet();
        lightAnimatorSet.setInterpolator(new LinearInterpolator());
        lightAnimatorSet.playTogether(rotationAnim);
        lightAnimatorSet.start();
    }

    private void playMusic() {
        Logger.logVerbose(TAG, "playMusic");
        // The pool is created when missing and reused if this runs again before dismiss.
        if (soundPool == null) {
            AudioAttributes audioAttributes;
            // On Lollipop or later the pool is built with media usage and music content
            // attributes, while older versions use the constructor on the music stream. Both allow
            // up to 16 streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(16)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            }
        }
        // Loading is asynchronous, so the sample plays from the completion listener. It plays at
        // full left and right volume, with priority 0, no loop and normal rate.
        soundPool.load(context, UpgradeLevelStyles.getMusicRes(upgradeLevel), 1);
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            pool.play(sampleId, 1f, 1f, 0, 0, 1f);
        });
    }

    private void playShowAnim() {
        Logger.logVerbose(TAG, "playShowAnim");
        // All five animators play together, but the second scale pair waits 400 ms. The card first
        // grows from 0 to 1.08 while fading in over 400 ms, then goes 1.08 to 0.55 to 1.1 and
        // settles at 1 over the next 400 ms, about 800 ms in all.
        final ObjectAnimator scaleXShowAnim = ObjectAnimator.ofFloat(cardView, View.SCALE_X, 0f, 1.08f);
        scaleXShowAnim.setDuration(400);
        scaleXShowAnim.setInterpolator(new AccelerateInterpolator());
        final ObjectAnimator scaleYShowAnim = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, 0f, 1.08f);
        scaleYShowAnim.setInterpolator(new AccelerateInterpolator());
        scaleYShowAnim.setDuration(400);
        final ObjectAnimator scaleXCloseAnim = ObjectAnimator.ofFloat(cardView, View.SCALE_X, 1.08f, 0.55f, 1.1f, 1f);
        scaleXCloseAnim.setDuration(400);
        scaleXCloseAnim.setStartDelay(400);
        scaleXCloseAnim.setInterpolator(new LinearInterpolator());
        final ObjectAnimator scaleYCloseAnim = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, 1.08f, 0.55f, 1.1f, 1f);
        scaleYCloseAnim.setDuration(400);
        scaleYCloseAnim.setStartDelay(400);
        scaleYCloseAnim.setInterpolator(new LinearInterpolator());
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(cardView, View.ALPHA, 0f, 1f);
        alphaAnim.setDuration(400);
        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(scaleXShowAnim, scaleYShowAnim, alphaAnim, scaleXCloseAnim, scaleYCloseAnim);
        // Once the whole set finishes, the light and close images are made visible and the light
        // rotation begins.
        showAnimatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NullSafe.ifPresent(lightImageView, v -> lightImageView.setVisibility(View.VISIBLE));
                NullSafe.ifPresent(closeImageView, v -> closeImageView.setVisibility(View.VISIBLE));
                startLightRotation();
            }
        });
        showAnimatorSet.start();
    }

    /**
     * Both helpers report under the same page key. trackEventWithArgs forwards its extra strings
     * as given, for example "name" followed by a privilege's name.
     */
    private void trackEvent(final String event) {
        EventReporter.reportEvent("up_lv_page", event);
    }

    private void trackEventWithArgs(final String event, final String... pairs) {
        EventReporter.reportEventWithArgs("up_lv_page", event, pairs);
    }

    @Override
    public void dismiss() {
        // The parent dismiss runs first, and then the sound and animations are torn down.
        super.dismiss();
        // Nulling the field makes a later playMusic create a new pool instead of reusing a
        // released one.
        NullSafe.ifPresent(soundPool, v -> {
            soundPool.release();
            soundPool = null;
        });
        NullSafe.ifPresent(ribbonAnimView, v -> ribbonAnimView.stopAnimations());
        // Cancelling a running Animator also delivers onAnimationEnd, and that callback starts a
        // new light rotation. The show set is therefore cancelled before the light set, so the
        // next line cancels that fresh rotation too.
        NullSafe.ifPresent(showAnimatorSet, v -> showAnimatorSet.cancel());
        NullSafe.ifPresent(lightAnimatorSet, v -> lightAnimatorSet.cancel());
        NullSafe.ifPresent(handler, v -> handler.removeCallbacksAndMessages(null));
    }

    @Override
    public void onClick(View v) {
        // These are two independent checks, and one view id matches at most one of them.
        final int id = v.getId();
        if (id == R.id.kk_upgrade_level_close_img) {
            trackEvent("lv_close_click");
            dismiss();
        }
        if (id == R.id.kk_upgrade_level_more_btn) {
            trackEvent("lv_more_click");
            final String title = ResourceUtil.getStringByName("kk_My_Level");
            final String url = ServerUrl.ME_PROFILE_MY_LEVEL_URL.getUrl();
            AppUtil.checkUrl(url);
            // The current user's id is appended directly to the level page URL.
            RoomTextUtil.openWebPage(getContext(), title, url + CommonSetting.getInstance().getUserId());
        }
    }

    @Override
    public void show() {
        Logger.logVerbose(TAG, "Util.isContextExisted(mContext) == " + (AppUtil.isActivityAlive(context) ? "t" : "f"));
        // When the activity is no longer alive, the dialog is not shown, animated or reported.
        if (!AppUtil.isActivityAlive(context)) return;
        super.show();
        startAnimations();
        trackEvent("up_lv_show");
    }

    public void setCardData(final String urlPrefix, final UnViewedUpgradeCard.CardListBean data) {
        // Null data leaves the views and the level untouched. Both privilegeList and
        // nextPrivilegeList must be non-null, since isEmpty is called on each.
        if (data == null) return;
        this.upgradeLevel = data.upgradeLevel;
        privilegeAdapter.setBaseUrl(urlPrefix);
        // If either list has entries, the plain privilege text is hidden and the more button and
        // second tip are shown. When both lists are empty, the reverse happens.
        final boolean hasPrivilege = !data.privilegeList.isEmpty() || !data.nextPrivilegeList.isEmpty();
        if (hasPrivilege) {
            privilegeTextView.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            tipBTextView.setVisibility(View.VISIBLE);
        } else {
            privilegeAdapter.setNewData(null);
            privilegeTextView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            tipBTextView.setVisibility(View.INVISIBLE);
        }

        // Current privileges take priority. Only when there are none does the row fall back to the
        // next level's list, with the adapter flagged new, and that flag later selects the
        // next-level tip filled with nextPrivilegeLevel.
        if (data.privilegeList.isEmpty()) {
            privilegeAdapter.setNew(true);
            privilegeAdapter.setNewData(data.nextPrivilegeList);
        } else {
            privilegeAdapter.setNew(false);
            privilegeAdapter.setNewData(data.privilegeList);
        }
        moreButton.setBackground(UpgradeLevelStyles.getCardBackground(upgradeLevel));
        // applyAvatarLayout edits the view's own params, and setting them back applies the new
        // size.
        final ViewGroup.LayoutParams layoutParams = UpgradeLevelStyles.applyAvatarLayout(upgradeLevel, avatarLayout);
        avatarLayout.setLayoutParams(layoutParams);
        cardView.setBackground(UpgradeLevelStyles.getCardDrawable(upgradeLevel));
        tipBTextView.setText(privilegeAdapter.isNew() ? ResourceUtil.getFormattedString(R.string.kk_upgrade_level_tip_b_next, data.nextPrivilegeLevel) : ResourceUtil.getString(R.string.kk_upgrade_level_tip_b));
        AvatarImageLoader.loadLevelBadge(context, upgradeLevel, avatarBgView);
        // The avatar comes from the stored user's sex and avatar, not from the card data.
        AvatarImageLoader.loadResizedAvatar(context, CommonSetting.getInstance().getSex(), 0, CommonSetting.getInstance().getAvatar(), avatarView);

        // The first tip is built from the fixed tip string plus the level's text, using the
        // level's text color from UpgradeLevelStyles.
        final SpanUtils builder = SpanUtils.t(tipATextView);
        builder.a(ResourceUtil.getString(R.string.kk_upgrade_level_tip_a));
        builder.p(UpgradeLevelStyles.getLevelTextColor(upgradeLevel));
        builder.h(18);
        builder.c(AppUtil.getResString(upgradeLevel), 2);
        builder.l();
    }


}
