package com.galmeto.meshow.room.multimic;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.push.PushHolder;
import com.paytm.pgsdk.PaytmLog;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the seat list and waiting queue for a multi-mic room and passes each change to the
 * registered listeners. Listeners are called directly, before the method returns.
 */
public class SeatManager {

    private static final String TAG = "g0";

    //发言座位
    private List<RoomUserInfo> seats = new ArrayList<>();
    /**
     * Registration order matters: most animation callbacks go only to the first SeatAnimListener
     * in this list.
     */
    private List<SeatChangeListener> changeListeners = new ArrayList<>();
    // 等待列表
    private List<UserInfo> waitingUsers = new ArrayList<>();
    private List<SeatQueueListener> queueListeners = new ArrayList<>();

    public interface SeatQueueListener {
        void onQueueUserAdded(UserInfo user, int queueSize);

        void onQueueUserRemoved(long userId, int queueSize);

        /**
         * 自由上麦模式变化
         */
        void onFreeMicChanged(boolean freeMic, int queueSize);

        /**
         * 自己被踢下麦
         */
        void onSeatUserKicked(long userId);
    }

    public interface SeatChangeListener {
        void onSeatsChanged(List<RoomUserInfo> infos);

        void onSeatRemoved(List<RoomUserInfo> infos, int seatNo, RoomUserInfo user);

        /**
         * 用户上麦
         */
        void onSeatUpdated(List<RoomUserInfo> infos, int sort, RoomUserInfo user);

        void onSelfSeatChanged(RoomUserInfo user);

        /**
         * 用户下麦
         * @param sort 座位下标
         * @param user
         */
        void onSeatBeforeRemoved(int sort, RoomUserInfo user);
    }

    public interface SeatAnimListener extends SeatChangeListener {

        void onSeatVolume(RoomUserInfo info);

        void onSeatEffect(List<RoomUserInfo> infos, RoomUserInfo info);

        void onSeatMuted(List<RoomUserInfo> infos, RoomUserInfo info);

        void onSeatChanged(RoomUserInfo info);

        void onEmojiPlayed(RoomUserInfo info, VoicePartyEmojConfigBean.ValueBean bean);

        void onMicStateChanged(int state);

        void onSeatSwitched(int fromSeatIndex, int toSeatIndex);

        void onLayoutChanged();
    }


    /**
     * Set by setFreeMicMode and also read from the first seat in setSeats. updateSeat copies it
     * into each seated user's vipState.
     */
    private boolean freeMic;

    private int heat;
    private int heat1;
    private int heat2;
    private long roomBalance;
    private int rank;

    /**
     * Runs once after the next non-null setSeats call, then is cleared.
     */
    private ExecutableTask pendingTask;

    public SeatManager(MultipleVideoManager multipleVideoManager) {
    }

    /**
     * 自己是否已上麦
     */
    public boolean isSelfOnSeat() {
        return isUserOnSeat(CommonSetting.getInstance().getSelfUserId());
    }

    /**
     * Null and duplicate registrations are ignored.
     */
    public void addQueueListener(SeatQueueListener seatQueueListener) {
        if (seatQueueListener != null) {
            if (queueListeners.contains(seatQueueListener)) return;
            queueListeners.add(seatQueueListener);
        }
    }

    /**
     * New entries go to the head, so the queue is newest first. There is no duplicate check, so
     * the same user can appear twice.
     */
    public void addToQueue(UserInfo newOne) {
        if (newOne != null) {
            waitingUsers.add(0, newOne);
            for (SeatQueueListener l : queueListeners) {
                l.onQueueUserAdded(newOne, waitingUsers.size());
            }
        }
    }

