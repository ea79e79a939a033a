/*
 * Lays out ChatItem labels, up to lineCount × 10 of them, in a FlowLineLayout with no placeholder
 * or trailing view, and consumes all touches that reach the layout itself. Labels with a positive
 * type show "name  type"; otherwise the name is run through an optional LabelTextFormatter.
 * toggleSelection flips the status of the label whose userId matches, adjusts the count on the
 * passed item and rebuilds from the current children. getViewRightMargin adds extra right margin
 * after the final label when its item's type is 0. Taps on status-0 labels float a heart icon
 * before reaching the inherited flowClickListener.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 评论标签的流式布局
 */
public class CommentaryFlowNoAddLayout extends FlowLineLayout {
    /**
     * Set to 20 dp by the constructor and applied only through getViewRightMargin.
     */
    private int lastViewRightMargin = 0;
    /**
     * Consulted only for labels whose type is 0 or below.
     */
    LabelTextFormatter contentModifyListener;

    private Context context;
    public CommentaryFlowNoAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLineNum(2);
        setLastViewRightMargin(AppUtil.dpToPx(20));
    }

    /**
     * Same path as the sibling layout, but with a heart icon and a 100 px upward offset: a label
     * at y 900 in a layout at y 800 starts at 0 and rises to -100.
     */
    private void showLikeAnimation(View view) {
        if (LocalSettings.getInstance().isVisitor())  return;

        Rect rect = new Rect();
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int[] finalLoc = {0, 0};
        this.getLocationInWindow(finalLoc);

        int animationShowHeight = AppUtil.dpToPxWithContext(context, 200);

        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, animationShowHeight);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(containerParams);

        if (animationParent != null) {
            animationParent.addView(container);
        }

        final ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.kk_white_share_heart_pressed);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(imageViewParams);
        container.addView(imageView);

        AnimationSet animationSet = new AnimationSet(false);
        float startX = location[0] + (view.getWidth() - 34) / 2;
        float startY = (location[1] - finalLoc[1]) - 100;
        TranslateAnimation translateAnimation = AnimationUtil.createTranslateAnimation(800,
                startX, startX,
                startY, startY - 100);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        imageView.startAnimation(animationSet);

        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                container.removeView(imageView);
                // Removes the container from whichever parent it actually has, so cleanup does not
                // depend on animationParent still being set.
                if (container.getParent() instanceof ViewGroup) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
            }
        });
    }

    /**
     * Called by FlowLineLayout for each child. Only the final view whose tag is a ChatItem with
     * type 0 gets lastViewRightMargin; a final label with type 3, or any earlier label, gets 0.
     */
    @Override
    protected int getViewRightMargin(View view, boolean isFinalView) {
        if (view != null) {
            if (view.getTag() != null && view.getTag() instanceof ChatItem
                    && ((ChatItem) view.getTag()).type == 0 && isFinalView) {
                return lastViewRightMargin;
            }
        }

        return 0;
    }

    /**
     * Null or read items are ignored. Every child is assumed to be a label TextView, since
     * setContentLabels adds only those.
     */
    public void toggleSelection(ChatItem item) {
        if ( null == item || item.isRead )
            return;
        List<ChatItem> chatItems = new ArrayList<ChatItem>();
        for (int i = 0 ; i < getChildCount(); i ++) {
            TextView view = (TextView) getChildAt(i);
            if (view != null ) {
                ChatItem tag  = (ChatItem) getChildAt(i).getTag();
                if (tag != null ) {
                    // On a userId match the status flips: from 0 to 1 it adds one to item.type,
                    // for example 2 becomes 3; from 1 to 0 it subtracts one, but never below 0.
                    // The count changes on item, not on tag, so the rebuilt label shows it only
                    // when item is that same object.
                    if (tag.userId == item.userId) {
                        if ( tag.status == 0) {
                            tag.status =1 ;
                            item.type++;
                        }
                        else
                            if ( tag.status == 1) {
                                tag.status = 0 ;
                                item.type--;
                                if ( item.type < 0 )
                                    item.type = 0 ;
                            }
                    }
                    // Every tagged child is collected in order, so the rebuild keeps the current
                    // label order.
                    chatItems.add(tag);
                }
            }
        }
        setContentLabels(chatItems);
    }

    public LabelTextFormatter getContentModifyListener() {
        return contentModifyListener;
    }

    /**
     * A null or empty list returns before anything is cleared, so the current labels stay; each
     * string becomes an item with only its name set.
     */
    public void setContentLabelStr(List<String> labels) {
        if (labels == null || labels.size() == 0) {
            return;
        }
        List<ChatItem> chatItemList = new ArrayList<>();
        for (String str : labels) {
            ChatItem chatItem = new ChatItem();
            chatItem.name = str;
            chatItemList.add(chatItem);
        }
        setContentLabels(chatItemList);
    }

    public void setContentLabels(List<ChatItem> labels) {
        // Clearing happens before the empty check, so an empty list leaves the layout blank.
        removeAllViews();
        if (labels == null || labels.size() == 0) {
            return;
        }

        for (int i = 0; i < labels.size(); i++) {
            // With the two lines set in the constructor, the limit is 20 labels.
            if (i == lineCount * 10)
                break;
            ChatItem chatItem = labels.get(i);
            if (chatItem == null)
                continue;

            @SuppressLint("InflateParams")
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.kk_dynamic_comment_text,
                    null);
            TextView label = (TextView) layout.findViewById(R.id.comment_tv);

            //未评论
            if (chatItem.status==0) {
                label.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_666666));
                label.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_flow_bg);
            }

            //已评论
            if (chatItem.status == 1) {
                label.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_D9298B));
                label.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_flow_bg_prise);
            }

            if (chatItem.name != null){
                // The name "nice" with type 3 shows "nice  3" and skips the formatter.
                if (chatItem.type >0)
                    label.setText(chatItem.name + "  " + chatItem.type);
                else {
                    String labelCont = chatItem.name;
                    if (contentModifyListener != null) {
                        labelCont = contentModifyListener.formatLabel(labelCont);
                    }
                    label.setText(labelCont);
                }
            }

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

            // The label must be detached from its inflated parent before it can be added here.
            if (layout != null) {
                layout.removeAllViews();
            }
            if (label != null && label.getParent() != null
                    && label.getParent() instanceof LinearLayout) {
                ((LinearLayout) label.getParent()).removeAllViews();
            }
            // A failed addView is ignored, and that label is just left out.
            try {
                addView(label);
            } catch (Exception e1) {
            }
        }
    }

    public void setContentModifyListener(LabelTextFormatter contentModifyListener) {
        this.contentModifyListener = contentModifyListener;
    }

    public void setLastViewRightMargin(int lastViewRightMargin) {
        this.lastViewRightMargin = lastViewRightMargin;
    }

    /**
     * Receives the raw name and returns the text to show.
     */
    public interface LabelTextFormatter {
        String formatLabel(String text);
    }

    /**
     * 消费所有触摸事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps touches in gaps between labels from passing to parent views;
        // taps on a label still reach that label's own click listener first.
        return true;
    }
}
