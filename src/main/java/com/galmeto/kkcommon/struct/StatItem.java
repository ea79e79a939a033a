/*
 * A serializable holder of four public values and no methods.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class StatItem implements Serializable {
	
	public int type;
	public int count;
	public long amount;
	public int level;
}
