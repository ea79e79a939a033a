/*
 * Shows the ranking for one gift group. onCreate reads a GoodsGroup from the launching intent,
 * takes its items list as rankList, counts the leading run of entries with nonzero actorTag, and
 * attaches an inner BaseAdapter that binds each entry into a ListView row. The adapter reads
 * rankList and leadingUserCount straight from the activity. It numbers ranks from 1 within the
 * leading run and again after it, and places section headers where the actor part begins and where
 * users follow it. Tapping a row opens a profile or enters a live room, depending on the entry's
 * playState and actorTag.
 */
package com.galmeto.meshow.main.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.struct.GoodsGroup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@NBSInstrumented
public class RankGiftDetailActivity extends FromWhereActivity {

    private ListView rankListView;

    /**
     * The adapter is an inner class and reads rankList and leadingUserCount directly from these
     * fields, so both must be set before the ListView first asks for rows.
     */
    private RankGiftAdapter adapter;
    private GoodsGroup giftRankInfo;
    private ArrayList<UserRoomInfo> rankList;
    /**
     * Length of the unbroken run of entries with nonzero actorTag at the head of rankList; the
     * adapter uses it to restart rank numbering after that run.
     */
    private int leadingUserCount;

    private void initView() {
        rankListView = (ListView) findViewById(R.id.rank_list);
        adapter = new RankGiftAdapter(this);
        rankListView.setAdapter(adapter);
    }

    /**
     * Resets the count first, so a null or empty list leaves 0. It then walks from the head and
     * stops at the first entry whose actorTag is 0, so later nonzero entries are not counted: for
     * tags 1,1,1,0,1 the result is 3.
     */
    private void countLeadingUsers() {
        leadingUserCount = 0;
        if(rankList == null || rankList.size() == 0)
            return;

        for(UserRoomInfo info : rankList) {
            if(info.actorTag != 0) leadingUserCount++;
            else break;
        }
    }

    /**
     * An empty or null group title leaves the layout's own title text in place; the left button
     * closes the activity.
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        if (!TextUtils.isEmpty(giftRankInfo.title)) {
            title.setText(giftRankInfo.title);
        }
        ((ImageView) findViewById(com.galmeto.bangim.R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBS enter and exit calls bracket the handler body for the tracing agent.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                RankGiftDetailActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and every return path below calls
        // activityCreateEndIns, so the trace is closed even when the activity finishes early.
        NBSTraceEngine.startTracing(RankGiftDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // The group must arrive as a serializable extra under the key GiftRankInfo; without it
        // there is nothing to show, so the activity finishes before inflating any layout.
        giftRankInfo = (GoodsGroup) intent.getSerializableExtra("GiftRankInfo");
        if (giftRankInfo == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // The layout is set only after the input checks pass, and before initTitleBar and
        // initView, whose findViewById calls depend on it.
        setContentView(R.layout.kk_rank_gift_detail_list);

        rankList = new ArrayList<UserRoomInfo>();
        // The list shown is the group's own items list by reference, so the adapter reads whatever
        // that list holds.
        rankList = giftRankInfo.items;

        // Runs before initView attaches the adapter, since getView reads leadingUserCount to
        // number ranks.
        countLeadingUsers();

        initTitleBar();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Backed directly by the activity's rankList; a position maps one to one onto a list index,
     * which also serves as the item id.
     */
    public class RankGiftAdapter extends BaseAdapter {

        private Context context;

        /**
         * Caches a row's child views so a recycled row skips the findViewById lookups.
         */
        class StarItemHolder {
            View roomPlayIcon;
            CircleImageView avatar;
            TextView nameText;
            ImageView lvIcon;

            View itemBg;
            ImageView rankIdx;

            TextView txtRank;

            LinearLayout titleBg;
            TextView titleText;
            RelativeLayout avatarBigLayout;
            CircleImageView avatarBig;
            ImageView rankBigImg;
            RelativeLayout leftLayout;
            RelativeLayout avatarLayout;
            ImageView rankImg;
            TextView getSunText;
            TextView sunNumText;
            ImageView lineLayoutImg;
            FrameLayout rankIdxLayout;

            View topLine;
        }

        public RankGiftAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StarItemHolder holder;

