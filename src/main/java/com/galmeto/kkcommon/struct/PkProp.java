/*
 * PK prop extending ChatUser, itself a SendGift subtype, with type, id, count, name, icon, effect
 * value, description and duration.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PkProp extends ChatUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public long id;
    public int count;
    public String name;
    public String iconUrl;
    public int effectValue;
    public String description;
    public long duration;
}
