package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class RoomRank extends UserInfo implements Cloneable {

	private String title;
	private int count;
	private long score2;
	private long coins2;
	private long total;
	private int rank3;
	private int state3;
	private int flag;

	private long startTime;
	private long endTime;

	private int level2;
	private ArrayList<PhotoInfo> users = new ArrayList<PhotoInfo>();
	private long beans;
	private long points2;
	
	/**
	 * The page index is stored in level2, and getPageIndex reads it back from there.
	 */
	@Override
	public void setPageIndex(int pageIndex) {
		this.level2 = pageIndex;
	}

	/**
	 * setReservedY and setReservedS accept a value and discard it.
	 */
	public void setReservedY(long reservedY) {
	}

    public void setReservedS(long reservedS) {
    }

    @Override
	public int getPageIndex() {
		return level2;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	@Override
	public RoomRank clone() {
		RoomRank rank = (RoomRank) super.clone();
		return rank;
	}
	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public long getScore2(){
		return score2;
	}

	public long getCoins2(){
		return coins2;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * Returns the rank3 field, which setRank2 writes.
	 */
	public int getRank2() {
		return rank3;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (users != null)
			users.clear();
	}

	public ArrayList<PhotoInfo> getUsers() {
		return users;
	}

	public long getBeans() {
		return beans;
	}

	public long getPoints2(){
		return points2;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * state3 is written by setState2; any nonzero value means open.
	 */
	public boolean isOpen() {
		return state3 != 0;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * setScore writes score2, and setCoins and setPoints write coins2 and points2.
	 */
	public void setScore(long score2) {
		this.score2 = score2;
	}

	public void setCoins(long coins2) {
		this.coins2 = coins2;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setRank2(int rank3) {
		this.rank3 = rank3;
	}

	/**
	 * Null input is ignored. The contents are copied into the existing list, so a list already
	 * returned by getUsers stays current.
	 */
	public void setUsers(ArrayList<PhotoInfo> lists) {
		if (lists == null)
			return;
		if (users == null)
			return;
		users.clear();
		users.addAll(lists);
	}

	public void setState2(int state3) {
		this.state3 = state3;
	}

	public void setBeans(long beans) {
		this.beans = beans;
	}

	public void setPoints(long points2){
		this.points2 = points2;
	}

	@Override
	public void onUrlUpdated(String key) {

	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
