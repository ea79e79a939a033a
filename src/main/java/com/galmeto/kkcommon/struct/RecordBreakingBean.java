/*
 * Serializable holder of sNickname, sPortrait and sGender, public fields set directly.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RecordBreakingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String sNickname;
    public String sPortrait;
    public int sGender;
}
