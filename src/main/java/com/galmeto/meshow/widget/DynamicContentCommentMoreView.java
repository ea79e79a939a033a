/*
 * Adds love, comment, share and more-menu buttons with counts to a dynamic item's comment strip.
 * It overrides the parent's inflateLayout and initViews hooks to inflate its own layout and wire
 * the buttons. Love state lives on the bound item, in userNews.followed and userNews.flag, and
 * changes only inside the success callback of a love or cancel request, after which the counts are
 * redrawn. The more menu offers delete with a confirmation for the user's own item, and a
 * four-reason report for anyone else's. Counts are redrawn without animation whenever an item is
 * bound or a comment is added or updated, and analytics events are reported for some types on
 * love, comment and more clicks.
 */
package com.galmeto.meshow.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ReportRequest;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.news.CancelLoveRequest;
import com.galmeto.meshow.room.http.news.DeleteNewsRequest;
import com.galmeto.meshow.room.http.news.LoveRequest;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class DynamicContentCommentMoreView extends DynamicContentCommentView {
    private RelativeLayout loveBtn;
    private ImageView loveImg;
    /**
     * Shows userNews.flag; blank when it is 0.
     */
    private TextView loveNum;
    private RelativeLayout complaintsBtn;
    private RelativeLayout shareBtn;
    private ImageView complaintsImg;
    /**
     * Shows userNews.fansCount; blank when it is 0.
     */
    private TextView complaintsNum;
    private ImageView moreBtn;
    /**
     * Receives the bound item when share is tapped; while it is null, share does nothing.
     */
    public OnShareListener shareDynamicListener;


    public DynamicContentCommentMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicContentCommentMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picks the request from the current followed flag; local state and counts change only when
     * the server reports success, so a failed request leaves the view as it was.
     */
    private void toggleLove() {
        if (userNews.followed) {
            RequestDispatcher.getInstance().submit(new CancelLoveRequest(context, userNews.ownerId, new com.galmeto.kkcommon.sns.api.Callback2<ApiResult>() {
                @Override
                public void onResult2(ApiResult result) throws Exception {
                    if (result.isSuccess()) {
                        userNews.followed = false;
                        // The count is clamped so that a cancel never shows a negative total.
                        userNews.flag--;
                        if (userNews.flag < 0) {
                            userNews.flag = 0;
                        }
                        // Passing true animates only when the item ends up followed, so cancelling
                        // just swaps the icon.
                        refreshCounts(true);
                    }
                }
            }));
        } else {
            RequestDispatcher.getInstance().submit(new LoveRequest(userNews.ownerId, new com.galmeto.kkcommon.sns.api.Callback2<ApiResult>() {
                @Override
                public void onResult2(ApiResult result) throws Exception {
                    if (result.isSuccess()) {
                        userNews.followed = true;
                        userNews.flag++;
                        refreshCounts(true);
                    }
                }
            }));
        }
        // The event is chosen from followed as read right after submitting. Unless the callback
        // has already run, that is the state before the toggle, so type 0 reports 19510 when
        // cancelling and 19505 when loving. Other types report nothing.
        if (type == 4) {
            EventReporter.report(context, getPageCode(type), userNews.followed? "19808" : "19804");
        } else if(type == 0) {
            EventReporter.report(context, getPageCode(type), userNews.followed? "19510" : "19505");
        } else if(type == 1) {
            EventReporter.report(context, getPageCode(type), userNews.followed? "19605" : "19604");
        }
    }

    private void showMoreMenu() {
        // The item counts as the user's own when its roomId equals the local user id.
        final boolean meNews = userNews.roomId == LocalSettings.getInstance().getUserId();
        final BottomMenuDialog menu = new BottomMenuDialog(context);
        if (meNews) {
            menu.addMenuItem(R.string.kk_delete, R.color.kk_ffa307, new View.OnClickListener() {
                @Override
                @SuppressLint("ResourceAsColor")
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
                    // roomType 1 picks the news delete message, and every other value picks the
                    // video one.
                    builder.setMessage(userNews.roomType == 1?context.getString(com.galmeto.future.R.string.kk_dynamic_news_dialog_delete):context.getString(com.galmeto.future.R.string.kk_dynamic_video_dialog_delete));
                    builder.setPositiveColor(com.galmeto.future.R.color.kk_custom_dialog_btn_stake_color);
                    builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No result handler here updates this view; the overridden parser only
                            // tags the ApiResult with the deleted item's newsId.
                            RequestDispatcher.getInstance().submit(new DeleteNewsRequest(context, userNews.ownerId) {
                                @Override
                                public ResponseParser createParser() {
                                    ResponseParser result = new ApiResult();
                                    result.putExtra("newsId", DynamicContentCommentMoreView.this.userNews.ownerId);
                                    return result;
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(com.galmeto.future.R.string.kk_Cancel_, null);
                    builder.create().show();
                    // The menu closes once the confirmation dialog is up, so cancelling the dialog
                    // does not return to the menu.
                    menu.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, com.galmeto.future.R.id.dynamic_list_item_delete);
        } else {
            menu.addMenuItem(com.galmeto.future.R.string.kk_user_report_title, R.color.kk_333333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Guests are sent to login instead of the report menu; the menu closes either
                    // way.
                    if (CommonSetting.getInstance().isGuest()) {
                        AppUtil.promptLogin(context);
                        menu.dismiss();
                    } else {
                        EventReporter.report(context, "202", "20201");
                        showReportMenu();
                        menu.dismiss();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, com.galmeto.future.R.id.dynamic_list_item_report);
            menu.setStyle(1);
        }
        menu.show();
    }

    /**
     * The parameter shadows the field type and carries the report reason, 1 to 4, from
     * showReportMenu.
     */
    private void reportContent(int type) {
        final FeedItem feedItem = new FeedItem();
        // Target type 3 is sent for every report from this view.
        feedItem.setTargetType(3);
        // The target user and title are set only when present, leaving FeedItem's defaults
        // otherwise.
        if (userNews.roomId > 0) {
            feedItem.setTargetUserId(userNews.roomId);
        }
        if (!TextUtils.isEmpty(userNews.title)) {
            feedItem.setTitle(userNews.title);
        }
        feedItem.setNewsId(userNews.ownerId);
        feedItem.setReason(type);
        RequestDispatcher.getInstance().submit(new ReportRequest(new com.galmeto.kkcommon.sns.api.Callback2<ApiResult>() {
            @Override
            public void onResult2(ApiResult result) throws Exception {
                if (result.isSuccess()) {
                    // Only a successful report is recorded under the item's report key and
                    // confirmed with a toast.
                    AppUtil.saveReportRecord(context, feedItem.getReportKey());
                    AppUtil.showToastByResId(context, R.string.kk_user_report_success);
                }
            }
        }, feedItem));
    }

    private void showReportMenu() {
        final BottomMenuDialog menu = new BottomMenuDialog(context);
        // Menu order fixes the reason codes: red 1, yellow 2, green 3, other 4.
        menu.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportContent(1);
                menu.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportContent(2);
                menu.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportContent(3);
                menu.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportContent(4);
                menu.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // build runs after all items are added and before show.
        menu.build();
        menu.show();
        menu.setStyle(1);
    }

    /**
     * Tolerates a null userNews by drawing zero counts and the unfollowed icon, so a call made
     * before any item is bound shows an empty state.
     */
    private void refreshCounts(boolean showAnim) {
        int love = 0;
        boolean followed = false;
        int complaints = 0;
        if (userNews != null) {
            love = userNews.flag;
            followed = userNews.followed;
            complaints = userNews.fansCount;
        }

        if (followed) {
            loveImg.setBackgroundResource(com.galmeto.future.R.drawable.kk_white_share_heart_pressed );
            // The pulse runs only when asked for and when the type is not 2: both axes scale 1,
            // 1.7, 1, 1.3, 1 together over 800 ms.
            if (showAnim && type != 2 ) {
                ObjectAnimator o1 = ObjectAnimator.ofFloat(loveImg, "scaleX", 1, 1.7f, 1, 1.3f, 1);
                ObjectAnimator o2 = ObjectAnimator.ofFloat(loveImg, "scaleY", 1, 1.7f, 1, 1.3f, 1);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(800);
                set.play(o1).with(o2);
                set.start();
            }
        } else {
            loveImg.setBackgroundResource(com.galmeto.future.R.drawable.kk_dynamic_hall_comment_love );
        }

        // Zero is shown as empty text rather than "0".
        if (love == 0){
            loveNum.setText("");
        }else{
            loveNum.setText(String.valueOf(love));
        }

        if (complaints == 0){
            complaintsNum.setText("");
        }else{
            complaintsNum.setText(String.valueOf(complaints));
        }
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(com.galmeto.future.R.layout.kk_dynamic_content_comment_more_view, this, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loveBtn = (RelativeLayout) findViewById(com.galmeto.future.R.id.comment_love_btn);
        loveImg = (ImageView) findViewById(com.galmeto.future.R.id.comment_love_img);
        loveNum = (TextView) findViewById(com.galmeto.future.R.id.comment_love_num);
        complaintsBtn = (RelativeLayout) findViewById(com.galmeto.future.R.id.complaints_btn);
        shareBtn = (RelativeLayout) findViewById(com.galmeto.future.R.id.share_btn);
        complaintsImg = (ImageView) findViewById(com.galmeto.future.R.id.complaints_img);
        complaintsNum = (TextView) findViewById(com.galmeto.future.R.id.complaints_num);
        moreBtn = (ImageView) findViewById(com.galmeto.future.R.id.more_btn);
        loveImg.setBackgroundResource(com.galmeto.future.R.drawable.kk_dynamic_hall_comment_love);
        loveNum.setTextColor(context.getResources().getColor(R.color.kk_999999));
        complaintsImg.setBackgroundResource(com.galmeto.future.R.drawable.kk_dynamic_hall_complaints );
        complaintsNum.setTextColor(context.getResources().getColor(R.color.kk_999999));
        // Must come after the lookups above, since it writes to loveImg, loveNum and
        // complaintsNum.
        refreshCounts(false);
        loveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Guests are prompted to log in instead of toggling.
                if (CommonSetting.getInstance().isGuest()) {
                    AppUtil.promptLogin(context);
                } else {
                    toggleLove();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        complaintsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The checks run in order: comments switched off in the app config, then guest,
                // then missing phone binding. Only when all pass is the add-comment listener
                // called and, for types 4, 0 and 1, an event reported.
                if (LocalSettings.getInstance().getAppConfig().getCommentSwitch() == 0) {
                    showDisabledDialog(context);
                } else if (CommonSetting.getInstance().isGuest()) {
                    AppUtil.promptLogin(context);
                } else if (AppUtil.needBindPhone()) {
                    AppUtil.showHint(context, com.galmeto.future.R.string.kk_comment_bind_phone_hint);
                } else {
                    if (addCommentListener != null) {
                        addCommentListener.onAddComment(DynamicContentCommentMoreView.this, userNews);
                    }
                    if (type == 4) {
                        EventReporter.report(context, getPageCode(type), "19805");
                    } else if(type == 0) {
                        EventReporter.report(context, getPageCode(type), "19507");
                    }  else if(type == 1) {
                        EventReporter.report(context, getPageCode(type), "19608");
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Share is only delegated; with no listener the tap does nothing.
                if(null != shareDynamicListener) {
                    shareDynamicListener.onShare(userNews);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The menu opens for every type, but only types 4 and 1 report an event.
                showMoreMenu();
                if (type == 4) {
                    EventReporter.report(context, getPageCode(type), "19806");
                } else if(type == 1) {
                    EventReporter.report(context, getPageCode(type), "19610");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected void onVideoComplete() {
        // This only sets the love. If the item is already loved when the video ends, nothing is
        // sent.
        super.onVideoComplete();
        // Unlike the love button, no guest check is made here, and userNews must already be bound
        // because it is read without a null check.
        if (!userNews.followed) {
            toggleLove();
        }
    }

    @Override
    public void bindData(RoomInfo item, int position) {
        // Counts are redrawn without animation after the parent binds the item.
        super.bindData(item, position);
        refreshCounts(false);
    }

    @Override
    public void addOrUpdateComment(ChatItem item, boolean haveReplyed) {
        // Counts are redrawn without animation after the parent handles the comment.
        super.addOrUpdateComment(item, haveReplyed);
        refreshCounts(false);
    }

    public void setShareDynamicListener(OnShareListener listener) {
        this.shareDynamicListener = listener;
    }

    /**
     * Called from the share button with the bound item.
     */
    public interface OnShareListener {
        void onShare(RoomInfo roomInfo);
    }
}
