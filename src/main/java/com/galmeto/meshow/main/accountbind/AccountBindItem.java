/*
 * Plain data for one bind row; type equals its row index.
 */
package com.galmeto.meshow.main.accountbind;

public class AccountBindItem {
    public boolean bound;
    public String name;
    public int boundIconRes, unboundIconRes;
    public int type;
}