    public boolean isUserInQueue(long memberId) {
        for (UserInfo info : waitingUsers) {
            if (info.getUserId() == memberId) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelfInQueue() {
        return isUserInQueue(CommonSetting.getInstance().getSelfUserId());
    }

    /**
     * Removes only the first matching entry. Listeners are notified only when something was
     * removed; removeQueueUser notifies even when nothing matched.
     */
    public void removeFromQueue(long userId) {
        for (int i = 0;i < waitingUsers.size();i++) {
            if (userId == waitingUsers.get(i).getUserId()) {
                waitingUsers.remove(i);
                for (SeatQueueListener l : queueListeners) {
                    l.onQueueUserRemoved(userId, waitingUsers.size());
                }
                break;
            }
        }
    }

    /**
     * kickSeatUser resets the seat object in place and does not remove it, so the list size does
     * not change during this loop.
     */
    public void kickAllSeatUsers() {
        for (RoomUserInfo i : seats) {
            if (!i.isEmptySeat()) {
                kickSeatUser(i.getUserId());
            }
        }
    }

    /**
     * Changes only the current user's seat. It does nothing while that user is not seated.
     */
    public void setSelfSeatStatus(int speakState) {
        RoomUserInfo seat = getSeatByUserId(CommonSetting.getInstance().getSelfUserId());
        if (seat != null) {
            seat.speakState = speakState;
            for (SeatChangeListener l : changeListeners) {
                l.onSelfSeatChanged(seat);
            }
        }
    }

    /**
     * Only 1 means free mic. The raw mode is copied into every seat's vipState. Switching free mic
     * on empties the queue without any per-user onQueueUserRemoved calls.
     */
    public void setFreeMicMode(int freeMicMode) {
        freeMic = freeMicMode == 1;
        for (RoomUserInfo info : seats) {
            info.vipState = freeMicMode;
        }
        if (freeMic) {
            waitingUsers.clear();
        }

        for (SeatQueueListener l : queueListeners) {
            l.onFreeMicChanged(freeMic, waitingUsers.size());
        }
    }

    /**
     * Stores each seated user's reported volume in idleSeconds. Empty seats, and seated users with
     * no entry in volumeInfos, get 0.
     */
    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] volumeInfos, int totalVolume) {
        for (int i = 0; i < seats.size(); i++) {
            RoomUserInfo info = seats.get(i);
            if(!info.isEmptySeat()) {
                info.idleSeconds = 0;
                for (int j = 0; j < volumeInfos.length; j++) {
                    IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = volumeInfos[j];
                    // uid 为 0 表示本地用户
                    if (volumeInfo.uid > 0 && info.getUserId() == volumeInfo.uid
                            || volumeInfo.uid == 0 && info.isSelf()) {
                        info.idleSeconds = volumeInfo.volume;
                        for (SeatChangeListener changeListener : changeListeners) {
                            // Only the first SeatAnimListener receives the volume.
                            if(changeListener instanceof SeatAnimListener) {
                                ((SeatAnimListener) changeListener).onSeatVolume(info);
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                info.idleSeconds = 0;
            }
        }
    }

    /**
     * 把用户从原座位移到一个空座位
     */
    public void moveSeatUser(long memberId, int seatIndex, int newSeadIndex, long timestamp) {
        if (seats == null || seats.size() == 0) {
            return;
        }

        int seatNo1 = -1;
        RoomUserInfo seat1 = null;
        for (int i = 0; i < seats.size(); i++) {
            RoomUserInfo info = seats.get(i);
            if (info.getUserId() == memberId && info.seatIndex == seatIndex) {
                seat1 = info;
                seatNo1 = i;
                break;
            }
        }
        int seatNo2 = -1;
        RoomUserInfo seat2 = null;
        for (int i = 0; i < seats.size(); i++) {
            RoomUserInfo info = seats.get(i);
            if (info.seatIndex == newSeadIndex) {
                seat2 = info;
                seatNo2 = i;
                break;
            }
        }
        if(seat1 == null || seat2 == null || !seat2.isEmptySeat()) {
            return;
        }

        // Clone before reset, because reset wipes the fields the copy carries over.
        RoomUserInfo copy = (RoomUserInfo) seat1.clone();

        for (SeatChangeListener changeListener : changeListeners) {
            // Here onSeatBeforeRemoved gets seat1.position; kickSeatUser passes the list index instead.
            changeListener.onSeatBeforeRemoved(seat1.position, seat1);
        }
        seat1.resetState();
        for (SeatChangeListener changeListener : changeListeners) {
            changeListener.onSeatRemoved(seats, seatNo1, seat1);
        }

        // Keeps position equal to the list position, as updateSeat does.
        copy.position = seatNo2;
        copy.seatIndex = seat2.seatIndex;
        copy.timestamp = timestamp;
        seats.set(seatNo2, copy);
        for (SeatChangeListener changeListener : changeListeners) {
            changeListener.onSeatUpdated(seats, seatNo2, copy);
        }
    }

    /**
     * Matches by seatIndex, not list position, and updates every seat that matches.
     */
    public void updateSeatTimestamp(int no, long timestamp) {
        if(seats == null || seats.size() == 0) {
            return;
        }
        for (int i = 0; i < seats.size(); i++) {
            RoomUserInfo info = seats.get(i);
            if (info.seatIndex == no) {
                info.timestamp = timestamp;
                for (SeatChangeListener l : changeListeners) {
                    if (l instanceof SeatAnimListener) {
                        ((SeatAnimListener) l).onSeatChanged(info);
                        break;
                    }
                }
            }
        }
    }

    public void playEmoji(long userId, int sortNo, int emojId, int emojType) {
        PaytmLog.debug(TAG, "playEmoj userId = " + userId + " sortNo = " + sortNo + " emojId = " + emojId + " emojType = " + emojType);
        // insure this emoj is from the right user
        if(!isUserOnSeat(userId) || getSeatNoByUserId(userId) != sortNo || emojId < 0) {
            return;
        }

        // Unknown id and type pairs are dropped without a callback.
        VoicePartyEmojConfigBean.ValueBean emojBean = PushHolder.getInstance().getEmojBean(emojId, emojType);
        if(emojBean == null) {
            return;
        }
        PaytmLog.debug(TAG, "playEmoj emojBean = " + emojBean);
        for (int j = 0; j < seats.size(); j++) {
            RoomUserInfo info = seats.get(j);
            // Repeats the user and seat check while finding the seat object to animate.
            if (!info.isEmptySeat() && info.getUserId() == userId && info.seatIndex == sortNo) {
                for (SeatChangeListener seatChangeListener : changeListeners) {
                    if (seatChangeListener instanceof SeatAnimListener) {
                        ((SeatAnimListener) seatChangeListener).onEmojiPlayed(info, emojBean);
                        break;
                    }
                }
                break;
            }
        }

    }

    /**
     * 设置麦上人静音
     * @param i
     * @param isMuted
     */
    public void setSeatMutedByNo(int i, boolean isMuted) {
        // Matches by seatIndex. Only the first SeatAnimListener is told.
        for (RoomUserInfo info : seats) {
            if (info.seatIndex == i) {
                info.isMuted = isMuted;
                for (SeatChangeListener l : changeListeners) {
                    if (l instanceof SeatAnimListener) {
                        ((SeatAnimListener) l).onSeatMuted(seats, info);
                        break;
                    }
                }
            }
        }
    }

    /**
     *
     * @param seatIndex 麦位
     * @param liveState
     * @param speakState
     */
    public void setSeatEffect(int seatIndex, int liveState, int speakState) {
        // Stops at the first seat with this seatIndex.
        for (RoomUserInfo info : seats) {
            if (info.seatIndex == seatIndex) {
                info.liveState = liveState;
                info.speakState = speakState;
                for (SeatChangeListener l : changeListeners) {
                    if(l instanceof SeatAnimListener) {
                        ((SeatAnimListener) l).onSeatEffect(seats, info);
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Ids of 0 or below never match.
     */
    public RoomUserInfo getSeatByUserId(long memberId) {
        if (memberId <= 0) return null;
        for(RoomUserInfo seat: seats) {
            if(seat.getUserId() == memberId) {
                return seat;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RoomUserInfo> getSeats() {
        return seats;
    }

    /**
     * Replaces the contents, not the list object, so references from getSeats stay current. A null
     * list is ignored. An empty list clears the seats but leaves freeMic unchanged.
     */
    public void setSeats(List<RoomUserInfo> memberBeanList) {
        if (memberBeanList == null) {
            return;
        }
        seats.clear();
        seats.addAll(memberBeanList);
        if (!memberBeanList.isEmpty()) {
            freeMic = memberBeanList.get(0).isFreeMicMode();
        }

        for (SeatChangeListener seatChangeListener : changeListeners) {
            seatChangeListener.onSeatsChanged(seats);
        }
        // Runs after the listeners have seen the new seats, and only once.
        if (pendingTask != null) {
            pendingTask.execute();
            pendingTask = null;
        }
    }

    /**
     * Returns seatIndex, not the list position. Gives -1 when the user is absent or the id is not
     * positive.
     */
    public int getSeatNoByUserId(long userId) {
        if (userId <= 0) return -1;
        for(RoomUserInfo seat : seats) {
            if(seat.getUserId() == userId) {
                return seat.seatIndex;
            }
        }
        return -1;
    }

    /**
     * 获取免费上麦的模式
     */
    /** True while a seat operation waits for the next seat list. */
    public boolean isOperating() {
        return pendingTask != null;
    }

    public boolean isFreeMic() {
        return freeMic;
    }

    public List<UserInfo> getWaitingUsers() {
        return waitingUsers;
    }

    /**
     * Listeners are notified even when the user was not in the queue.
     */
    public void removeQueueUser(long memberId) {
        if (memberId <= 0) return;
        for (int i = 0;i < waitingUsers.size();i++) {
            if (waitingUsers.get(i).getUserId() == memberId) {
                waitingUsers.remove(i);
                break;
            }
        }

        for (SeatQueueListener queueListener : queueListeners) {
            queueListener.onQueueUserRemoved(memberId, waitingUsers.size());
        }
    }

    public boolean isUserOnSeat(long memberId) {
        if (memberId <= 0) return false;
        for(RoomUserInfo seat : seats) {
            if(seat.getUserId() == memberId) return true;
        }
        return false;
    }

    /**
     * 是否还有空座位: a seat with no user on it that is not locked.
     */
    public boolean isSeatAvailable() {
        for (RoomUserInfo seat : seats) {
            if (seat.isEmptySeat() && seat.isFreeSeat()) return true;
        }
        return false;
    }

    /**
     * The status of the seat at seatIndex (its lockState, as setSeatStatusByNo keeps it) and what
     * its user contributed (amount, shown on the seat). A seat that the user no longer holds is
     * left as it is.
     */
    public void updateSeatStatus(long userId, int seatIndex, int status, long contributeValue) {
        for (RoomUserInfo seat : seats) {
            if (seat.seatIndex == seatIndex && seat.getUserId() == userId) {
                seat.amount = contributeValue;
                setSeatStatusByNo(seatIndex, status);
                return;
            }
        }
    }

    /**
     * The place of a user's seat in the shown order (sortIndex). The show type and the raised hand
     * are only logged: no seat view shows them.
     */
    public void updateSeatOrder(long userId, int sortIndex, int showType, int handsUp) {
        PaytmLog.debug(TAG, "updateSeatOrder userId = " + userId + " showType = " + showType + " handsUp = " + handsUp);
        RoomUserInfo seat = getSeatByUserId(userId);
        if (seat != null) {
            seat.sortIndex = sortIndex;
            setSeatStatusByNo(seat.seatIndex, seat.lockState);
        }
    }

    /**
     * The user now on the seat at seatIndex, 0 for none: the seat holds the id until the next seat
     * list brings the profile.
     */
    public void updateSeat(int seatIndex, long userId) {
        RoomUserInfo info = new RoomUserInfo();
        info.setUserId(userId);
        info.seatIndex = seatIndex;
        updateSeat(info);
    }

    /**
     * Every SeatAnimListener is refreshed here. The other seat setters stop at the first one.
     */
    public void setSeatStatusByNo(int index, int lockState) {
        for (RoomUserInfo seat : seats) {
            if (seat.seatIndex == index) {
                seat.lockState = lockState;
                // 遍历监听器, 如果是animListener就动态刷新
                for (SeatChangeListener l : changeListeners) {
                    if (l instanceof SeatAnimListener) {
                        ((SeatAnimListener) l).onSeatChanged(seat);
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts info into the slot with the same seatIndex and sets position to that slot. If no slot
     * matches, info is not stored, but the self check below still runs.
     */
    public void updateSeat(RoomUserInfo info) {
        if(info == null) {
            return;
        }
        if (freeMic) {
            info.vipState = 1;
        }else {
            info.vipState = 0;
        }
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).seatIndex == info.seatIndex) {
                info.position = i;
                seats.set(i, info);
                for (SeatChangeListener changeListener : changeListeners) {
                    changeListener.onSeatUpdated(seats, i, info);
                }
                break;
            }
        }
        // 自己上麦后移出等待列表
        if (info.getUserId() == CommonSetting.getInstance().getSelfUserId()) {
            removeQueueUser(info.getUserId());
        }
    }

    public void clearListeners() {
        changeListeners.clear();
        queueListeners.clear();
    }

    /**
     * The seat object stays in the list and is reset in place. onSeatBeforeRemoved sees it before the
     * reset, onSeatRemoved after.
     */
    public void kickSeatUser(long memberId) {
        RoomUserInfo dropSeat = null;
        int rank = -1;
        for (int i = 0; i < seats.size(); i++) {
            RoomUserInfo info = seats.get(i);
            if (info.getUserId() == memberId) {
                dropSeat = info;
                rank = i;
                break;
            }
        }
        if (rank < 0) {
            return;
        }


        for (SeatChangeListener changeListener : changeListeners) {
            changeListener.onSeatBeforeRemoved(rank, dropSeat);
        }
        dropSeat.resetState();
        for (SeatChangeListener changeListener : changeListeners) {
            changeListener.onSeatRemoved(seats, rank, dropSeat);
        }

        // Queue listeners hear about a kick only when the current user was kicked.
        if(memberId == CommonSetting.getInstance().getSelfUserId()) {
            for (SeatQueueListener queueListener : queueListeners) {
                queueListener.onSeatUserKicked(memberId);
            }
        }
    }

    /**
     * The heats of the two sides of the room's battle; the seats are laid out again for them.
     */
    public void setHeats(int heat1, int heat2) {
        this.heat1 = heat1;
        this.heat2 = heat2;
        notifyLayoutChanged();
    }

    /** The room's heat. */
    public void setHeat(int heat) {
        this.heat = heat;
        notifyLayoutChanged();
    }

    private void notifyLayoutChanged() {
        for (SeatChangeListener l : changeListeners) {
            if (l instanceof SeatAnimListener) {
                ((SeatAnimListener) l).onLayoutChanged();
            }
        }
    }

    /**
     * The anchor muted (1) or unmuted the current user's mic; nothing changes while that user is
     * not seated.
     */
    public void setMuted(int onOff) {
        RoomUserInfo seat = getSeatByUserId(CommonSetting.getInstance().getSelfUserId());
        if (seat != null) {
            setMicState(seat.seatIndex, onOff != 1);
        }
    }

    /**
     * The mic of the seat at position opened or closed: its speakState (1 silenced, as the seat
     * list's isSilence), which the seat's cell and menu read (isMicOpen). Only the first
     * SeatAnimListener is told.
     */
    public void setMicState(int position, boolean isMicOpen) {
        for (RoomUserInfo info : seats) {
            if (info.seatIndex == position) {
                info.speakState = isMicOpen ? 0 : 1;
                for (SeatChangeListener l : changeListeners) {
                    if (l instanceof SeatAnimListener) {
                        ((SeatAnimListener) l).onSeatMuted(seats, info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A user took the mic at micIndex for curPrice: the seat holds the user, and the price as its
     * amount, until the next seat list brings the profile.
     */
    public void updateMicUser(long userId, int roomMode, int micIndex, long curPrice) {
        PaytmLog.debug(TAG, "updateMicUser userId = " + userId + " roomMode = " + roomMode + " micIndex = " + micIndex);
        RoomUserInfo info = new RoomUserInfo();
        info.setUserId(userId);
        info.seatIndex = micIndex;
        info.amount = curPrice;
        updateSeat(info);
    }

    /** What the mic at micIndex has taken in, shown on its seat. */
    public void updateMicBalance(int micIndex, long balance) {
        for (RoomUserInfo seat : seats) {
            if (seat.seatIndex == micIndex) {
                seat.amount = balance;
                setSeatStatusByNo(micIndex, seat.lockState);
                return;
            }
        }
    }

    /**
     * The room's balance in the given mode, with the time (tLeft) and the users (uLeft) left of
     * its round; the seats are laid out again for it.
     */
    public void updateRoomBalance(long balance, int roomMode, int tLeft, int uLeft) {
        PaytmLog.debug(TAG, "updateRoomBalance balance = " + balance + " roomMode = " + roomMode + " tLeft = " + tLeft + " uLeft = " + uLeft);
        roomBalance = balance;
        notifyLayoutChanged();
    }

    /**
     * The multi-audio room's rank (AudioPushFragment's rank result), in the list of the rooms of
     * roomSource; the seats are laid out again for it.
     */
    public void updateRank(int rank, int roomSource) {
        PaytmLog.debug(TAG, "updateRank rank = " + rank + " roomSource = " + roomSource);
        this.rank = rank;
        notifyLayoutChanged();
    }

    public void removeQueueListener(SeatQueueListener seatQueueListener) {
        if (seatQueueListener != null) {
            queueListeners.remove(seatQueueListener);
        }
    }

    /**
     * Returns false for null or already registered listeners.
     */
    public boolean addChangeListener(SeatChangeListener l) {
        if(l != null) {
            if(changeListeners.contains(l)) return false;
            return changeListeners.add(l);
        }
        return false;
    }
}
