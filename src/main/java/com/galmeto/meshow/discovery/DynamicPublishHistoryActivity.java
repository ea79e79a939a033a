/*
 * Shows the user's saved dynamic posts with their publish status, and keeps that status current as
 * the shared DynamicPublishManager reports upload progress. On create, the activity registers
 * itself as a listener and loads the saved posts and each post's media list from the manager. It
 * shows them through an inline adapter, then asks the server for the review state of posts at
 * status 3 and drops any that come back as 0, 1 or 2. Progress and completion callbacks are posted
 * to a handler, where they update progressMap and a post's index before the list is redrawn.
 */
package com.galmeto.meshow.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.MediaSource;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatisticsUtil;
import com.galmeto.kkcommon.widget.ActionMenu;
import com.galmeto.meshow.room.http.request.DynamicCheckRequest;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;
import com.galmeto.meshow.room.util.MeshowUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class DynamicPublishHistoryActivity extends BaseActivity implements DynamicPublishManager.PublishListener{

    /**
     * Posts shown by the adapter, in load order. Rows are addressed by their position in this
     * list, and each post's index field holds its status.
     */
    private List<PendingPost> publishList;
    private ListView listView;

    private ActionMenu actionMenu;
    /**
     * Set by the long-press listener before the menu shows, then read by the delete item to pick
     * the post.
     */
    public int selectedPosition;
    private View emptyView;
    
    /**
     * Media lists per newsId, filled once in initView. getView looks up each row's list here, so
     * every shown post relies on having an entry.
     */
    private HashMap<Long, List<PublishMedia>> uploadPaths = new HashMap<>();
    
    /**
     * Upload percentage per newsId, from 0 to 100. onProgress writes it and onComplete resets it
     * to 0; below 0.1 the row hides its progress bar.
     */
    private HashMap<Long, Float> progressMap = new HashMap<>();
    /**
     * Created while the activity is constructed, so posted listener callbacks run on that thread
     * and can touch views. onDestroy drops whatever is still queued.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts performance tracing for this activity before the base onCreate runs.
        NBSTraceEngine.startTracing(DynamicPublishHistoryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_dynamic_publish_history);
        // Registers for progress callbacks and hands this activity to the manager as context.
        // onDestroy undoes both steps.
        DynamicPublishManager.getInstance().addListener(this);
        DynamicPublishManager.getInstance().pushContext(this);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DynamicPublishManager.removeListener(this);
        DynamicPublishManager.releaseContext(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(DynamicPublishHistoryActivity.class.getName());
        super.onResume();

        // Logs a statistics event each time the screen comes to the front.
        StatisticsUtil.logEvent(this, "83", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void initView() {
        initTitleBar(getString(R.string.kk_my_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Calls the base back handling directly, which skips this class's onBackPressed
                // and its event, and logs a different event here instead.
                DynamicPublishHistoryActivity.super.onBackPressed();
                StatisticsUtil.logEvent(DynamicPublishHistoryActivity.this, "83", "98");
                NBSActionInstrumentation.onClickEventExit();
            }
        }, null);
        
        initActionMenu();

        listView = (ListView) findViewById(R.id.dynamic_history_list);
        emptyView = findViewById(R.id.dynamic_no_data);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                selectedPosition = position;
                actionMenu.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        
        publishList = DynamicPublishManager.getInstance().loadSavedDynamics();
        updateEmptyView();
        // For each saved post, fetches its media from the manager and records the list under the
        // post's newsId.
        for (int i = 0; i < publishList.size(); i++) {
            Long id = publishList.get(i).newsId;
            PendingPost post = publishList.get(i);
            List<PublishMedia> paths = DynamicPublishManager.getInstance().loadDynamics(id);
            uploadPaths.put(publishList.get(i).newsId, paths);
            // type 3 posts are videos: their first media becomes the media source
            if (post.news.roomType == 3 && paths != null && paths.size() != 0) {
                if (post.news.mediaSource == null) {
                    post.news.mediaSource = new MediaSource();
                }
                PublishMedia path = paths.get(0);
                // Local media points to its device path; otherwise the remote url is used.
                post.news.mediaSource.mediaUrl = path.isLocal ? path.localPath : path.url;
                post.news.mediaSource.createTime = path.createTime;
                post.news.mediaSource.isLocal = path.isLocal;
            }
        }
        listView.setAdapter(adapter);
        
        // Runs after the adapter is set, so the server reply refreshes a populated list.
        checkPublishStatus();
    }

    private void initActionMenu() {
        if(actionMenu == null) {
            actionMenu = new ActionMenu(DynamicPublishHistoryActivity.this);

            actionMenu.addItem(R.string.kk_dynamic_del,  com.galmeto.bangim.R.color.kk_ff8400, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    PendingPost selectedItem = publishList.get(selectedPosition);
                    // Statuses 3 and 4 cannot be deleted; the menu just closes after a toast.
                    if (selectedItem.index == 3) {
                        CommonUtil.showToast(getString(R.string.kk_dynamic_checking_cant_del));
                        actionMenu.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (selectedItem.index == 4) {
                        CommonUtil.showToast(getString(R.string.kk_dynamic_publishing_cant_del));
                        actionMenu.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (selectedItem != null) {
                        // Deletes the post from the manager first, then from the in-memory list
                        // the adapter reads.
                        DynamicPublishManager.getInstance().removeDynamic(selectedItem.newsId);
                    }
                    publishList.remove(selectedItem);
                    adapter.notifyDataSetChanged();
                    actionMenu.dismiss();
                    StatisticsUtil.logAction("83", "9102");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            actionMenu.build();
        }

    }
    
    /**
     * Joins the owner ids of posts under review into one comma-separated string and submits a
     * single check request. Nothing is sent when no such post has a positive id.
     */
    private void checkPublishStatus() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < publishList.size(); i++) {
            PendingPost post = publishList.get(i);
            if (post.index == 3) {
                long id = post.news.ownerId;
                if (id>0) {
                    sb.append(id);
                    sb.append(",");
                }
            }
        }
        if (sb.length() == 0) {
            return;
        }
        // Drops the trailing comma: ids 12 and 34 build "12,34,", which becomes "12,34".
        String ids = sb.substring(0, sb.length() - 1);
        RequestDispatcher.getInstance().submit(new DynamicCheckRequest(this, ids, new Callback2<NewsStateParser>() {

            @Override
            public void onResult2(NewsStateParser result) {
                if (result.isSuccess()) {
                    final HashMap<Long, Integer> stateMap = result.getStateMap();
                    PendingPost post;
                    // Walks backwards so that removing a post does not shift the indexes still to
                    // be visited.
                    for (int i = publishList.size() - 1; i >= 0; i--) {
                        post = publishList.get(i);
                        if (post.index != 3) continue;
                        try {
                            // The state map is keyed by ownerId, as sent. If an id is missing,
                            // unboxing null throws, the empty catch swallows it, and the post
                            // keeps status 3.
                            post.index = stateMap.get(post.news.ownerId);
                            // States 0, 1 and 2 take the post out of both the manager and
                            // publishList.
                            if (post.index == 1 || post.index == 2 || post.index == 0) {
                                DynamicPublishManager.getInstance().removeDynamic(post.newsId);
                                publishList.remove(post);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Refreshes the empty placeholder and the rows after removals.
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }
    
    /**
     * Switches between the placeholder and the list according to the current size of publishList.
     */
    private void updateEmptyView() {
        if (publishList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reads publishList, uploadPaths and progressMap live, so changes to them show up only after
     * notifyDataSetChanged.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return publishList == null ? 0 : publishList.size();
        }

        @Override
        public PendingPost getItem(int position) {
            return publishList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate and cache their child views in a ViewHolder; recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(DynamicPublishHistoryActivity.this).inflate(R.layout.kk_my_publish_dynamic_item, parent, false);
                holder.picView = (ImageView)convertView.findViewById(R.id.dynamic_pic);
                holder.countView = (TextView)convertView.findViewById(R.id.dynamic_pic_count);
                holder.infoView = (TextView)convertView.findViewById(R.id.dynamic_info);
                holder.timeView = (TextView)convertView.findViewById(R.id.dynamic_time);
                holder.actionView = (TextView)convertView.findViewById(R.id.dynamic_action);
                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.dynamic_progress);
                holder.playView = (ImageView)convertView.findViewById(R.id.dynamic_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            PendingPost post = publishList.get(position);

            String title = post.news.getTitle();
            String info  = post.news.getContent();

            SpannableString ss = null;
            // With a title, the formatted title is prefixed to the content with two spaces and
            // colored. Title "Hi" and content "body" give "Hi  body", with characters 0 to 2
            // colored.
            if (!TextUtils.isEmpty(title)) {
                title = CommonUtil.formatTitle(title);
                info = title + "  " + info;
                ss = new SpannableString(info);
                ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_ff8400)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if (ss == null) {
                holder.infoView.setText(info);
            } else {
                holder.infoView.setText(ss);
            }

            String path;
            // The first media item decides the thumbnail. Type 1 posts load its url as is, others
            // pass it through CommonUtil.getImageUrl, and an empty list falls back to the default
            // image.
            if (!uploadPaths.isEmpty()) {
                if (!uploadPaths.get(post.newsId).isEmpty()) {
                    if (post.news.roomType == 1) {
                        path = uploadPaths.get(post.newsId).get(0).url;
                    } else {
                        path = CommonUtil.getImageUrl(DynamicPublishHistoryActivity.this, uploadPaths.get(post.newsId).get(0).url);
                    }

                    ImageLoader.with(KKCommonApplication.g()).load(path).placeholder(R.drawable.kk_dynamic_img_default).into(holder.picView);
                } else {
                    holder.picView.setImageResource(R.drawable.kk_dynamic_img_default);
                }
            }
            // Both overlays are reset first because a recycled row may still show them from
            // another post.
            holder.playView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            // type 1 posts show the picture count, type 3 posts get a play button
            if (post.news.roomType == 1) {
                if (uploadPaths.get(post.newsId).size() > 1) {
                    holder.countView.setVisibility(View.VISIBLE);
                    // The badge shows the total count, so three pictures read "+3".
                    holder.countView.setText("+" + uploadPaths.get(post.newsId).size());
                }
            } else {
                holder.countView.setVisibility(View.GONE);
                if (uploadPaths.get(post.newsId).size() >= 1) {
                   if (post.news.roomType == 3) {
                       holder.playView.setVisibility(View.VISIBLE);
                       holder.playView.setOnClickListener(v -> {
                                   // Reads the first media's remote url at tap time and plays it
                                   // only when it is non-empty.
                                   String url = uploadPaths.get(post.newsId).get(0).url;
                                   if (!TextUtils.isEmpty(url)) {
                                       MeshowUtil.playVideo(DynamicPublishHistoryActivity.this, 0, url, null);
                                   }
                               }
                       );

                   }
                }
            }
            String time = MeshowUtil.formatTime(DynamicPublishHistoryActivity.this, post.news.createTime);
            holder.timeView.setText(time);
            holder.actionView.setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_999999));
            holder.actionView.setVisibility(View.VISIBLE);
            // Clears any retry listener left on a recycled row.
            holder.actionView.setOnClickListener(null);
            // status: 3 under review, 4 uploading, 0 waiting, 5 failed and can be retried
            if (post.index != 3 && post.index != 4) {
                if (DynamicPublishManager.getInstance().isPublishing(post.newsId)) {
                    LogUtil.debug("dev", "waiting +" + post.newsId);
                    post.index = 0;
                } else {
                    post.index = 5;
                }
            }
            if (post.index == 3) {
                holder.actionView.setText(R.string.kk_dynamic_checking);
            } else if (post.index == 5) {
                holder.actionView.setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_ff8400));
                holder.actionView.setText(R.string.kk_dynamic_publish_retry);
                // Retry marks the post uploading, or waiting if the manager's publishing flag is
                // set, then requeues it with the manager and redraws.
                holder.actionView.setOnClickListener(v -> {
                    post.index = 4;
                    if (DynamicPublishManager.getInstance().publishing) {
                        post.index = 0;
                    }
                    DynamicPublishManager.getInstance().addDynamic(post);
                    this.notifyDataSetChanged();
                });
            } else if (post.index == 0) {
                holder.actionView.setText(R.string.kk_dynamic_waiting);
            } else if (post.index == 4) {//正在上传中。。。
                holder.actionView.setText(R.string.kk_dynamic_uploading);
            }

            Float progress = progressMap.get(post.newsId);

            // The negated comparison also hides the bar for NaN, which onProgress produces when
            // both done and total are zero.
            if (progress == null || !(progress >= 0.1)) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                // While the bar shows, it replaces the status text.
                holder.actionView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress.intValue());
            }
            return convertView;
        }
        
        class ViewHolder {
            ImageView picView;
            TextView countView;
            TextView infoView;
            TextView timeView;
            TextView actionView;
            ProgressBar progressBar;
            ImageView playView;
        }
    };

    @Override
    public void onSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onComplete(Long id) {
      // Resets progress to 0 so the bar hides, and marks the post waiting. The next bind turns
      // that into 0 or 5, depending on isPublishing.
      handler.post(() ->  {
          if (id != null) {
              progressMap.put(id, 0f);
              PendingPost item = findItemById(id);
              if (item != null) {
                          item.index = 0;
                          adapter.notifyDataSetChanged();
                      }
          }

      });

    }

    @Override
    public void onProgress(Long done, Long total, Long id) {
        handler.post(() -> {
            // Percent of bytes done: 50 of 200 gives 25.0. The float factor keeps the division
            // from truncating to 0.
            progressMap.put(id, done * 1.f / total * 100);
            PendingPost item = findItemById(id);
            if (item != null) {
                        // Any progress marks the post uploading, a status getView leaves
                        // unchanged.
                        item.index = 4;
            }
            adapter.notifyDataSetChanged();
        });

    }

    @Override
    public void onError(Throwable error, JSONObject jsonObject) {
    }

    /**
     * Logs a statistics event for the back key after the base handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatisticsUtil.logEvent(this, "83", "97");
    }

    /**
     * Scans publishList for the first post with this newsId and returns it, or null when none
     * matches.
     */
    public PendingPost findItemById(long id) {
         int i;
         for (i = 0; i < publishList.size(); i ++) {
             if (publishList.get(i).newsId == id) {
                         break;
                     }
         }
         return i < publishList.size() ? publishList.get(i) : null;
     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, DynamicPublishHistoryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
     protected void onRestart() {
    	NBSAppInstrumentation.activityRestartBeginIns(DynamicPublishHistoryActivity.class.getName());
         super.onRestart();
    	NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
     protected void onStart() {
    	NBSApplicationStateMonitor.getInstance().activityStarted(DynamicPublishHistoryActivity.class.getName());
         super.onStart();
    	 NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
     protected void onStop() {
    	 NBSApplicationStateMonitor.getInstance().activityStopped(DynamicPublishHistoryActivity.class.getName());
         super.onStop();

    }

}
