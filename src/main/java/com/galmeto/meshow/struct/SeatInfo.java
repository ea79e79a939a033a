/*
 * Serves two roles: a room seat with its state, number and price, and a price option of a guard
 * type. RoomDetailInfo holds the two kinds in separate lists of this class, and its fields are
 * independent of one another.
 */
package com.galmeto.meshow.struct;

public class SeatInfo {
    private int state;
    private int seatNo;
    private int price;

    public int getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }

    public void setLegacyReserved(int legacyReserved) {
    }

    // A price option of a guard type (GuardInfoParser).
    private int period;
    private int extraDays;
    /**
     * orgPrice and nowPrice are separate fields. Nothing here compares them, derives one from the
     * other, or relates either to price, which is the seat field.
     */
    private int orgPrice;
    private int nowPrice;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getExtraDays() {
        return extraDays;
    }

    public void setExtraDays(int extraDays) {
        this.extraDays = extraDays;
    }

    public int getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(int orgPrice) {
        this.orgPrice = orgPrice;
    }

    public int getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(int nowPrice) {
        this.nowPrice = nowPrice;
    }
}
