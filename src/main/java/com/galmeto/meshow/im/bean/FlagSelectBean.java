package com.galmeto.meshow.im.bean;

/**
 * One choice of the flag maker: a colour ("#RRGGBB") or a pattern drawable, and its state.
 */
public class FlagSelectBean {
    public String colors;
    public int resource;
    public int status;
}
