/*
 * A popup body listing room members in a list view, each row showing the nickname and a state
 * label from describe. The label draws on three pieces of shared state: micOn, the pending ids and
 * the reported statuses. markPending shows a user as waiting until updateUserStatus stores a
 * status for that user and drops the pending mark, and clearList empties members, pending ids and
 * statuses together. The first getView that finds no members loads them from the data source. A
 * tap on a row reaches the callback only in host mode and only once setCallback has been called.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.overlay.RoomPanelCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mic list of the push bar: the users on or asking for the mic, with each one's state. In
 * host mode a tap on a user hands that user to the bar's callback.
 */
public class MicListPop implements PopupContent {

    /**
     * The bar's live list of users on the mic.
     */
    public interface MicDataSource {
        ArrayList<RoomMember> getMicList();
    }

    private final Context context;
    private final MicDataSource dataSource;
    private final boolean hostMode;
    /**
     * Null until setCallback runs; taps before then do nothing.
     */
    private RoomPanelCallback2 callback;
    private final List<RoomMember> members = new ArrayList<>();
    /**
     * Users with a mic request sent but no status reported yet.
     */
    private final Set<Long> pendingIds = new HashSet<>();
    /**
     * Last status reported per user id; it takes precedence over the member's own state2.
     */
    private final Map<Long, Integer> statuses = new HashMap<>();
    private boolean micOn;
    private int micMode;
    private ListView listView;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : createRow();
            RoomMember member = members.get(position);
            row.setText(member.getNickname() + "  " + describe(member));
            // The listener is set on every bind, so a recycled row always acts on the member now
            // at its position, not the one it first showed.
            row.setOnClickListener(v -> {
                if (hostMode && callback != null) {
                    callback.setUserId(member.getUserId());
                }
            });
            return row;
        }
    };

    public MicListPop(Context context, MicDataSource dataSource, boolean hostMode) {
        this.context = context;
        this.dataSource = dataSource;
        this.hostMode = hostMode;
    }

    public void setCallback(RoomPanelCallback2 callback) {
        this.callback = callback;
    }

    public void setMicList(ArrayList<RoomMember> list) {
        members.clear();
        if (list != null) {
            // The members are copied, so later changes to the caller's list are not shown until
            // the next call.
            members.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
        // Every row's label depends on micOn, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public void markPending(long userId) {
        pendingIds.add(userId);
        adapter.notifyDataSetChanged();
    }

    public void updateUserStatus(long userId, int status) {
        statuses.put(userId, status);
        // Removing the pending mark lets the new status show instead of "waiting".
        pendingIds.remove(userId);
        adapter.notifyDataSetChanged();
    }

    public void clearList() {
        members.clear();
        // Pending marks and statuses are dropped too, so a user listed again starts from the
        // member's own state.
        pendingIds.clear();
        statuses.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Waiting while a request is pending, else the last status the bar reported, else the
     * member's own state; "mic off" while the host's mic is off.
     */
    String describe(RoomMember member) {
        long userId = member.getUserId();
        // This check comes first, so while micOn is false (its initial value) every row reads "mic
        // off", whatever is pending or reported.
        if (!micOn) {
            return "mic off";
        }
        if (pendingIds.contains(userId)) {
            return "waiting";
        }
        Integer status = statuses.get(userId);
        // With a stored status of 2 the row reads "state 2"; with none stored it shows the
        // member's state2.
        return "state " + (status != null ? status : member.state2);
    }

    private TextView createRow() {
        TextView row = new TextView(context);
        int padding = AppUtil.dpToPx(10);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.parseColor("#FF333333"));
        row.setTextSize(14);
        return row;
    }

    @Override
    public View getView() {
        if (listView == null) {
            listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(adapter);
        }
        // Loading only when empty keeps a list set earlier through setMicList; a null data source
        // leaves the list as it is.
        if (dataSource != null && members.isEmpty()) {
            setMicList(dataSource.getMicList());
        }
        return listView;
    }

    @Override
    public int getPopHeight() {
        return AppUtil.dpToPx(320);
    }
}
