/*
 * Lists hot topics in a ListView-style adapter whose rows are reused through a tagged holder, with
 * one footer row after the topics that the base LoadMoreAdapter builds. Each topic row shows a 64
 * dp cover, a formatted title, a description and a count. Tapping a row logs an event and opens
 * TopicActivity with that topic, and pages are 20 items starting from offset 0.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.struct.MessageInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class HotTopicAdapter extends LoadMoreAdapter<MessageInfo> {

    private static class TopicItemHolder {
        public View rootView;
        public ImageView imageView;
        public TextView titleText;
        public TextView descriptionText;
        public TextView countText;
    }

    public HotTopicAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLoadMoreType() {
        return 1;
    }

    /**
     * Adds one footer slot only when topics exist, so an empty list shows no rows at all; e.g. 5
     * topics give 6 rows.
     */
    @Override
    public int getCount() {
        itemCount = items.size();
        if (itemCount > 0)
            itemCount += 1;
        return itemCount;
    }

    /**
     * Positions the base class leaves at -1 become type 0, except the last row once no more pages
     * remain, which takes the load-more type 1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type == -1) {
            if (!hasMore && position == (itemCount - 1))
                type = getLoadMoreType();
            else
                type = 0;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null view from the base class is the footer and is returned unchanged.
        View footerView = super.getView(position, convertView, parent);
        if (footerView != null)
            return footerView;

        TopicItemHolder holder;
        // Views are inflated once and their holder stored in the tag, so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new TopicItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kk_hot_topic_list_item, parent, false);
            holder.rootView = convertView.findViewById(com.galmeto.bangim.R.id.root);
            holder.imageView = convertView.findViewById(R.id.img);
            holder.titleText = convertView.findViewById(com.galmeto.future.R.id.content);
            holder.descriptionText = convertView.findViewById(R.id.des);
            holder.countText = convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (TopicItemHolder) convertView.getTag();
        }

        final MessageInfo messageInfo = items.get(position);
        ImageLoader.with(mContext)
                .load(messageInfo.url).centerCrop()
                .override(AppUtil.dpToPxWithContext(mContext, 64.0F),
                        AppUtil.dpToPxWithContext(mContext, 64.0F))
                .placeholder(R.drawable.kk_live_room_bg_3)
                .into(holder.imageView);
        holder.titleText.setText(RoomTextUtil.formatTopicTitle(messageInfo.title));
        holder.descriptionText.setText(messageInfo.content);
        // The count line formats the topic's type field.
        holder.countText.setText(mContext.getString(R.string.kk_num_part, "" + messageInfo.type));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                EventReporter.trackEvent("hot_topic_page", "item_click");
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("key_data", messageInfo);
                mContext.startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    @Override
    protected int getLoadMoreLayoutId() {
        return R.layout.kk_hot_topic_list_loadmore;
    }

    @Override
    protected int getLoadMoreInfoId() {
        return com.galmeto.bangim.R.string.kk_no_more;
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Two view types, matching 0 for topics and 1 for the footer.
     */
    @Override
    public int getViewTypeCount() {
        return 1 + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