            // A new row is inflated and wired once; recycled rows reuse the holder stored in the
            // view tag at the end of this branch.
            if (convertView == null) {
                holder = new StarItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_rank_list_star_item, parent, false);
                holder.roomPlayIcon = convertView.findViewById(R.id.room_play_icon);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.nameText = (TextView) convertView.findViewById(com.galmeto.bangim.R.id.name);
                holder.lvIcon = (ImageView) convertView.findViewById(R.id.lv_icon);

                holder.itemBg = convertView.findViewById(R.id.item_bg);
                holder.rankIdx = (ImageView) convertView.findViewById(R.id.rank_idx);

                holder.txtRank = (TextView) convertView.findViewById(R.id.txt_rank);

                holder.titleBg = (LinearLayout) convertView.findViewById(R.id.title_bg);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.avatarBigLayout = (RelativeLayout) convertView.findViewById(R.id.avator_big_rl);
                holder.avatarBig = (CircleImageView) convertView.findViewById(R.id.avatar_big);
                holder.rankBigImg = (ImageView) convertView.findViewById(R.id.rank_big_img);
                holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.avatar_rl);
                holder.rankImg = (ImageView) convertView.findViewById(R.id.rank_img);
                holder.getSunText = (TextView) convertView.findViewById(R.id.get_sun);
                holder.sunNumText = (TextView) convertView.findViewById(R.id.sun_num);
                holder.lineLayoutImg = (ImageView) convertView.findViewById(R.id.line_layout);
                holder.rankIdxLayout = (FrameLayout) convertView.findViewById(R.id.rank_idx_layout);
                holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_rl);
                holder.topLine = convertView.findViewById(R.id.kk_top_line);

                // The listener is attached once per inflated row, so it cannot capture a position;
                // it reads the row's current position from the tag set on each bind below.
                holder.itemBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        int pos = (Integer) v.getTag(com.galmeto.bangim.R.string.kk_rank_idx_tag);

                        // Skips the tap if the tagged position no longer falls inside rankList.
                        if (pos < 0 || pos >= rankList.size()) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }

                        // Entries are UserRoomInfo, used here through their RoomNode type.
                        RoomNode node = rankList.get(pos);
                        if (node == null) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }

                        // playState 0 opens the person's profile and reports an event; a nonzero
                        // playState enters the room, but only when actorTag is 1, otherwise the
                        // tap does nothing.
                        if (node.playState == 0) {
                            long userId = node.userId;
                            AppUtil.openUserProfileSimple(context, userId, false, false, node.avatar, node.isActor());
                            EventReporter.onEvent(context, "51", "5102", userId);
                        } else {
                            if (node.actorTag == 1) {
                                AppEnvironment.loadState = 10;
                                AppUtil.enterRoomFromNode(context, node);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (StarItemHolder) convertView.getTag();
            }

            // Recycled rows may still show the play icon from an earlier entry, so it is hidden
            // first and shown again below only for an actor with a nonzero playState.
            holder.roomPlayIcon.setVisibility(View.GONE);

            // Refreshed on every bind so the click listener sees this row's current position.
            holder.itemBg.setTag(com.galmeto.bangim.R.string.kk_rank_idx_tag, position);

            final UserRoomInfo node = rankList.get(position);

            // Header rule: the first row gets the anchor title when its actorTag is 1, and the
            // first row with actorTag 0 after an actor row gets the user title plus a top line;
            // for tags 1,1,0,0 headers appear at positions 0 and 2.
            if (null != node) {

                //大神与用户前三标题
                if (position == 0 && node.actorTag == 1) {  //大神前三第一个标题
                    holder.titleBg.setVisibility(View.VISIBLE);
                    holder.titleText.setText(context.getString(R.string.rank_anchor_top_3));
                    holder.topLine.setVisibility(View.GONE);
                } else if (position > 0 && rankList.get(position - 1) != null && rankList.get(position - 1).actorTag == 1 && node.actorTag == 0) { //用户前三第一个标题
                    holder.titleBg.setVisibility(View.VISIBLE);
                    holder.titleText.setText(context.getString(R.string.rank_user_top_3));
                    holder.topLine.setVisibility(View.VISIBLE);
                } else {
                    // Every other row hides the header, which a recycled view may still show.
                    holder.titleBg.setVisibility(View.GONE);
                }

                // The big-avatar layout is always hidden and the regular avatar shown, resetting
                // whatever a recycled row had.
                holder.avatarBigLayout.setVisibility(View.GONE);
                holder.avatarLayout.setVisibility(View.VISIBLE);


                //隐藏最后一条数据及大神列表最后一条数据下面的分割线
                if (position == rankList.size() - 1 || (position + 1 < rankList.size() && rankList.get(position + 1) != null
                        && rankList.get(position + 1).actorTag == 0 && node.actorTag == 1)) {
                    // For tags 1,1,0,0 the divider is hidden at position 1, the last actor before
                    // a user, and at position 3, the last row.
                    holder.lineLayoutImg.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams layoutLp = (LinearLayout.LayoutParams) holder.lineLayoutImg.getLayoutParams();
                    holder.lineLayoutImg.setVisibility(View.VISIBLE);
                }

                // The avatar is requested at 53dp converted to pixels, with the entry's sex passed
                // along to the loader.
                AvatarImageLoader.loadResizedAvatar(context, node.sex, AppUtil.dpToPx(53.0F), node.avatar, holder.avatar);

                holder.nameText.setText(node.roomName);

                // Actors show an icon looked up from actorLevel and others one from richLevel; a
                // lookup result of -1 hides the icon.
                if (node.actorTag == 1) {
                    int res = AppUtil.getResColor(node.actorLevel);
                    if (res != -1) {
                        holder.lvIcon.setVisibility(View.VISIBLE);
                        holder.lvIcon.setImageResource(res);
                    } else {
                        holder.lvIcon.setVisibility(View.GONE);
                    }
                    if (node.playState == 0) {
                        holder.roomPlayIcon.setVisibility(View.GONE);
                    } else {
                        holder.roomPlayIcon.setVisibility(View.VISIBLE);
                        // Each bind with a nonzero playState fetches the animated drawable, sets
                        // it as the play icon's background and starts it.
                        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.kk_rank_play_img);
                        holder.roomPlayIcon.setBackground(animationDrawable);
                        animationDrawable.start();
                    }
                } else {
                    int res = AppUtil.getResString(node.richLevel);
                    if (res != -1) {
                        holder.lvIcon.setVisibility(View.VISIBLE);
                        holder.lvIcon.setImageResource(res);
                    } else {
                        holder.lvIcon.setVisibility(View.GONE);
                    }
                }

                // The numeric index layout is hidden; the rank is shown only as an image.
                holder.rankIdxLayout.setVisibility(View.GONE);
                holder.rankImg.setVisibility(View.VISIBLE);

                // Numbering restarts after the leading run: with leadingUserCount 3, positions 0
                // to 2 become 1 to 3, position 3 becomes 1 again and position 4 becomes 2.
                int num = position < leadingUserCount ? position + 1 : position - leadingUserCount + 1;
                int res = 0;
                if (num == 1) {
                    res = R.drawable.kk_rank_no1_88_icon;
                } else if (num == 2) {
                    res = R.drawable.kk_rank_no2_88_icon;
                } else if (num == 3) {
                    res = R.drawable.kk_rank_no3_88_icon;
                }

                // Only ranks 1 to 3 have an image; res stays 0 for the rest, which clears the
                // image, and the label below is shown only when res is nonzero.
                holder.rankImg.setImageResource(res);

                holder.getSunText.setVisibility(res != 0 ? View.VISIBLE : View.GONE);

                // The label is picked by the entry's own actorTag, rank_get for actors and
                // rank_give otherwise.
                if (node.actorTag == 1) {
                    holder.getSunText.setText(context.getString(R.string.rank_get));
                } else {
                    holder.getSunText.setText(context.getString(R.string.rank_give));
                }

                holder.sunNumText.setVisibility(View.VISIBLE);
                // The gift count is formatted by formatCountPlain and placed into the rank_sun_num
                // string.
                holder.sunNumText.setText(context.getString(R.string.rank_sun_num, AppUtil.formatCountPlain(node.giftCount)));

            }

            return convertView;
        }
    }

    /**
     * This and the lifecycle overrides below report to the NBS agent around the superclass call
     * and otherwise keep the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, RankGiftDetailActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RankGiftDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RankGiftDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RankGiftDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RankGiftDetailActivity.class.getName());
        super.onStop();
    }
}
