/*
 * Shows a vertical list of room members in a MemberListAdapter and keeps it in step with mic
 * events: members are added or replaced by onMicQueue, removed by onMicRemoved, and refreshed in
 * place by onRefreshUserInfo or updateUserExtra. Each lookup calls indexOf with a RoomMember built
 * from just a user id, so matching rests on RoomMember's equals. The member list given through
 * setRoomMembers serves only to copy fields into incoming members before they are shown. Item
 * taps, greetings and member actions go out through the Callback set by setCallback.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.MemberListAdapter;
import com.galmeto.meshow.struct.LiveState;

import java.util.List;

public class RoomOrdersView extends FrameLayout implements MemberListAdapter.SayHiListener {
    private static final String TAG = RoomOrdersView.class.getSimpleName();
    @NonNull
    private Context context;
    private RecyclerView recyclerView;
    private MemberListAdapter adapter;
    private ProgressBar progressBar;
    private Callback callback;
    /**
     * Held as given; only updateRoomMember reads it.
     */
    private List<RoomMember> roomMembers;

    public RoomOrdersView(@NonNull Context context) {
        this(context, null);
    }

    public RoomOrdersView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomOrdersView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Copies profile, ranking and wealth fields from source into target only when both carry the
     * same user id; otherwise target comes back untouched. Target is changed in place and is also
     * the return value.
     */
    private RoomMember mergeMemberInfo(@NonNull final RoomMember source, RoomMember target) {
        if (source.getUserId() == target.getUserId()) {
            target.setNickname(source.getNickname());
            target.setAvatarUrl(source.getAvatarUrl());
            target.setLevel(source.getLevel());
            target.seq = source.seq;

            target.setGender(source.getGender());
            target.setRank(source.getRank());
            target.setAge(source.getAge());
            target.identity = source.identity;
            target.setMedals(source.getMedals());
            target.guardLevel = source.guardLevel;
            target.coins = source.coins;
            target.diamonds = source.diamonds;
            target.points = source.points;
            target.luckType = source.luckType;
            target.setVerified(source.isVerified());
        }
        return target;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.kk_view_room_audience_new, this);
        progressBar = findViewById(R.id.kk_room_audience_progress);
        recyclerView = findViewById(R.id.kk_room_audience_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MemberListAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (callback != null) {
                callback.onItemClick(position, adapter.getItem(position));
            }
        });
        NullSafe.ifPresent(progressBar, pb -> pb.setVisibility(GONE));
    }

    @Override
    public void onSayHi(long userId) {
        callback.onSayHi(userId);
    }

    public void clearList() {
        if (adapter != null) {
            adapter.setNewData(null);
        }
    }

    public RoomMember updateRoomMember(RoomMember toUpdate) {
        // With no member list set, the incoming member is returned as is.
        if (roomMembers == null || roomMembers.isEmpty()) {
            return toUpdate;
        }
        // The probe holds only the user id; on a match the stored member's fields are copied into
        // toUpdate, the same object that is returned.
        int index = roomMembers.indexOf(new RoomMember(toUpdate.getUserId()));
        if (index >= 0) {
            RoomMember source = roomMembers.get(index);
            mergeMemberInfo(source, toUpdate);
        }
        return toUpdate;
    }

    /**
     * @return 如果本人在观众列表中
     */
    public boolean isSelfInList() {
        if (adapter != null) {
            RoomMember self = new RoomMember(LocalSettings.getInstance().getUserId());
            return adapter.getData().contains(self);
        }
        return false;
    }

    public int getCount() {
        if (adapter == null) {
            return 0;
        }
        // Counts rows in the adapter, not entries in roomMembers.
        return adapter.getData().size();
    }

    /**
     * @return 观众列表内部使用的adapter
     */
    public MemberListAdapter getAdapter() {
        return adapter;
    }

    public void onMicQueue(RoomMember roomOnLive) {
        Logger.logDebug(TAG, "onMicQueue roomOnLive = " + roomOnLive);
        // The progress bar is hidden even when the event is then dropped for a null member.
        NullSafe.ifPresent(progressBar, pb -> pb.setVisibility(GONE));
        if (roomOnLive == null || adapter == null) {
            return;
        }
        // The member is first filled from roomMembers, then replaces the row with the same user id
        // or is appended at the end, so this path does not give one user two rows.
        updateRoomMember(roomOnLive);
        List<RoomMember> members = adapter.getData();
        int index = members.indexOf(new RoomMember(roomOnLive.getUserId()));
        if (index >= 0) {
            adapter.setData(index, roomOnLive);
        } else {
            adapter.addData(roomOnLive);
        }

        // The callback hears about every member that reached the list here, whether added or
        // replaced.
        NullSafe.ifPresent(callback, cb -> callback.onMemberAction(roomOnLive));
    }

    public void onMicRemoved(long userId) {
        Logger.logDebug(TAG, "onMicRemoved userId = " + userId);
        // User ids of 0 or less are ignored, and an id not in the list changes nothing.
        if (userId > 0 && adapter != null) {
            List<RoomMember> members = adapter.getData();
            int index = members.indexOf(new RoomMember(userId));
            if (index >= 0) {
                adapter.remove(index);
            }
        }
    }

    public void onRefreshUserInfo(RoomMember roomMember) {
        Logger.logDebug(TAG, "onRefreshUserInfo roomMember = " + roomMember);
        if (adapter != null && roomMember != null) {
            List<RoomMember> members = adapter.getData();
            int index = members.indexOf(new RoomMember(roomMember.getUserId()));
            // Unlike onMicQueue, an unknown member is not added; only an existing row is merged
            // and rebound.
            if (index >= 0) {
                RoomMember target = members.get(index);
                mergeMemberInfo(roomMember, target);
                adapter.setData(index, target);
            }
        }
    }

    public void updateUserExtra(long userId, LiveState state) {
        if (userId > 0 && adapter != null) {
            List<RoomMember> members = adapter.getData();
            int index = members.indexOf(new RoomMember(userId));
            if (index >= 0) {
                RoomMember member = members.get(index);
                // Only state2 of the matching row changes; setData at the same index rebinds that
                // row.
                member.state2 = state.getValue();
                adapter.setData(index, member);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRoomId(long roomId) {
        if (adapter != null) {
            // The room id is passed to the adapter's setOwnerId unchanged.
            adapter.setOwnerId(roomId);
        }
    }

    public void setRoomInfo(LiveRoomInfo data) {
    }

    public void setRoomMembers(List<RoomMember> roomMembers) {
        this.roomMembers = roomMembers;
    }

    public interface Callback {
        void onSayHi(long userId);

        void onItemClick(int position, RoomMember roomMember);

        void onMemberAction(RoomMember roomMember);
    }
}
