/*
 * Renders a list of ChatItem as clickable text labels in a FlowLineLayout, with a fixed
 * placeholder view when the list is empty and a trailing view after the labels. Each
 * setContentLabels call clears the layout and rebuilds it. Labels are colored by status and show
 * the name, cut to 30 characters, followed by the type value. Tapping a label whose status is 0
 * floats an icon inside the inherited animationParent; every tap is then forwarded to the
 * inherited flowClickListener.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.anim.SimpleAnimationListener;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.AnimationUtil;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CommentaryFlowLayout extends FlowLineLayout {

    private Context context;
    /** Shown alone when there are no labels; ends every non-empty list. */
    private View emptyView, tailView;

    /**
     * Both extra views are inflated once here and reused by every rebuild; removeAllViews at the
     * start of setContentLabels detaches them before they are added again.
     */
    @SuppressLint("InflateParams")
    public CommentaryFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLineNum(2);
        emptyView = layoutInflater.inflate(R.layout.kk_dynamic_comment_text, null);
        ((TextView) emptyView.findViewById(R.id.comment_tv)).setText(R.string.kk_dynamic_comment_empty);
        tailView = layoutInflater.inflate(R.layout.kk_dynamic_comment_text, null);
        ((TextView) tailView.findViewById(R.id.comment_tv)).setText(R.string.kk_dynamic_comment_add);
    }

    /**
     * Visitors get no animation. Example with integer math: a label at window x 40 and width 100
     * gives startX = 40 + 66 / 2 = 73; a label at window y 900 inside a layout at y 800 gives
     * startY = 100 - 150 = -50, rising to -150.
     */
    private void showLikeAnimation(View view) {
        if (LocalSettings.getInstance().isVisitor()) return;

        Rect rect = new Rect();
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int[] finalLoc = {0, 0};
        this.getLocationInWindow(finalLoc);

        // The container is 200 dp tall and pinned to the bottom-left. It is attached only when
        // animationParent is set.
        int animationShowHeight = AppUtil.dpToPxWithContext(context, 200);

        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, animationShowHeight);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(containerParams);

        // Without animationParent the container is never attached, so nothing is drawn.
        if (animationParent != null) {
            animationParent.addView(container);
        }

        final ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.kk_addpraise_icon);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(imageViewParams);
        container.addView(imageView);

        // false keeps each child animation's own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        float startX = location[0] + (view.getWidth() - 34) / 2;
        float startY = (location[1] - finalLoc[1]) - 150;
        // Given startX twice and startY then startY - 100, with a duration of 800 ms, the same as
        // the fade below.
        TranslateAnimation translateAnimation = AnimationUtil.createTranslateAnimation(800,
                startX, startX,
                startY, startY - 100);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        imageView.startAnimation(animationSet);

        // At the end, the icon and its container are removed, so repeated taps do not leave views
        // behind.
        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                container.removeView(imageView);
                if (animationParent != null) {
                    animationParent.removeView(container);
                }
            }
        });
    }

    public void setContentLabels(List<ChatItem> labels) {
        removeAllViews();
        // An empty or null list shows only emptyView, on a single line.
        if (labels == null || labels.size() == 0) {
            setLineNum(1);
            addView(emptyView);
            invalidate();
            return;
        } else {
            setLineNum(2);
        }

        for (int i = 0; i < labels.size(); i++) {
            // At most lineCount * 10 labels are added, which is 20 with two lines. The rest are
            // dropped.
            if (i == lineCount * 10)
                break;
            ChatItem chatItem = labels.get(i);
            // Null items are skipped, but they still use up an index toward the limit, so 20
            // entries with one null yield 19 labels.
            if (chatItem == null)
                continue;

            @SuppressLint("InflateParams")
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.kk_dynamic_comment_text,
                    null);
            TextView label = (TextView) layout.findViewById(R.id.comment_tv);

            //未评论
            if (chatItem.status==0) {
                label.setTextColor(this.context.getResources().getColor(com.galmeto.bangim.R.color.kk_999999));
                label.setBackgroundResource(R.drawable.kk_bg_with_corner_small_f3f5f9);
            }

            //已评论
            if (chatItem.status == 1) {
                label.setTextColor(this.context.getResources().getColor(com.galmeto.bangim.R.color.kk_f5791f));
                label.setBackgroundResource(R.drawable.kk_flow_bg_choice);
            }

            // A name of 45 characters shows its first 30, then two spaces and the type; a null
            // name leaves the label's default text.
            if (chatItem.name != null)
                if (chatItem.name.length() >= 30) {
                    label.setText(chatItem.name.substring(0, 30) + "  " + chatItem.type);
                } else {
                    label.setText(chatItem.name + "  " + chatItem.type);
                }

            // The click handler reads the item back from this tag.
            label.setTag(chatItem);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);

                    ChatItem tag = (ChatItem) view.getTag();

                    if (tag == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    if (tag.status==0) {
                        showLikeAnimation(view);
                    }

                    if (flowClickListener != null) {
                        flowClickListener.onFlowClick(tag);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The label is still a child of the inflated LinearLayout; it must be detached before
            // it can be added here.
            if (layout != null) {
                layout.removeAllViews();
            }
            if (label != null && label.getParent() != null
                    && label.getParent() instanceof LinearLayout) {
                ((LinearLayout) label.getParent()).removeAllViews();
            }
            // Exceptions from addView are ignored, so that label is just left out.
            try {
                addView(label);
            } catch (Exception e1) {
            }
        }
        // The list is non-empty at this point, so tailView is what gets appended, even when every
        // item was null.
        if (labels.size() > 0) {
            addView(tailView);
        }
        else {
            addView(emptyView);
        }
        invalidate();
    }
}
