/*
 * Serializable entry of a ranked user: userId, nickname, portrait, ranking and
 * consumeShowMoneyNum, all public fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RichInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portrait;
    public long userId;
    public int ranking;
    public int consumeShowMoneyNum;
    public String nickname;
}
