/*
 * Extends the feed card with a flow layout of labels backed by the bound RoomInfo's tags list.
 * bindData shares that list with the layout, and addOrUpdateComment moves or inserts a label at
 * the front and redraws it. Taps go through FlowClickListener, which calls back into
 * showDisabledDialog, addCommentListener and the praise requests. inflateLayout and initViews run
 * inside the superclass constructor, so any field they assign must not get an initializer here, or
 * it would overwrite them afterwards.
 */
package com.galmeto.meshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.dynamic.VideoDetailDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加评论的view
 */
public class DynamicContentCommentView extends DynamicContentView {
    protected CommentaryFlowNoAddLayout commentFlowLayout;
    /**
     * After bindData this is the same list object as the RoomInfo's tags, so edits here change
     * that item too. It stays null until bindData or addOrUpdateComment runs.
     */
    protected List<ChatItem> commentList;
    /**
     * Called by FlowClickListener when a label with isRead set is tapped and commenting is
     * allowed.
     */
    public AddCommentListener addCommentListener;

    public DynamicContentCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicContentCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.kk_dynamic_content_comment_view, this, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        RelativeLayout commentFlowBase = findViewById(R.id.comment_flow_base);
        commentFlowLayout = findViewById(R.id.comment_flow_layout);
        commentFlowLayout.setAnimationBase(commentFlowBase);
        // 点击评论按钮,相应事件
        commentFlowLayout.setOnFlowClickListener(new FlowClickListener(this));
    }

    /**
     * 返回标签列表
     */
    public List<ChatItem> getCommentList(){
        return commentList;
    }

    @Override
    public void bindData(RoomInfo newsInfo, int newsType) {
        super.bindData(newsInfo, newsType);

        // A null tags list is replaced inside the RoomInfo itself, so later additions stay with
        // the bound item.
        if (newsInfo.tags == null) {
            newsInfo.tags = new ArrayList<>();
        }
        commentList = newsInfo.tags;
        commentFlowLayout.setContentLabels(commentList);
    }

    /**
     * Matches entries by userId. A match already at status 1 only shows a toast; any other match
     * is taken out and reused, so this method never adds a second entry for that user. Example:
     * with [A(user 5), B(user 7, status 0)] and user 7, agreed=true, B is removed, set to status
     * 1, its type rises by 1, and the list becomes [B, A].
     */
    public void addOrUpdateComment(ChatItem ChatItem, boolean agreed) {
        if (ChatItem == null) {
            return;
        }
        if (commentList == null) {
            commentList = new ArrayList<>();
        }

        for (int i = 0; i < commentList.size(); i++) {
            if (ChatItem.userId == commentList.get(i).userId) {
                if (commentList.get(i).status == 1) {
                    AppUtil.showToastByResId(context, com.galmeto.bangim.R.string.kk_has_agreed);
                    return;
                }
                ChatItem = commentList.get(i);
                commentList.remove(i);
                break;
            }
        }

        if (agreed) {
            // 点赞
            ChatItem.status = 1;
            ChatItem.type += 1;
            if (type == PAGE_LIVE_LIST) {
                EventReporter.sendEvent(context, getPageCode(type), "19506");
            } else if (type == PAGE_ATTENTION_LIST) {
                EventReporter.sendEvent(context, getPageCode(type), "19606");
            } else if (type == PAGE_HOT_LIST) {
                EventReporter.sendEvent(context, getPageCode(type), "19809");
            }
        }

        // New or moved entries always go to the front.
        commentList.add(0, ChatItem);

        // Incremented on every call that gets past the early returns, whether or not agreed is
        // true.
        userNews.fansCount++;

        if (commentFlowLayout != null) {
            commentFlowLayout.setContentLabels(commentList);
        }
    }

    /**
     * Returns true only if an entry with the same userId has status 1. A null argument or no list
     * gives false.
     */
    public boolean hasAgreed(ChatItem myChatItem) {
        if (myChatItem == null || commentList == null) {
            return false;
        }
        for (int i = 0; i < commentList.size(); i++) {
            if (myChatItem.userId == commentList.get(i).userId && commentList.get(i).status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and shows the dialog with its own close button. Any exception while creating or
     * showing it is swallowed, and then nothing appears.
     */
    protected void showDisabledDialog(final Context context) {
        try {
            final Dialog dialog = new Dialog(context, com.galmeto.bangim.R.style.Theme_KKDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_disable_comment, null);
            dialog.setTitle(null);
            layout.findViewById(com.galmeto.bangim.R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            dialog.setContentView(layout);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    public void setDynamicVideoDetailDialog(VideoDetailDialog dialog) {
    }

    public interface AddCommentListener {
        void onAddComment(DynamicContentCommentView dynamicContentView, RoomInfo userNews);
    }
}
