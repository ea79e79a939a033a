/*
 * Shows a room's member list in a RecyclerView driven by MemberListAdapter, with a progress bar
 * that is hidden once members arrive and a guest-count footer row. Paging is a round trip:
 * loadMembers asks the Callback for a slice of positions, and the host returns the result through
 * onRoomMembersLoaded, which either replaces the list (first page) or appends to it. Live room
 * events come in through onUserEnter, onUserLeave, onRefreshMemberInfo and their list forms, and
 * each edits the adapter's data in place. Rows are located with the list's indexOf and contains,
 * so matching follows RoomMember's equals.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.MemberListAdapter;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;

import java.util.List;

/**
 * Member list for a room. Pages are requested through Callback.onLoadMore, and a hidden
 * footer row shows the guest count once paging reaches the end.
 */
public class RoomViewersView extends FrameLayout implements MemberListAdapter.SayHiListener {

    /**
     * Implemented by the host. onLoadMore receives a start and end position to fetch, and its
     * answer is expected back through onRoomMembersLoaded.
     */
    public interface Callback {
        void onItemClick(int pos, RoomMember roomMember);
        void onLoadMore(int start, int end);
        void onSayHi(long userId);
    }

    private static final String TAG = RoomViewersView.class.getSimpleName();

    private MemberListAdapter adapter;
    private RecyclerView recyclerView;
    private SimpleItemAnimator itemAnimator;

    private ProgressBar progressBar;
    private Callback callback;
    private Context context;
    private View guestView;
    private TextView guestNameView;

    /**
     * Copies the display fields from origin onto target only when both have the same user id, and
     * returns target itself. onRefreshMemberInfo passes the list's own element as target, so the
     * row object is changed in place.
     */
    @Nullable
    private RoomMember mergeMemberInfo(RoomMember origin, @Nullable RoomMember target) {
        if (origin.getUserId() == target.getUserId()) {
            target.setNickName(origin.getNickName());
            target.setPortrait(origin.getPortrait());
            target.setRichLevel(origin.getRichLevel());
            target.setGender(origin.getGender());
            target.setActorLevel(origin.getActorLevel());
            target.setVipType(origin.getVipType());
            target.setMedals(origin.getMedals());
            target.identity = origin.identity;
            target.setNobleLevel(origin.getNobleLevel());
            target.guardLevel = origin.guardLevel;
            target.guardIcon = origin.guardIcon;
            target.fansLevel = origin.fansLevel;
            target.fansName = origin.fansName;
            target.luckType = origin.luckType;
            target.setStealthState(origin.getStealthState());
        }

        return target;
    }

    public RoomViewersView(@NonNull Context context) {
        this(context,null);
    }

