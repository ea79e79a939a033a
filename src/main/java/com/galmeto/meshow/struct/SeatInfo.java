package com.galmeto.meshow.struct;

/**
 * All three ints default to 0, so an unset seat reads as seatNo 0 with price 0.
 */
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
}
