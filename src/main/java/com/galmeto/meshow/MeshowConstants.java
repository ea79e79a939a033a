package com.galmeto.meshow;

/**
 * Fixed choices of the app's screens.
 */
public class MeshowConstants {

    /** The numbers of players a wheel game can be set to (digits only; the default is the fifth). */
    public static final String[] WHEEL_PAN_PLAYERS = {"2", "3", "4", "5", "6", "7", "8"};

    /** The entry prices, in coins, that a wheel game can be set to (digits only). */
    public static final String[] WHEEL_PAN_PRICES = {"1000", "5000", "10000", "50000", "100000"};
}
