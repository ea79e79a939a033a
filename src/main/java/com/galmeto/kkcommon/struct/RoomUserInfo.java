package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.CommonSetting;

public class RoomUserInfo extends RoomMember {

	public int position;
	public int vipState;// 是不是VIP
	public boolean isMuted = false;
	public int idleSeconds = 0;
	public int seatIndex;
	public int speakState;
	public int liveState;
	public int lockState;


	public boolean isIdle() {
		return speakState == 0 && liveState == 0;
	}

	public boolean isUnlocked() {
		return lockState == 0;
	}

	public boolean isLive() {
		return liveState == 1;
	}

	/**
	 * money and coins come from RoomMember. A zero or negative value in both counts as no balance.
	 */
	public boolean hasNoBalance() {
		return money <= 0 && coins <= 0;
	}

	public boolean isVip() {
		return vipState == 1;
	}

    public boolean isSelf() {
        return getUserId() == CommonSetting.getInstance().getUserId();
    }

    /**
     * 空闲时间超过30秒
     */
    public boolean isLongIdle() {
        // Requires strictly more than 30 seconds, so 31 qualifies and 30 does not, and the user
        // must be neither speaking nor live.
        return idleSeconds > 30 && isIdle();
    }

	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		// Exact class match, so a subclass instance is never equal to a RoomUserInfo.
		if (o == null || RoomUserInfo.class != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RoomUserInfo that = (RoomUserInfo) o;

		// vipState and lockState are left out of equals, and hashCode mixes the same fields, so
		// equal objects hash alike.
		if (position != that.position) return false;
		if (isMuted != that.isMuted) return false;
		if (idleSeconds != that.idleSeconds) return false;
		if (seatIndex != that.seatIndex) return false;
		if (speakState != that.speakState) return false;
		return liveState == that.liveState;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + position;
		result = 31 * result + (isMuted ? 1 : 0);
		result = 31 * result + idleSeconds;
		result = 31 * result + seatIndex;
		result = 31 * result + speakState;
		result = 31 * result + liveState;
		return result;
	}

	/**
	 * seatIndex, lockState, position, vipState and isMuted keep their values.
	 */
	public void resetState() {
		setSessionStart(0);
		setRegisterTime(0);
		setNickname("");
		setAvatar("");
		idleSeconds = 0;
		speakState = 0;
		liveState = 0;
	}

    public int registerTime;
    public long headwearId;
    public String headwear;
    public long amount;
    public int levelType;
    public long timestamp;

    public String getHeadwear() {
        return headwear;
    }

    public void setRegisterTime(int registerTime) {
        this.registerTime = registerTime;
    }

    /**
     * A seat with no user on it; resetState empties a seat by zeroing the user id.
     */
    public boolean isEmptySeat() {
        return getUserId() <= 0;
    }

    /**
     * speakState holds the seat's silence flag, so 0 means the microphone is open.
     */
    public boolean isMicOpen() {
        return speakState == 0;
    }

    public boolean isAudioOpen() {
        return speakState == 0;
    }

    /**
     * liveState holds the ban-speak flag.
     */
    public boolean isMicBanned() {
        return liveState == 1;
    }

    /**
     * lockState holds the close-camera flag.
     */
    public boolean isCameraOpen() {
        return lockState == 0;
    }

    /**
     * isMuted holds the seat's lock flag; a seat that is not locked is free.
     */
    public boolean isFreeSeat() {
        return !isMuted;
    }

    /**
     * vipState holds the room's free-mic mode, 1 being on.
     */
    public boolean isFreeMicMode() {
        return vipState == 1;
    }

    /**
     * idleSeconds holds the last volume reported for the seat's user.
     */
    public boolean isSpeaking() {
        return idleSeconds > 0;
    }
}
