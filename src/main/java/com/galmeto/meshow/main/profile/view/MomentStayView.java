/*
 * A LinearLayout overlay for a moment card that shows a like badge and up to two commenter rows,
 * each an avatar plus a name, over the media. bind stores the RoomInfo and clears every child
 * through resetViews. It then fills the rows from the first two tags and turns them on according
 * to the media aspect ratio and how much of half the given width the pieces would take. The whole
 * overlay is shown or hidden through showStayView, hideStayView, or bus events, which arrive only
 * while the view is attached to a window.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentStayView extends LinearLayout {

    private static final String TAG = MomentStayView.class.getSimpleName();

    private Context mContext;

    private View stayRoot;
    private View userView1;
    private View userView2;
    private ImageView likeImage;
    private CircleImageView avatarView1;
    private CircleImageView avatarView2;
    private TextView commentView1;
    private TextView commentView2;
    private TextView likeCount;
    private View likeView;

    /**
     * Last bound item. The -65401 event compares against its ownerId, so that event does nothing
     * until bind receives a non-null value.
     */
    private RoomInfo moment;

    /**
     * These three sizes come from AppUtil.dpToPx; bind adds them up and compares the sums against
     * half of its widthDp argument to decide which rows fit.
     */
    private int likeWidthDp = AppUtil.dpToPx(23f);
    private int avatarWidthDp = AppUtil.dpToPx(22f);
    private int commentWidthDp = AppUtil.dpToPx(44f);

    public MomentStayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentStayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void hideStayView() {
        // The guard keeps an overlay that is already gone from replaying the exit animation.
        if (stayRoot.getVisibility() != GONE) {
            stayRoot.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.kk_moment_stay_out));
            stayRoot.setVisibility(GONE);
        }
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout, so every lookup below searches
        // this view.
        View root = inflate(mContext, R.layout.kk_view_moment_stay, this);
        stayRoot = root.findViewById(R.id.kk_stay_root);
        userView1 = root.findViewById(R.id.kk_moment_stay_user_1);
        userView2 = root.findViewById(R.id.kk_moment_stay_user_2);
        avatarView1 = root.findViewById(R.id.kk_moment_stay_avatar_1);
        avatarView2 = root.findViewById(R.id.kk_moment_stay_avatar_2);
        commentView1 = root.findViewById(R.id.kk_moment_stay_comment_1);
        commentView2 = root.findViewById(R.id.kk_moment_stay_comment_2);

        likeView = root.findViewById(R.id.kk_moment_stay_like_view);
        likeImage = root.findViewById(R.id.kk_moment_stay_like_image);
        likeCount = root.findViewById(R.id.kk_moment_stay_like_count);
    }

    /**
     * Returns every optional child to gone with empty text and a zero, unliked badge. bind only
     * ever turns views back on, so nothing from a previously bound item survives.
     */
    private void resetViews() {
        userView1.setVisibility(GONE);
        commentView1.setText(null);
        userView2.setVisibility(GONE);
        commentView2.setText(null);

        likeView.setVisibility(GONE);
        setLikeState(0, false);
    }

    /**
     * The count is shown as given, zero included; followed only chooses between the two drawables.
     */
    public void setLikeState(int num, boolean followed) {
        likeCount.setText(String.valueOf(num));
        likeImage.setImageResource(followed ?
                R.drawable.kk_moment_stay_like_h : R.drawable.kk_moment_stay_like_g);
    }

    /**
     * A null item returns at once and leaves the previous content in place. avatarCount ends as 0,
     * 1 or 2, and with more than two tags only the first two are loaded. whRatio picks one of
     * three layouts: at least 16/9 (about 1.78), at most 3/4, or anything in between.
     */
    public void bind(RoomInfo ms, float whRatio, int widthDp) {
        if (ms == null) {
            return;
        }
        moment = ms;

        resetViews();
        setLikeState(ms.flag, ms.followed);

        List<ChatItem> tags = ms.tags;
        int avatarCount = 0;
        if (tags != null && !tags.isEmpty()) {
            if (tags.size() == 1) {
                ChatItem tag1 = tags.get(0);
                AvatarImageLoader.loadAvatar(mContext, tag1.extra, avatarView1);
                commentView1.setText(tag1.name);
                Logger.logVerbose(TAG, "portrait_path ==> " + tag1.extra);

                avatarCount = 1;
            } else {
                ChatItem tag1 = tags.get(0);
                AvatarImageLoader.loadAvatar(mContext, tag1.extra, avatarView1);
                commentView1.setText(tag1.name);

                ChatItem tag2 = tags.get(1);
                AvatarImageLoader.loadAvatar(mContext, tag2.extra, avatarView2);
                commentView2.setText(tag2.name);
                Logger.logVerbose(TAG, "portrait_path ==> " + tag1.extra);

                avatarCount = 2;
            }
        }
        // Integer division, so widthDp 201 gives 100.
        int halfWidthDp = widthDp / 2;

        // In the wide layout a non-empty description ends the method, leaving every view as
        // resetViews left it. The like badge is shown whenever flag is positive, with no width
        // check on the badge itself.
        if (whRatio >= (16f / 9f)) {
            //横
            if (!TextUtils.isEmpty(ms.description)) {
                return;
            }

            if (ms.flag > 0) {
                likeView.setVisibility(VISIBLE);
                if (avatarCount >= 1) {
                    // Example: if avatarWidthDp were 44 and likeWidthDp 46 with halfWidthDp 100,
                    // the sum 90 < 100 and the first row is shown.
                    if (likeWidthDp + avatarWidthDp < halfWidthDp) {
                        userView1.setVisibility(VISIBLE);
                    }
                }
            } else {
                if (avatarCount >= 1) {
                    if (avatarWidthDp < halfWidthDp) {
                        userView1.setVisibility(VISIBLE);
                    }
                }
            }

            // In the wide layout the second row is only considered when there is no like badge.
            if (avatarCount >= 2 && ms.flag == 0) {
                if (avatarWidthDp * 2 < halfWidthDp) {
                    userView2.setVisibility(VISIBLE);
                }
            }

        } else if (whRatio <= (3f / 4f)) {
            //竖
            if (ms.flag > 0) {
                likeView.setVisibility(VISIBLE);
            }

            // Tall media skips every width check, so rows are shown for as many tags as exist,
            // capped at two.
            if (tags != null && !tags.isEmpty()) {
                if (tags.size() == 1) {
                    userView1.setVisibility(VISIBLE);
                } else {
                    userView1.setVisibility(VISIBLE);
                    userView2.setVisibility(VISIBLE);
                    Logger.logVerbose(TAG, "NewsComment ==> mUserView_2");
                }
            }

        } else {
            //方
            if (!TextUtils.isEmpty(ms.description)) {
                // Between the two thresholds, each row's cost adds commentWidthDp when a
                // description exists and likeWidthDp when flag is positive. The second row counts
                // two avatars, and unlike the wide case the like badge itself must also fit.
                if (ms.flag > 0) {
                    // Example with halfWidthDp 100, likeWidthDp 46 and commentWidthDp 88: 134 is
                    // not below 100, so the badge stays gone, and both rows do too because their
                    // sums are larger still.
                    likeView.setVisibility(likeWidthDp + commentWidthDp < halfWidthDp ? VISIBLE : GONE);
                    if (avatarCount == 1) {
                        if (avatarWidthDp + likeWidthDp + commentWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                    } else if (avatarCount == 2) {
                        if (avatarWidthDp + likeWidthDp + commentWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }

                        if (avatarWidthDp * 2 + likeWidthDp + commentWidthDp < halfWidthDp) {
                            userView2.setVisibility(VISIBLE);
                        }
                    }
                } else { //不显示点赞
                    if (avatarCount == 1) {
                        if (avatarWidthDp + commentWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                    } else if (avatarCount == 2) {
                        if (avatarWidthDp + commentWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                        if (avatarWidthDp * 2 + commentWidthDp < halfWidthDp) {
                            userView2.setVisibility(VISIBLE);
                        }
                    }
                }

            } else {
                // These are the same checks as above without commentWidthDp.
                if (ms.flag > 0) {
                    likeView.setVisibility(likeWidthDp < halfWidthDp ? VISIBLE : GONE);
                    if (avatarCount == 1) {
                        if (avatarWidthDp + likeWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                    } else if (avatarCount == 2) {
                        if (avatarWidthDp + likeWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                        if (avatarWidthDp * 2 + likeWidthDp < halfWidthDp) {
                            userView2.setVisibility(VISIBLE);
                        }
                    }
                } else { //不显示点赞
                    if (avatarCount == 1) {
                        if (avatarWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                    } else if (avatarCount == 2) {
                        if (avatarWidthDp < halfWidthDp) {
                            userView1.setVisibility(VISIBLE);
                        }
                        if (avatarWidthDp * 2 < halfWidthDp) {
                            userView2.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * With animate, the enter animation plays only when the overlay is not already visible;
     * without it, visibility is set directly.
     */
    public void showStayView(boolean animate) {
        if (animate) {
            if (stayRoot.getVisibility() != VISIBLE) {
                stayRoot.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.kk_moment_stay_in));
                stayRoot.setVisibility(VISIBLE);
            }
        } else {
            stayRoot.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so onMessageEvent only fires while the
        // view is attached.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    /**
     * Runs on the main thread, so views can be touched directly. Type -65407 expects a Boolean
     * payload: true shows the overlay with animation, false hides it, and other payload types are
     * ignored. Type -65401 expects a Long and shows the overlay without animation only when it
     * equals the bound item's ownerId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        switch (event.type) {
            case -65407: {
                Object view = event.payload;
                if (view == null) {
                    return;
                }

                if (view instanceof Boolean) {
                    Boolean show = (Boolean) view;
                    if (show) {
                        showStayView(true);
                    } else {
                        hideStayView();
                    }
                }
                break;
            }

            case -65401: {
                Object userId = event.payload;
                if (userId == null || moment == null) {
                    return;
                }

                if (userId instanceof Long) {
                    Long uid = (Long) userId;
                    if (uid == moment.ownerId) {
                        stayRoot.setVisibility(VISIBLE);
                    }
                }
                break;
            }
        }
    }
}