    public RoomViewersView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RoomViewersView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_view_room_audience_new, this);
        progressBar = findViewById(R.id.kk_room_audience_progress);
        recyclerView = findViewById(R.id.kk_room_audience_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        itemAnimator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        // Turning off change animations lets setData in onRefreshMemberInfo redraw a row without
        // the default cross-fade.
        NullSafe.ifPresent(itemAnimator, ignored -> itemAnimator.setSupportsChangeAnimations(false));
        adapter = new MemberListAdapter(this);
        adapter.setLoadMoreView(new LoadMoreView2());
        // The footer is inflated without a parent and stays GONE until setGuestCount receives a
        // positive count.
        guestView = LayoutInflater.from(context).inflate(R.layout.kk_room_mem_item_guest, null);
        guestView.setVisibility(View.GONE);
        guestNameView = guestView.findViewById(R.id.guest_name);
        recyclerView.setAdapter(adapter);
        adapter.addFooterView(guestView);
        // When the list is scrolled to its end, the adapter calls loadMembers(true), which asks
        // the callback for the next slice.
        adapter.setOnLoadMoreListener(()->loadMembers(true),recyclerView);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (callback != null) {
                callback.onItemClick(position,adapter.getItem(position));
            }
        });
    }

    @Override
    public void onSayHi(long id) {
        // Forwards the id of the member the adapter reports to the callback.
        callback.onSayHi(id);
    }

    public List<RoomMember> getMember(){
        return adapter == null ? null : adapter.getData();
    }

    public MemberListAdapter getAdapter() {

        return adapter;
    }

    /**
     * Decides between first page and later page from the parser's lastUserId, not from what the
     * view requested. With lastUserId 0 and 10 members out of totalCount 35, the list is replaced
     * and load-more stays on because 35 > 10. With lastUserId > 0, the members are appended. A
     * null parser, or a null adapter, is ignored.
     */
    public void onRoomMembersLoaded(RoomNobleMemberParser nobleMemberParser) {
        Logger.logDebug(TAG, "onGetRoomMember  roomMemListParser = " + nobleMemberParser);
        if (nobleMemberParser != null && adapter != null) {
            NullSafe.ifPresent(progressBar, p->progressBar.setVisibility(GONE));

            int totalCount = nobleMemberParser.getTotalCount();
            int lastUserId = nobleMemberParser.getLastUserId();
            int requestFrom = lastUserId > 0 ? 1 : 0;
            List<RoomMember> newMemberList = nobleMemberParser.getMemberList();

            if (newMemberList != null && !newMemberList.isEmpty()) {

                if (requestFrom == 0) {
                    adapter.setNewData(newMemberList);
                    // Further paging is enabled only while the server total exceeds the rows now
                    // held. For example, 10 of 10 turns it off.
                    adapter.setEnableLoadMore(totalCount > adapter.getData().size());
                } else {
                    adapter.addData(newMemberList);
                    adapter.loadMoreComplete();
                }
            } else {
                // An empty later page means paging has reached its end: load-more is closed and
                // the guest footer is shown. An empty first page leaves the list as it is.
                if(requestFrom != 0) {
                    adapter.loadMoreEnd(true);
                    setGuestCount(nobleMemberParser.getGuestCount());
                }
            }
        }
    }

    public void onRefreshMemberInfo(RoomMember roomMember) {
        Logger.logDebug(TAG, "onRefreshUserInfo roomMember = " + roomMember);
        int index;
        if (adapter != null && roomMember != null) {
            List<RoomMember> members = adapter.getData();
            // The lookup uses a RoomMember built from the user id alone, so it finds a row only if
            // RoomMember.equals counts that probe as equal to the stored member.
            index = members.indexOf(new RoomMember(roomMember.getUserId()));
            if (index >= 0) {
                RoomMember oldMember = members.get(index);
                mergeMemberInfo(roomMember, oldMember);
                // Rebinds just that row after its fields were merged in place.
                adapter.setData(index, oldMember);
            }
        }
    }

    /**
     * Inserts one entering member at index. An index at or past the end appends: with 5 rows,
     * index 7 lands at position 5. A negative index, a null member or a member already in the list
     * is ignored.
     */
    public void onUserEnter(int index, RoomMember roomMember) {
        Logger.logVerbose(TAG, "onUserIn index == " + index);
        if (adapter != null && roomMember != null && index >= 0) {
            NullSafe.ifPresent(progressBar, p->progressBar.setVisibility(GONE));
            List<RoomMember> members = adapter.getData();
            int size = members.size();
            if(members.contains(roomMember)) return;
            if (index < size) {
                adapter.addData(index, roomMember);
            } else {
                adapter.addData(roomMember);
            }
        }
    }

    public void onUserLeave(RoomMember roomMember) {
        Logger.logDebug(TAG, "onUserOut member = " + roomMember);
        if (adapter == null) return;
        List<RoomMember> members = adapter.getData();

        if (members.isEmpty()) return;
        // An absent member gives -1 and nothing is removed.
        int idx = members.indexOf(roomMember);
        if(idx >= 0) adapter.remove(idx);
    }

    /** The entering members go in, in order, from the given index, as onUserEnter places one. */
    public void addMembers(int index, List<RoomMember> members) {
        // index moves on only when a row was actually added, so skipped duplicates leave no gap.
        // From index 2, with A new, B present and C new, A goes to 2 and C goes to 3.
        for (RoomMember member : members) {
            int before = adapter.getData().size();
            onUserEnter(index, member);
            if (adapter.getData().size() != before) {
                index++;
            }
        }
    }

    public void removeMembers(List<RoomMember> members) {
        for (RoomMember member : members) {
            onUserLeave(member);
        }
    }

    public void loadMembers(boolean more) {
        if(more) {
            // The next slice starts at the number of rows held and asks for 10. With 20 rows held,
            // this requests onLoadMore(20, 30). Rows inserted by onUserEnter count toward that
            // start.
            int total = adapter.getData().size();
            NullSafe.ifPresent(callback, cb->cb.onLoadMore(total,total + 10));
        } else {
            // A fresh load always asks for positions 0 to 10.
            NullSafe.ifPresent(callback, cb->cb.onLoadMore(0,10));
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The text is updated even for a count of 0, but the row is shown only for counts above 0.
     */
    public void setGuestCount(int count) {
        if(guestView != null && guestNameView != null) {
            guestView.setVisibility(count > 0 ? VISIBLE : GONE);
            guestNameView.setText(context.getString(R.string.kk_guest,"" + count));
        }
    }

    public void setRoomId(long roomId) {
        // The room id is handed to the adapter as its owner id.
        if(adapter != null) adapter.setOwnerId(roomId);
    }
}
