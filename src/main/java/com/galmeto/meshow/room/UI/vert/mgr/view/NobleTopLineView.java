/*
 * A horizontal strip of member avatars, built on IRecyclerView, that pages members in from an
 * AudiencePresenter. init must run first: it stores the presenter and handler, builds the load
 * runnable, the load-more listener and the MemberAdapter. Pages arrive through
 * onNobleMemberResult, which replaces or appends them and may schedule a delayed next load while
 * few members are shown. onUserIn and onUserOut apply single-member changes, and reset and release
 * clear the loaded state and any pending delayed load.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;
import com.galmeto.meshow.room.overlay.AudiencePresenter;

import java.util.ArrayList;

public class NobleTopLineView extends IRecyclerView {
    private final static String logTag = NobleTopLineView.class.getSimpleName();
    private MemberAdapter adapter;
    //用户信息加载器
    private AudiencePresenter memberLoader;
    //防抖
    private Handler handler;
    //防重复加载
    private int requestCount;

    /**
     * Built in init and posted to handler for delayed automatic loads; each new post first removes
     * the pending one, so at most one is queued.
     */
    private Runnable loadMoreRunnable;

    public NobleTopLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NobleTopLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests the next page of at most 10 members, starting at the number already loaded. It
     * cancels any pending delayed run first, and it counts the attempt in requestCount even when
     * the presenter or adapter is missing or nothing is left to load.
     */
    private void loadMoreMembers() {
        if (handler != null) {
            handler.removeCallbacks(loadMoreRunnable);
        }
        requestCount++;
        if (memberLoader == null || adapter == null) {
            Logger.logDebug(logTag, "[adapter getview] add loadMore task: object null");
        } else {
            int itemCount = adapter.getMemberCount();
            // The page size is the remaining count capped at 10: total 25 with 20 loaded gives 5,
            // so indexes 20 to 24 are requested, with the end index inclusive.
            int needCount = adapter.getTotalCount() - itemCount;
            if (needCount > 0) {
                if (needCount > 10)
                    needCount = 10;
                Logger.logDebug(logTag, "[adapter getview] add loadMore task:" + itemCount + "->" + (itemCount + needCount));
                // startIndex is itemCount clamped to 0, and endIndex is never below
                // startIndex. For example, itemCount 0 with total 30 gives needCount 10, start 0
                // and end 9.
                int startIndex = itemCount;
                if (startIndex < 0)
                    startIndex = 0;
                int endIndex = startIndex + needCount -1;
                if(endIndex < startIndex)
                    endIndex = startIndex;
                Logger.logDebug(logTag,"loadMore startIndex = " + startIndex + " endIndex = " + endIndex + " itemCount = " + itemCount + " needCount = " + needCount);
                memberLoader.requestMembers(startIndex, endIndex);
            } else {
                Logger.logWarning(logTag, "[adapter getview] TYPE_LOADMORE but totalMemberCount = "
                        + adapter.getTotalCount() + ",gettedCount = " + itemCount);
            }
        }
    }

    /**
     * After release, avatar clicks and load requests reach no presenter until init is called
     * again.
     */
    public void release() {
        reset();
        NullSafe.ifPresent(adapter, a -> a.clearListener());
        this.memberLoader = null;
    }

    /**
     * 初始化
     */
    public void init(AudiencePresenter mPresenter, Handler handler) {
        this.memberLoader = mPresenter;
        this.handler = handler;
        loadMoreRunnable = new Runnable() {
            @Override
            public void run() {
                loadMoreMembers();
            }
        };
        // The adapter is created only after memberLoader is assigned, so it receives the same
        // presenter for click callbacks.
        setItemAnimator(new DefaultItemAnimator());
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreMembers();
            }
        });
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new MemberAdapter(getContext(), memberLoader);
        setAdapter(this.adapter);
    }

    /**
     * 用户在线列表返回
     */
    public void onNobleMemberResult(RoomNobleMemberParser parser) {
        Logger.logDebug(logTag, "onGetRoomNobleMember roomMemberParser = " + parser);
        if (parser != null && adapter != null) {
            // A page whose start index is above 0 is appended; a page from index 0 replaces the
            // whole list.
            adapter.setMembers(parser.getMembers(), parser.getTotalCount(), parser.getStartIndex() > 0);
            if (adapter.getTotalCount() > adapter.getMemberCount()) {
                setLoadMoreEnabled(true);
                // While fewer than 10 members are shown, another load is posted after 1000 ms, but
                // only while fewer than two loads have run since the last reset. At 10 or more, a
                // pending automatic load is cancelled and further pages come only from the
                // load-more listener.
                if (adapter.getMemberCount() < 10) {
                    if (requestCount < 2) {
                        if (handler != null) {
                            handler.removeCallbacks(loadMoreRunnable);
                            handler.postDelayed(loadMoreRunnable, 1000);
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(loadMoreRunnable);
                    }
                }
            } else {
                setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * 用户进入房间
     */
    public void onUserIn(SeatEvent event) {
        Logger.logDebug(logTag, "onUserIn parser = " + event);
        if (event != null) {
            if (adapter != null) {
                // Guests are left out of the total: a total of 40 with 6 guests gives 34.
                int totalCount = event.getTotalCount() - event.getGuestCount();
                adapter.insertMember(event.getIndex(), event.getMember(), totalCount);
            }
        }
    }



    /**
     * 用户离开房间
     */
    public void onUserOut(SeatEvent event) {
        Logger.logDebug(logTag, "onUserOut parser = " + event);
        if (event != null) {
            if (adapter != null) {
                int totalCount = event.getTotalCount() - event.getGuestCount();
                // The member is matched by equals, not by the event index.
                adapter.removeMember(event.getMember(), totalCount);
            }
        }
    }


    /**
     * 重置
     */
    public void reset() {
        // Setting requestCount back to 0 lets onNobleMemberResult schedule automatic loads again.
        requestCount = 0;
        if (handler != null)
            handler.removeCallbacks(loadMoreRunnable);
        if (adapter != null)
            adapter.clearMembers();
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        CommonAvatarView avatarView;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Keeps the loaded members apart from the reported total: getItemCount is the loaded size,
     * while totalCount drives the load-more decisions in the view.
     */
    public static class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {
        //观众信息
        private ArrayList<RoomMember> members;
        //用户总数
        private int totalCount;

        private LayoutInflater inflater;

        private AudiencePresenter listener;

        public MemberAdapter(@NonNull Context context, AudiencePresenter listener) {
            this.listener = listener;
            inflater = LayoutInflater.from(context);
            members = new ArrayList<>();
        }

        public void clearListener() {
            this.listener = null;
        }


        /**
         * totalCount is left as it is here; the next setMembers or insertMember sets it.
         */
        public void clearMembers() {
            if (members != null) {
                members.clear();
                notifyDataSetChanged();
            }
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getMemberCount() {
            return members == null ? 0 : members.size();
        }

        /**
         * 插入最新数据
         */
        public void insertMember(int index, RoomMember roomMember, int total) {
            Logger.logDebug(logTag, "insertData index = " + index + " total = " + total + " roomMember = " + roomMember);
            if (index < 0)
                return;
            if (roomMember == null)
                return;
            if (members == null)
                return;
            if (!members.contains(roomMember)) {
                if (index < members.size()) {
                    members.add(index, roomMember);
                    totalCount = members.size() > total ? members.size() : total;
                    notifyItemInserted(index);
                } else {
                    members.add(roomMember);
                    int lastIndex = members.size() - 1;
                    totalCount = members.size() > total ? members.size() : total;
                    notifyItemInserted(lastIndex);
                }
            }
        }

        /**
         * 移除最新数据
         */
        public void removeMember(RoomMember roomMember, int total) {
            Logger.logDebug(logTag, "removeData total = " + total + " roomMember = " + roomMember);
            if (roomMember == null)
                return;
            if (members == null)
                return;
            int index = members.indexOf(roomMember);
            if (index >= 0) {
                members.remove(index);
                notifyItemRemoved(index);
            }
        }


        @Override
        public int getItemCount() {
            return members == null ? 0 : members.size();
        }

        /**
         * A null list is ignored entirely, including totalCount; otherwise the list is redrawn in
         * full.
         */
        public void setMembers(ArrayList<RoomMember> members, int totalCount, boolean more) {
            if (members == null)
                return;
            if (more) {
                this.members.addAll(members);
            } else {
                this.members.clear();
                this.members.addAll(members);
            }
            this.totalCount = totalCount;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            if (members != null && !members.isEmpty()) {
                // A null entry skips the avatar binding, but the click listener is still set on
                // the row.
                NullSafe.ifPresent(members.get(position), roomMember -> {
                    holder.avatarView.setAvatarWithWide(roomMember.getGender(), AppUtil.dpToPx(34.0F), roomMember.getAvatarUrl());
                    holder.avatarView.setAvatarBg(roomMember.getGender(), roomMember.getAvatarBgType(), roomMember.getAvatarBg());
                });
                // listener is read when the click happens, so clearListener also silences rows
                // that are already bound.
                holder.avatarView.setOnClickListener(view -> {
                    if (listener != null)
                        listener.onMemberClick();
                });
            }
        }

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item is inflated against the parent for its layout params but not attached,
            // because RecyclerView adds it itself.
            return new MemberViewHolder(inflater.inflate(R.layout.kk_room_noble_top_line_item, parent, false));
        }
    }
}
