/*
 * Shows a two-sided PK ranking popup: a header with each team's avatar, level, name and follow
 * button, and a list fed by PkRankAdapter. The three-argument constructor inflates the layout,
 * stores the room id and callback, then binds every view and click listener. Callers store the
 * teams and image prefix through the setters, then call refreshTeams to redraw the header and
 * refreshRankList to fill the list. Click handlers read leftTeam and rightTeam when tapped, so
 * they act on whatever teams were last set. Follow and unfollow taps submit requests through
 * RequestDispatcher, and the follow state is read back from LocalSettings.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.room.chat.ChatTextUtil;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UnfollowReq;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.rank.PkRankAdapter;
import com.galmeto.meshow.room.overlay.RoomGiftCallback;

public class PkUserRankDialog extends BasePopup {

    private Context context;
    private View popView;

    private ImageView leftBackButton;
    private TextView titleText;
    private ListView rankListView;
    private TextView leftTeamNameView, rightTeamNameView;

    private View headerView;
    private CircleImageView leftAnchorHead;
    private ImageView leftLevelImage, leftFollowButton;
    private TextView leftAnchorName;

    private CircleImageView rightAnchorHead;
    private ImageView rightLevelImage, rightFollowButton;
    private TextView rightAnchorName;
    /**
     * Room this dialog was opened in; passed with every follow request and event report, not the
     * followed team's id.
     */
    private long roomId;
    private RoomGiftCallback roomController;

    /**
     * Both stay null until the setters run; the header, the click handlers and the list skip a
     * side while its team is null.
     */
    private RoomSummary leftTeam, rightTeam;
    /**
     * Prepended to each team's cover path for avatars, and handed to the adapter when it is first
     * built.
     */
    private String imagePrefix;
    private PkRankAdapter rankAdapter;

    public PkUserRankDialog(Context context, long roomId, RoomGiftCallback roomController) {
        // The delegated constructor call must come first, so roomId and roomController are
        // assigned after the popup exists, and initViews runs only once both are set.
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_pk_user_rank_list, null));
        this.roomId = roomId;
        this.roomController = roomController;
        initViews();
    }

    /**
     * Only wraps the view; views are bound by initViews, which only the three-argument constructor
     * calls, so refreshTeams and refreshRankList need a dialog built that way.
     */
    public PkUserRankDialog(Context context, View popView) {
        super(popView);
        this.context = context;
        this.popView = popView;
        new Handler();
    }


    /**
     * rankListView is looked up before initAnchorViews runs, because the header is only attached
     * when the list view is already known.
     */
    private void initViews() {
        leftBackButton = (ImageView) popView.findViewById(R.id.left_bt);
        leftBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PkUserRankDialog.this.dismiss();
            }
        });

        titleText = (TextView) popView.findViewById(R.id.kk_title_text);
        titleText.setText(context.getResources().getString(R.string.kk_pk_user_rank_title));

        rankListView = (ListView) popView.findViewById(R.id.pk_user_rank_list);

        leftTeamNameView = (TextView) popView.findViewById(R.id.left_team_name);
        rightTeamNameView = (TextView) popView.findViewById(R.id.right_team_name);

        initAnchorViews();
    }

    private void initAnchorViews() {
        // Inflated once; a second call reuses the same header view instead of inflating another.
        if (headerView == null)
            headerView = LayoutInflater.from(context).inflate(R.layout.kk_room_pk_user_rank_anchor_item, null);

        leftAnchorHead = (CircleImageView) headerView.findViewById(R.id.left_anchor_head);
        leftLevelImage = (ImageView) headerView.findViewById(R.id.left_actor_level_img);
        leftAnchorName = (TextView) headerView.findViewById(R.id.left_anchor_name);
        leftFollowButton = (ImageView) headerView.findViewById(R.id.left_anchor_attention);

        rightAnchorHead = (CircleImageView) headerView.findViewById(R.id.right_anchor_head);
        rightLevelImage = (ImageView) headerView.findViewById(R.id.right_actor_level_img);
        rightAnchorName = (TextView) headerView.findViewById(R.id.right_anchor_name);
        rightFollowButton = (ImageView) headerView.findViewById(R.id.right_anchor_attention);

        // Added as a non-selectable header, so it takes list position 0 and is attached before
        // refreshRankList sets the adapter.
        if (rankListView != null)
            rankListView.addHeaderView(headerView, null, false);


        // Taps do nothing until a team is set; otherwise that team's room id goes to the
        // callback's onReport.
        leftAnchorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftTeam != null)
                    roomController.onReport(leftTeam.roomId);
            }
        });

        rightAnchorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightTeam != null)
                    roomController.onReport(rightTeam.roomId);
            }
        });


        leftFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow taps are dropped while the callback reports isShowing as true.
                if (roomController.isShowing())
                    return;

                // A room id of 0 or less is ignored; otherwise the tap toggles according to the
                // follow state stored in LocalSettings.
                if (leftTeam != null && leftTeam.roomId > 0) {
                    if (LocalSettings.getInstance().isFollowed(leftTeam.roomId))
                        unfollowAnchor(leftTeam.roomId);
                    else
                        followAnchor(leftTeam.roomId);
                }
            }
        });

        rightFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomController.isShowing())
                    return;

                if (rightTeam != null && rightTeam.roomId > 0) {
                    if (LocalSettings.getInstance().isFollowed(rightTeam.roomId))
                        unfollowAnchor(rightTeam.roomId);
                    else
                        followAnchor(rightTeam.roomId);

                }
            }
        });
    }


    /**
     * Unfollowing waits for confirmation; the request is built and submitted only inside the
     * dialog's click listener.
     */
    public void unfollowAnchor(final Long anchorId) {
        AppUtil.showFollowCancelDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UnfollowReq req = new UnfollowReq(context, anchorId);
                RequestDispatcher.getInstance().submit(req);
            }
        });
    }

    /**
     * Following is submitted at once with no confirmation, then an event is reported with fixed
     * codes and this dialog's roomId. The button icon is not changed here; it follows
     * LocalSettings the next time refreshTeams runs.
     */
    public void followAnchor(final Long anchorId) {
        FollowReq follow = new FollowReq(context, anchorId, roomId);
        RequestDispatcher.getInstance().submit(follow);
        EventReporter.report("315", "31501", roomId, null);
    }

    /**
     * Redraws the header from the stored teams.
     */
    public void onTeamsUpdated(boolean initialized, long warId) {
        refreshTeams();
    }

    /**
     * Each side is filled from its stored RoomSummary: team label and anchor name use the room
     * name shortened by ellipsize with limit 6, the avatar URL is imagePrefix plus cover, and the
     * level image comes from the team's state.
     */
    public void refreshTeams() {

        if (leftTeam != null) {
            leftTeamNameView.setText(context.getString(R.string.kk_pk_user_rank_team_name, ChatTextUtil.Companion.ellipsize(leftTeam.roomName, 6)));
            AvatarImageLoader.loadAvatar(context, imagePrefix + leftTeam.cover, leftAnchorHead);
            leftLevelImage.setImageResource(AppUtil.getResColor(leftTeam.state));
            leftAnchorName.setText(ChatTextUtil.Companion.ellipsize(leftTeam.roomName, 6));

            // The follow button is hidden when the team's room id equals the current user id from
            // CommonSetting.
            if (leftTeam.roomId == CommonSetting.getInstance().getUserId())
                leftFollowButton.setVisibility(View.GONE);
            else
                leftFollowButton.setVisibility(View.VISIBLE);

            // Icon shows the followed drawable if LocalSettings marks the room followed, else the
            // follow drawable looked up by name.
            if (LocalSettings.getInstance().isFollowed(leftTeam.roomId))
                leftFollowButton.setImageResource(R.drawable.kk_pk_user_rank_followed);
            else
                leftFollowButton.setImageResource(ResourceUtil.getDrawableId("kk_rank_head_follow_icon"));
        }

        if (rightTeam != null) {
            rightTeamNameView.setText(context.getString(R.string.kk_pk_user_rank_team_name, ChatTextUtil.Companion.ellipsize(rightTeam.roomName, 6)));
            AvatarImageLoader.loadAvatar(context, imagePrefix + rightTeam.cover, rightAnchorHead);
            rightLevelImage.setImageResource(AppUtil.getResColor(rightTeam.state));
            rightAnchorName.setText(ChatTextUtil.Companion.ellipsize(rightTeam.roomName, 6));

            if (rightTeam.roomId == CommonSetting.getInstance().getUserId())
                rightFollowButton.setVisibility(View.GONE);
            else
                rightFollowButton.setVisibility(View.VISIBLE);

            if (LocalSettings.getInstance().isFollowed(rightTeam.roomId))
                rightFollowButton.setImageResource(R.drawable.kk_pk_user_rank_followed);
            else
                rightFollowButton.setImageResource(ResourceUtil.getDrawableId("kk_rank_head_follow_icon"));
        }
    }

    public void onPause() {
        setAnimationStyle(0);
        update();
    }

    /**
     * Does nothing unless both teams and both item lists are non-null. The first successful call
     * builds the adapter with the current imagePrefix and callback and attaches it; later calls
     * only pass new data, so a prefix set afterwards does not reach the adapter.
     */
    public void refreshRankList() {
        if (leftTeam != null && rightTeam != null && leftTeam.items != null && rightTeam.items != null) {
            if (rankAdapter == null) {
                rankAdapter = new PkRankAdapter(context, imagePrefix, roomController);
                rankAdapter.setRankData(leftTeam.items, rightTeam.items);
                rankListView.setAdapter(rankAdapter);
            } else {
                rankAdapter.setRankData(leftTeam.items, rightTeam.items);
            }
        }
    }

    /**
     * Stores the team only; nothing is redrawn until refreshTeams or refreshRankList is called.
     */
    public void setLeftTeam(RoomSummary team) {
        leftTeam = team;
    }

    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    public void setRightTeam(RoomSummary rightTeam) {
        this.rightTeam = rightTeam;
    }
}
