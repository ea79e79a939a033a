package com.galmeto.meshow.struct;

/**
 * One cash-out row of the balance screen: the coins a user gets for the given diamonds.
 */
public class CashOutBean {
    public long coins;
    public long diamonds;

    public CashOutBean(long coins, long diamonds) {
        this.coins = coins;
        this.diamonds = diamonds;
    }
}
