/*
 * Builds the non-scrolling header of a feedback details page: submission time, category title,
 * description text and a horizontal strip of attached images. The constructor inflates the layout
 * and wires the image strip once. bind can then be called again with another entry, since it
 * clears the two lists it fills. Those lists run in parallel, one holding attachment paths for the
 * strip and one holding PhotoInfo objects for the full-screen viewer, so a tapped thumbnail's
 * position is also its index in the viewer.
 */
package com.galmeto.meshow.main.freshdesk.post;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.FeedbackListBean;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.ReplyImageAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Header view of the feedback details page
 */
public class FeedbackDetailHeader {
    private View rootView;
    private TextView timeView, typeView, reasonView;
    private RecyclerView attachmentsView;
    private ReplyImageAdapter imageAdapter;
    private Context context;
    private List<String> attachmentPaths;
    /**
     * Holds one PhotoInfo per attachment path, in the same order, so a strip position can be
     * passed straight to the viewer as its start index.
     */
    private ArrayList<PhotoInfo> images;

    public FeedbackDetailHeader(Context context) {
        // Inflated without a parent, so the caller must add getRootView() to a container or list
        // header itself.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.kk_item_feedback_details_head, null);
        this.context = context;
        this.initViews();
    }

    /**
     * The timestamp is read as milliseconds since the epoch and printed in the device's default
     * time zone; for example 0 in a UTC zone gives "1970.01.01 00:00:00". A new formatter is
     * created on each call.
     */
    private String formatTime(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return format.format(new Date(timestamp));
    }

    /**
     * Maps feedback type codes 1 to 4 to string resources; any other code gives null, which leaves
     * the type label empty.
     */
    private String getTypeTitle(final int type) {
        switch (type) {
            case 1:
                return ResourceUtil.getString(R.string.more_setting_feedback_recharge_title);
            case 2:
                return ResourceUtil.getString(R.string.more_setting_feedback_app_title);
            case 3:
                return ResourceUtil.getString(R.string.more_setting_feedback_product_title);
            case 4:
                return ResourceUtil.getString(R.string.more_setting_feedback_other_title);
            default:
                return null;
        }
    }

    private void initViews() {
        this.attachmentPaths = new ArrayList<>();
        this.images = new ArrayList<>();
        this.timeView = rootView.findViewById(R.id.kk_feedback_details_head_time);
        this.typeView = rootView.findViewById(R.id.kk_feedback_details_head_type);
        this.reasonView = rootView.findViewById(R.id.kk_feedback_details_head_reason);
        this.attachmentsView = rootView.findViewById(R.id.kk_feedback_details_head_rv);
        this.attachmentsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        this.imageAdapter = new ReplyImageAdapter(0);
        this.attachmentsView.setAdapter(imageAdapter);
        // Clicks are ignored until bind has added at least one image.
        this.imageAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (images == null || images.isEmpty()) {
                return;
            }
            Intent intent = new Intent(context, NewPhotoViewer.class);
            intent.putExtra("photos", images);
            intent.putExtra("viewStart", position);
            context.startActivity(intent);
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * A null entry leaves the previous content in place; otherwise both lists are cleared first so
     * a re-bind does not stack up old images.
     */
    public void bind(final FeedbackListBean.FeedbackList feedbackList) {
        if (feedbackList == null) return;

        this.attachmentPaths.clear();
        this.images.clear();

        this.timeView.setText(this.formatTime(feedbackList.createTime));
        this.typeView.setText(this.getTypeTitle(feedbackList.type));
        this.reasonView.setText(feedbackList.description);
        // attachments holds a JSON array of path strings; an empty or null value hides the strip
        // rather than parsing.
        if (!TextUtils.isEmpty(feedbackList.attachments)) {
            this.attachmentsView.setVisibility(View.VISIBLE);
            Type type = new TypeToken<List<String>>(){}.getType();
            attachmentPaths.addAll(GsonUtils.fromJsonWithType(feedbackList.attachments, type));
            // The strip shows attachmentPaths itself, and the next bind clears that same list
            // before refilling it.
            imageAdapter.setNewData(attachmentPaths);
            for (String url : attachmentPaths) {
                images.add(new PhotoInfo(url));
            }
        } else {
            this.attachmentsView.setVisibility(View.GONE);
        }
    }
}
