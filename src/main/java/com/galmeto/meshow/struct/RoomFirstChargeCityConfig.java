package com.galmeto.meshow.struct;

/**
 * The payment mode of a first-charge offer in one city; city 0 is the default of the others.
 */
public class RoomFirstChargeCityConfig {
    public int city;
    public int paymentMode;
}
