/*
 * Serializable entry of userId, nickname, portrait and contributionWinNum, all public fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class WinningContribution implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String portrait;
    public String nickname;
    public int contributionWinNum;
}
