package com.galmeto.meshow.push.struct;

/**
 * One tile of the finish screen's figures: its title, its value and its kind (0 a duration in
 * milliseconds, 1 a count, 2 an empty tile that fills the row).
 */
public class FinishDataBean {
    public String title;
    public long value;
    public int type;

    public FinishDataBean(String title, long value, int type) {
        this.title = title;
        this.value = value;
        this.type = type;
    }
}
