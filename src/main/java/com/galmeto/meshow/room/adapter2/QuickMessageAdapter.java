/*
 * Shows quick-message strings as tappable text rows in a RecyclerView. setNewData replaces the
 * contents of the internal list in place, and getItemCount reads that list's size. A tap hands the
 * chosen text to the MessageSelectListener and reports an analytics event carrying the text and
 * its position.
 */
package com.galmeto.meshow.room.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class QuickMessageAdapter extends RecyclerView.Adapter<QuickMessageAdapter.MessageViewHolder> {

    private Context context;

    /**
     * setNewData copies entries into this list, so later structural changes to the caller's list
     * are not seen here.
     */
    private List<String> messages = new ArrayList<>();

    private MessageSelectListener listener;

    public QuickMessageAdapter(Context context, MessageSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // getItemViewType returns 1 for each position, which selects the visible-text branch.
        switch (getItemViewType(position)) {
            case 0:
                holder.contentView.setVisibility(View.GONE);
                break;
            case 1:
                holder.contentView.setVisibility(View.VISIBLE);
                if (messages.size() > position) {
                    holder.contentView.setText(messages.get(position));
                }
                // The click uses the position captured when the row was bound. For example,
                // tapping the third row sends messages.get(2) and reports index "2".
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        listener.onMessageSelected(messages.get(position));
                        // Event id "300" with name quickTalk_sendMsg, followed by key/value pairs
                        // for the content and for the index as a string.
                        EventReporter.report("300", "quickTalk_sendMsg", "content", messages.get(position), "index", position + "");
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
        }
    }

    @Override
    public @NonNull
    MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_room_quick_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Only replaces the list contents; no change notification is sent here, so a refresh has to
     * come from the caller.
     */
    public void setNewData(List<String> msgList) {
        messages.clear();
        messages.addAll(msgList);
    }

    public interface MessageSelectListener {
        void onMessageSelected(String msg);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Holds the row's root layout and the text view, both found by id in
     * kk_room_quick_message_item.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootView;
        private TextView contentView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
