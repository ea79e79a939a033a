/*
 * Serializable pair of int fields, price and type.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class VoicePartyThemePriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int price;
    public int type;
}
