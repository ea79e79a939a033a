/*
 * Holds the state of one server operation as a plain value object. The operation number is fixed
 * when the object is built, and the other fields are filled in later through setters. equals
 * compares operation, code, subCode, start and end times and tag; label, result and message are
 * ignored.
 */
package com.galmeto.kkcommon.sns;

import android.text.TextUtils;

/**
 *  Server Task
 */
public class ServerTask {
	/**
	 * 操作类型
	 */
	private int operation;
	
	/**
	 * 关键标识
	 */
	private String label;
	
	private String tag;
	private int subCode;
	private long endTime;
	private long startTime;
	private int code;
	private Object result;
	private String message;

	/**
	 * The operation has no setter, so it stays as given here for the object's whole life.
	 */
	public ServerTask(int operation) {
		this.operation = operation;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Object getResult() {
		return result;
	}
	
	public int getCode() {
		return code;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	@Override
	public boolean equals(Object o) {
		// A null argument or any other type fails instanceof and falls through to false.
		if (o instanceof ServerTask) {
			ServerTask another = (ServerTask) o;
			if (another.getOperation() == operation &&
					another.getCode() == code &&
					another.getSubCode() == subCode &&
					another.getStartTime() == startTime &&
					another.getEndTime() == endTime &&
					TextUtils.equals(another.getTag(), tag)) {
				return true;
			}
		}
		return false;
	}
	
	public int getSubCode() {
		return subCode;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getOperation() {
		return operation;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setSubCode(int subCode) {
		this.subCode = subCode;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Only the operation is printed, so two tasks that differ in code or times give the same text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServerTask:[operation=");
		builder.append(operation);
		builder.append("]");
		return builder.toString();
	}

}
