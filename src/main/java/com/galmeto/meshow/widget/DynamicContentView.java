/*
 * Renders one RoomInfo as a feed card with avatar, name, time, follow and live buttons, level
 * badges, a description with an optional tappable topic, and a media frame. The three-argument
 * constructor stores the context and calls the overridable inflateLayout and initViews; bindData
 * then fills the views from an item and a page type. The page type also selects analytics codes
 * through getPageCode and room-entry origins through getTabName. ACTION_UP events on the card are
 * counted in a 170 ms window, and PlaybackHandler turns one tap into pauseOrPlayVideo and two or
 * more into onVideoComplete.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.TagConstants;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowRequest;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.imageviewer.DynamicPhotoViewer;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.struct.ImageInfo;
import com.galmeto.meshow.struct.MessageInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 小视频通用view,包含圆形头像，标题，发布时间，关注按钮，描述，九宫格图片(视频参数回调)，直播按钮
 * 使用时需要bindData()
 */
@NBSInstrumented
public class DynamicContentView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Host callbacks for video taps, pauses and multi-tap completion. Every call site skips them
     * while no listener is set.
     */
    public interface DynamicClickListener{
        void onVideoClick(long videoId, int from, TextureVideoPlayer textureVideoPlayer);
        void onVideoPause(TextureVideoPlayer textureVideoPlayer);
        void onVideoEnd();
    }

    public interface AttentionListener {
        void onUserClick(long userId);
    }

    /**
     * Page types passed to bindData. They choose analytics page codes, tab names, and which
     * buttons and badges appear. PAGE_USER_DETAIL has no page code or tab name of its own and
     * falls back to the defaults.
     */
    protected static final int PAGE_LIVE_LIST = 0;
    protected static final int PAGE_ATTENTION_LIST = 1;
    protected static final int PAGE_TOPIC = 2;
    protected static final int PAGE_PERSON_REPLY = 3;
    protected static final int PAGE_HOT_LIST = 4;
    protected static final int PAGE_HOT_TEMA = 5;
    protected static final int PAGE_USER_DETAIL = 6;

    protected ImageView avatarView;// 主播头像
    protected TextView nameView;// 主播名字
    protected TextView timeView;
    protected ImageView richLevelView, actorLevelView;
    protected View attentionBtn;// 关注按钮
    protected View livingBtn;
    protected ImageView livingImg;
    protected EllipsizingTextView contentView;// 描述
    protected DynamicImageFrameView frameView;// 显示九宫格等图片的FrameLayout
    protected Context context;

    /**
     * Item from the last non-null bindData. It is null before that, which onClick and the video
     * paths check for.
     */
    protected RoomInfo userNews;
    /**
     * Page type from the last bindData; it starts as 0, which is PAGE_LIVE_LIST.
     */
    protected int type = 0;
    protected RelativeLayout headLayout; // 标题部分（头像等）

    /**
     * Set by a tap on the topic link. It is cleared after 100 ms or by the next reportVideoClick,
     * which it makes return early.
     */
    boolean suppressClick = false;

    private DynamicClickListener clickListener;

    public DynamicContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Reused across binds and cleared before each refill, so media from an earlier item never
     * carries over.
     */
    private ArrayList<ImageInfo> mediaList = new ArrayList<>();

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.kk_dynamic_content_view, this, true);
    }

    protected void initViews() {
        // The card itself listens for touches to count taps and for clicks; the child views below
        // register the same onClick.
        this.setOnTouchListener(this);
        this.setOnClickListener(this);

        headLayout = (RelativeLayout) findViewById(R.id.head);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name_txt);
        nameView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.time_txt);
        attentionBtn = findViewById(R.id.attention_btn);
        attentionBtn.setOnClickListener(this);
        livingBtn = findViewById(R.id.living_btn);
        livingBtn.setOnClickListener(this);
        livingImg = (ImageView) findViewById(R.id.living_img);
        // Starts the live indicator's frame animation when the layout gives the image a drawable.
        AnimationDrawable drawable = (AnimationDrawable) livingImg.getDrawable();
        if (drawable != null) {
            drawable.start();
        }

        contentView = (EllipsizingTextView) findViewById(R.id.dynamic_content);
        contentView.setOnClickListener(this);
        frameView = (DynamicImageFrameView) findViewById(R.id.image_frame_view);
        // Unless playbackHost is set before this point, this registers null.
        // setDynamicVideoPlayerListener later forwards the real listener to frameView.
        frameView.setOnDynamicClickListener(playbackHost);
        frameView.setDynamicImageListen(new DynamicImageFrameView.DynamicImageListener() {
            @Override
            public void onImageClick(ArrayList<ImageInfo> imageInfo, int position) {
                // An empty or missing image list opens nothing. Otherwise the viewer starts at the
                // tapped position.
                if (imageInfo == null || imageInfo.size() == 0) {
                    return;
                }
                EventReporter.sendEvent(context, getPageCode(type), "8011");
                Intent intent = new Intent(context, DynamicPhotoViewer.class);
                intent.putExtra("dynamic_img", imageInfo);
                intent.putExtra("viewStart", position);
                context.startActivity(intent);
            }

            @Override
            public void onVideoClick(long videoId) {
                // Forwarded only when a DynamicClickListener is set, passing the page type as
                // origin and the frame's player.
                if (clickListener != null) {
                    Logger.logInfo("videoClick","onClickVideo---"+ DynamicContentView.this + "  onDynamicClickListener = "+ clickListener);
                    clickListener.onVideoClick(videoId, type, frameView.getDynamicVideoPlayer());
                    if (type == PAGE_LIVE_LIST) {
                        EventReporter.sendEventWithId(context, getPageCode(type), "19509", userNews.ownerId);
                    } else if(type == PAGE_ATTENTION_LIST) {
                        EventReporter.sendEventWithId(context, getPageCode(type), "19602", userNews.ownerId);
                    }
                }
            }
        });
        actorLevelView = (ImageView) findViewById(R.id.actor_level);
        richLevelView = (ImageView) findViewById(R.id.rich_level);
    }

    public DynamicImageFrameView getFrameView() {
        return frameView;
    }

    /**
     * Single-tap action. For group items the frame view handles the video tap itself. Every other
     * case, including no bound item, goes to reportVideoClick.
     */
    private void pauseOrPlayVideo() {
        if (userNews != null && frameView != null) {
            if (userNews.isGroup()) {
                frameView.clickVideo();
            } else {
                reportVideoClick();
            }
        } else {
            reportVideoClick();
        }
    }

    /**
     * Maps the page type to the channel action used as the origin when entering a room.
     * PAGE_PERSON_REPLY, PAGE_USER_DETAIL and unknown types get the same "DongTai.Hot" action as
     * the live list.
     */
    private String getTabName(int newsType) {
        String tabName = "";
        switch (newsType) {
            case DynamicContentView.PAGE_LIVE_LIST:
            {
                tabName = AppUtil.getChannelAction(null, "DongTai.Hot");
                break;
            }

            case DynamicContentView.PAGE_ATTENTION_LIST:
            {
                tabName = AppUtil.getChannelAction(null, "DongTai.Follow");
                break;
            }

            case DynamicContentView.PAGE_TOPIC:
            {
                tabName = AppUtil.getChannelAction(null, "DongTai.Spec");
                break;
            }

            case DynamicContentView.PAGE_HOT_LIST:
            {
                tabName = AppUtil.getChannelAction(null, "DongTai.Hot.Topic");
                break;
            }

            case DynamicContentView.PAGE_HOT_TEMA: {
                tabName = AppUtil.getChannelAction(null, TagConstants.hotCommentTag);
                break;
            }

            default: {
                tabName = AppUtil.getChannelAction(null, "DongTai.Hot");
                break;
            }
        }

        return tabName;
    }

    /**
     * Reached when two or more taps land within the 170 ms window.
     */
    protected void onVideoComplete() {
        if (clickListener != null) {
            clickListener.onVideoEnd();
        }
    }

    /**
     * Shared by content-text clicks and single taps. On the topic page it does nothing. When
     * suppressClick is set it only clears the flag, so a topic-link tap is not also reported as a
     * video click.
     */
    protected void reportVideoClick() {
        if(type == PAGE_TOPIC || suppressClick) {
            suppressClick = false;
            return;
        }

        if (frameView != null && userNews != null) {
            // Saves the frame's current video play time into the item's createTime before the
            // pause callback runs.
            userNews.createTime = frameView.getVideoPlayTime();
        }
        if (clickListener != null && frameView != null) {
            clickListener.onVideoPause(frameView.getDynamicVideoPlayer());
        }
        // The pause callback above runs even without a bound item; only the analytics below need
        // userNews.
        if (userNews == null) {
            return;
        }
        // 视频点击
        if (type == PAGE_HOT_LIST) {
            EventReporter.sendEventWithId(context, getPageCode(type), "19807", userNews.ownerId);
        } else if (type == PAGE_LIVE_LIST) {
            EventReporter.sendEventWithId(context, getPageCode(type), "19508", userNews.ownerId);
        } else if (type == PAGE_ATTENTION_LIST) {
            EventReporter.sendEventWithId(context, getPageCode(type), "19601", userNews.ownerId);
        }
    }

    /**
     * A null item leaves the previous content in place. Each block below resets every view it
     * touches, except the level badges on the live and attention lists, so state from an earlier
     * bind is overwritten.
     */
    public void bindData(RoomInfo userNews, int newsType) {
        if (userNews == null) {
            return;
        }
        Logger.logDebug("DynamicContentView", "refreshData from " + newsType);
        this.userNews = userNews;
        this.type = newsType;

        {
            // Loads the avatar at 50 dp from the item's notice field.
            AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPx(50.0F), userNews.notice, avatarView);
            // 设置数据
            String name = userNews.title;
            if (name == null) {
                nameView.setText("");
            } else {
                nameView.setText(name);
            }
            // 时间转换
            long time = userNews.endTime;
            if (time > 0) {
                timeView.setText(RoomTextUtil.formatTime(context, time));
            } else {
                timeView.setText("");
            }

            // The visibility rules apply in order, and later ones win. Follow is hidden on the
            // attention and user-detail pages, or when viewerCount is 1. Mode 1 shows the live
            // button and hides follow. An item whose roomId equals the signed-in user's id hides
            // both. Example: a mode-1 item on the live list with the user's own roomId shows
            // neither button.
            if (newsType == PAGE_ATTENTION_LIST || newsType == PAGE_USER_DETAIL) {
                attentionBtn.setVisibility(View.GONE);
            } else {
                if (userNews.viewerCount == 1) {
                    attentionBtn.setVisibility(View.GONE);
                } else {
                    attentionBtn.setVisibility(View.VISIBLE);
                }
            }

            if (userNews.mode == 1) {
                livingBtn.setVisibility(View.VISIBLE);
                attentionBtn.setVisibility(View.GONE);
            } else {
                livingBtn.setVisibility(View.GONE);
            }

            if (userNews.roomId == CommonSetting.getInstance().getUserId()) {
                attentionBtn.setVisibility(View.GONE);
                livingBtn.setVisibility(View.GONE);
            }
        }

        {
            // On the topic page exactly one badge shows: actor level from sort when onlineState is
            // 1, otherwise rich level from minLevel. The live and attention lists leave both
            // badges as they were, and all other pages hide them.
            if (type == PAGE_TOPIC) {
                if (userNews.onlineState == 1) {
                    //主播
                    int actorLevelDrawable = AppUtil.getActorLevelIcon(userNews.sort);
                    actorLevelView.setVisibility(VISIBLE);
                    richLevelView.setVisibility(View.GONE);
                    actorLevelView.setImageResource(actorLevelDrawable);

                } else {
                    int richLevelDrawable = AppUtil.getRichLevelIcon(userNews.minLevel);
                    richLevelView.setVisibility(VISIBLE);
                    actorLevelView.setVisibility(View.GONE);
                    richLevelView.setImageResource(richLevelDrawable);
                }
            } else if (type != PAGE_LIVE_LIST && type != PAGE_ATTENTION_LIST) {
                actorLevelView.setVisibility(View.GONE);
                richLevelView.setVisibility(View.GONE);
            }
        }

        {
            // The topic page shows the full text; other pages cap it at 7 lines.
            if (type == PAGE_TOPIC) {
                contentView.setMaxLines(Integer.MAX_VALUE);
            } else {
                contentView.setMaxLines(7);
            }
            String intro = userNews.getDescription() != null ? userNews.getDescription() : "";
            // With a non-empty topic, the hash-wrapped topic is passed to the content view with a
            // link span. Link movement is enabled so the span receives taps.
            if (!TextUtils.isEmpty(userNews.getIntro())) {
                StringBuilder spannableStringBuilder = new StringBuilder();
                String topic = AppUtil.wrapWithHashes(userNews.getIntro());

                spannableStringBuilder.append(topic).append(" ").append(intro);
                LinkSpan mTopicSpan = new LinkSpan() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Makes the content view's own click, which calls reportVideoClick, skip
                        // this tap. The delayed reset clears the flag after 100 ms in case no such
                        // click follows.
                        suppressClick = true;
                        Handler handler = new Handler(context.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                suppressClick = false;
                            }
                        }, 100);
                        Intent intent = new Intent(context, TopicActivity.class);
                        MessageInfo messageInfo = new MessageInfo();
                        // TopicActivity gets the topic id from the item's startTime and its title
                        // from getIntro.
                        messageInfo.id = userNews.startTime;
                        messageInfo.title = userNews.getIntro();
                        intent.putExtra("key_data", messageInfo);
                        context.startActivity(intent);
                        EventReporter.sendTopicEvent(context, getPageCode(type), "8102", messageInfo.id, messageInfo.title, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                };
                mTopicSpan.setLinkColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ff8400));
                contentView.setVisibility(VISIBLE);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setTextWithSpan(intro, topic, mTopicSpan);
            } else {
                // Without a topic the description is shown plain, or the view is hidden when the
                // description is empty.
                if (TextUtils.isEmpty(intro)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setTextWithSpan(intro, null, null);
                }
            }
        }

        // A banner takes priority over mediaList. It becomes a single selected ImageInfo whose
        // height and width come from the banner's position and count.
        if (userNews.banner != null) {
            frameView.setVisibility(View.VISIBLE);
            mediaList.clear();
            ImageInfo imageInfo = new ImageInfo(userNews.banner.icon, userNews.banner.tag, 0, 0);
            imageInfo.setPlaceholder(userNews.banner.kind);
            imageInfo.setTag(userNews.banner.title);
            imageInfo.setHeight(userNews.banner.position);
            imageInfo.setWidth(userNews.banner.count);
            imageInfo.setSelected(true);
            mediaList.add(imageInfo);
            frameView.bindData(mediaList, userNews);
        } else {
            // A single media item is built from its desc and color; several are built from each
            // item's code and color. With no media the frame is hidden. Example: three MediaItems
            // give three unselected ImageInfo entries.
            if (userNews.mediaList != null && userNews.mediaList.size() > 0) {
                frameView.setVisibility(View.VISIBLE);
                mediaList.clear();

                if (userNews.mediaList.size() == 1) {
                    ImageInfo imageInfo = new ImageInfo(userNews.mediaList.get(0).desc, userNews.mediaList.get(0).color, 0, 0);
                    imageInfo.setSelected(false);
                    mediaList.add(imageInfo);
                } else {
                    for (MediaItem mediaItem : userNews.mediaList) {
                        ImageInfo imageInfo = new ImageInfo(mediaItem.code, mediaItem.color, 0, 0);
                        imageInfo.setSelected(false);
                        mediaList.add(imageInfo);
                    }
                }
                frameView.bindData(mediaList, userNews);
            } else {
                frameView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every exit path calls onClickEventExit, so each onClickEventEnter is paired.
        if (userNews == null) {
            // error
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        Integer position = (Integer) getTag(R.string.meshow_room_pos_tag);
        switch (v.getId()) {
            case R.id.living_btn:// 直播按钮
                if (type == PAGE_TOPIC) {
                    EventReporter.sendEvent(context, "199", "19906");
                } else if (type == PAGE_LIVE_LIST) {
                    EventReporter.sendEvent(context, "195", "19504");
                }
                // 进入直播间
                AppEnvironment.loadState = 9;
                // Enters the item's room, passing roomId for both room arguments and the page's
                // tab name as origin.
                AppUtil.enterRoomWithFrom(getContext(), userNews.roomId, userNews.roomId, userNews.maxSeats, userNews.seatMode, getTabName(type));
                break;
            case R.id.attention_btn:
                // Guests are sent to the login screen instead of following. Otherwise a follow
                // request for roomId is submitted without waiting for its result.
                if (LocalSettings.getInstance().isGuest()) {
                    getContext().startActivity(new Intent(context, UserLogin.class));
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                RequestDispatcher.getInstance().submit(new FollowRequest(getContext(), userNews.roomId, 0L));
                if (type == PAGE_HOT_LIST) {
                    EventReporter.sendEvent(context, getPageCode(type), "19803");
                } else if (type == PAGE_TOPIC) {
                    EventReporter.sendEvent(context, getPageCode(type), "19901");
                } else if (type == PAGE_LIVE_LIST) {
                    EventReporter.sendEvent(context, getPageCode(type), "19503");
                }
                // 关注
                break;
            case R.id.avatar:
            case R.id.name_txt:
                // On the user-detail page, avatar and name taps do nothing.
                if (type == PAGE_USER_DETAIL) {
                    break;
                }
                // 用户详情
                AppUtil.openUserProfileSimple(context, userNews.roomId, false, false, userNews.notice, userNews.isOnline());
                if (type == PAGE_ATTENTION_LIST) {
                    EventReporter.sendEvent(context, getPageCode(type), "19603");
                } else {
                    EventReporter.sendEventWithUser(context, getPageCode(type), "8013", userNews.roomId);
                }
                break;
            case R.id.dynamic_content:
                reportVideoClick();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Maps the page type to the analytics page code. PAGE_USER_DETAIL and any unknown type fall
     * back to "80".
     */
    protected String getPageCode(int pageType) {
        String pageCode = null;
        switch (pageType) {
            case PAGE_LIVE_LIST:
                pageCode = "195";
                break;

            case PAGE_TOPIC:
                pageCode = "199";
                break;

            case PAGE_ATTENTION_LIST:
                pageCode = "196";
                break;

            case PAGE_PERSON_REPLY:
                pageCode = "83";
                break;

            case PAGE_HOT_TEMA:
                pageCode = "89";
                break;

            case PAGE_HOT_LIST: {
                pageCode = "198";
                break;
            }

            default:
                pageCode = "80";
                break;
        }

        return pageCode;
    }

    public RoomInfo getUserNews() {
        return userNews;
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the constructing thread's
     * looper. It receives tap counts from TapCounterRunnable: 1 calls pauseOrPlayVideo, 2 or more
     * calls onVideoComplete, and 0 does nothing.
     */
    public class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                pauseOrPlayVideo();
            } else if (msg.arg1 >= 2) {
                onVideoComplete();
            }
        }
    }

    // 统计一次抬起后170ms内的点击次数
    public class TapCounterRunnable extends Object implements Runnable {
        public int clickCount = 0;
        /**
         * Sends the count collected during the window, then resets it so the next ACTION_UP starts
         * a new window.
         */
        public void run(){
            Message msg = new Message();
            msg.arg1 = clickCount;
            messageHandler.sendMessage(msg);
            clickCount = 0;
        }
    }

    TapCounterRunnable tapCounter = new TapCounterRunnable();
    PlaybackHandler messageHandler = new PlaybackHandler();

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the first ACTION_UP of a burst schedules the counter; later ones within 170 ms just
        // increment it. Example: two ups 80 ms apart give a count of 2 and a multi-tap message.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (tapCounter.clickCount == 0) {
                postDelayed(tapCounter, 170);
            }
            tapCounter.clickCount++;
        }

        // Delegates to the view's normal touch handling, which still performs the card's click.
        return super.onTouchEvent(event);
    }

    protected VideoPlaybackHost playbackHost;

    /**
     * Stores the listener and forwards it to frameView once that exists.
     */
    public void setDynamicVideoPlayerListener(VideoPlaybackHost listener) {
        playbackHost = listener;
        if (frameView != null) {
            frameView.setOnDynamicClickListener(listener);
        }
    }

    public void setOnDynamicClickListener(DynamicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAttentionListener(AttentionListener attentionListener) {
    }

    /**
     * Stores the context before the overridable inflateLayout and initViews run. Subclass
     * overrides of those run before the subclass's own field initializers.
     */
    public DynamicContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
        initViews();
    }

}
