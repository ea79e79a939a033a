/*
 * Holds one level's configuration, written field by field through setters, with no getters.
 * toString prints the level, its value, the min and max bounds and the consume and earn amounts,
 * but not live or watch.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * 等级配置节点
 */
public class LevelNode implements Serializable {

	private int level;
	private int levelValue;
	private int minValue;
	private int maxValue;
	private int consum;
	private int earn;

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLevelValue(int levelValue) {
		this.levelValue = levelValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setConsum(int consum) {
		this.consum = consum;
	}

	public void setEarn(int earn) {
		this.earn = earn;
	}


	public void setReservedH(int reservedH) {
	}

    public void setReservedE(int reservedE) {
    }

	@Override
	public String toString() {
		// Gives, for example, "{levelNode : [ level 2][levelValue 10][minValue 0]..." with each of
		// the six values in its own brackets.
		return "{levelNode : [ level " + level 
				+ "][levelValue " + levelValue 
				+ "][minValue " + minValue 
				+ "][maxValue " + maxValue 
				+ "][consum " + consum 
				+ "][earn " + earn + "]}";
	}

    private int live;
    private int watch;

    public void setLive(int live) {
        this.live = live;
    }

    public void setWatch(int watch) {
        this.watch = watch;
    }
}
