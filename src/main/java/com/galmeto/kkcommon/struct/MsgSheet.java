/*
 * A BaseBean whose sheetId and lastUpdate start at -1. Equality needs both BaseBean's equals and
 * matching sheetIds. toString shows only code, name and value.
 */
package com.galmeto.kkcommon.struct;

public class MsgSheet extends BaseBean {

	public long lastUpdate = -1;
	public long sheetId = -1;

	public int count;

	@Override
	public boolean equals(Object o) {
		if (o instanceof MsgSheet) {
			MsgSheet m = (MsgSheet) o;
			if (super.equals(o) && m.sheetId == this.sheetId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "MsgSheet:[" + code + "," + name + "," + value + "]";
	}
	
	

    public String code;
    public String name;
    public int value;
    public String target;
    public String sender;
}
