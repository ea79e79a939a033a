package com.galmeto.meshow.room.struct;

/**
 * The settings of a wheel game that the host last chose, saved as JSON: the number of players, the
 * entry price (both as their digits) and whether the host plays too (1).
 */
public class WheelPanSetConfig {
    private String player;
    private String price;
    private int isJoin;

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }
}
