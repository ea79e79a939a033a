/*
 * Serializable PK fan row: user id, nickname, portrait, rich level, gender and contribution
 * amount.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PkFansInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String nickname;
    public String portrait;
    public int richLevel;
    public long contribution;
    public int gender;
}
